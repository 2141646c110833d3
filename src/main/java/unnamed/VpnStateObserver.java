package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prince.dastan.vpn.service.PrinceInjector;
import prince.openconnect.core.OpenVpnService;

// Tells each listener of the VPN service's state changes
public class VpnStateObserver {

    private final List<PrinceInjector.InjectorCallback> listeners = new CopyOnWriteArrayList<>();

    public void addListener(PrinceInjector.InjectorCallback listener) {
        listeners.add(listener);
    }

    public void stateChanged(OpenVpnService service) {
        for (PrinceInjector.InjectorCallback listener : listeners) {
            listener.refreshStatus(service);
        }
    }
}
