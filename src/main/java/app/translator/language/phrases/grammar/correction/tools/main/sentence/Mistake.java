/*
 * Plain holder for one grammar mistake's text fields and its suggested replacements.
 */
package app.translator.language.phrases.grammar.correction.tools.main.sentence;

import java.util.List;

public class Mistake {
    public String message;
    public String type;
    public String head;
    public List<String> replacements;
    public String source;

}
