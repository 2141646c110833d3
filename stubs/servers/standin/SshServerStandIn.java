/*
 * Stand-in for the SSH server, on 127.0.0.1: Apache MINA sshd with one user and password.
 */
package standin;

import java.io.IOException;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Only password login for the one given user is accepted, and port() gives the port chosen at
 * start.
 */
public class SshServerStandIn implements AutoCloseable {

    private final SshServer server = SshServer.setUpDefaultServer();

    public SshServerStandIn(String user, String password) throws IOException {
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        server.start();
    }

    public int port() {
        return server.getPort();
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }
}
