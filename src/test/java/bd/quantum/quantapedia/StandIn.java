/*
 * start launches a second JVM that runs stubs/ContentServer.java with port argument 0, then parses
 * the port from its first line. After that a daemon thread copies every later line. base caches
 * the url, so later calls only repoint. pointAt rewrites three static url fields so the app's api,
 * media and analytics requests go to the given host.
 */
package bd.quantum.quantapedia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.libs.Analytics;
import bd.quantum.quantapedia.scripts.WebGateway;

/**
 * Starts the stand-in server of stubs/ once, on a free port, and points the app's settings at it.
 * Every line the server prints after it started is kept in {@link #output}.
 */
public final class StandIn {
    /**
     * Synchronized, since the pump thread adds to it while tests read it.
     */
    public static final List<String> output = Collections.synchronizedList(new ArrayList<String>());
    private static String base;

    public static synchronized String start() throws IOException {
        if (base == null) {
            final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/ContentServer.java", "0").redirectErrorStream(true).start();
            // Ends the child process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            // Anything but the expected first line, or a closed stream, fails the start.
            if (line == null || !line.startsWith("listening on "))
                throw new IOException("stand-in did not start: " + line);
            base = "http://127.0.0.1:" + line.substring("listening on ".length());
            Thread pump = new Thread(() -> {
                try {
                    // The loop runs until the child closes its output; a read error just stops the
                    // copying.
                    for (String l; (l = reader.readLine()) != null; ) output.add(l);
                } catch (IOException ignored) {
                }
            });
            pump.setDaemon(true);
            pump.start();
        }
        pointAt(base);
        return base;
    }

    public static void pointAt(String url) {
        WebGateway.URL_STR = url + "/api";
        Quantapedia.MEDIA_URL = url;
        Analytics.QUANTUM_ANALYTICS_URL = url + "/mobile-visitor";
    }
}
