/*
 * Holds the context, an optional callback and the dialog the generator sits in. onDismiss always
 * closes that dialog first, so dialog must be set before it runs, then passes the payload on only
 * if a callback is still set.
 */
package prince.dastan.vpn;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

// Takes the payload generator's result into its callback and closes the generator's dialog
public class ShareController {

    public final Context context;
    public ShareCallback callback;
    public AlertDialog dialog;

    public interface ShareCallback {
        void onPayloadGenerated(String payload);
    }

    public ShareController(Context context) {
        this.context = context;
    }

    public void onDismiss(String payload) {
        dialog.dismiss();
        if (callback != null) {
            callback.onPayloadGenerated(payload);
        }
    }
}
