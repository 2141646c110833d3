package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.StringDecoder.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import dev.madina.socialvpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import prince.dastan.vpn.service.PrinceInjector;
import prince.openconnect.api.GrantPermissionsActivity;
import prince.openconnect.core.OpenVpnService;
import standin.PayloadProxy;
import standin.SshServerStandIn;

// Jobs 4 to 7: the tunnel through the payload proxy to the SSH server, the VPN, disconnect and retries
public class TunnelTest extends AppTestBase {

    private SshServerStandIn ssh;
    private PayloadProxy proxy;

    @Before
    public void startServers() throws Exception {
        ssh = new SshServerStandIn("alice", "secret");
        proxy = new PayloadProxy(ssh.port());
    }

    @After
    public void stopServers() throws Exception {
        if (main != null && main.injector != null) {
            main.injector.stop();
        }
        proxy.close();
        ssh.close();
    }

    // Writes the preferences that startConnection writes, then starts the injector as it does
    private void startTunnel(String password) {
        start();
        main.prefs.setProxy("127.0.0.1");
        main.prefs.editor.putString("SSH_HOST", "127.0.0.1")
                .putString("SSH_PORT", String.valueOf(ssh.port()))
                .putString("SSL_PORT", "443")
                .putString("PROXY_PORT", String.valueOf(proxy.port()))
                .putString("HTTP_PAYLOAD", "CONNECT [host_port] HTTP/1.1[crlf]Host: bug.example[crlf][crlf]")
                .putString("SNI", "")
                .putString("PASSWORD", password)
                .apply();
        main.injector.onStartCommand(new Intent(main, PrinceInjector.class).setAction(decode(-8749243045900L)), 0, 1);
    }

    private Intent awaitVpnRequest() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private OpenVpnService connectVpn() {
        startTunnel("secret");
        Activity grant = Robolectric.buildActivity(GrantPermissionsActivity.class, awaitVpnRequest()).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(grant).getNextStartedActivityForResult();
        shadowOf(grant).receiveResult(consent.intent, Activity.RESULT_OK, null);
        OpenVpnService vpn = main.vpnSession.service;
        List<Intent> started = shadowOf(app).getAllStartedServices();
        vpn.onStartCommand(started.get(started.size() - 1), 0, 1);
        waitFor(() -> vpn.getState() == 4);
        return vpn;
    }

    @Test
    public void tunnelLogsInThroughProxyAndAsksMainForVpn() {
        startTunnel("secret");
        Intent request = awaitVpnRequest();
        assertEquals(GrantPermissionsActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(PrinceInjector.isRunning);
        assertEquals("CONNECT 127.0.0.1:" + ssh.port() + " HTTP/1.1\r\nHost: bug.example\r\n\r\n", proxy.heads.get(0));
        assertEquals(main.vpnSession.service.stateNames[1], main.connectStateView.getText().toString());
        assertEquals(View.VISIBLE, main.disconnectButton.getVisibility());
        assertFalse(main.usernameEdit.isEnabled());
    }

    @Test
    public void consentedVpnShowsConnectedWithDurationAndBytes() {
        connectVpn();
        assertEquals(decode(-10518769571852L), main.vpnIndicatorView.getText().toString());
        assertEquals(Color.GREEN, main.vpnIndicatorView.getCurrentTextColor());
        assertTrue(main.durationView.getText().toString().startsWith(main.getString(R.string.uptime)));
        assertTrue(PrinceInjector.traffic.rxBytes > 0 && PrinceInjector.traffic.txBytes > 0);
        assertEquals(main.getString(R.string.bytes_in, OpenVpnService.formatBytes(PrinceInjector.traffic.rxBytes, false)),
                main.bytesInView.getText().toString());
    }

    @Test
    public void disconnectBringsIdleBack() {
        OpenVpnService vpn = connectVpn();
        main.disconnectButton.performClick();
        waitFor(() -> vpn.getState() == 5);
        assertFalse(PrinceInjector.isRunning);
        assertEquals(View.VISIBLE, main.connectButton.getVisibility());
        assertEquals(View.GONE, main.disconnectButton.getVisibility());
        assertTrue(main.usernameEdit.isEnabled());
    }

    @Test
    public void wrongPasswordShowsRetriesThenIdle() {
        startTunnel("wrong");
        TextView retries = main.findViewById(R.id.reconnect_retries_view);
        waitFor(() -> retries.getVisibility() == View.VISIBLE);
        assertTrue(retries.getText().toString().contains("Auth fail"));
        assertEquals(main.vpnSession.service.stateNames[6], main.connectStateView.getText().toString());
        waitFor(() -> main.connectButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retries.getVisibility());
        assertEquals(2, proxy.heads.size() - 1);
        assertFalse(PrinceInjector.isRunning);
    }
}
