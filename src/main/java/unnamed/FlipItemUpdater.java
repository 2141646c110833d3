/*
 * On each animation frame, makes row index visible and sets its X rotation to the animated float.
 * Rows start invisible, so a row appears on its first animated frame, and index must be an
 * existing child of the frame.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

// Turns row i of the menu to the animated angle
public class FlipItemUpdater implements ValueAnimator.AnimatorUpdateListener {

    private final FlipShareMenu menu;
    private final int index;

    public FlipItemUpdater(FlipShareMenu menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View row = menu.frame.getChildAt(index);
        row.setVisibility(View.VISIBLE);
        row.setRotationX((Float) animation.getAnimatedValue());
    }
}
