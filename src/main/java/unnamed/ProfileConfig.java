package unnamed;

import android.content.SharedPreferences;

public class ProfileConfig {

    public final SharedPreferences preferences;
    public final String uuid;
    public final String name;

    public ProfileConfig(SharedPreferences preferences, String uuid, String name) {
        this.preferences = preferences;
        this.uuid = uuid;
        this.name = name;
    }
}
