/*
 * On each animation frame, sets the whole frame's X rotation to the animated value; the animator
 * must produce floats or the cast throws.
 */
package unnamed;

import android.animation.ValueAnimator;

// Rocks the menu's frame by the animated angle while a row flips in
public class FlipFrameUpdater implements ValueAnimator.AnimatorUpdateListener {

    private final FlipShareMenu menu;

    public FlipFrameUpdater(FlipShareMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        menu.frame.setRotationX((Float) animation.getAnimatedValue());
    }
}
