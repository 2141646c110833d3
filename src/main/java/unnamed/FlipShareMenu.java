/*
 * Construction attaches a full-window overlay to the decor view at once, with the frame of rows
 * placed just under the anchor; a tap outside the rows dismisses it. setShareItemList builds one
 * invisible text row per item, pivoted at its top edge so an X rotation swings it down from there.
 * Rows become visible only when an animator with a FlipItemUpdater runs on them. dismiss detaches
 * the overlay, cancels every animator in itemAnimators and then tells the listener.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// A menu laid over the window below its anchor: one row per item, each hidden until its flip runs
public class FlipShareMenu {

    public final List<ShareItem> shareItems = new ArrayList<>();
    public final List<Animator> itemAnimators = new ArrayList<>();
    public int animType;
    public int itemDuration;
    public final LinearLayout frame;
    private final Context context;
    private final ViewGroup decorView;
    private final FrameLayout overlay;
    /**
     * A default listener whose methods do nothing, so clicks and dismiss never need a null check.
     */
    private OnFlipClickListener listener = new OnFlipClickListener() {};

    public interface OnFlipClickListener {
        default void onItemClick(int position) {}

        default void dismiss() {}
    }

    public FlipShareMenu(Context context, Window window, View anchor) {
        this.context = context;
        decorView = (ViewGroup) window.getDecorView();
        overlay = new FrameLayout(context);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The anchor's window y plus its height puts the frame's top at the anchor's bottom edge;
        // for example, y 200 and height 56 give a 256 px margin. This is measured once, so the
        // anchor must already be laid out.
        params.topMargin = location[1] + anchor.getHeight();
        overlay.addView(frame, params);
        // Added immediately, so isShowing is true from here until dismiss.
        decorView.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setShareItemList(List<ShareItem> items) {
        shareItems.clear();
        shareItems.addAll(items);
        // Setting a new list rebuilds every row, dropping the old rows and their click positions.
        frame.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // A final copy of i, so each click handler reports its own position.
            final int position = i;
            ShareItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(item.titleColor);
            row.setBackgroundColor(item.bgColor);
            row.setPadding(48, 32, 48, 32);
            // Pivot at the top edge, so the row turns around its upper border.
            row.setPivotY(0);
            row.setVisibility(View.INVISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                    // The listener hears onItemClick before dismiss, while the menu is still
                    // attached.
                    dismiss();
                }
            });
            // The frame's colour shows through the gap below each row as its separating line
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 1;
            frame.addView(row, params);
        }
    }

    public void setItemDuration(int itemDuration) {
        this.itemDuration = itemDuration;
    }

    public void setBackgroundColor(int color) {
        overlay.setBackgroundColor(color);
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public void setSeparateLineColor(int color) {
        frame.setBackgroundColor(color);
    }

    public void setOnFlipClickListener(OnFlipClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        // The overlay has a parent only while it sits in the decor view.
        return overlay.getParent() != null;
    }

    public void dismiss() {
        // Removing first makes isShowing false before the cancels below, so FlipAnimEndListener
        // doesn't chain the next row from a cancellation.
        decorView.removeView(overlay);
        for (Animator animator : itemAnimators) {
            animator.cancel();
        }
        listener.dismiss();
    }
}
