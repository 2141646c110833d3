package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.StringDecoder.decode;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import dev.madina.socialvpn.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 10 and 11: the custom tweak dialog and its payload generator
public class TweakTest extends AppTestBase {

    private Dialog dialog;

    @Before
    public void openTweaks() {
        start();
        bottomItem(1).performClick();
        dialog = ShadowDialog.getLatestDialog();
    }

    private int shown(int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private void type(int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void selectMode(int position) {
        ((Spinner) dialog.findViewById(R.id.custom_tweak_mode)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShareDialog openGenerator() {
        dialog.findViewById(R.id.custom_tweak_generate).performClick();
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        return (ShareDialog) custom.getChildAt(0);
    }

    @Test
    public void modeSpinnerSwitchesFields() {
        selectMode(1);
        assertEquals(decode(-661819627532L), ((TextView) dialog.findViewById(R.id.tweak_mode_title)).getText().toString());
        assertEquals(View.GONE, shown(R.id.custom_tweak_generate));
        assertEquals(View.GONE, shown(R.id.custom_tweak_proxy_layout));
        assertEquals(View.GONE, shown(R.id.custom_tweak_default_proxy));
        selectMode(2);
        assertEquals(View.VISIBLE, shown(R.id.custom_tweak_sni_layout));
        assertEquals(View.VISIBLE, shown(R.id.custom_tweak_proxy_layout));
        assertEquals(View.GONE, shown(R.id.custom_tweak_default_proxy));
        selectMode(0);
        assertEquals(View.GONE, shown(R.id.custom_tweak_sni_layout));
        assertEquals(View.VISIBLE, shown(R.id.custom_tweak_default_proxy));
        assertEquals(main.getString(R.string.payload_hint), main.payloadEdit.getHint().toString());
    }

    @Test
    public void defaultProxySwitchHidesAndShowsProxyFields() {
        Switch defaultProxy = dialog.findViewById(R.id.custom_tweak_default_proxy);
        defaultProxy.setChecked(true);
        assertEquals(View.GONE, shown(R.id.custom_tweak_proxy_layout));
        defaultProxy.setChecked(false);
        assertEquals(View.VISIBLE, shown(R.id.custom_tweak_proxy_layout));
    }

    @Test
    public void emptyNameAndPayloadGiveTheirMessages() {
        dialog.findViewById(R.id.custok_tweak_save).performClick();
        assertEquals(decode(-902337796108L), ShadowToast.getTextOfLatestToast());
        type(R.id.custom_tweak_name, "mine");
        dialog.findViewById(R.id.custok_tweak_save).performClick();
        assertEquals(decode(-992532109324L), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generatedPayloadLandsInPayloadFieldAndCancelLeavesIt() {
        ShareDialog generator = openGenerator();
        Dialog generatorDialog = ShadowDialog.getLatestDialog();
        generator.hostEdit.setText("bug.example");
        generator.generateButton.performClick();
        assertEquals("CONNECT [host_port] HTTP/1.1[crlf]Host: bug.example[crlf][crlf]", main.payloadEdit.getText().toString());
        assertFalse(generatorDialog.isShowing());

        openGenerator().hostEdit.setText("other.example");
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("CONNECT [host_port] HTTP/1.1[crlf]Host: bug.example[crlf][crlf]", main.payloadEdit.getText().toString());
    }

    @Test
    public void saveWithEveryFieldStopsAtHiddenConfigKey() {
        type(R.id.custom_tweak_name, "mine");
        type(R.id.custom_tweak_edit, "GET / HTTP/1.1[crlf][crlf]");
        type(R.id.custom_tweak_proxy, "127.0.0.1");
        type(R.id.custom_tweak_proxy_port, "8080");
        dialog.findViewById(R.id.custok_tweak_save).performClick();
        assertEquals(decode(-1937424914444L) + "No value for " + decode(-1602417465356L), ShadowToast.getTextOfLatestToast());
    }
}
