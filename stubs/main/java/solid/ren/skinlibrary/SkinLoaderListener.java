// Stand-in for solid.ren SkinLibrary (not served): progress callbacks of SkinManager.loadSkin.
package solid.ren.skinlibrary;

public interface SkinLoaderListener {

    void onStart();

    void onSuccess();

    void onFailed(String errMsg);

    void onProgress(int progress);
}
