/*
 * Sends one text to a remote grammar-checking service over HTTP and turns the JSON reply into a
 * list of Mistake objects, one for each entry of the reply's "matches" array. onPostExecute passes
 * whatever list it receives to the ResultListener set through setListener or the public field. A
 * null list means the request or parsing failed, while an empty list means the reply held no
 * matches.
 */
package app.grammar.remote;

import android.text.TextUtils;

import app.translator.language.phrases.grammar.correction.tools.main.sentence.Mistake;
import app.grammar.listener.ResultListener;
import app.ocr.task.BackgroundTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GrammarCheckTask extends BackgroundTask<String, Void, List<Mistake>> {

    /**
     * May stay null, in which case the result is dropped.
     */
    public ResultListener listener;

    @Override
    public List<Mistake> doInBackground(String... params){
        try {
            // Only the first parameter is used, and it is URL-encoded as UTF-8 so spaces, '&' and
            // '=' in the text cannot break the query string; calling with no parameters throws and
            // ends in null.
            String encodedText = URLEncoder.encode(params[0],"UTF-8");
            String uri = String.format("https://api.grammarbot.io/v2/check?language=en-US&text=%s&api_key=YOUR_API_KEY",encodedText);

            URL url = new URL(uri);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("Accept-Charset","UTF-8");
            connection.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");

            // The request is sent here; a connection failure, or an error status on an HTTP
            // connection, throws IOException and leads to the null return.
            InputStream input = connection.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(input, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, so the body is joined into one string. This does not
            // affect JSON parsing. The reader is closed even when reading throws.
            try {
                while ((line = reader.readLine()) != null){
                    builder.append(line);
                }
            } finally {
                reader.close();
            }

            String response = builder.toString();
            if(!TextUtils.isEmpty(response)){
                // nextValue reads only the first JSON value; a top-level array or bare string is
                // not a JSONObject and gives null.
                Object jsonFrom = new JSONTokener(builder.toString()).nextValue();
                if(jsonFrom != null && jsonFrom instanceof JSONObject){
                    JSONObject data = (JSONObject)jsonFrom;
                    List<Mistake> mistakes = new ArrayList<>();
                    // isNull is true both for a missing key and for JSON null, so either case
                    // returns an empty list rather than null.
                    JSONArray matches = data.isNull("matches")?null:data.getJSONArray("matches");
                    if(matches != null && matches.length() > 0){
                        for (int i = 0;i < matches.length();i++){
                            JSONObject item = matches.getJSONObject(i);
                            Mistake mistake = new Mistake();
                            // get().toString() also accepts non-string values; an absent message
                            // or shortMessage becomes an empty string.
                            if(item.has("message")) mistake.message = item.get("message").toString();
                            else mistake.message = "";
                            if(item.has("shortMessage")) mistake.head = item.get("shortMessage").toString();
                            else mistake.head = "";
                            // When the key is absent, replacements is left untouched; a JSON null
                            // gives an empty list.
                            if(item.has("replacements")){
                                JSONArray replacements = item.isNull("replacements")?null:item.getJSONArray("replacements");
                                List<String> reps = new ArrayList<>();
                                if(replacements != null && replacements.length() > 0){
                                    // Each replacement must be an object with a "value" string;
                                    // any other shape throws and discards the whole result.
                                    for (int r = 0;r < replacements.length();r++) reps.add(replacements.getJSONObject(r).getString("value"));
                                }
                                mistake.replacements = reps;
                            }
                            // If present, "rule" must be an object; without it, source and type
                            // are left untouched.
                            if(item.has("rule")){
                                JSONObject rule = item.getJSONObject("rule");
                                if(rule.has("description")) mistake.source = rule.get("description").toString();
                                else mistake.source = "";
                                if(rule.has("issueType")) mistake.type = rule.get("issueType").toString();
                                else mistake.type = "";
                            }
                            mistakes.add(mistake);
                        }
                    }
                    return mistakes;
                }
            }
        } catch (Exception e){}
        return null;
    }

    @Override
    public void onPostExecute(List<Mistake> mistakes) {
        super.onPostExecute(mistakes);
        // Receives null on failure, so listeners must handle that case.
        if(listener != null) listener.onResults(mistakes);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
