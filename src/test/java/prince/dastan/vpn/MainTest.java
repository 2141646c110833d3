package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.StringDecoder.decode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.madina.socialvpn.R;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.ProfileRegistry;

public class MainTest extends AppTestBase {

    @Test
    public void startShowsIdleScreenWithDefaultServerAndSavedUser() {
        start();
        assertEquals("alice", main.usernameEdit.getText().toString());
        assertEquals(main.vpnSession.service.stateNames[5], main.connectStateView.getText().toString());
        assertEquals(decode(-10574604146700L), main.vpnIndicatorView.getText().toString());
        assertEquals(View.VISIBLE, main.connectButton.getVisibility());
        assertEquals(View.GONE, main.disconnectButton.getVisibility());
        assertTrue(main.profileSpinner.isEnabled());
        assertEquals(1, main.profileSpinner.getCount());
        assertEquals(decode(-6344061360140L), ((TextView) main.profileSpinner.getSelectedView()).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.buildVersion)).getText().toString().endsWith("1"));
        assertEquals(main.profile, ProfileRegistry.profiles.get(main.profile.uuid));
        assertTrue(panel.count("/api/app") > 0);
    }

    @Test
    public void modeRadioReloadsBothLists() {
        start();
        main.serverList.add(new JSONObject());
        main.networkList.add(new JSONObject());
        main.mode2Radio.performClick();
        assertTrue(main.mode2Radio.isChecked());
        assertFalse(main.mode1Radio.isChecked());
        assertEquals(1, main.serverList.size());
        assertEquals(0, main.networkList.size());
    }

    @Test
    public void connectChecksFieldsAndNetworkThenSavesAndStarts() {
        start();
        main.passwordEdit.setText("");
        main.connectButton.performClick();
        assertEquals(decode(-5545197443084L), ShadowToast.getTextOfLatestToast());

        main.usernameEdit.setText("bob");
        main.passwordEdit.setText("hunter2");
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        main.connectButton.performClick();
        assertEquals(decode(-5665456527372L), ShadowToast.getTextOfLatestToast());

        network.setActiveNetworkInfo(online);
        main.connectButton.performClick();
        assertEquals("bob", main.prefs.getUsername());
        assertEquals("hunter2", main.prefs.getPassword());
        // startConnection runs and stops at its first hidden key
        assertEquals("No value for " + decode(-7958969063436L), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedConfigIsSavedAndListsReload() throws Exception {
        start();
        panel.config = "{\"Servers\":[],\"Networks\":[],\"updated\":true}";
        main.serverList.add(new JSONObject());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        File saved = main.configFile();
        waitFor(() -> saved.exists() && ShadowToast.getTextOfLatestToast().equals(decode(-9170149840908L)));
        assertEquals(panel.config, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(main.config().getBoolean("updated"));
        assertEquals(1, main.serverList.size());
    }

    @Test
    public void failingPanelShowsAlert() {
        start();
        panel.close();
        main.fetchServerConfig(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith(decode(-9973308725260L)));
    }

    @Test
    public void deviceCheckSendsUserAndRefusalLeavesScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PASSWORD", "se cr#et&1").commit();
        start();
        String check = panel.requests.stream().filter(r -> r.startsWith("/api/android/device")).findFirst().get();
        assertTrue(check.contains("alice"));
        assertTrue(URLDecoder.decode(check, "UTF-8").contains("se cr#et&1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", main.expireDateView.getText().toString());
        assertEquals(View.VISIBLE, main.connectButton.getVisibility());
    }

    @Test
    public void updatesDialogConfirmFetchesConfig() {
        start();
        long fetches = panel.count("/api/app");
        bottomItem(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> panel.count("/api/app") > fetches);
    }

    @Test
    public void exitDialogNeutralGoesHomeAndCancelCloses() {
        start();
        bottomItem(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(decode(-11205964339212L), home.getAction());
        assertTrue(home.hasCategory(decode(-11321928456204L)));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearDataOptionOpensItsDialog() {
        start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(decode(-10879546824716L), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void flipMenuRowsFlipInOneAfterAnotherAndTapCloses() {
        start();
        ShadowChoreographer.setPaused(true);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int before = decor.getChildCount();
        main.menuButton.performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) decor.getChildAt(before)).getChildAt(0);
        assertEquals(5, rows.getChildCount());
        frames(10);
        assertEquals(View.VISIBLE, rows.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(4).getVisibility());
        frames(40);
        assertEquals(View.VISIBLE, rows.getChildAt(4).getVisibility());
        assertEquals(0f, rows.getChildAt(4).getRotationX(), 0.01f);
        rows.getChildAt(2).performClick();
        assertEquals(before, decor.getChildCount());
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void backFinishesMain() {
        start();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void uncaughtExceptionLeavesTraceFile() throws Exception {
        start();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] traces = main.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, traces.length);
        assertTrue(new String(Files.readAllBytes(traces[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }
}
