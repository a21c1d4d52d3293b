/*
 * Names the app family the host belongs to and supplies that family's logo.
 */
package cz.talsator.massdkandroid;

import android.content.Context;
import android.graphics.drawable.Drawable;

public enum Family {
    MASTER,
    ANNIE,
    WOMBAY,
    C4D,
    NO_FAMILY;

    /**
     * Only MASTER has a logo; every other value returns null.
     */
    public static Drawable getLogo(Family family, Context context) {
        switch (family) {
            case MASTER:
                return context.getResources().getDrawable(R.drawable.master_touch_logo);
            default:
                return null;
        }
    }
}
