// Stand-in of the plug-in maker's update server, on port 2096 of this machine (the plug-in's
// update-host setting points at it). /val/update/ answers with the details of the version it offers
// (the system property update.version, 1.1.0 unless set) and a token to validate; /val/check/
// refuses every token, as nobody can validate here, so no update is ever downloaded.
package update;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
    public static final int PORT = 2096;

    private final HttpServer http;
    private final long started = System.currentTimeMillis() / 1000;

    public UpdateServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        http.createContext("/val/update/", exchange -> {
            String version = System.getProperty("update.version", "1.1.0");
            answer(exchange, 200, new Gson().toJson(Map.of("version", version, "title", "Version " + version,
                    "time", started, "description", "The changes of version " + version, "token", UUID.randomUUID().toString())));
        });
        http.createContext("/val/check/", exchange -> answer(exchange, 403, "Not validated"));
        http.start();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        http.stop(0);
    }
}
