/*
 * Stand-in for the app's panel, on 127.0.0.1: serves the config it is given at the config address
 * (/api/app) and refuses every device check, as the licence server it stands for does. It keeps the
 * addresses asked of it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Panel implements AutoCloseable {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile String config;
    private final HttpServer server;

    public Panel(String config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public long count(String pathStart) {
        return requests.stream().filter(r -> r.startsWith(pathStart)).count();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        requests.add(path);
        boolean isConfig = path.startsWith("/api/app");
        byte[] body = (isConfig ? config : "{\"error\":\"device refused\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(isConfig ? 200 : 403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
