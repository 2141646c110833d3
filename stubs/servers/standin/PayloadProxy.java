/*
 * Stand-in for the payload proxy, on 127.0.0.1: reads each connection's payload head up to its
 * blank line, answers 200, then pipes bytes both ways to its target. It keeps the heads it read.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every complete head gets the same 200 answer whatever it asks for, and the target is connected
 * before the head is read, so a target that refuses the connection closes the client unanswered
 * and records nothing.
 */
public class PayloadProxy implements AutoCloseable {

    public final List<String> heads = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final int targetPort;

    public PayloadProxy(int targetPort) throws IOException {
        this.targetPort = targetPort;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept).start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException closed) {
            // the proxy was closed
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), targetPort)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b == -1) {
                    return;
                }
                head.append((char) b);
            }
            heads.add(head.toString());
            c.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> pipe(in, target));
            up.start();
            pipe(target.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException ignored) {
            // either side went away
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // either side went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
