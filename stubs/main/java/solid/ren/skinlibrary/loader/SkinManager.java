// Stand-in for solid.ren SkinLibrary (not served): loads a skin package (an APK of resources) from
// the skin directory through an AssetManager, remembers the chosen skin in SharedPreferences, and
// resolves colours/drawables by name in the skin first, falling back to the app's own resources.
// restoreDefaultTheme() drops the skin.
package solid.ren.skinlibrary.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.utils.SkinFileUtils;

/**
 * A lazily created singleton: loadSkin and the colour and drawable getters read the context stored
 * by init, so init must come first. loadSkin works on the caller's thread and calls the listener
 * (onStart, then onProgress(50), onProgress(100) and onSuccess, or onFailed) before it returns.
 * Only a successful load replaces skinResources and saves the name. The getters turn an app
 * resource id into the skin's id through its entry and type names, so a skin resource is used only
 * when both match.
 */
public class SkinManager {

    private static final String TAG = "SkinManager";
    private static final String PREFS_NAME = "skin_loader";
    private static final String KEY_SKIN_NAME = "skin_name";

    private static SkinManager instance;

    private Context context;
    /** 当前皮肤的资源，null表示默认主题 */
    private Resources skinResources;
    private String skinPackageName;

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * 加载上次保存的皮肤，没有时保持默认主题
     */
    public void loadSkin() {
        String skinName = getPrefs().getString(KEY_SKIN_NAME, null);
        if (skinName != null) {
            loadSkin(skinName, null);
        }
    }

    public void loadSkin(String skinName, SkinLoaderListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        File skinFile = new File(SkinFileUtils.getSkinDir(context), skinName);
        if (!skinFile.isFile()) {
            fail(listener, "皮肤文件不存在：" + skinFile.getAbsolutePath());
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(skinFile.getAbsolutePath(), 0);
            if (info == null) {
                fail(listener, "皮肤文件无法解析：" + skinName);
                return;
            }
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            Object cookie = addAssetPath.invoke(assetManager, skinFile.getAbsolutePath());
            if (cookie instanceof Integer && ((Integer) cookie).intValue() == 0) {
                fail(listener, "皮肤资源加载失败：" + skinName);
                return;
            }
            if (listener != null) {
                listener.onProgress(50);
            }
            Resources base = context.getResources();
            skinResources = new Resources(assetManager, base.getDisplayMetrics(), base.getConfiguration());
            skinPackageName = info.packageName;
            getPrefs().edit().putString(KEY_SKIN_NAME, skinName).apply();
            if (listener != null) {
                listener.onProgress(100);
                listener.onSuccess();
            }
        } catch (Exception | LinkageError e) {
            fail(listener, "皮肤加载异常：" + e);
        }
    }

    public void restoreDefaultTheme() {
        skinResources = null;
        skinPackageName = null;
        if (context != null) {
            getPrefs().edit().remove(KEY_SKIN_NAME).apply();
        }
    }

    public int getColor(int resId) {
        int skinId = getSkinId(resId);
        if (skinId != 0) {
            try {
                return skinResources.getColor(skinId);
            } catch (Resources.NotFoundException e) {
                // 皮肤中没有，使用默认
            }
        }
        return context.getResources().getColor(resId);
    }

    public ColorStateList getColorStateList(int resId) {
        int skinId = getSkinId(resId);
        if (skinId != 0) {
            try {
                return skinResources.getColorStateList(skinId);
            } catch (Resources.NotFoundException e) {
                // 皮肤中没有，使用默认
            }
        }
        return context.getResources().getColorStateList(resId);
    }

    public Drawable getDrawable(int resId) {
        int skinId = getSkinId(resId);
        if (skinId != 0) {
            try {
                return skinResources.getDrawable(skinId);
            } catch (Resources.NotFoundException e) {
                // 皮肤中没有，使用默认
            }
        }
        return context.getResources().getDrawable(resId);
    }

    /**
     * 按资源类型和名称在皮肤包中查找同名资源，找不到或未加载皮肤时返回0
     */
    private int getSkinId(int resId) {
        Resources skin = skinResources;
        if (skin == null) {
            return 0;
        }
        try {
            Resources res = context.getResources();
            return skin.getIdentifier(res.getResourceEntryName(resId), res.getResourceTypeName(resId), skinPackageName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    private void fail(SkinLoaderListener listener, String errMsg) {
        Log.w(TAG, errMsg);
        if (listener != null) {
            listener.onFailed(errMsg);
        }
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
