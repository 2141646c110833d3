/*
 * Downloads a text body on a background thread and, back on the main thread, compares it as JSON
 * with the activity's current config. A changed config is written to the activity's config file
 * and reported through the callback, while any failure becomes an alert. The caller must set
 * callback before execute, since onPostExecute calls it on every path but the unchanged one.
 */
package prince.dastan.vpn;

import static unnamed.StringDecoder.decode;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.StringUtil;

// Fetches the panel's config off the main thread and saves it when it differs from the saved one
public class ConfigFetchTask extends AsyncTask<String, Void, String> {

    public String url;
    public String configValue;
    public ConfigFetchCallback callback;
    private final BaseActivity activity;
    private String error;

    public interface ConfigFetchCallback {
        void showUpdateDialog(String message);

        void showAlert(String message);
    }

    public ConfigFetchTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                // Any status other than 200, such as 404, becomes an IOException whose text holds
                // the code and message, so it ends up in the alert.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                try (InputStream in = connection.getInputStream()) {
                    return StringUtil.read(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // The error text is kept for onPostExecute, where a null result means the fetch
            // failed.
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String fetched) {
        if (fetched == null) {
            callback.showAlert(error);
            return;
        }
        try {
            JSONObject config = new JSONObject(fetched);
            // Both sides are reserialised by JSONObject before comparing, so an unchanged config
            // causes no write and no dialog.
            if (config.toString().equals(activity.config().toString())) {
                return;
            }
            // The raw fetched text, not the reserialised object, is what gets saved, replacing any
            // earlier file.
            try (FileOutputStream out = new FileOutputStream(activity.configFile())) {
                out.write(fetched.getBytes("UTF-8"));
            }
            callback.showUpdateDialog(config.optString(decode(-9032710887436L)));
        } catch (JSONException | IOException e) {
            callback.showAlert(e.toString());
        }
    }
}
