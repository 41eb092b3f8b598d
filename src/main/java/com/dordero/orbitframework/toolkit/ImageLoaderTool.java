/*
 * Wraps the Universal Image Loader library in a lazily created singleton. Its constructor
 * initializes the global ImageLoader once and builds one set of display options that every call
 * shares. Both display methods first look for a file the Downloader keeps under a hash of the URL,
 * and show that local file when it exists; otherwise they pass the URL itself to the loader. The
 * sync methods return the bitmap straight to the caller, who waits for it.
 */
package com.dordero.orbitframework.toolkit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.bridge.Base64Decoder;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderTool {


    /**
     * Shared by both display calls: one placeholder for loading, empty and failed URIs, with disk
     * and memory caching on and RGB_565 decoding, which uses 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions mOptions;


    /**
     * Volatile so that double-checked locking hands other threads a fully constructed instance.
     */
    static volatile ImageLoaderTool mInstance;

    public static ImageLoaderTool getInstance() {

        if (mInstance == null) {
            synchronized (ImageLoaderTool.class){
                // The second check inside the lock stops two racing threads from both constructing
                // and re-initializing the global loader.
                if (mInstance==null) {
                    mInstance = new ImageLoaderTool();
                }
            }

        }

        return mInstance;
    }

    private ImageLoaderTool(){

        // Loads run below normal thread priority, keep one cached size per image in memory, and
        // take the most recent request first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ContextDelegate.getInstance().getApplication())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        // DisplayImageOptions属性设置
         mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhanweitu)
                .showImageForEmptyUri(R.drawable.zhanweitu)
                .showImageOnFail(R.drawable.zhanweitu)
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }


    public  void loadImage(String url, ImageView view) {

        // Null becomes an empty string so the hash lookup never receives null; the loader then
        // shows the empty-URI placeholder.
        url = (url != null) ? url : "";
        if (Downloader.getInstance().getTargetFile(BaseTool.getHashString(url)).exists()) {

            ImageLoader.getInstance().displayImage(
                    "file:///" + Downloader.getInstance().getTargetFile(BaseTool.getHashString(url)).getAbsolutePath(),
                    view, mOptions);
        } else {

            ImageLoader.getInstance().displayImage(url, view, mOptions);
        }
    }

    public void loadImage(String url, ImageView view, ImageLoadingListener listener) {

        url = url != null ? url : "";

        // Base64 image strings are decoded before the lookup; if decoding throws, url keeps its
        // original value and the error is only printed.
        if (Base64Decoder.isBase64Image(url)) {
            Base64Decoder decoder = new Base64Decoder(url);
            try {
                url = decoder.decode();
            } catch (Exception e) {
                System.out.println(e);
            }
        }

        if (Downloader.getInstance().getTargetFile(BaseTool.getHashString(url)).exists()) {

            ImageLoader.getInstance().displayImage("file:///" + Downloader.getInstance().getTargetFile(BaseTool.getHashString(url)).getAbsolutePath(), view, mOptions, listener);
        } else {

            ImageLoader.getInstance().displayImage(url, view, mOptions, listener);
        }
    }



    /**
     * Unlike loadImage, this skips the local-file lookup and always asks the loader for the URL
     * directly.
     */
    public Bitmap getAccountLogo(String url) {
        String logoPath = url!=null?url:"";
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync( logoPath );
        return bitmap;
    }

    /**
     * The size is passed through so the loader can decode to that target size.
     */
    public  Bitmap loadImageSync( String url,ImageSize size )
    {
        url = url!=null?url:"";

        return ImageLoader.getInstance().loadImageSync(url,size);
    }
}
