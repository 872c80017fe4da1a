// Stand-in for solid.ren SkinLibrary (not served): resource look-ups that take the loaded skin's
// resource of the same name when a skin is loaded, else the app's own (see SkinManager).
package solid.ren.skinlibrary.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import solid.ren.skinlibrary.loader.SkinManager;

public class SkinResourcesUtils {

    public static int getColor(int resId) {
        return SkinManager.getInstance().getColor(resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return SkinManager.getInstance().getColorStateList(resId);
    }

    public static Drawable getDrawable(int resId) {
        return SkinManager.getInstance().getDrawable(resId);
    }
}
