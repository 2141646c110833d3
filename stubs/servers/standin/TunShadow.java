/*
 * Stand-in for the tun device: a Robolectric shadow of VpnService.Builder whose establish() answers
 * one end of a pipe, where the platform under Robolectric has no device and answers null.
 */
package standin;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VpnService.Builder.class)
public class TunShadow {

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        return ParcelFileDescriptor.createPipe()[0];
    }
}
