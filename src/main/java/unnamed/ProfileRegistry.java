package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ProfileRegistry {

    public static Context context;
    public static final Map<String, ProfileConfig> profiles = new HashMap<>();

    private ProfileRegistry() {}

    public static String makeName(String base, int index) {
        return index == 0 ? base : base + " (" + index + ")";
    }

    public static ProfileConfig findByName(String name) {
        for (ProfileConfig profile : profiles.values()) {
            if (profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }
}
