/*
 * Plays one audio URL at a time: playOnline and stop only post messages to a private worker
 * thread. That thread downloads the URL into a cache directory under a file named by the URL's MD5
 * digest, reuses that file on later requests, and then plays it with a MediaPlayer. The player
 * field and all download and playback steps are touched only on that worker thread, and listener
 * events are raised there too. destroy is meant to be the last call, since the worker looper quits
 * after it.
 */
package com.tencent.grobot.media;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.grobot.common.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 简单的音频播放器
 * <p>
 * <p>只能播放单一音乐
 */
public class MusicPlayer implements Handler.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "MusicPlayer";

    /**
     * url错误, 无效
     */
    public static final int ERROR_URL = 0;
    /**
     * 文件类型错误
     */
    public static final int ERROR_UNKNOWN_TYPE = 1;
    /**
     * 下载失败
     */
    public static final int ERROR_DOWNLOAD_FAILED = 2;
    /**
     * 播放失败
     */
    public static final int ERROR_PLAY_FAILED = 3;
    /**
     * 准备完毕(准备完毕后开始播放)
     */
    public static final int EVENT_READY = 4;
    /**
     * 播放完毕
     */
    public static final int EVENT_COMPLETE = 5;
    /**
     * 停止播放
     */
    public static final int EVENT_STOP = 6;

    private static final int MSG_PLAY_ONLINE = 0;
    private static final int MSG_STOP = 1;

    private static final String[] MIME_MP3 = {
            "audio/mpeg",
            "audio/x-mpeg"
    };

    private static final String[] MIME_WAV = {
            "audio/x-wav"
    };

    private final Context context;
    private final String cacheDir;
    private HandlerThread thread;
    private Handler handler;
    private MediaPlayer player;
    private Listener listener;

    public interface Listener {
        void onEvent(int type);
    }

    /**
     * When the given context is or leads to an Application, that Application's base context is
     * kept if non-null, otherwise the Application itself; any other context is kept as given.
     */
    public MusicPlayer(Context context) {
        // 优先使用Application的原始base context
        if (context instanceof Application) {
            Application app = (Application) context;
            Context baseCtx = app.getBaseContext();
            this.context = baseCtx != null
                    ? baseCtx
                    : context;
        } else {
            Context appCtx = context.getApplicationContext();
            if (appCtx instanceof Application) {
                Application app = (Application) appCtx;
                Context baseCtx = app.getBaseContext();
                this.context = baseCtx != null
                        ? baseCtx
                        : appCtx;
            } else {
                this.context = context;
            }
        }
        // The cache path is fixed here for the player's life; check is true when the directory
        // already exists, is created, or a plain file at that path was deleted, and it only feeds
        // the log line.
        cacheDir = getCacheDir();
        File tmp = new File(cacheDir);
        boolean check;
        if (tmp.exists()) {
            check = tmp.isDirectory() || tmp.delete();
        } else {
            check = tmp.mkdirs();
        }
        TLog.d(TAG, "cache=" + cacheDir + ", check=" + check);

        // All download, playback and release work runs on this thread, so network and decoding
        // never block the caller's thread.
        thread = new HandlerThread("Music-Player");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAY_ONLINE: {
                String url = (String) msg.obj;
                // 清空等待中的播放消息
                handler.removeMessages(MSG_PLAY_ONLINE);
                // The same URL always maps to the same cache file, so it is downloaded once; a
                // directory sitting at that name is removed first and the file downloaded again.
                String md5 = md5(url);
                File file = new File(cacheDir, md5);
                boolean can_play;
                if (file.exists()) {
                    if (file.isDirectory()) {
                        deleteRecursive(file);
                        can_play = download(url);
                    } else {
                        can_play = true;
                    }
                } else {
                    can_play = download(url);
                }
                if (can_play) {
                    playInternal(file.getAbsolutePath());
                }
                return true;
            }
            case MSG_STOP: {
                // A stop also drops play requests still queued, then stops and releases the
                // current player and reports EVENT_STOP.
                handler.removeMessages(MSG_PLAY_ONLINE);
                delPlayer(true, true);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        TLog.d(TAG, "ready");
        onEvent(EVENT_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        TLog.d(TAG, "complete");
        // EVENT_COMPLETE is reported before release; delPlayer(false, true) releases without
        // calling stop and, since stop is false, sends no EVENT_STOP.
        onEvent(EVENT_COMPLETE);
        delPlayer(false, true);
    }

    /**
     * 释放相关资源
     */
    public void destroy() {
        // Clears queued requests before quitting the looper. The player is released by a stop on
        // the worker thread, after a download or start already running there, and later playOnline
        // or stop calls are not handled.
        handler.removeCallbacksAndMessages(null);
        stop();
        thread.quitSafely();
    }

    public void listener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 在线播放音乐
     *
     * @param url 音频url
     */
    public void playOnline(String url) {
        Message msg = Message.obtain();
        msg.what = MSG_PLAY_ONLINE;
        msg.obj = url;
        handler.sendMessage(msg);
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Queued behind any earlier play request, so a play already being handled finishes its
        // download and starts before this stop releases it.
        Message msg = Message.obtain();
        msg.what = MSG_STOP;
        handler.sendMessage(msg);
    }

    /**
     * 下载文件
     */
    private boolean download(String url) {
        URL url_ = null;
        String contentType;
        try {
            url_ = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
            // A HEAD request checks that the URL answers before the body is fetched; a malformed
            // URL or any network error here is reported as ERROR_URL, and the content type is only
            // logged.
            conn.setRequestMethod("HEAD");
            conn.connect();
            contentType = conn.getContentType();
            conn.disconnect();
        } catch (MalformedURLException e) {
            onEvent(ERROR_URL);
            return false;
        } catch (IOException e) {
            onEvent(ERROR_URL);
            return false;
        }
        String dest = md5(url);
        TLog.d(TAG, "playOnline, contentType=" + contentType + ", dest=" + dest);
        File dest_ = new File(cacheDir, dest);
        // The download goes to a part file that takes the cache name only once complete, so a
        // failed one is never played as the whole file.
        File part = new File(cacheDir, dest + ".part");

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url_.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();

            // Both streams are closed whether the copy ends or fails.
            try (FileOutputStream output = new FileOutputStream(part);
                 InputStream stream = conn.getInputStream()) {
                byte[] buffer = new byte[1024];
                int size;
                // read returns -1 at end of stream, which ends the copy; each chunk is at most
                // 1024 bytes.
                while ((size = stream.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            }
            // renameTo reports failure by returning false, so it is turned into an IOException to
            // share the cleanup below.
            if (!part.renameTo(dest_)) {
                throw new IOException("rename " + part);
            }
        } catch (IOException e) {
            // The leftover part file is removed; the cache name itself is never written when the
            // download fails.
            part.delete();
            onEvent(ERROR_DOWNLOAD_FAILED);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        TLog.d(TAG, "download done.");
        return true;
    }

    /**
     * 开始播放
     */
    private void playInternal(String dest) {
        // Any current player is stopped and released without EVENT_STOP, so player is null here
        // and a fresh MediaPlayer is built for each file.
        delPlayer(true, false);
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
        try {
            player.setDataSource(dest);
            // prepare is synchronous, so the worker thread blocks until the file is ready to play;
            // only an IOException is reported, as ERROR_PLAY_FAILED.
            player.prepare();
            player.start();
        } catch (IOException e) {
            onEvent(ERROR_PLAY_FAILED);
        }
    }

    /**
     * 删除播放器相关资源
     */
    private void delPlayer(boolean stop, boolean notify) {
        // Flag cases: (true, true) from a stop message reports EVENT_STOP, even with no player,
        // then stops and releases; (true, false) from playInternal stops and releases silently;
        // (false, true) from completion releases only, with no event.
        if (stop && notify) {
            onEvent(EVENT_STOP);
        }
        if (player == null) {
            return;
        }
        if (stop) {
            player.stop();
        }
        player.setOnPreparedListener(null);
        player.setOnCompletionListener(null);
        player.release();
        player = null;
    }

    /**
     * Listener calls run on the worker thread.
     */
    private void onEvent(int type) {
        if (listener != null) {
            listener.onEvent(type);
        }
    }

    /**
     * 计算md5摘要
     */
    private String md5(String in) {
        byte[] md5;
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                // Android 4.4
                md5 = MessageDigest.getInstance("MD5")
                        .digest(in.getBytes(StandardCharsets.UTF_8));
            } else {
                md5 = MessageDigest.getInstance("MD5")
                        .digest(in.getBytes("UTF-8"));
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 or UTF-8 is unavailable, the raw URL itself becomes the file name.
            return in;
        } catch (UnsupportedEncodingException e) {
            return in;
        }
        // Each of the 16 digest bytes becomes two lowercase hex digits: a byte of 0x0a gives "0a"
        // through the padding branch and 0xff gives "ff", for a 32-character name.
        StringBuilder sb = new StringBuilder(md5.length * 2);
        for (byte b : md5) {
            int v = b & 0xff;
            if (v < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    /**
     * 取得缓存文件夹目录
     */
    private String getCacheDir() {
        String path;
        String root;
        // With external storage mounted, API levels below 23 use the shared external storage root
        // and later ones the app-specific external files directory; otherwise the internal files
        // directory is used. Each path ends in grobot/sounds, and the external branches yield null
        // if the directory is unavailable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                File tmp = Environment.getExternalStorageDirectory();
                root = tmp != null
                        ? tmp.getAbsolutePath() + File.separator + "grobot/sounds"
                        : null;
            } else {
                File tmp = context.getExternalFilesDir("");
                root = tmp != null
                        ? tmp.getAbsolutePath() + File.separator + "grobot/sounds"
                        : null;
            }
            path = root;
        } else {
            root = context.getFilesDir().getAbsolutePath()
                    + File.separator + "grobot/sounds" ;
            path = root;
        }
        return path;
    }


    /**
     * 删除文件夹
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
