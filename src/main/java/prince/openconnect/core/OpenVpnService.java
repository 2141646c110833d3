/*
 * Acts both as the system VPN service and as a locally bound service that managers attach to. A
 * start looks up a profile by an id extra, brings up a tun interface that routes all IPv4 through
 * it, and records the outcome as a numeric state. Every state change is applied on the main thread
 * and passed to the registered managers and the observer. The static instance lets the injector
 * report states without binding.
 */
package prince.openconnect.core;

import static unnamed.StringDecoder.decode;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import dev.madina.socialvpn.R;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import prince.dastan.vpn.service.PrinceInjector;
import unnamed.ProfileConfig;
import unnamed.ProfileRegistry;
import unnamed.VpnStateObserver;

// The VPN interface of a profile, and the connection state that the screen shows:
// 1 SSH login, 2 VPN setting up, 3 tunnel connecting, 4 connected, 5 idle, 6 retrying
public class OpenVpnService extends VpnService {

    /**
     * Set in onCreate and cleared in onDestroy, but only if it still points at this service.
     */
    public static OpenVpnService instance;
    public final VpnStateObserver stateObserver = new VpnStateObserver();
    public final List<VpnManager> managers = new ArrayList<>();
    public PrinceInjector.InjectorCallback listener;
    public String[] stateNames;
    public Date startTime = new Date();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 5, the idle state, until a start or a report changes it.
     */
    private int state = 5;
    private ParcelFileDescriptor tun;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        stateNames = getResources().getStringArray(R.array.vpn_states);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind with SERVICE_INTERFACE gets VpnService's own binder; any other bind gets the
        // LocalBinder that VpnManager casts to.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The profile id travels under the key that Main put it in
        String key = new StringBuilder(getPackageName()).append(decode(-8890976966668L)).toString();
        ProfileConfig profile = ProfileRegistry.profiles.get(intent.getStringExtra(key));
        // A missing or unknown id leaves the state untouched and brings up nothing.
        if (profile == null) {
            return START_NOT_STICKY;
        }
        setState(2, null);
        try {
            tun = new Builder()
                    .setSession(profile.name)
                    .addAddress(InetAddress.getByAddress(new byte[] {10, 8, 0, 2}), 32)
                    .addRoute(InetAddress.getByAddress(new byte[] {0, 0, 0, 0}), 0)
                    .establish();
        } catch (IOException | RuntimeException e) {
            tun = null;
        }
        setState(tun == null ? 5 : 4, null);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeTun();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public int getState() {
        return state;
    }

    // Moves to a state on the main thread and tells the managers (a retry's message first) and the observer
    public void setState(final int newState, final String message) {
        // Posting keeps state, startTime and the manager list touched only on the main thread, so
        // the tunnel thread can call this directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = newState;
                if (newState == 4) {
                    // startTime resets on every entry to state 4, so the connected time counts
                    // from the latest connect.
                    startTime = new Date();
                }
                // Iterates over a copy so that a manager releasing itself inside its callback
                // doesn't break the loop.
                for (VpnManager manager : new ArrayList<>(managers)) {
                    if (message != null) {
                        manager.onRetryMessage(message);
                    }
                    manager.onServiceUpdate(OpenVpnService.this);
                }
                stateObserver.stateChanged(OpenVpnService.this);
            }
        });
    }

    public void stopVpn() {
        closeTun();
        setState(5, null);
        stopSelf();
    }

    private void closeTun() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (IOException ignored) {}
        // Clearing tun after closing it makes a second call do nothing.
        tun = null;
    }

    public static String formatBytes(long bytes, boolean perSecond) {
        String suffix = perSecond ? "/s" : "";
        if (bytes < 1024) {
            return bytes + " B" + suffix;
        }
        // exponent is the largest power of 1024 not above bytes. For example, 1536 gives exponent
        // 1 and "1.5 KiB", and 3145728 gives 2 and "3.0 MiB"; the unit letter is picked at index
        // exponent - 1.
        int exponent = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %ciB%s", bytes / Math.pow(1024, exponent),
                "KMGTPE".charAt(exponent - 1), suffix);
    }
}
