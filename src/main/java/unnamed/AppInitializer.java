/*
 * Stores the application context rather than the passed one in the profile registry's static
 * field, so it outlives any single activity.
 */
package unnamed;

import android.content.Context;

public final class AppInitializer {

    private AppInitializer() {}

    // Gives the profile registry the application context before any profile is made
    public static void init(Context context) {
        ProfileRegistry.context = context.getApplicationContext();
    }
}
