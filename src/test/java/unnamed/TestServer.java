/*
 * Runs one in-process HTTP server for the whole test JVM, started lazily by the first reply call
 * and never stopped. A test registers a status and body for a path. The handler records each
 * request's decoded body and query fields under that path, then answers with the registered reply
 * or a 404. received exposes that record. Both maps are guarded by the class lock because the
 * handler runs on the server's own thread. await pumps the Robolectric main looper so that
 * callbacks posted there are delivered while the test waits.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The server the tests' requests reach, on the port of AppConfig's base URL (the pom sets 18089). A test sets the reply of a path and reads what the app sent there.
 */
public class TestServer {

    /**
     * Null until start runs; once set it stays, so every later test reuses the same listener and
     * port.
     */
    private static HttpServer server;
    /**
     * Maps a path to {Integer status, String body}; entries persist across tests until
     * overwritten.
     */
    private static final Map<String, Object[]> replies = new HashMap<>();
    private static final Map<String, Map<String, String>> received = new HashMap<>();

    /** Answers requests to the path (e.g. "/recharge") with this status and body from now on. */
    public static synchronized void reply(String path, int status, String body) {
        start();
        replies.put(path, new Object[]{status, body});
        // Clears the old record so received returns null until a new request arrives, which settle
        // relies on.
        received.remove(path);
    }

    /** The form fields and query parameters of the last request to the path, or null. */
    public static synchronized Map<String, String> received(String path) {
        return received.get(path);
    }

    public static String url(String path) {
        // Strips the leading slash, so "/banks" becomes BASE_URL + "banks".
        return AppConfig.BASE_URL + path.substring(1);
    }

    /** Drops the shared instance of each client, so the next getInstance starts afresh. */
    public static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> type : singletons) {
            // Each class must declare a static field named instance, or getDeclaredField throws
            // and setup fails.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked only after the condition is false, so a condition that never holds fails
            // after about ten seconds instead of hanging.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static synchronized void start() {
        // The class lock makes this null check and the creation atomic, so repeated calls bind
        // only once.
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", new java.net.URL(AppConfig.BASE_URL).getPort()), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String query = exchange.getRequestURI().getRawQuery();
            Object[] reply;
            synchronized (TestServer.class) {
                // Joins body and query with & so both land in one map; a query key overwrites a
                // body key of the same name, and an empty side gives an empty pair that parse
                // drops.
                received.put(path, parse(body.toString("UTF-8") + "&" + (query == null ? "" : query)));
                reply = replies.containsKey(path) ? replies.get(path) : new Object[]{404, ""};
            }
            byte[] out = ((String) reply[1]).getBytes("UTF-8");
            // HttpServer takes -1 as no body, which an empty reply string needs, since 0 would
            // mean chunked.
            exchange.sendResponseHeaders((Integer) reply[0], out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    private static Map<String, String> parse(String form) throws java.io.UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs without '=' or with an empty key (eq of 0); a repeated key keeps its
            // last value.
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }
}
