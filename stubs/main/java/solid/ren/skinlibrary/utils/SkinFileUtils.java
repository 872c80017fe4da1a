// Stand-in for solid.ren SkinLibrary (not served): the skin directory (under the app's cache dir)
// and the copy of a skin package from assets/skin/ into it.
package solid.ren.skinlibrary.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * getSkinDir tries the external cache before the internal one and creates the skin folder if it is
 * absent. copySkinAssetsToDir overwrites any file of the same name in toDir and closes both
 * streams on every path.
 */
public class SkinFileUtils {

    private static final String TAG = "SkinFileUtils";

    public static String getSkinDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File skinDir = new File(cacheDir, "skin");
        if (!skinDir.exists()) {
            skinDir.mkdirs();
        }
        return skinDir.getAbsolutePath();
    }

    /**
     * 将assets/skin/下的皮肤文件复制到目标目录，返回复制后的文件路径，失败时返回null
     */
    public static String copySkinAssetsToDir(Context context, String name, String toDir) {
        File dir = new File(toDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("skin" + File.separator + name);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "复制皮肤文件失败：" + name, e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
