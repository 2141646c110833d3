package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class NetworkAdapter extends ServerAdapter {

    public NetworkAdapter(Context context, List<JSONObject> entries) {
        super(context, entries);
    }
}
