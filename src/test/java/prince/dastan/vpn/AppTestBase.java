package prince.dastan.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import dev.madina.socialvpn.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Panel;

// Starts Main as the launcher does, against a panel stand-in on this machine, as user alice
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected Panel panel;
    protected Main main;

    @Before
    public void startPanel() throws Exception {
        app = RuntimeEnvironment.getApplication();
        panel = new Panel(new String(Files.readAllBytes(Paths.get("assets/config.json")), "UTF-8"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PANEL_ADDRESS", panel.address())
                .putString("USERNAME", "alice")
                .putString("PASSWORD", "secret")
                .commit();
    }

    @After
    public void stopPanel() {
        panel.close();
    }

    protected Main start() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> main.injector != null && main.vpnSession.bound && panel.count("/api/android/device") > 0);
        return main;
    }

    protected View bottomItem(int index) {
        return ((ViewGroup) main.findViewById(R.id.bottom_menu)).getChildAt(index);
    }

    // Runs the main thread's work until done holds, for 15 s at most
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
