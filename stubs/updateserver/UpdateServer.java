// Stand-in for the app's update server, which can't be had here: a small HTTP server on this machine.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET .../Api/version/code/&lt;versionCode&gt;/app/&lt;app&gt; with one line, {"update":true} when the
 * newest version code it was started with is greater than the one in the path, else {"update":false}.
 * Usage: java -cp target/classes updateserver.UpdateServer &lt;newestVersionCode&gt; [port]
 */
public class UpdateServer {

    private static final Pattern VERSION_PATH = Pattern.compile("/Api/version/code/(\\d+)/app/[^/]+$");

    private final HttpServer server;

    public UpdateServer(final int newestVersionCode, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Matcher m = VERSION_PATH.matcher(exchange.getRequestURI().getPath());
            if (!m.find()) {
                reply(exchange, 404, "not found");
                return;
            }
            boolean newer = newestVersionCode > Integer.parseInt(m.group(1));
            reply(exchange, 200, "{\"update\":" + newer + "}");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("update server on http://127.0.0.1:" + s.getPort() + "/");
    }
}
