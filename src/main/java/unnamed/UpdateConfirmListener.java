package unnamed;

import android.content.DialogInterface;

import prince.dastan.vpn.Main;

// The Updates dialog's confirm: fetch the config again
public class UpdateConfirmListener implements DialogInterface.OnClickListener {

    private final Main main;

    public UpdateConfirmListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        main.fetchServerConfig(true);
    }
}
