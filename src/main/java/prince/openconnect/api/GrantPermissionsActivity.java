/*
 * VpnService.prepare returns null when consent is already held, so the result handler is called
 * directly with RESULT_OK; otherwise the system's consent screen answers into onActivityResult.
 * Either way the activity finishes, and it starts the service only on approval.
 */
package prince.openconnect.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import prince.openconnect.core.OpenVpnService;

// Asks for the VPN consent where it is needed, then starts the VPN service for the profile it was handed
public class GrantPermissionsActivity extends Activity {

    private static final int CONSENT = 70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent consent = VpnService.prepare(this);
        if (consent == null) {
            onActivityResult(CONSENT, RESULT_OK, null);
        } else {
            startActivityForResult(consent, CONSENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CONSENT && resultCode == RESULT_OK) {
            // putExtras copies the launching intent's extras, so the profile id set by the caller
            // reaches onStartCommand.
            startService(new Intent(this, OpenVpnService.class).putExtras(getIntent()));
        }
        finish();
    }
}
