package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web-service stand-in, reached by the app's own host names through the hosts file and trust store. */
public class LocalServerTest {
    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    private static String fetch(String url, int status) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, c.getResponseCode());
        try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void singleAnswersApertiumsSpanishAsArray() throws IOException {
        String answer = fetch("https://translate.google.com/translate_a/single?&client=gtx&sl=en&tl=es&q="
                + URLEncoder.encode("Good morning, my friend", "UTF-8") + "&dt=t", 200);
        assertEquals("Buenos días, mi amigo", new JsonParser().parse(answer).getAsJsonArray()
                .get(0).getAsJsonArray().get(0).getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void dictAnswersSentencesFromSpanish() throws IOException {
        String answer = fetch("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=es&tl=en&dt=t&ie=UTF-8&oe=UTF-8&q="
                + URLEncoder.encode("Buenos días", "UTF-8"), 200);
        assertEquals("Good morning", new JsonParser().parse(answer).getAsJsonObject()
                .getAsJsonArray("sentences").get(0).getAsJsonObject().get("trans").getAsString());
    }

    @Test
    public void grammarAnswersLanguageToolMatches() throws IOException {
        String answer = fetch("https://api.grammarbot.io/v2/check?language=en-US&text="
                + URLEncoder.encode("She go to school every days.", "UTF-8") + "&api_key=YOUR_API_KEY", 200);
        String replacements = "";
        for (var match : new JsonParser().parse(answer).getAsJsonObject().getAsJsonArray("matches")) {
            JsonObject m = match.getAsJsonObject();
            assertTrue(m.has("message") && m.has("shortMessage") && m.getAsJsonObject("rule").has("issueType"));
            replacements += m.getAsJsonArray("replacements") + " ";
        }
        assertTrue(replacements, replacements.contains("\"goes\"") && replacements.contains("\"day\""));
    }

    @Test
    public void pairNotInstalledIsAnErrorAnswer() throws IOException {
        String answer = fetch("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=en&tl=ur&dt=t&q=Hello", 400);
        assertTrue(answer, new JsonParser().parse(answer).getAsJsonObject().has("error"));
    }
}
