/*
 * Loads bitmaps for image views on a shared pool of 50 worker threads, takes each one from memory,
 * from a file on external storage or from an HTTP download, and posts the result back through a
 * Handler. Remote images, except those of size IMAGE_L, go into a strong access-ordered cache
 * bounded to 40% of the heap. Local paths and IMAGE_L images are kept only through soft
 * references. lock and unlock pause tasks that have not yet started. setLoadLimit drops tasks
 * whose position falls outside a window. The static entry points all delegate to one instance,
 * which is created when the class is first loaded.
 */
package com.selmelia.weike.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.enums.ImageEnums;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SyncImageLoader
{
    /**
     * Single shared instance; the static methods below forward to it, so all callers share its
     * pool, caches, lock state and window.
     */
    private static SyncImageLoader syncImageLoader = new SyncImageLoader();
    private ExecutorService loadImageExecutor;
    /**
     * Monitor that paused tasks wait on; unlock2 notifies it.
     */
    private Object loadLock = new Object();
    /**
     * Volatile so that a lock2 call, which writes without taking loadLock, is seen by worker
     * threads.
     */
    private volatile boolean allowLoad = true;
    /**
     * Inclusive position window checked in loadImage2; the defaults 0 to 10000 admit positions in
     * that range, and restore2 sets them back.
     */
    private int startLoadIndex = 0;
    private int endLoadIndex = 10000;
    private static final String TAG = SyncImageLoader.class.getSimpleName();
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * every posted callback runs on that thread.
     */
    private final Handler handler = new Handler();//获取当前线程的
    /**
     * Static and unbounded by size; entries for local paths and IMAGE_L images, where a failed
     * load leaves a reference to null.
     */
    private static Map<String, SoftReference<Bitmap>> imageSoftReference = new HashMap<String, SoftReference<Bitmap>>();//软引用图片，如图片下载下来后
    /**
     * Running sum of the byte sizes of bitmaps added to imagesCache; checkSize lowers it as it
     * evicts.
     */
    private long currentMemorySize = 0; //当前占用内存
    private long maxMemoryBytes = 10 * 1024 * 1024;//最大10M
    /**
     * Access order (third argument true) keeps the least recently used entry first, which
     * checkSize evicts. Failed loads are not stored.
     */
    private Map<String, Bitmap> imagesCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//缓存本地图片
    private int threadPoolSize = 50;
    public interface OnImageLoadListener
    {
        void onImageLoad(int t, Bitmap bitmap, ImageView imageView, ImageEnums imageEnum);
        
        void onError(int t, ImageView imageView, ImageEnums imageEnum);
    }

    private SyncImageLoader()
    {
        // Replaces the 10 MB initial value; for example, a 256 MB heap limit gives about 102.4 MB
        // for the cache.
        maxMemoryBytes = (long)(Runtime.getRuntime().maxMemory() * 0.4); //当前最大堆内存的40%用来缓存图片
        LogUtils.info(TAG, "缓存图片最大堆内存大小： " + ((double)maxMemoryBytes / 1024 / 1024) + "MB");
        initLoadImageExecutor();
    }

    private ExecutorService initLoadImageExecutor()
    {
        if (loadImageExecutor == null)
        {
            // A fixed pool of threadPoolSize threads, each named from the clock and run one step
            // below normal priority.
            loadImageExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread thread = new Thread(r);
                    thread.setName("sync" + System.currentTimeMillis());
                    LogUtils.debug("ThreadId", thread.getName() + ":" + thread.getId());
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                }
            });
        }
        return loadImageExecutor;
    }
    
    /**
     * Approximate pixel memory: bytes per row times rows, so a 100x100 ARGB_8888 bitmap counts 400
     * * 100 = 40000 bytes.
     */
    private long getSizeInBytes(Bitmap bitmap) 
    {
        if(bitmap == null)
        {
            return 0;
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
    
    /**
     * Evicts one entry per call and recurses until the total fits under maxMemoryBytes or the
     * cache is empty.
     */
    private void checkSize() 
    {
        LogUtils.info(TAG, "当前占用内存大小=" + currentMemorySize + " 缓存中图片数=" + imagesCache.size());
        if(imagesCache.size() > 0)
        {
            //检查图片缓存总大小，如果超过预设值，删除最不常使用项以确保占用客户端堆内存稳定
            if(currentMemorySize > maxMemoryBytes) 
            {
                // With access order the first key is the least recently used one; for example, a
                // cap of 100 MB and a total of 102 MB remove entries from the front until the
                // total is 100 MB or less.
                Object obj= imagesCache.keySet().toArray()[0];
                long len = getSizeInBytes(imagesCache.get(obj));
                currentMemorySize -= len;
                imagesCache.remove(obj);
                LogUtils.error(TAG, "清除缓存减少:" + len);
                checkSize();
            }
        }
    }
    
    /**
     * Sets the inclusive window of positions that may still load; a start greater than the end is
     * ignored, leaving the old window in place.
     */
    private void setLoadLimit2(int startLoadIndex, int endLoadIndex)
    {
        if (startLoadIndex > endLoadIndex)
        {
            return;
        }
        this.startLoadIndex = startLoadIndex;
        this.endLoadIndex = endLoadIndex;
    }

    /**
     * Clears both the pause and the position window, back to the values that fields start with.
     */
    private void restore2()
    {
        LogUtils.debug(TAG, "restore");
        this.allowLoad = true;
        this.startLoadIndex = 0;
        this.endLoadIndex = 10000;
    }

    /**
     * Written without taking loadLock; only tasks that reach the check in loadImage2 after this
     * call wait.
     */
    private void lock2()
    {
        LogUtils.debug(TAG, "lock");
        allowLoad = false;
    }

    /**
     * Sets the flag inside the monitor before notifyAll, so a waiting task wakes and sees loading
     * allowed.
     */
    private void unlock2()
    {
        LogUtils.debug(TAG, "unlock");
        synchronized (loadLock)
        {
            allowLoad = true;
            loadLock.notifyAll();
        }
    }

    /**
     * Queues one task; it waits while loading is paused, then either loads into a view or only
     * downloads. A position outside the window drops the task with no callback.
     */
    private void loadImage2(final int t, final String imageUrl,
            final ImageView imageView, final ImageEnums imageEnum,
            final OnImageLoadListener imageLoadListener,
            final ProgressBar progressBar, final boolean isOnlyDownload)
    {
        loadImageExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // A task waits at most one time here, and an interrupt ends the wait early and
                // lets the task go on.
                synchronized (loadLock)
                {
                    if (!allowLoad)
                    {
                        try
                        {
                            loadLock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtils.debug(TAG, " position." + t + " startLoadIndex."
                        + startLoadIndex + " endLoadIndex." + endLoadIndex);
                // Both bounds are inclusive, and they are read when the task runs rather than when
                // it was queued.
                if (t <= endLoadIndex && t >= startLoadIndex)
                {
                    if (isOnlyDownload)
                    {
                        downloadImage(imageUrl, imageEnum, imageLoadListener,
                                progressBar);
                    }
                    else
                    {
                        loadImage(imageUrl, t, imageView, imageEnum,
                                imageLoadListener, progressBar);
                    }
                }
            }
        });
    }
    
    /**
     * Synchronized on the instance, so only one load or download runs at a time, even across the
     * pool's threads.
     */
    private synchronized void loadImage(final String imageUrl, final int t, final ImageView imageView,
            final ImageEnums imageEnum, final OnImageLoadListener imageLoadListener,
            final ProgressBar progressBar)
    {
        LogUtils.debug(TAG, "synchronized loadImage：" + imageUrl + ";imageEnum:" + imageEnum.getValue());
        Bitmap bitmap = null;
        //是否使用本地图片缓存
        boolean isCacheLocalImages = imageUrl.contains("http") && imageEnum.getValue() != ImageEnums.IMAGE_L.getValue()?true:false;
        boolean isCache = false;//是否已缓存
        if(isCacheLocalImages)//要缓存本地图片
        {
            // containsKey is used instead of a null check.
            if(imagesCache.containsKey(imageUrl))
            {
                isCache = true;
                bitmap = imagesCache.get(imageUrl);
            }
        }
        else
        {
            // A missing entry, a collected reference or a stored failure all leave bitmap null
            // here, so the image loads again.
            SoftReference<Bitmap> softReference = imageSoftReference.get(imageUrl);
            if (softReference != null)
            {
                bitmap = softReference.get();//获取缓存
            }
        }
        // A hit in either cache is delivered straight away: the bitmap goes to the listener if one
        // was given, else into the view.
        if (bitmap != null)//已经缓存过
        {
            final Bitmap bitmaptmp = bitmap;
            handler.post(new Runnable(){
                @Override
                public void run()
                {
                    if (imageLoadListener == null)
                    {
                        imageView.setImageBitmap(bitmaptmp);
                    }
                    else
                    {
                        imageLoadListener.onImageLoad(t, bitmaptmp, imageView,
                                imageEnum);
                    }
                }
            });
            LogUtils.debug(TAG, "缓存图片加载成功");
            return;
        }
        try
        {
            // isCache is true only when imagesCache held the key but mapped it to null; then no
            // load happens and the error branch below runs.
            if(!isCache)
            {
                LogUtils.debug(TAG, "没有找到缓存图片");
                //本地图片路径或网络图片地址
                bitmap = loadImageFromUrl(imageUrl, imageEnum, progressBar);
                if (bitmap != null)
                {
                    if(isCacheLocalImages)
                    {
                        // Size is counted and eviction is run before the put, so the new bitmap
                        // itself is never evicted by this check; re-putting an existing key is not
                        // counted twice.
                        if (!imagesCache.containsKey(imageUrl))//没有缓存过，则缓存
                        {
                            //缓存本地图片处理
                            long len = getSizeInBytes(bitmap);
                            currentMemorySize += len;
                            LogUtils.info(TAG, "添加缓存增加:" + len);
                            checkSize();
                        }
                        imagesCache.put(imageUrl, bitmap);
                    }
                    else
                    {
                        imageSoftReference.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                    }
                }
                else
                {
                    if(isCacheLocalImages)
                    {
                        // Nothing is remembered, so a later request for the URL downloads again.
                        imagesCache.remove(imageUrl);
                    }
                    else
                    {
                        // A failure is stored as a reference to null, which the lookup above
                        // treats the same as a miss.
                        imageSoftReference.put(imageUrl, new SoftReference<Bitmap>(null));
                    }
                }
            }
            
            // One main-thread post reports either the bitmap or the error, choosing between the
            // listener and the view's error icon.
            final Bitmap bitmap2 = bitmap;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (bitmap2 != null)
                    {
                        if (imageLoadListener == null)
                        {
                            imageView.setImageBitmap(bitmap2);
                        }
                        else
                        {
                            imageLoadListener.onImageLoad(t, bitmap2, imageView,
                                    imageEnum);
                        }
                        LogUtils.debug(TAG, "网络或者本地图片加载成功");
                    }
                    else
                    {
                        if (imageLoadListener == null)
                        {
                            imageView.setImageResource(R.drawable.icon_error);
                        }
                        else
                        {
                            imageLoadListener.onError(t, imageView, imageEnum);
                        }
                    }
                }
            });
        }
        catch (IOException e)
        {
            // Reached only when loadImageFromUrl throws an IOException; reports the error the same
            // way as a null bitmap.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (imageLoadListener == null)
                    {
                        imageView.setImageResource(R.drawable.icon_error);
                    }
                    else
                    {
                        imageLoadListener.onError(t, imageView, imageEnum);
                    }
                    LogUtils.error(TAG, "网络或者本地图片加载失败");
                }
            });
            e.printStackTrace();
        }
    }

    // 获取本地或者网路图片
    private Bitmap loadImageFromUrl(String imageUrl, ImageEnums imageEnum, ProgressBar progressBar) throws IOException
    {
        // With external storage mounted, files are cached there, keyed by the MD5 of the URL and
        // the image type; without it, remote images are downloaded but not read from a file.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED))
        {
            LogUtils.debug(TAG, "找到SD卡");
            String filepath;
            boolean isLocal;
            if(!imageUrl.contains("http"))
            {
                isLocal = true;
                filepath = imageUrl.replaceAll("file://", "");
            }else
            {
                isLocal = false;
                filepath = BitmapUtils.getImageFileUrl(SecurityUtils.encodeByMD5(imageUrl), imageEnum);
                LogUtils.debug(TAG, "本地文件转化");             
            }
            if (new File(filepath).exists())//判断文件在本地是否存在
            {
                LogUtils.debug(TAG, "发现本地文件:" + filepath);
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);//根据路径信息解析文件成位图对象
                
                // A remote image's cached file that fails to decode is downloaded again to the
                // same path. A local file that fails to decode returns null.
                if(bitmap == null && !isLocal)//如果读出来的图片为空，则说明文件已损坏，重新下载
                {
                    LogUtils.error(TAG, "本地文件已损坏，正在尝试重新下载:" + filepath);
                    return load4Url(imageUrl, filepath, imageEnum, progressBar);
                }
                else
                {
                    LogUtils.debug(TAG, "获取本地文件:" + filepath);
                    return bitmap;
                }
            }
            else
            {
            	if(isLocal)//本地地址不存在
            	{
            		LogUtils.error(TAG, "没有找到文件:" + filepath);
            		return null;
            	}
            		
                return load4Url(imageUrl, filepath, imageEnum, progressBar);
            }

        }
        else
        {
            //判断文件路径是否是网络地址
            if (imageUrl.contains("http"))
            {
                // Passes a null file path, since there is no external storage to save to.
                return load4Url(imageUrl, null, imageEnum, progressBar);
            }
            else
            {
                LogUtils.error(TAG, "找不到SD卡:" + imageUrl);
                return null;
            }
        }
    }
    
    /**
     * Any exception during the request or decode is caught and logged, and null is returned. The
     * optional progress bar is shown before and hidden after, both through the Handler.
     */
    private Bitmap load4Url(String imageUrl, String filepath, ImageEnums imageEnum, final ProgressBar progressBar)
    {
       LogUtils.debug(TAG, "网络 图片下载:" + filepath);
       
        if (progressBar != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        Bitmap bitmap = null;
        try
        {

            HttpGet request = new HttpGet(imageUrl);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            // Buffering the entity holds the whole response in memory before decoding.
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
                    entity);
            InputStream inputStream = bufferedHttpEntity.getContent();
            if (inputStream != null)
            {
                bitmap = BitmapFactory.decodeStream(inputStream);
                // The result of the save call is what the method returns.
                bitmap = BitmapUtils.saveBitmap2FileNameByType(bitmap, filepath, imageEnum);
                inputStream.reset();
                LogUtils.debug(TAG, "图片下载成功:" + imageUrl);
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (bitmap == null)
        {
            LogUtils.error(TAG, "下载图片失败:" + imageUrl + "  filePath:" + filepath);
        }
        if (progressBar != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        return bitmap;
    }
    
    /**
     * Download-only entry; an IOException is logged and no listener callback is made for it.
     */
    private synchronized void downloadImage(final String imageUrl, ImageEnums imageEnum, final OnImageLoadListener imageLoadListener,
            ProgressBar progressBar)
    {
        LogUtils.debug(TAG, "synchronized downloadImage：" + imageUrl + ";imageEnum:" + imageEnum.getValue());
    
        try
        {
            downloadImageFromUrl(imageUrl, imageEnum, imageLoadListener, progressBar);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Callbacks here run on the worker thread, not through the Handler, and always pass position 0
     * and a null view. A non-http URL or missing storage ends in onError.
     */
    private void downloadImageFromUrl(String imageUrl, ImageEnums imageEnum, final OnImageLoadListener imageLoadListener,
            ProgressBar progressBar) throws IOException
    {
        Bitmap bitmap = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED))
        {
            //判断文件路径是否是网络地址
            if (imageUrl.contains("http"))
            {
                // 加密Url作为文件名
                String filepath = BitmapUtils.getImageFileUrl(SecurityUtils.encodeByMD5(imageUrl), imageEnum);
                // An existing file that fails to decode is downloaded again, as in
                // loadImageFromUrl.
                if (new File(filepath).exists())
                {
                    // 如果本地已经存在该图片，直接读取
                    bitmap = BitmapFactory.decodeFile(filepath);

                    if (bitmap == null)
                    {
                        bitmap = load4Url(imageUrl, filepath, imageEnum, progressBar);
                    }
                }
                else
                {
                    bitmap = load4Url(imageUrl, filepath, imageEnum, progressBar);
                }

            }
        }
        else
        {
            LogUtils.error(TAG, "找不到SD卡:" + imageUrl);
        }
        
        if(imageLoadListener!=null){
            if(bitmap == null)
                imageLoadListener.onError(0, null, imageEnum);
            else
                imageLoadListener.onImageLoad(0, bitmap, null,imageEnum);
        }
    }
    
    /**
     * 单张图片加载，提供base imgview加载的情况
     * @param t position
     * @param imageUrl 图片地址
     * @param imageView
     * @param imageEnum 图片大小
     * @param imageLoadListener 加载状态回调
     * @param progressBar 进度加载圈图
     */
    public static void loadImage(int t, String imageUrl, ImageView imageView,
            ImageEnums imageEnum, OnImageLoadListener imageLoadListener,
            ProgressBar progressBar){
        // Queues a load that shows the result in the view or hands it to the listener.
        syncImageLoader.loadImage2(t, imageUrl,  imageView,
                 imageEnum,  imageLoadListener, progressBar, false);
    }
    
    /**
     * 单张图片下载，提供只下载图片的情况
     * @param t position
     * @param imageUrl 图片地址
     * @param imageEnum 图片大小
     * @param imageLoadListener 加载状态回调
     * @param progressBar 进度加载圈图
     */
    public static void downloadImage(int t, String imageUrl, 
            ImageEnums imageEnum, OnImageLoadListener imageLoadListener,
            ProgressBar progressBar){
        // Queues a fetch that only saves the image and reports to the listener, with no view.
        syncImageLoader.loadImage2(t, imageUrl,  null,
                 imageEnum,  imageLoadListener, progressBar, true);
    }

    /**
     * Positions outside the new window are dropped when their queued tasks run.
     */
    public static void setLoadLimit(int startLoadIndex, int endLoadIndex)
    {
        syncImageLoader.setLoadLimit2(startLoadIndex, endLoadIndex);
    }

    /**
     * Lifts a pause flag and resets the window, but does not notify tasks already waiting on the
     * lock.
     */
    public static void restore()
    {
        syncImageLoader.restore2();
    }

    /**
     * Pauses tasks that have not yet checked the flag, until unlock is called.
     */
    public static void lock()
    {
        syncImageLoader.lock2();
    }

    /**
     * Wakes every task waiting in loadImage2.
     */
    public static void unlock()
    {
        syncImageLoader.unlock2();
    }

}
