package unnamed;

import android.graphics.Bitmap;

public class ShareItem {

    public final String title;
    public final int titleColor;
    public final int bgColor;
    public final Bitmap icon;

    public ShareItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
