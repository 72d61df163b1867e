/*
 * Loads a gzip word list once into a sorted map from word to line number, then answers membership
 * and spelling-suggestion queries against it. load (or open) must run before contains or saveEntry
 * give results; until then they report nothing rather than waiting. The map is swapped in whole
 * through a volatile field, so readers see either no dictionary or the complete one.
 */
package app.spell.history;

import android.content.Context;

import app.spell.util.WordEdits;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * The spell dictionary: the words of the asset spell/words.gzip, one a line, most common first.
 * A word is known when the list holds it in lower case. Corrections are the known words one of
 * WordEdits' letter changes away or with two letters swapped, then those two changes away;
 * continuations are the known words that start with the word. Each group is ordered by the words'
 * lines in the list, at most MAX_ITEMS words in all.
 */
public class HistoryDatabase {
    // Not ".gz": aapt stores a .gz asset unpacked under the name without it.
    public static final String WORDS_ASSET = "spell/words.gzip";
    public static final int MAX_ITEMS = 10;
    private static HistoryDatabase instance;
    private final Context context;
    // Each known word with its line; sorted, so the words that start with a prefix are one range.
    private volatile TreeMap<String, Integer> ranks;

    private HistoryDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context);
        }
        return instance;
    }

    /**
     * Makes the dictionary ready: loads the word list unless it is loaded already.
     */
    public void open() throws IOException {
        load();
    }

    public synchronized void load() throws IOException {
        if (ranks != null) return;
        TreeMap<String, Integer> words = new TreeMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(context.getAssets().open(WORDS_ASSET)), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A word's rank is the map size when it is first seen, so the first line gets 0. A
                // repeated line keeps its first rank, and empty lines are skipped.
                if (!line.isEmpty() && !words.containsKey(line)) words.put(line, words.size());
            }
        }
        ranks = words;
    }

    public boolean contains(String word) {
        TreeMap<String, Integer> words = ranks;
        // Returns false until load has finished.
        return words != null && words.containsKey(word.toLowerCase());
    }

    /**
     * Fills the two lists (cleared first) with the corrections and continuations of word.
     */
    public void saveEntry(String word, List<String> corrections, List<String> continuations) {
        corrections.clear();
        continuations.clear();
        TreeMap<String, Integer> words = ranks;
        if (words == null) return;
        String lower = word.toLowerCase();

        // Every word one edit away is checked, then every word one edit from each of those, so the
        // work grows roughly with the square of the number of edits.
        HashSet<String> edits = new HashSet<>(WordEdits.getEdits(lower));
        HashSet<String> near = new HashSet<>();
        HashSet<String> far = new HashSet<>();
        for (String edit : edits) {
            if (words.containsKey(edit)) near.add(edit);
            for (String edit2 : WordEdits.getEdits(edit)) {
                if (words.containsKey(edit2)) far.add(edit2);
            }
        }
        // The word itself can come back through an edit and its reverse, so it is removed from
        // both groups.
        near.remove(lower);
        far.remove(lower);
        for (String w : far) {
            // Two-step matches with the same letters, such as "the" for "teh", move up to the near
            // group. removeAll then keeps each word in only one group.
            if (sameLetters(w, lower)) near.add(w);
        }
        far.removeAll(near);
        // Near words come first; far words fill only what is left of the MAX_ITEMS limit.
        addByRank(corrections, near, words);
        addByRank(corrections, far, words);

        // Both bounds are exclusive: the word itself is left out, and lower plus
        // Character.MAX_VALUE bounds the longer words starting with it. For example, "cat" gives
        // "cats" and "catch", in rank order.
        addByRank(continuations, words.subMap(lower, false, lower + Character.MAX_VALUE, false).keySet(), words);
    }

    private static boolean sameLetters(String a, String b) {
        char[] x = a.toCharArray();
        char[] y = b.toCharArray();
        Arrays.sort(x);
        Arrays.sort(y);
        return Arrays.equals(x, y);
    }

    private static void addByRank(List<String> out, Iterable<String> found, TreeMap<String, Integer> words) {
        ArrayList<String> sorted = new ArrayList<>();
        for (String w : found) sorted.add(w);
        sorted.sort((a, b) -> Integer.compare(words.get(a), words.get(b)));
        for (String w : sorted) {
            // The limit counts what out already holds, so after 4 corrections the far group can
            // add at most 6.
            if (out.size() >= MAX_ITEMS) return;
            out.add(w);
        }
    }
}
