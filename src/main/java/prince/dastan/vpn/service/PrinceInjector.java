/*
 * Runs as a started service. Each start spawns a thread that opens a socket and performs the SSH
 * login, trying up to three times; on success it sets isRunning and asks the callback, on the main
 * thread, for VPN permission. The connected socket is handed to the SSH library through a custom
 * socket factory whose streams count bytes into the static traffic stats that VpnManager shares.
 * Progress and failures are reported as numeric states to the VPN service instance when one
 * exists. stop and onDestroy set the stopped flag and close the session and socket, which also
 * ends the retry loop.
 */
package prince.dastan.vpn.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import prince.openconnect.core.OpenVpnService;
import prince.openconnect.core.VpnManager;
import unnamed.AppPreferences;

// The tunnel: the payload through the proxy (or TLS with an SNI), then an SSH login over that connection
public class PrinceInjector extends Service {

    /**
     * Static so the screen can read it without binding; it becomes true only after a login
     * succeeds and false on stop.
     */
    public static volatile boolean isRunning = false;
    // What the tunnel carried since it was last started
    public static final VpnManager.Stats traffic = new VpnManager.Stats();
    /**
     * With three tries and a one-second pause, a failing server is given up on after three
     * attempts and two pauses, on top of each attempt's ten-second timeouts.
     */
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY_MS = 1000;

    public InjectorCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because stop runs on a different thread from runTunnel, which checks this flag
     * between tries.
     */
    private volatile boolean stopped;
    /**
     * Socket and session are written on the tunnel thread and read by close, which stop can call
     * from another thread.
     */
    private volatile Socket socket;
    private volatile Session session;

    public interface InjectorCallback {
        void requestVpnPermission();

        void refreshStatus(OpenVpnService vpnService);
    }

    public class InjectorBinder extends Binder {
        public PrinceInjector getService() {
            return PrinceInjector.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new InjectorBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset so that a start after stop can loop again; each start spawns its own thread.
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTunnel();
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public void stop() {
        stopped = true;
        isRunning = false;
        close();
    }

    private void runTunnel() {
        SharedPreferences prefs = AppPreferences.getInstance(this).preferences;
        // Counters are zeroed on each run, so the figures cover only this start.
        traffic.rxBytes = 0;
        traffic.txBytes = 0;
        // Attempt counts from 1, and the loop ends on success, on stop, after MAX_TRIES failures,
        // or when the pause is interrupted. For example, with three failures it reports state 6
        // after the first and second attempts and state 5 after the third.
        for (int attempt = 1; !stopped; attempt++) {
            try {
                connect(prefs);
                isRunning = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.requestVpnPermission();
                        }
                    }
                });
                return;
            } catch (Exception e) {
                // Closing first drops any half-open socket or session before the next try
                // overwrites the fields.
                close();
                // A failure caused by stop closing the socket ends quietly, with no retry and no
                // state.
                if (stopped) {
                    return;
                }
                if (attempt >= MAX_TRIES) {
                    report(5, null);
                    return;
                }
                // State 6 carries the exception's message, which setState passes to each manager's
                // onRetryMessage.
                report(6, e.getMessage());
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    /**
     * Reads its settings fresh on each try. A non-numeric SSH_PORT, PROXY_PORT or SSL_PORT throws
     * NumberFormatException, which counts as a failed try. An empty SNI selects the
     * proxy-and-payload path; any other value selects a direct TLS connection to the SSH host that
     * sends this name.
     */
    private void connect(SharedPreferences prefs) throws Exception {
        String host = prefs.getString("SSH_HOST", "");
        int sshPort = Integer.parseInt(prefs.getString("SSH_PORT", "22"));
        String sni = prefs.getString("SNI", "");
        report(3, null);
        if (sni.isEmpty()) {
            socket = new Socket();
            // The proxy gets a ten-second connect timeout, and the payload is encoded as
            // ISO-8859-1 so each char becomes exactly one byte.
            socket.connect(new InetSocketAddress(prefs.getString("PROXY", ""),
                    Integer.parseInt(prefs.getString("PROXY_PORT", "80"))), 10000);
            String payload = fillPayload(prefs.getString("HTTP_PAYLOAD", ""), host, sshPort);
            socket.getOutputStream().write(payload.getBytes(StandardCharsets.ISO_8859_1));
            // The reply head is read off and dropped, so the SSH exchange starts at the very next
            // byte.
            readHead(socket.getInputStream());
        } else {
            // The TLS socket goes straight to the SSH host on SSL_PORT (443 by default), and the
            // server name is set before the handshake so it goes out in the hello.
            SSLSocket ssl = (SSLSocket) SSLSocketFactory.getDefault()
                    .createSocket(host, Integer.parseInt(prefs.getString("SSL_PORT", "443")));
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setServerNames(Collections.singletonList(new SNIHostName(sni)));
            ssl.setSSLParameters(parameters);
            socket = ssl;
            // Assigning socket before the handshake lets close reach it if the handshake fails or
            // stop runs meanwhile.
            ssl.startHandshake();
        }
        // A final copy for the factory below, which returns this already-connected socket whatever
        // host and port the library asks for.
        final Socket tunnel = socket;
        Session login = new JSch().getSession(prefs.getString("USERNAME", ""), host, sshPort);
        login.setPassword(prefs.getString("PASSWORD", ""));
        login.setConfig("StrictHostKeyChecking", "no");
        login.setSocketFactory(new SocketFactory() {
            @Override
            public Socket createSocket(String h, int p) {
                return tunnel;
            }

            @Override
            public InputStream getInputStream(Socket s) throws IOException {
                return new FilterInputStream(s.getInputStream()) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Only positive counts are added, so end of stream (-1) leaves rxBytes
                        // unchanged.
                        int n = super.read(b, off, len);
                        if (n > 0) {
                            traffic.rxBytes += n;
                        }
                        return n;
                    }
                };
            }

            @Override
            public OutputStream getOutputStream(Socket s) throws IOException {
                return new FilterOutputStream(s.getOutputStream()) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        // Writes go to the wrapped stream in one call instead of
                        // FilterOutputStream's byte-at-a-time default, and len is counted only
                        // after the write returns.
                        out.write(b, off, len);
                        traffic.txBytes += len;
                    }
                };
            }
        });
        // Stored before connect so that stop can disconnect a login still in progress.
        session = login;
        // State 1 is reported just before the login, which has a ten-second timeout.
        report(1, null);
        login.connect(10000);
    }

    // The payload's placeholders: the SSH target and the line ends
    static String fillPayload(String payload, String host, int port) {
        // For example, host s.x and port 22 turn "CONNECT [host_port] HTTP/1.1[crlf]" into
        // "CONNECT s.x:22 HTTP/1.1\r\n"; a payload with no placeholders is sent unchanged.
        return payload.replace("[host_port]", host + ":" + port)
                .replace("[host]", host)
                .replace("[port]", String.valueOf(port))
                .replace("[crlf]", "\r\n")
                .replace("[cr]", "\r")
                .replace("[lf]", "\n");
    }

    // Reads the proxy's reply up to the blank line that ends its head, one byte at a time so no SSH byte is taken
    private static void readHead(InputStream in) throws IOException {
        // matched counts how much of \r\n\r\n has been seen in a row: an even count expects \r
        // next, an odd one \n.
        int matched = 0;
        while (matched < 4) {
            int c = in.read();
            if (c == -1) {
                throw new IOException("The proxy closed the connection");
            }
            // A wrong byte resets the count to 0, or to 1 if the byte is itself \r. For example,
            // \r\n\r\r\n\r\n climbs to 3, drops to 1 at the second \r in a row, then climbs to 4.
            matched = (c == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (c == '\r' ? 1 : 0);
        }
    }

    /**
     * The state is dropped without notice when no VPN service instance exists.
     */
    private void report(int state, String message) {
        OpenVpnService vpn = OpenVpnService.instance;
        if (vpn != null) {
            vpn.setState(state, message);
        }
    }

    private void close() {
        // Reads each volatile field into a local once, so another thread clearing or replacing it
        // can't cause a null check to pass and the call to fail; a close error is ignored because
        // the socket is being discarded.
        Session s = session;
        if (s != null) {
            s.disconnect();
        }
        try {
            Socket so = socket;
            if (so != null) {
                so.close();
            }
        } catch (IOException ignored) {}
    }
}
