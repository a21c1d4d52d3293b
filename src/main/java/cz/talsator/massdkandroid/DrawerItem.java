/*
 * Fixed title and icon pair for one drawer entry; both are private, have no setters, and are set
 * only in the constructor.
 */
package cz.talsator.massdkandroid;

import android.graphics.drawable.Drawable;

public class DrawerItem {
    private String title;
    private Drawable icon;

    public DrawerItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
