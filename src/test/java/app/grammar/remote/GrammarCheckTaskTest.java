/*
 * Calls GrammarCheckTask.doInBackground directly on the test thread and inspects the mistakes it
 * builds. One test runs against the local server, the other through a throwaway proxy that fails
 * the request. The default ProxySelector is saved and restored so the proxy does not reach other
 * tests.
 */
package app.grammar.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import app.translator.language.phrases.grammar.correction.tools.main.sentence.Mistake;
import localserver.LocalServer;

/** The grammar service's answers (LanguageTool behind the local stand-in) turned into mistakes. */
@RunWith(RobolectricTestRunner.class)
public class GrammarCheckTaskTest {
    private final ProxySelector saved = ProxySelector.getDefault();

    @After
    public void restoreProxy() {
        ProxySelector.setDefault(saved);
    }

    @Test
    public void aMatchWithoutReplacementsOrShortMessage() {
        LocalServer.start();
        Mistake bracket = new GrammarCheckTask().doInBackground("He said (hello.").get(0);
        assertEquals("typographical", bracket.type);
        // A match with no short message gives an empty head, and one with no replacements gives an
        // empty list rather than null.
        assertEquals("", bracket.head);
        assertEquals(List.of(), bracket.replacements);
    }

    @Test
    public void anErrorAnswerGivesNull() throws Exception {
        // An HTTP error on the way to the service: a proxy in front of it answers 502.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Serves a single connection: it reads the request once, answers 502 with an empty
            // body and closes, so the task sees an HTTP error.
            new Thread(() -> {
                try (Socket s = proxy.accept(); OutputStream out = s.getOutputStream()) {
                    s.getInputStream().read(new byte[4096]);
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            // Routes HTTP requests through the loopback proxy, whose port was picked by the system
            // because 0 was asked for.
            ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) proxy.getLocalSocketAddress()));
            assertNull(new GrammarCheckTask().doInBackground("She go to school every days."));
        }
    }
}
