/*
 * Runs an Android background service that fetches an offline-package configuration JSON and
 * applies it to the shared SlugConfig singleton. initService starts the service with an
 * enableOffline extra, and onStartCommand creates SlugConfig and then builds a SlugLoadConfig,
 * which queues the fetch on its own thread pool. The worker tries the request up to three times
 * and parses a successful response into route and version maps. It starts package downloads for
 * projects whose version changed and deletes the caches of disabled projects. If any error is
 * recorded, it wipes the whole local cache before saving SlugConfig.
 */
package com.tencent.slugsdk.config;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.slugsdk.cache.SlugDowndoadCache;
import com.tencent.slugsdk.minprogram.MinProgramUtil;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Started (not bound) service; its one-load guard is an instance field, so it only blocks repeat
 * start commands reaching the same service instance.
 */
public class SlugConfigService extends Service {

    private static final String TAG = "SlugConfigService";
    private Context context;
    /**
     * Set by the first start command that carries an intent, so later start commands return
     * without launching a second config load.
     */
    private boolean inited = false;

    /**
     * Set as soon as initService is entered, even when the context is null and no service is
     * started.
     */
    public static boolean initedService = false;

    /**
     * Exceptions while starting the service are logged, never thrown to the caller; the flag
     * travels as the "enableOffline" intent extra read in onStartCommand.
     */
    public static void initService(Context context, boolean enableOffline) {
        try {
            SlugLog.i(TAG,"start initService()");
            initedService = true;

            if(context == null) {
                SlugLog.e(TAG,"content is null");
                return;
            }

            try {
                SlugLog.i(TAG,"start encodeConfigUrl");
                Intent slugIntent = new Intent(context, SlugConfigService.class);
                slugIntent.putExtra("enableOffline", enableOffline);
                context.startService(slugIntent);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            SlugLog.i(TAG,"end initService()");
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            SlugLog.i(TAG,"service onCreate()");
            // Stored so the loader and SlugConfig receive the application context rather than the
            // service itself.
            context = getApplicationContext();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            SlugLog.i(TAG,"start onStartCommand()");
            // The system can deliver a null intent when it restarts a service; every path returns
            // START_NOT_STICKY, so the system does not recreate the service after killing it.
            if (intent == null) {
                SlugLog.i(TAG,"onStartCommand intent is null");
                return START_NOT_STICKY;
            }
            if(inited) {
                SlugLog.i(TAG,"reinited onStartCommand()");
                return START_NOT_STICKY;
            }else {
                inited = true;
            }
            // Called before the loader is built, whose worker thread reads
            // SlugConfig.getInstance().
            SlugConfig.newSlugConfig(context);

            try {
                // A missing extra defaults to false, and the worker then returns at once: no
                // request, no error and no save.
                boolean enableOffline = intent.getBooleanExtra("enableOffline", false);
                new SlugLoadConfig(context, "https://offline-cdn.example/ingame/offline/pvp/offline.json", enableOffline);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }

            SlugLog.i(TAG,"end onStartCommand()");
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage());
        }
        return START_NOT_STICKY;
    }


    public static void stopService() {
    }

    public static void killProcessAndServer(){
    }

    /**
     * Resolves to the app's external files directory plus the downloads folder name plus
     * "ingameOfflinePackage"; an exception, such as one from a null context, is logged and an
     * empty string returned.
     */
    public static String getLocalCacheConfigPath(Context context){
        try {
            return context.getExternalFilesDir(null) + "/" + Environment.DIRECTORY_DOWNLOADS + "/ingameOfflinePackage";
        }catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * All work starts from the constructor; the caller keeps no reference, and the queued task
     * carries on after the constructor returns.
     */
    private class SlugLoadConfig{

        private static final String TAG = "SlugLoadConfig";
        private static final String PACKAGE_URL = "packageUrl";
        private static final String VERSION = "version";
        private static final String ENABLE = "enable";
        private static final String ROUTES = "routes";
        private static final String PROJECT = "projects";
        private static final String ANDROID_ENABLE = "androidEnable";
        private static final String KEY_MAXAGE = "maxAge";
        /**
         * Allows three attempts, not two: the retry loop runs while 2 - count >= 0, so for count
         * 0, 1 and 2.
         */
        private static final int DOWNLOADCONFIGTIMES_MAX = 2;

        private Context ctx;
        private ThreadPoolExecutor threadPool;
        private String configUrl;
        private boolean enableOffline = false;

        /**
         * downloadConfig only queues a task, so the constructor returns before any network traffic
         * happens.
         */
        private SlugLoadConfig(Context ctx, String configUrl,boolean enableOffline) {
            try {
                SlugLog.i(TAG,"start SlugLoadConfig()");
                this.ctx = ctx;
                this.configUrl = configUrl;
                this.enableOffline = enableOffline;
                downloadConfig();
                SlugLog.i(TAG,"end SlugLoadConfig()");
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                stopService();
            }
        }

        /**
         * Returns true when the JSON was applied or androidEnable is not "1", and false after
         * recording error code 2 when any step throws, including a missing required key.
         */
        private boolean parseConfig(String configText) {
            // Track the last project/version seen so a failure can be reported against it
            String download_version = "";
            String download_projectName = "";
            try {
                SlugLog.i(TAG, "data:" + configText);
                JSONObject configObj = new JSONObject(configText);
                boolean androidEnabled = configObj.getString(ANDROID_ENABLE).equals("1");
                if (androidEnabled) {
                    SlugConfig.getInstance().setEnableCache(true);
                    // maxAge is required; getInt throws when it is absent, which fails the whole
                    // parse.
                    int maxAge = configObj.getInt(KEY_MAXAGE);
                    SlugConfig.getInstance().setPreloadMaxAge(maxAge);
                    JSONObject projectsObj = configObj.getJSONObject(PROJECT);
                    Iterator<String> iterator = projectsObj.keys();
                    while (iterator.hasNext()) {
                        download_projectName = iterator.next();
                        JSONObject projectObj = projectsObj.getJSONObject(download_projectName);
                        String projectEnable = projectObj.getString(ENABLE);
                        // A disabled project loses its cached directory, but only when its name
                        // resolves inside the cache root.
                        if (!"1".equals(projectEnable)) {
                            File projectDir = projectCacheDir(download_projectName);
                            if (projectDir != null) {
                                SlugFile.deleteFiles(projectDir);
                            } else {
                                SlugLog.e(TAG, "invalid project name: " + download_projectName);
                            }
                        } else {
                            download_version = projectObj.getString(VERSION);
                            // A project seen for the first time has no stored version, so
                            // equals(null) is false and it counts as changed.
                            String current_version = SlugConfig.getInstance().versionMap.get(download_projectName);
                            SlugLog.d(TAG, "current version :" + current_version + "   download: " + download_version);

                            JSONObject cache_urls = projectObj.getJSONObject(ROUTES);
                            Iterator<String> cache_urls_iterator = cache_urls.keys();
                            while (cache_urls_iterator.hasNext()) {
                                String url_key = cache_urls_iterator.next();
                                String url_id = cache_urls.getString(url_key);
                                // Routes are merged on every parse, even when the version is
                                // unchanged; a key repeated by a later project overwrites the
                                // earlier value.
                                SlugConfig.getInstance().cacheMap.put(url_key, url_id);
                            }
                            // Example: stored "3", downloaded "4": the map becomes "4" before the
                            // package download is even started.
                            if (!download_version.equals(current_version)) {
                                SlugConfig.getInstance().versionMap.put(download_projectName, download_version);
                                String packageUrl = projectObj.getString(PACKAGE_URL);
                                if (TextUtils.isEmpty(packageUrl)) {
                                    // An empty packageUrl for a changed version is recorded as
                                    // error code 2 instead of starting a download.
                                    SlugConfig.getInstance().setCacheDownloadError(2, download_version, download_projectName);
                                } else {
                                    new SlugDowndoadCache(ctx, packageUrl, download_version, download_projectName);
                                }
                            }
                        }
                    }
                } else {
                    // With Android disabled the whole cache and both maps are cleared, and true is
                    // returned so the retry loop stops.
                    stopService();
                    clearPreCache();
                    return true;
                }
                SlugLog.i(TAG,"end parseConfig()");
                return true;
            }catch (Exception e) {
                SlugLog.e(TAG, e);
                // Reports whatever was last assigned; a failure in a project whose version was not
                // yet read carries the previous project's version, or empty strings if it failed
                // before any project.
                SlugConfig.getInstance().setCacheDownloadError(2, download_version, download_projectName);
            }
            return false;
        }

        private void downloadConfig(){
            SlugLog.i(TAG,"start downloadConfig()");
            try {
                // With zero core threads and an unbounded queue, the executor starts one worker
                // for the single task, and that thread exits after six idle seconds.
                threadPool = new ThreadPoolExecutor(
                        0,
                        6, 6, TimeUnit.SECONDS,
                        new LinkedBlockingDeque<Runnable>());
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        if (!enableOffline) return;
                        int count = 0;
                        if (configUrl != null && !"".equals(configUrl)) {
                            while (DOWNLOADCONFIGTIMES_MAX - count >= 0) {
                                // Each attempt makes a fresh request; the callback reads the body
                                // and parses it.
                                boolean requestResult = SlugFile.requestGet(configUrl, new SlugFile.RequestCallback() {

                                    @Override
                                    public boolean callback(InputStream inputStream) throws IOException {
                                        InputStreamReader isr = null;
                                        BufferedReader reader = null;
                                        boolean ret = false;
                                        try {
                                            SlugLog.i(TAG,"start downloadConfig callback");
                                            isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                                            reader = new BufferedReader(isr);
                                            StringBuilder responseStrBuilder = new StringBuilder();
                                            String inputStr;
                                            // readLine drops line breaks, so lines are joined
                                            // directly; this is harmless for JSON, where breaks
                                            // only separate tokens.
                                            while ((inputStr = reader.readLine()) != null)
                                                responseStrBuilder.append(inputStr);
                                            ret = parseConfig(responseStrBuilder.toString());
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                            ret = false;
                                        } finally {
                                            // Each close has its own try, so one failing close
                                            // does not skip the others.
                                            if (inputStream != null) {
                                                try {
                                                    inputStream.close();
                                                } catch (Exception e) {
                                                    SlugLog.e(TAG, e);
                                                }
                                            }
                                            if (isr != null) {
                                                try {
                                                    isr.close();
                                                } catch (Exception e) {
                                                    SlugLog.e(TAG, e);
                                                }
                                            }
                                            if (reader != null) {
                                                try {
                                                    reader.close();
                                                } catch (Exception e) {
                                                    SlugLog.e(TAG, e);
                                                }
                                            }
                                        }
                                        return ret;
                                    }

                                    @Override
                                    public String getParameter() {
                                        String ret = null;
                                        try {
                                            StringBuilder builder = new StringBuilder();
                                            // Builds the request query parameters; on an exception
                                            // the error is logged and null is returned.
                                            ret = MinProgramUtil.getRequestParams(ctx, null, builder);
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                        return ret;
                                    }
                                });
                                // A successful attempt ends the retries, so the error below is
                                // never recorded for it.
                                if (requestResult) {
                                    SlugLog.i(TAG, "downloadConfig success");
                                    break;
                                }
                                // True only on the third attempt (count 2); it records error code
                                // 1 unless an earlier error, such as code 2 from parseConfig, is
                                // already present.
                                if (DOWNLOADCONFIGTIMES_MAX - count <= 0) {
                                    SlugLog.i(TAG, "downloadConfig failed");
                                    if(SlugConfig.getInstance().errorMsg.size()==0)
                                    SlugConfig.getInstance().setCacheDownloadError(1, "", "");
                                    stopService();
                                }
                                count++;
                            }
                        }else {
                            // An empty or null URL records error code 1 without any request.
                            SlugConfig.getInstance().setCacheDownloadError(1,"","");
                        }
                        // Any recorded error wipes the whole local cache and both maps before
                        // saving, so the next run treats every project as new.
                        if(SlugConfig.getInstance().errorMsg.size()>0){
                            clearPreCache();
                        }
                        // Saved after both success and failure; reached only when offline mode is
                        // enabled.
                        SlugConfig.getInstance().saveSharedConfig();
                        SlugLog.i(TAG,"end downloadConfig()");
                    }
                };
                threadPool.execute(run);
            }catch (Exception e) {
                SlugLog.e(TAG, "downloadConfig error " + e.getMessage());
                stopService();
            }
        }

        /**
         * Returns null when the name escapes the cache root or resolves to the root itself.
         * Example: with root /x/ingameOfflinePackage, "game" gives /x/ingameOfflinePackage/game
         * and is accepted, while "../other" or "." is rejected.
         */
        private File projectCacheDir(String projectName) throws IOException {
            String cachePath = getLocalCacheConfigPath(ctx);
            // The canonical form drops the trailing slash, so a separator is added back to the
            // prefix; without it a sibling folder such as ingameOfflinePackageX would pass the
            // startsWith check.
            String basePath = new File(cachePath + "/").getCanonicalPath();
            File dir = new File(cachePath + "/" + projectName);
            String dirPath = dir.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!dirPath.startsWith(prefix) || dirPath.length() == prefix.length()) {
                return null;
            }
            return dir;
        }

        /**
         * Deletes the cache root directory and empties both maps, so the next parse re-downloads
         * every enabled project.
         */
        private void clearPreCache(){
            SlugFile.deleteFiles(new File(getLocalCacheConfigPath(ctx)));
            SlugConfig.getInstance().versionMap.clear();
            SlugConfig.getInstance().cacheMap.clear();
        }
    }
}
