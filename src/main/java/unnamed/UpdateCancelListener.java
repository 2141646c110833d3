package unnamed;

import android.content.DialogInterface;

import prince.dastan.vpn.Main;

// The Updates dialog's cancel: close it
public class UpdateCancelListener implements DialogInterface.OnClickListener {

    public UpdateCancelListener(Main main) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
