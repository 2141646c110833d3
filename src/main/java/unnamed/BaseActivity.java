/*
 * The base for the app's activities: each one initialises the app on create and registers in
 * ActivityStack, leaving it on destroy. It also fixes where the fetched config is stored and loads
 * the config from that file, or from the shipped asset until a file exists, which ConfigFetchTask
 * compares against and overwrites.
 */
package unnamed;

import static unnamed.StringDecoder.decode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import prince.dastan.vpn.ActivityStack;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        super.onDestroy();
    }

    // Where a fetched config is saved
    public File configFile() {
        return new File(getFilesDir(), decode(-172193355788L));
    }

    // The saved config if there is one, else the default one shipped in assets
    public JSONObject config() throws JSONException {
        File file = configFile();
        try (InputStream in = file.exists() ? new FileInputStream(file) : getAssets().open("config.json")) {
            return new JSONObject(StringUtil.read(in));
        } catch (IOException e) {
            // I/O failures are rethrown as JSONException so callers handle a single exception
            // type; the original message is kept but its cause is not.
            throw new JSONException(e.getMessage());
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
