package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

// Shows each entry by its name: the value put first into the entry
public class ServerAdapter extends ArrayAdapter<JSONObject> {

    public ServerAdapter(Context context, List<JSONObject> entries) {
        super(context, android.R.layout.simple_spinner_item, entries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    private View showName(View view, int position) {
        JSONObject entry = getItem(position);
        ((TextView) view).setText(entry.optString(entry.keys().next()));
        return view;
    }
}
