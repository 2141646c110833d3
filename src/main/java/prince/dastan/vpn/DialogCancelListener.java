/*
 * Clears the controller's callback when the dialog is cancelled, so a later onDismiss on that
 * controller only closes the dialog and passes no payload on.
 */
package prince.dastan.vpn;

import android.content.DialogInterface;

// Cancelling the payload generator hands nothing on
public class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final ShareController controller;

    public DialogCancelListener(ShareController controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        controller.callback = null;
    }
}
