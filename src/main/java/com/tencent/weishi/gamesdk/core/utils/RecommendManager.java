/*
 * Pulls one frame from a video file, scales it to a given or metadata-derived size, and writes it
 * as a PNG whose path is returned. It can also fill in missing video dimensions and read a UTF-8
 * text file into one string. The instance is a lazily created singleton. Each call opens its own
 * MediaMetadataRetriever and releases it in a finally block, so calls share no media state.
 * Failures are printed and turned into an empty string or an unchanged result array instead of
 * being thrown.
 */
package com.tencent.weishi.gamesdk.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.tencent.weishi.gamesdk.core.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class RecommendManager {
    public static final String TAG = "RecommendManager";
    //定义单例
    private static volatile RecommendManager mInstance;


    /**
     * Double-checked locking that relies on mInstance being volatile, so other threads never see a
     * partly built instance.
     */
    public static RecommendManager getInstance() {
        if (mInstance == null) {//双重检查加锁
            synchronized (RecommendManager.class) {
                if (mInstance == null) {
                    mInstance = new RecommendManager();
                }
            }
        }
        return mInstance;

    }

    private RecommendManager() {
    }

    /**
     * 视频同步抽帧
     *
     * @param videoPath 视频地址 必填
     * @param toPath    图片存储路径前缀
     * @param duration  视频时长ms 为负数时通过接口获取
     * @param resetTime 抽帧时间ms
     * @param width 宽度 不大于0时通过接口获取
     * @param height 高度 不大于0时通过接口获取
     * @return 返回帧级图片存储路径，使用前做空判断 ，获取失败返回""
     */
    public String frameExtract(String videoPath, String toPath, long duration, long resetTime,int width ,int  height) {
        // A null or empty path, a missing file, or a zero-length file returns "" before any
        // retriever is created.
        if (TextUtils.isEmpty(videoPath)) return "";
        File file = new File(videoPath);
        if (!file.exists() || file.length() <= 0) return "";
        String ret = "";
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // A negative duration is read from metadata. If that value is missing, Long.parseLong
            // throws, the exception is caught below, and the method returns "".
            if (duration < 0)
                duration = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // When the requested time is past the end, it is pulled back to 1000 ms for videos
            // longer than 1 s. Example: duration 5000 and resetTime 8000 give 1000, while duration
            // 800 and resetTime 2000 keep 2000.
            if (resetTime > duration) {
                if (duration > 1000) {
                    resetTime = 1000;
                }
            } else {
                if (resetTime < 1000) {
                    duration = 1000;
                }
            }

            // A missing width becomes 0, and Bitmap.createBitmap then rejects the zero size. That
            // exception reaches the catch below and the result is "".
            if(width <= 0){
                String sizeStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if(!TextUtils.isEmpty(sizeStr)){
                    width = Integer.parseInt(sizeStr);
                } else {
                    width = 0;
                }
            }
            if(height <= 0){
                String sizeStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if(!TextUtils.isEmpty(sizeStr)){
                    height = Integer.parseInt(sizeStr);
                } else {
                    height = 0;
                }
            }
            Log.i(TAG," frameExtract  videoDuration = " + duration + " videoExtract =  " + resetTime + " width = " + width + " height = " + height);
            // resetTime is still in milliseconds here. The private overload converts it to
            // microseconds.
            ret = frameExtract(media, resetTime, width, height, toPath);
            Log.appenderFlush(false);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            release(media);
        }
        return ret;
    }



    /**
     * result works as both input and output: entries at index 0 and 1 that are already positive
     * are kept, the others are filled from metadata or set to 0. The array must have at least two
     * entries, because it is read before the try block.
     */
    public void frameVideoSize(int[] result, String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        int width = result[0];
        int height = result[1];
        try {
            media.setDataSource(videoPath);

            if (width <= 0) {
                String sizeStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!TextUtils.isEmpty(sizeStr)) {
                    width = Integer.parseInt(sizeStr);
                } else {
                    width = 0;
                }
            }
            if (height <= 0) {
                String sizeStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!TextUtils.isEmpty(sizeStr)) {
                    height = Integer.parseInt(sizeStr);
                } else {
                    height = 0;
                }
            }
            // Both entries are written only after every lookup succeeds. On any exception the
            // array keeps its original values.
            result[0] = width;
            result[1] = height;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(media);
        }
    }

    // release() throws IOException from API 29 on
    private static void release(MediaMetadataRetriever media) {
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //抽取某一帧
    private String frameExtract(MediaMetadataRetriever media, long time, int width, int height, String toPath) {
        // getFrameAtTime takes microseconds, so 1000 ms becomes 1,000,000.
        Bitmap bitmap = getFrameAtTime(media, time * 1000);
        String ret = "";
        if (bitmap != null) {
            // The frame is stretched to exactly width x height. The null source rectangle means
            // the whole frame, with no aspect ratio kept.
            Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBmp);
            Rect des = new Rect(0, 0, width, height);

            canvas.drawBitmap(bitmap, null, des, null);
            FileOutputStream fileOutputStream = null;
            try {
                if (newBmp != null) {
                    // Example: toPath "/x/frame_" and time 1000 give "/x/frame_1000.png".
                    File file = new File(toPath + time + ".png");
                    // An existing file is not overwritten, but its path is still returned as the
                    // result.
                    if (!file.exists()) {
                        if (file.createNewFile()) {
                            fileOutputStream = new FileOutputStream(file);
                            newBmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                        }
                    }
                    ret = file.getAbsolutePath();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Both bitmaps are recycled whether or not the write succeeded. The caller gets
                // only the file path.
                if (newBmp != null) {
                    newBmp.recycle();
                }

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        return ret;
    }

    private Bitmap getFrameAtTime(MediaMetadataRetriever media, long time) {
        // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the picture can come from a time
        // other than the one requested.
        return media.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

    }

    /**
     * Returns "" for a null, empty, missing or zero-length path. On a read error it returns
     * whatever text was read before the failure.
     */
    public String getTxtFormDir(String path){
        if (TextUtils.isEmpty(path)) return "";
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) return "";
        StringBuilder text = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(path);
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            String line;
            while((line = br.readLine()) != null) {
                // Line breaks are dropped when lines are joined, so "a\nb \n" becomes "ab" after
                // the final trim.
                text.append(line);
            }

        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (br != null){
                    br.close();
                }
                if (isr != null){
                    isr.close();
                }
                if (fis != null){
                    fis.close();
                }
            } catch (Exception e) {

            }
        }
        return text.toString().trim();
    }

}
