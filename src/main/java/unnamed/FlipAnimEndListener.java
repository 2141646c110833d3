/*
 * Chains the menu's row animators: when one ends, the next one starts, but only while the menu is
 * attached and a next animator exists.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// Starts the next row's flip when row i's ends
public class FlipAnimEndListener extends AnimatorListenerAdapter {

    private final FlipShareMenu menu;
    private final int index;

    public FlipAnimEndListener(FlipShareMenu menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cancelling also delivers onAnimationEnd; dismiss detaches the overlay first, so
        // isShowing is false and a cancel doesn't start the next row.
        if (menu.isShowing() && index + 1 < menu.itemAnimators.size()) {
            menu.itemAnimators.get(index + 1).start();
        }
    }
}
