/*
 * Builds its three views in code, stacked vertically. On the button's click it builds a request
 * line and Host header from the chosen method and typed host and hands the result to the
 * controller given to setDismissListener. setDismissListener must run before the first click.
 */
package prince.dastan.vpn;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import dev.madina.socialvpn.R;

// The payload generator: a host and a request method make a payload with the injector's placeholders
public class ShareDialog extends LinearLayout {

    public final EditText hostEdit;
    private final Spinner methodSpinner;
    public final Button generateButton;
    private ShareController dismissListener;

    public ShareDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        hostEdit = new EditText(context);
        hostEdit.setHint(R.string.payload_host);
        methodSpinner = new Spinner(context);
        methodSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                context.getResources().getStringArray(R.array.request_methods)));
        generateButton = new Button(context);
        generateButton.setText(R.string.generate);
        generateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListener.onDismiss(payload());
            }
        });
        addView(hostEdit);
        addView(methodSpinner);
        addView(generateButton);
    }

    public void setDismissListener(ShareController listener) {
        dismissListener = listener;
    }

    private String payload() {
        String method = methodSpinner.getSelectedItem().toString();
        // CONNECT gets the injector's [host_port] placeholder as its target, and any other method
        // gets the root path. For example, GET with host a.b gives "GET / HTTP/1.1[crlf]Host:
        // a.b[crlf][crlf]", and the injector fills in the placeholders later.
        String target = method.equals("CONNECT") ? "[host_port]" : "/";
        return method + " " + target + " HTTP/1.1[crlf]Host: " + hostEdit.getText() + "[crlf][crlf]";
    }
}
