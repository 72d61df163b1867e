/*
 * Generates spelling candidates by substituting one character at a time, and extracts the word
 * around a cursor. The letter sets live in static tables that map "ENG" to ALPHABET and each
 * character back to "ENG". The tables stay empty until a WordEdits is constructed, so before that
 * no word has a language. Lookups lower each character first, so matching ignores case.
 */
package app.spell.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class WordEdits {

    /**
     * The apostrophe counts as a letter, so "don't" is one word.
     */
    public static final char[] ALPHABET = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o',
            'p','q','r','s','t','u','v','w','x','y','z','\''};
    public static final HashSet<Character> ALL_LETTERS = new HashSet<>();
    public static final HashMap<String, HashSet<Character>> LETTERS_BY_LANGUAGE = new HashMap<>();
    public static final HashMap<Character, String> LANGUAGE_BY_LETTER = new HashMap<>();

    // The lookup tables are filled when an instance is created
    public WordEdits() {
        // A second construction replaces the "ENG" set with a fresh one and refills it, leaving
        // the same contents.
        LETTERS_BY_LANGUAGE.put("ENG",new HashSet<>());
        for (char letter : ALPHABET) {
            ALL_LETTERS.add(letter);
            LETTERS_BY_LANGUAGE.get("ENG").add(letter);
            LANGUAGE_BY_LETTER.put(letter,"ENG");
        }
    }

    public static ArrayList<String> getEdits(String word){
        if (word.isEmpty()) return new ArrayList<>();
        // The language is taken from the first character only; a character outside every set gives
        // null and so no edits.
        String lang = languageOf(word.charAt(0));
        return generateEdits(word,lang);
    }

    public static ArrayList<String> generateEdits(String word, String lang){
        // Every character must belong to that language, so "co-op" gives nothing.
        if(lang == null || !isLanguageWord(word)) return new ArrayList<>();
        word = word.toLowerCase();
        StringBuilder mutable = new StringBuilder(word);
        ArrayList<String> edits = new ArrayList<>();
        HashSet<Character> chars = getLetters(lang);
        // Only substitutions are made: each position gets every other character in the set, so a
        // word of n characters yields 26n edits, for example 78 for "cat".
        for (int i = 0;i < word.length();i++){
            for (char letter : chars){
                if(word.charAt(i) != letter){
                    StringBuilder changeEdit = new StringBuilder(mutable);
                    changeEdit.setCharAt(i,letter);
                    edits.add(changeEdit.toString());
                }
            }
        }
        return edits;
    }

    public static HashSet<Character> getLetters(String lang){
        return LETTERS_BY_LANGUAGE.get(lang);
    }

    public static String extractWord(CharSequence content,int start){
        // start acts as a cursor: nextChar scans left over letters and start scans right. For "hi
        // there" with start 5, the scans stop at 2 and 8, giving "there".
        int nextChar = start - 1;
        if(content == null || content.length() == 0 || start > content.length()) return "";
        while (nextChar >= 0 && nextChar < content.length() && isLetter(content.charAt(nextChar))) nextChar--;
        while (start < content.length() && isLetter(content.charAt(start))) start++;
        if(nextChar < 0) nextChar = -1;
        if(start > content.length()) start = content.length();
        if(nextChar == start) return "";
        return content.subSequence(nextChar + 1,start).toString();
    }

    public static String languageOf(char letter){
        return LANGUAGE_BY_LETTER.get(Character.toLowerCase(letter));
    }

    public static boolean isLetter(char letter){
        return ALL_LETTERS.contains(Character.toLowerCase(letter));
    }

    public static boolean isLetterIn(char letter, String lang){
        letter = Character.toLowerCase(letter);
        return lang != null && LETTERS_BY_LANGUAGE.containsKey(lang) && LETTERS_BY_LANGUAGE.get(lang).contains(letter);
    }

    /**
     * The empty string counts as a language word.
     */
    public static boolean isLanguageWord(String word){
        if(word.isEmpty()) return true;
        String lang = languageOf(word.charAt(0));
        if(lang == null) return false;
        word = word.toLowerCase();
        for (int i = 0;i < word.length();i++) if(!LETTERS_BY_LANGUAGE.get(lang).contains(word.charAt(i))) return false;
        return true;
    }

}
