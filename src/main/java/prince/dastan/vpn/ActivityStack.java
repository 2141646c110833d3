/*
 * Keeps a static list of live activities that BaseActivity adds to on create and drops on destroy,
 * so handleBack can finish whichever one was pushed last.
 */
package prince.dastan.vpn;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// The app's open activities, the newest last
public final class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {}

    public static void push(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void handleBack() {
        if (!activities.isEmpty()) {
            // Only the newest activity is finished; an empty list makes the call do nothing.
            activities.get(activities.size() - 1).finish();
        }
    }
}
