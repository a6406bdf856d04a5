/*
 * Finds bitmaps for image URLs in a fixed order: a ten-entry LRU memory map, then soft references
 * to bitmaps that map evicted, then a disk file named by the uppercase MD5 hex of the URL, and
 * only then a background download. Disk and network work runs on BitmapLoadThread or
 * ImageDownloadThread. Their results come back through ImageSetHandler or ImageViewHandler on the
 * thread that created the Handler, so the display methods need a thread with a Looper, normally
 * the UI thread. The cache directory, both caches and the page map are static and shared by every
 * caller. Hits from disk or network are promoted into the memory map.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.task.BitmapWorkerTask;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.BookInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Main class for reading, decoding, caching image resources.
 * <p/>
 * Image resources is searched in following order:
 * 1. check if can load image from memory cache
 * 2. check if can load image from reference which is a soft LRU cache
 * 3. check if can load image from disk
 * 4. launch a worker thread to download image, caching it to memory and disk.
 */
public class ImageLoader {
    public static int sampleSize;

    public static int loadState = 0;
    public static boolean launchChecksDue = false;

    public static volatile boolean isCacheEnabled = true;
    public static int threadCount;
    public static boolean canLoadHome = true;
    public static boolean canLoadRecommend = true;
    public static boolean canLoadNewRecommend = true;
    public static boolean canLoadMagazines = true;
    public static boolean contentFromNet = true;
    public static boolean waitingForVideo = true;
    public static boolean publicationFromNet;
    /**
     * Set lazily to the app's external files dir plus "/image/"; displayImage and
     * displayImageWithPlaceholder overwrite it on every call.
     */
    private static String cacheDir;

    public static BookInfo clickedMagazine = null;

    /**
     * Epoch milliseconds of the last click that isDoubleClick accepted as a single click.
     */
    private static long lastClickTime;

    public static boolean isAnimationEnabled = true;
    public static boolean isScaleEnabled = true;

    /**
     * A key's presence lets downloadBytes keep reading for that key; removing the key aborts the
     * download.
     */
    public static ConcurrentMap activePages = new ConcurrentHashMap();
    public static ConcurrentMap selectedPositions = new ConcurrentHashMap();
    /**
     * Access-ordered map from URL to Bitmap. Every read and write in this class locks on the map
     * itself, because even get reorders a LinkedHashMap kept in access order.
     */
    public static HashMap memoryCache = new BitmapLruMap(5, 0.75f, true);
    /**
     * Maps URL to SoftReference<Bitmap>. Only BitmapLruMap evictions fill it, and getSoftBitmap
     * prunes references that have been cleared.
     */
    static ConcurrentHashMap softCache = new ConcurrentHashMap(5);

    /**
     * Lookup without network: memory, then soft, then disk. A disk hit goes into the memory map,
     * but a soft hit is returned without being put back there.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        Bitmap bitmap = getMemoryBitmap(url);
        if (null == bitmap) {
            bitmap = getSoftBitmap(url);
            if (null == bitmap) {
                // The disk file name is the MD5 hex of the URL appended directly to the directory,
                // which ends with "/".
                bitmap = decodeFile(getImageCacheDir(context).concat(md5(url)));
                if (null != bitmap) {
                    putMemoryCache(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Skips both in-memory caches; displayImageWithPlaceholder runs it on BitmapLoadThread only
     * after getBitmap has already missed them.
     */
    public static Bitmap loadDiskBitmap(Context context, String url) {
        Bitmap bitmap = decodeFile(getImageCacheDir(context).concat(md5(url)));
        if (null != bitmap) {
            putMemoryCache(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Null until one of the methods that set cacheDir has run.
     */
    public static String getCacheDirPath() {
        return cacheDir;
    }

    public static String getInternalImageDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/image/";
    }

    /**
     * Returns the external directory when external storage reports mounted, otherwise the app's
     * internal files dir plus "/image/". cacheDir is computed on the first call even when it is
     * not used.
     */
    public static String getImageCacheDir(Context context) {
        if (cacheDir == null) {
            cacheDir = context.getExternalFilesDir(null)+"/image/";
        }
        // 1. check whether storage ready
        if (isSdCardMounted()) {
            return getCacheDirPath();
        }
        return getInternalImageDir(context);
    }

    /**
     * Returns 32 uppercase hex characters. If no MD5 digest can be obtained, the input is returned
     * unchanged; a null input is hashed as zero bytes rather than failing.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (s != null) {
                // getBytes uses the platform default charset, so non-ASCII URLs hash by that
                // encoding.
                digest.update(s.getBytes());
            }
            s = bytesToHex(digest.digest());
        } catch (Exception e) {
        }
        return s;
    }


    /**
     * Encodes the bitmap as PNG in memory first, then writes only if the file does not exist yet,
     * so an existing cache file is never overwritten. I/O failures are only logged.
     */
    public static void saveBitmap(String filePath, Bitmap b) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, byteOut);
        byte[] dataBuf = byteOut.toByteArray();

        File file = new File(filePath);
        if (!file.exists()) {
            // Creates the grandparent and parent directories first so createNewFile has somewhere
            // to put the file.
            if (!file.getParentFile().getParentFile().exists()) {
                file.getParentFile().getParentFile().mkdirs();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();

                FileOutputStream fout = new FileOutputStream(filePath);
                fout.write(dataBuf);
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null or empty path, a missing file, undecodable data or an I/O error;
     * once the stream is opened, it is closed in every case.
     */
    public static Bitmap decodeFile(String path) {
        if (null == path || path.length() <= 0) {
            return null;
        }

        File srcFile = new File(path);
        if (!srcFile.exists()) {
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFile);

            if (null != fis) {
                try {
                    // Decoding through the file descriptor with default options loads the full
                    // image at its stored size.
                    bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fis = null;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Each byte becomes two uppercase hex digits: byte -1 becomes 255 and then "FF", and byte 10
     * becomes "0A" through the leading zero.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital).toUpperCase());
        }
        return md5str.toString();
    }

    /**
     * filePath must end with a separator, since the MD5 name is appended directly. A decoded image
     * goes into the memory map and onto disk; a decode failure stores nothing.
     */
    public static void downloadToFile(String url,String filePath){
        try {
            String fullFilePath = filePath.concat(md5(url));

            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            conn.connect();
            BufferedInputStream buff = new BufferedInputStream(conn.getInputStream());
            Bitmap bm = BitmapFactory.decodeStream(buff);

            if (null != bm) {
                putMemoryCache(url,bm);
                saveBitmap(fullFilePath, bm);
            }
            buff.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Synchronized on the class, so only one download runs at a time across all callers. Returns
     * an empty array, never null, on any non-200 status, I/O error or cancellation.
     */
    public static synchronized byte[] downloadBytes(String url, String key) {
        byte[] bytes = new byte[0];
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setRequestMethod("GET");
            // Connect timeout is 5 seconds and read timeout 10 seconds; hitting either throws an
            // IOException, which yields the empty result.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (200 == conn.getResponseCode()) {
                is = conn.getInputStream();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[60 * 1024];
                int num = -1;
                // stop reading as soon as the page of this key is no longer active
                while ((num = is.read(buf)) != -1) {
                    // Removing key from activePages cancels the read at the next 60 KB chunk.
                    if (activePages.containsKey(key)) {
                        bo.write(buf, 0, num);
                    } else {
                        break;
                    }
                }
                bo.flush();
                // Checked again after the loop, so a key removed while the final chunk was read
                // still discards everything read.
                if (activePages.containsKey(key)) {
                    bytes = bo.toByteArray();
                }
            }
        } catch (IOException e) {
            bytes = new byte[0];
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bytes;
    }

    /**
     * Checks the memory and soft caches only, with no disk or network access; returns null on a
     * miss.
     */
    public static Bitmap getBitmap(String url) {
        Bitmap bitmap = getMemoryBitmap(url);
        if (null == bitmap) {
            bitmap = getSoftBitmap(url);
        }
        return bitmap;
    }

    /**
     * True when this call comes less than 500 ms after the last accepted click; a rejected double
     * click does not move lastClickTime. Example: clicks at 1000, 1300 and 1600 ms return false,
     * true and false, since 1600 is measured from 1000.
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long delta = time - lastClickTime;
        // A delta of zero, or a negative one if the clock moved back, counts as a single click.
        if (0 < delta && delta < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private static Bitmap getMemoryBitmap(String url) {
        Bitmap bitmap = null;
        synchronized (memoryCache) {
            bitmap = (Bitmap) memoryCache.get(url);
            if (bitmap != null) {
                // 将刚查询出来的元素再次加载到缓存，这样可以保证每次查询出来的元素位于缓存的前列
                memoryCache.remove(url);
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    private static Bitmap getSoftBitmap(String url) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> softReference = (SoftReference<Bitmap>) softCache.get(url);
        if (softReference != null) {
            bitmap = softReference.get();
            if (null == bitmap) {
                // A cleared reference means the bitmap was collected, so the stale entry is
                // dropped and the caller falls through to disk.
                softCache.remove(url);
            }
        }
        return bitmap;
    }

    /**
     * A null URL or bitmap is ignored; a put may make BitmapLruMap demote the eldest entry to the
     * soft cache.
     */
    public static void putMemoryCache(String url, Bitmap bitmap) {
        if (bitmap != null && url != null) {
            synchronized (memoryCache) {
                memoryCache.put(url, bitmap);
            }
        }
    }

    /**
     * url with the width a grid cover takes at the app's resolution: 120, 180 or 270 for
     * 480x800, 720x1280 or 1080x1920; any other resolution leaves it as it is.
     */
    public static String gridCoverUrl(String url) {
        if (BaseApplication.getResolution().equals("480x800")) {
            return url + "?width=120";
        } else if (BaseApplication.getResolution().equals("720x1280")) {
            return url + "?width=180";
        } else if (BaseApplication.getResolution().equals("1080x1920")) {
            return url + "?width=270";
        }
        return url;
    }

    /**
     * Synchronous lookup that never touches the network; only strings containing "http" are looked
     * up, and anything else returns null.
     */
    public static Bitmap loadImage(String uri, Context context) {

        // 1. check memory and disk cache
        if (cacheDir == null) {
            cacheDir = context.getExternalFilesDir(null) + "/image/";
        }

        if (uri != null && !uri.equals("")) {
            boolean isImage = uri.contains("http");
            if (isImage) {
                return loadBitmap(context, uri);
            }
        }

        return null;
    }

    public static void displayImage(String url, Context context, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reset on every call, unlike the lazy setting in getImageCacheDir.
        cacheDir = context.getExternalFilesDir(null)+"/image/";

        if (url == null || url.equals("")) {
            return;
        }

        // Any URL that contains "http" as a substring counts as an image URL.
        boolean isImage = url.contains("http");
        if (!isImage) {
            return;
        }

        // Computed before the lookup so the download handler writes the file under the same name
        // loadBitmap reads.
        String cachePath = getImageCacheDir(context).concat(md5(url));
        Bitmap bitmap = loadBitmap(context, url);
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // On a cache miss the download thread posts to this handler, which shows the bitmap and
        // caches it in memory and on disk.
        Handler handler = new ImageViewHandler(imageView, url, cachePath);
        new ImageDownloadThread(url, handler).start();

    }

    /**
     * Shows the placeholder at once, then the real image. A ratio of -1 centers without scaling, 2
     * crops after loading, and any other value stretches to fill. view, when given, is hidden once
     * an image is set.
     */
    public static void displayImageWithPlaceholder(String url, Context context, ImageView imageView, Bitmap placeHolderbitmap,
                                                   String type, int ratio, View view) {
        if (ratio == -1) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        imageView.setImageBitmap(placeHolderbitmap);
        cacheDir = context.getExternalFilesDir(null)+"/image/";

        if (url == null || url.equals("")) {
            return;
        }

        boolean isImage = url.contains("http");
        if (!isImage) {
            return;
        }

        // Only the in-memory caches are checked here. A miss goes to disk on BitmapLoadThread, and
        // ImageSetHandler takes over from there.
        Bitmap bitmap = getBitmap(url);
        if (null != bitmap) {
            BitmapWorkerTask.cancelPotentialLoad(url, imageView);

            // Ratio 2 crops the top-left corner to the mlw by mlh dimensions, clamped to the
            // bitmap: a 300x500 bitmap with 200x600 dimensions gives a 200x500 crop.
            if (ratio == 2) {
                int bmpWidth = bitmap.getWidth();
                int bmpHeight = bitmap.getHeight();
                int mLinearWidth = context.getResources().getDimensionPixelSize(R.dimen.mlw);
                int mLinearHeight = context.getResources().getDimensionPixelSize(R.dimen.mlh);
                if (mLinearWidth >= bmpWidth)
                    mLinearWidth = bmpWidth;
                if (mLinearHeight >= bmpHeight)
                    mLinearHeight = bmpHeight;
                // Skipping the crop when either size is zero avoids createBitmap's rejection of a
                // zero width or height.
                if (mLinearWidth > 0 && mLinearHeight > 0)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, mLinearWidth, mLinearHeight);
            }
            imageView.setImageBitmap(bitmap);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            // The scale animation plays only for a non-empty type other than
            // "NewRecommendFragmentHead", and only while isAnimationEnabled is set.
            if (!TextUtils.isEmpty(type) && !type.equals("NewRecommendFragmentHead") && isAnimationEnabled) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.my_scale_action);
                imageView.setAnimation(animation);
            }
            return;
        }

        Handler handler = new ImageSetHandler(url, imageView, ratio, context, view, type, placeHolderbitmap);
        // BitmapLoadThread reads the disk file and posts the result, possibly null, to
        // ImageSetHandler.
        new BitmapLoadThread(context, url, handler).start();

    }

}
