/*
 * Each instance binds the VPN service on construction, adds itself to the service's manager list
 * once connected, and gets an immediate update; after that the service calls onServiceUpdate on
 * every state change. A ticking instance also updates itself once a second while the state is 4.
 * release undoes all of this and is meant to run once per instance.
 */
package prince.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import prince.dastan.vpn.service.PrinceInjector;

// Binds the VPN service and hands on its updates: on bind, on each change, and each second while connected
public abstract class VpnManager {

    public static class Stats {
        public volatile long rxBytes, txBytes;
    }

    public OpenVpnService service;
    public boolean bound;
    public final Context context;
    /**
     * The same object as the injector's static counters, so subclasses read the live byte totals.
     */
    public final Stats stats = PrinceInjector.traffic;
    private final boolean ticking;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (service != null && service.getState() == 4) {
                onServiceUpdate(service);
            }
            // Reposts itself every time, so the loop runs until release or disconnection removes
            // it; while the state isn't 4 it only waits.
            handler.postDelayed(this, 1000);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast relies on onBind returning the LocalBinder for this intent, which has no
            // action.
            service = ((OpenVpnService.LocalBinder) binder).getService();
            bound = true;
            service.managers.add(VpnManager.this);
            onServiceUpdate(service);
            if (ticking) {
                handler.postDelayed(tick, 1000);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler.removeCallbacks(tick);
            bound = false;
            service = null;
        }
    };

    // ticking: update each second while connected, for the duration and bytes
    public VpnManager(Context context, boolean ticking) {
        this.context = context;
        this.ticking = ticking;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onServiceUpdate(OpenVpnService service);

    public abstract void onRetryMessage(String error);

    public void release() {
        handler.removeCallbacks(tick);
        if (service != null) {
            service.managers.remove(this);
        }
        context.unbindService(connection);
        bound = false;
    }
}
