/*
 * Stands in for the web services the app calls by fixed https URL: translate.google.com
 * (translate_a/single), clients4.google.com (translate_a/t) and api.grammarbot.io (v2/check).
 * Test scope only. A local HTTPS server on port 443 of this machine that translates with Debian's apertium
 * and checks grammar with LanguageTool, answering in the JSON shapes the app parses. The JVM flags
 * -Djdk.net.hosts.file (the three names to 127.0.0.1; it listens there) and -Djavax.net.ssl.trustStore (made by
 * keytool in pom.xml, next to the server's key store) point the app's URLs here.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.languagetool.JLanguageTool;
import org.languagetool.Languages;
import org.languagetool.rules.RuleMatch;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class LocalServer {
    private static List<String> modes;
    private static JLanguageTool grammar;

    /**
     * Starts the server once per JVM. The flag is a system property, so Robolectric's sandbox
     * class loaders (each with its own statics) share it. The key store server.p12 lies next to
     * the trust store named by -Djavax.net.ssl.trustStore.
     */
    public static synchronized void start() {
        if (System.getProperty("localserver.started") != null) return;
        try {
            File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Loads the JDK's TLS classes now: a start from @BeforeClass runs before Robolectric
            // puts its own provider first, and the JDK's classes then fail to load inside a test.
            ssl.createSSLEngine();
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("translate.google.com"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/translate_a/single", ex -> handle(ex, "single"));
            server.createContext("/translate_a/t", ex -> handle(ex, "t"));
            server.createContext("/v2/check", ex -> handle(ex, "check"));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.setProperty("localserver.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("local web-service stand-in did not start (port 443 of 127.0.0.1 taken?)", e);
        }
    }

    private static void handle(HttpExchange exchange, String service) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            body = service.equals("check") ? check(query) : translate(query, service.equals("single"));
        } catch (IllegalArgumentException e) {
            status = 400;
            body = error(e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(String.valueOf(e));
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** translate_a/single answers [[[trans, orig]]]; translate_a/t {"sentences":[{trans, orig}]}. */
    private static String translate(Map<String, String> query, boolean single) throws Exception {
        String text = query.getOrDefault("q", "");
        String mode = mode(query.getOrDefault("sl", "auto"), query.getOrDefault("tl", "auto"));
        String translation = apertium(mode, text);
        if (single) {
            JsonArray segment = new JsonArray();
            segment.add(translation);
            segment.add(text);
            JsonArray segments = new JsonArray();
            segments.add(segment);
            JsonArray answer = new JsonArray();
            answer.add(segments);
            return answer.toString();
        }
        JsonObject sentence = new JsonObject();
        sentence.addProperty("trans", translation);
        sentence.addProperty("orig", text);
        JsonArray sentences = new JsonArray();
        sentences.add(sentence);
        JsonObject answer = new JsonObject();
        answer.add("sentences", sentences);
        return answer.toString();
    }

    /**
     * The installed apertium mode for two Google language codes ("en" is "eng"); "auto" on one side
     * takes the one installed mode that fits the other side. A pair not installed is an error answer.
     */
    static synchronized String mode(String from, String to) throws IOException {
        if (modes == null) modes = List.of(run(new ProcessBuilder("apertium", "-l")).trim().split("\\s+"));
        String source = iso3(from), target = iso3(to);
        List<String> found = new ArrayList<>();
        for (String mode : modes) {
            String[] pair = mode.split("-");
            if (pair.length == 2 && (source == null || pair[0].equals(source)) && (target == null || pair[1].equals(target)))
                found.add(mode);
        }
        if ((source == null && target == null) || found.size() != 1)
            throw new IllegalArgumentException("language pair " + from + "-" + to + " is not installed");
        return found.get(0);
    }

    private static String iso3(String code) {
        if (code.equals("auto")) return null;
        try {
            return new Locale(code.split("[-_]")[0]).getISO3Language();
        } catch (RuntimeException e) {
            return code;
        }
    }

    private static String apertium(String mode, String text) throws IOException {
        Path input = Files.createTempFile("apertium", ".txt");
        try {
            Files.writeString(input, text);
            return run(new ProcessBuilder("apertium", "-u", mode).redirectInput(input.toFile())).trim();
        } finally {
            Files.delete(input);
        }
    }

    private static String run(ProcessBuilder command) throws IOException {
        command.environment().put("LC_ALL", "C.UTF-8");
        command.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = command.start();
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        try {
            if (process.waitFor() != 0) throw new IOException(command.command() + " failed");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return output;
    }

    /** v2/check answers {"matches":[{message, shortMessage, replacements[{value}], rule{description, issueType}}]}. */
    private static synchronized String check(Map<String, String> query) throws IOException {
        String language = query.getOrDefault("language", "en-US");
        if (!language.startsWith("en"))
            throw new IllegalArgumentException("language " + language + " is not installed");
        if (grammar == null) grammar = new JLanguageTool(Languages.getLanguageForShortCode("en-US"));
        JsonArray matches = new JsonArray();
        for (RuleMatch match : grammar.check(query.getOrDefault("text", ""))) {
            JsonObject item = new JsonObject();
            item.addProperty("message", match.getMessage().replaceAll("</?suggestion>", "\""));
            item.addProperty("shortMessage", match.getShortMessage());
            JsonArray replacements = new JsonArray();
            for (String value : match.getSuggestedReplacements()) {
                JsonObject replacement = new JsonObject();
                replacement.addProperty("value", value);
                replacements.add(replacement);
            }
            item.add("replacements", replacements);
            JsonObject rule = new JsonObject();
            rule.addProperty("description", match.getRule().getDescription());
            rule.addProperty("issueType", match.getRule().getLocQualityIssueType().toString());
            item.add("rule", rule);
            matches.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("matches", matches);
        return answer.toString();
    }

    private static String error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return query;
    }
}
