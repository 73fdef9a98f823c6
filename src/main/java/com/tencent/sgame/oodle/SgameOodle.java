/*
 * Manages native libraries that can be replaced after install, keeping them in a private app
 * directory alongside the app's packaged native library directory. Init drives the sequence: it
 * loads the bundled libraries, records both directories in Java statics and in native code, and
 * clears the private directory when the recorded revision no longer matches the packaged one. It
 * then copies config files out of assets, reads the download URLs, and sets up dependency-ordered
 * loading. Downloading, decompression, checksum and timestamp checks, and the dlopen hook are
 * handled by native methods. Most helpers build paths from externalLibraryDir, so
 * InitLibraryPathJava must run first.
 */
package com.tencent.sgame.oodle;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bytedance.shadowhook.ShadowHook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class SgameOodle {
    static String TAG = "SgameOodle";
    /**
     * Keys recognised in the CDN URL file; InitSoDownloadUrl ignores lines with any other key.
     */
    public static final String CONFIG_URL_KEY = "so_config_url";
    public static final String FILE_URL_KEY = "so_file_url";
    /**
     * These stay null until InitSoDownloadUrl finds a matching key, and the download starters pass
     * them through unchanged.
     */
    public static String soConfigUrl = null;
    public static String soFileUrl = null;

    /**
     * Set by InitLibraryPathJava. Until then, paths built from these read as "null/...".
     */
    public static String externalLibraryDir = null;
    public static String nativeLibraryDir = null;
    /**
     * Type codes passed to the native downloader so it can tell which kind of file a download is.
     */
    static int ConfigFile = 1;
    static int SoFile = 2;
    static int CdnFile = 3;
    public static final String SO_CDN_URL_FILE_NAME = "so_cdn_url.txt";
    /**
     * Cleared only when CopySoCdnUrlTxt cannot open its asset.
     */
    private static boolean needDownload32So = true;

    public interface TaskProgressCallback {
        void onProgress(float process, String filePath);
        void onError(String errorMessage);
        void onComplete();
    }

    /**
     * Deletes every file and subdirectory under dir, depth first so each directory is empty before
     * its own delete. dir itself is left in place, which lets Init reuse it. A null or missing dir
     * does nothing.
     */
    public static void deleteDirRecursively(File dir)
    {
        if(null == dir || !dir.exists()){
            return;
        }

        File[] files = dir.listFiles();
        if(files != null){
            for(File f:files){
                if(f.isDirectory()){
                    deleteDirRecursively(f);
                }
                f.delete();
            }
        }
    }

    /**
     * Returns the app-private directory Context.getDir gives for name; Init uses "libs" as the
     * private library directory.
     */
    public static File getPrivateLibFile(Context context, String name) {
        File dir = context.getDir(name, 0);
        if (dir != null && dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Unpacks the downloaded so.oodle archive into externalLibraryDir through native code, then
     * deletes the archive whether or not decompression succeeded. The result is only logged.
     */
    public static void DecompressSoFile() {
        String src = externalLibraryDir + "/so.oodle";
        File soFile = new File(src);
        if(!soFile.exists()) {
            Log.e(TAG, "DecompressSoFile File not found: " + src);
            return;
        }
        boolean ret = decompressFile(src, externalLibraryDir);
        Log.i(TAG, "DecompressSoFile ret = " + ret);
        soFile.delete();
    }

    /**
     * Lists regular files whose names end in ".so", matched case-insensitively, so "LIBX.SO"
     * counts and a directory named "a.so" does not.
     */
    private static File[] getSubFiles(File dir) {
        return dir.listFiles((file, name) -> {
            return name.toLowerCase().endsWith(".so") && new File(file, name).isFile();
        });
    }

    /**
     * The native InitLibraryPath call needs libsgameoodle already loaded, which Init does before
     * calling this.
     */
    public static void InitLibraryPathJava(String externalDir, String nativeDir) {
        Log.i(TAG, "InitLibraryPathJava begin externalDir: " + externalDir + " nativeDir: " + nativeDir);
        externalLibraryDir = externalDir;
        nativeLibraryDir = nativeDir;
        InitLibraryPath(externalDir, nativeDir);
        Log.i(TAG, "InitLibraryPathJava end");
    }

    /**
     * Builds the global dependency loader from so_load_order.txt. That file must first be copied
     * by CopySoLoadOrderTxt, which is why Init calls this afterwards. LoadAllDependencySo relies
     * on the loader set here.
     */
    public static void InitLibraryDependencyLoader() {
        if(externalLibraryDir != null) {
            String soLoadOrderFile = externalLibraryDir + "/so_load_order.txt";
            Log.i(TAG, "Load so order file java: " + soLoadOrderFile);
            LibraryDependencyLoader.g_so_dep = new LibraryDependencyLoader(soLoadOrderFile);
            InitSoDependency();
        } else {
            Log.e(TAG, "InitLibearyDependencyLoader externalLibraryDir is null!!!");
        }
    }

    public static void PreLoadLibrary() {
    }

    /**
     * Any leading path is dropped, so "/a/b/libfoo.so" becomes "libfoo.so". Dependencies are then
     * loaded in the order the loader returns, with the library itself appended so it loads last.
     * For each entry the private copy wins over the packaged one. Packaged copies go through
     * System.loadLibrary with the stripped name, and missing files are only logged. Returns 0 in
     * all cases that return.
     */
    public static int LoadLibrary(String libName) {
        int index = libName.lastIndexOf('/');
        if (index != -1) {
            libName = libName.substring(index + 1);
        }
        List<String> libs = LibraryDependencyLoader.getDependencies(libName);
        libs.add(libName);
        for (String lib : libs) {
            String externalSoFile = externalLibraryDir + "/" + lib;
            String nativeSoFile = nativeLibraryDir + "/" + lib;
            File externalFile = new File(externalSoFile);
            File nativeFile = new File(nativeSoFile);
            String strippedName = LibraryDependencyLoader.RemoveLibAndSo(lib);
            if(externalFile.exists()) {
                Log.i(TAG,"LoadAllDependencyLibraries load external " + externalSoFile);
                System.load(externalSoFile);
            } else if (nativeFile.exists()){
                Log.i(TAG,"LoadAllDependencyLibraries load native " + nativeSoFile);
                System.loadLibrary(strippedName);
            } else {
                Log.i(TAG,externalSoFile + " and " + nativeSoFile + " not exist, skip");
            }
        }

        return 0;
    }

    /**
     * ShadowHook must be initialised before hookDlopen can install the hook. The API level is
     * passed through to native code, and both return codes are only logged, never checked.
     */
    public static void InitHook() {
        int init_ret = 0;
        Log.i(TAG, "ShadowHook.init() begin");
        init_ret = ShadowHook.init();
        Log.i(TAG, "ShadowHook.init() end, errNo= " + init_ret);

        Log.i(TAG, "hookDlopen begin api level " + Build.VERSION.SDK_INT);
        int hookRet = SgameOodle.hookDlopen(Build.VERSION.SDK_INT);
        Log.i(TAG, "hookDlopen end, ret " + hookRet);
    }

    /**
     * Returns -1 if the context has no class loader or the path install throws, and 0 otherwise. A
     * failure to create libFile is only logged, and the install is still attempted.
     */
    public static int initJavaSoLoad(Context context, File libFile) {
        Log.i(TAG, "initJavaSoLoad begin");
        ClassLoader classLoader = context.getClassLoader();
        if (classLoader == null) {
            Log.i(TAG, "hookJavaSoLoad classloader is null");
            return -1;
        }

        // mkdir, unlike mkdirs, creates only the last path element, so it fails when the parent is
        // missing.
        if (!libFile.exists() && !libFile.mkdir()) {
            Log.i(TAG, "create folder failed: " + libFile.getAbsolutePath());
        }

        try {
            LoadLibrary.installNativeLibraryPath(classLoader, libFile);
        } catch (Throwable th) {
            Log.i(TAG, "installNativeLibraryPath failed! exception: " + th.getClass().getCanonicalName() + ", message: " + th.getMessage());
            return -1;
        }
        
        Log.i(TAG, "initJavaSoLoad end");
        return 0;
    }

    /**
     * Reads the URL file from the asset root first and falls back to the copy in
     * externalLibraryDir. If neither exists, the method returns early and both URLs stay
     * unchanged.
     */
    public static void InitSoDownloadUrl(Context context) {
        String urlContent = null;
        //从Assets中读取urlfile
        try (InputStream inputStream = context.getAssets().open(SO_CDN_URL_FILE_NAME);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
            urlContent = content.toString();
        } catch (IOException e) {
            Log.e(TAG, "Assets no " + SO_CDN_URL_FILE_NAME, e);
        }

        //从externalLibrary中读取urlfile
        if(urlContent == null) {
            if(externalLibraryDir != null) {
                String cdnUrlFile = externalLibraryDir + "/" + SO_CDN_URL_FILE_NAME;
                Log.i(TAG, "Load so cdn url file java: " + cdnUrlFile);
                File file = new File(cdnUrlFile);
                if (!file.exists()) {
                    Log.e(TAG, "File not found: " + cdnUrlFile);
                    return;
                }

                StringBuilder builder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error reading file: " + e.getMessage());
                }

                // Reached even after a read error, so whatever lines were read before the error
                // are still parsed.
                urlContent = builder.toString();
            } else {
                Log.e(TAG, "InitSoDownloadUrl externalLibraryDir is null!!!");
            }
        }

        //解析urlfile
        if (urlContent != null && !urlContent.isEmpty()) {
            String line[] = urlContent.split("\n");
            for (String l: line) {
                if (l.trim().isEmpty() || l.trim().startsWith("#")) {
                    continue;
                }
                String[] parts = l.split("=", 2);
                if (parts.length == 2) {
                    String key = parts[0].trim();
                    String value = parts[1].trim();
                    if (CONFIG_URL_KEY.equals(key)) {
                        soConfigUrl = value;
                    } else if (FILE_URL_KEY.equals(key)) {
                        soFileUrl = value;
                    }
                }
            }
            Log.i(TAG, "soConfigUrl is " + (soConfigUrl == null ? "null" : soConfigUrl) + " soFileUrl is " + (soFileUrl == null ? "null" : soFileUrl));
        } else {
            Log.e(TAG, "urlContent is empty！");
        }
    }

    public static void StartDownloadFile(String url, String dist, int fileType) {
        Log.i(TAG, "StartDownloadFile " + url + " -> " + dist);
        EasyDownlaoderStart(url, dist, fileType);
    }

    /**
     * Downloads to so_config.txt in externalLibraryDir using soConfigUrl, which InitSoDownloadUrl
     * must set first.
     */
    public static void StartDownloadSoConfigFile() {
        Log.i(TAG, "StartDownloadSoConfigFile");
        StartDownloadFile(soConfigUrl, externalLibraryDir + "/so_config.txt", ConfigFile);
    }
    /**
     * The destination so.oodle is the archive that DecompressSoFile later expands.
     */
    public static void StartDownloadSoFile() {
        Log.i(TAG, "StartDownloadSoFile");
        StartDownloadFile(soFileUrl, externalLibraryDir + "/so.oodle", SoFile);
    }
    /**
     * Uses a fixed URL rather than one read from the URL file.
     */
    public static void StartDownloadSoBgImage() {
        Log.i(TAG, "StartDownloadSoBgImage");
        StartDownloadFile("http://down-update.example/sgame/oodleso/so_download_bg.png", externalLibraryDir + "/so_download_bg.png", CdnFile);
    }
    public static void DestroyDownloader() {
        DestroyEasyDownloader();
    }
    /**
     * Hands progress and completion delivery back to the native downloader. The callback set below
     * receives them.
     */
    public static void DownloaderPollBack() {
        EasyDownloaderPollBack();
    }
    public static void ResetDownloadProcessCallback(TaskProgressCallback callback) {
        ResetEasyDownloaderProcessCallback(callback);
    }

    public static void ResetDecompressProcessCallbackJava(TaskProgressCallback callback) {
        ResetDecompressProcessCallback(callback);
    }

    /**
     * Returns null for an empty stream. Closing the reader also closes the stream passed in.
     */
    private static String readFirstLine(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String firstLine = reader.readLine();
        reader.close();
        return firstLine;
    }

    /**
     * Returns false when no Revision.txt exists in externalLibraryDir. Otherwise returns true only
     * when the first line of that file equals the first line of the packaged Config/Revision.txt.
     * A missing asset throws, and Init treats that as a mismatch.
     */
    public static boolean ValidateRevision(Context context) throws IOException {
        File fileInFilesDir = new File(externalLibraryDir, "Revision.txt");
        if (!fileInFilesDir.exists()) {
            return false;
        }
        
        InputStream assetInputStream = null;
        String assetFirstLine = null;
        try {
            assetInputStream = context.getAssets().open("Config/Revision.txt");
            assetFirstLine = readFirstLine(assetInputStream);
        } finally {
            if (assetInputStream != null) {
                assetInputStream.close();
            }
        }
        
        InputStream fileInputStream = null;
        String fileFirstLine = null;
        try {
            fileInputStream = new FileInputStream(fileInFilesDir);
            fileFirstLine = readFirstLine(fileInputStream);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        
        // A packaged file with no lines (null first line) counts as a mismatch, even if the local
        // file is also empty.
        return assetFirstLine != null && assetFirstLine.equals(fileFirstLine);
    }

    /**
     * Passes the library directory, not a single file, to the native check, and logs only on
     * failure.
     */
    public static boolean ValidateSoTimestamp() {
        if(!ValidateTimestamp(externalLibraryDir)) {
            Log.i(TAG, "ValidateTimestamp failed");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Overloads the native ValidateCRC(String). The no-argument Java form supplies
     * externalLibraryDir.
     */
    public static boolean ValidateCRC() {
        if(!ValidateCRC(externalLibraryDir)) {
            Log.i(TAG, "ValidateCRC failed");
            return false;
        } else {
            return true;
        }
    }

    public static void LoadAllDependencySo() {
        LibraryDependencyLoader.g_so_dep.LoadAllDependencyLibraries();
    }

    public native static void EasyDownlaoderStart(String fileaddress, String fileDestination, int type);
    public native static void DestroyEasyDownloader();
    public native static void EasyDownloaderPollBack();
    public native static void ResetEasyDownloaderProcessCallback(TaskProgressCallback callback);
    public native static void ResetDecompressProcessCallback(TaskProgressCallback callback);
    public native static int InitLibraryPath(String externalDir, String nativeDir);
    public native static int InitSoDependency();
    public native static int hookDlopen(int api_level);
    public native static boolean IsSystem64Bit();
    public native static boolean ValidateTimestamp(String timestamp_file);
    public native static boolean ValidateCRC(String crc_file);
    public native static boolean decompressFile(String srcFile, String destFilePath);
    public static boolean NeedDownload32So() {
        return needDownload32So;
    }
    
    /**
     * When the packaged URL file is absent, this clears needDownload32So and returns without
     * copying. An existing copy in externalLibraryDir is never overwritten, so it changes only
     * after Init deletes the directory contents.
     */
    public static void CopySoCdnUrlTxt(Context context) throws IOException {
        InputStream is = null;
        OutputStream fos = null;
        
        try {
            is = context.getAssets().open("Config/" + SO_CDN_URL_FILE_NAME);
        } catch (IOException e) {
            needDownload32So = false;
            Log.i(TAG,"Should use native libds.");
            return;
        }
        
        try {
            File dir = new File(externalLibraryDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            File outFile = new File(externalLibraryDir, SO_CDN_URL_FILE_NAME);
            if (!outFile.exists()) {
                fos = new FileOutputStream(outFile);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }
    /**
     * Copies only when absent. Init deletes the local Revision.txt on a revision mismatch so that
     * this copy brings it up to date. A missing asset throws IOException to the caller.
     */
    public static void CopyRevisionTxt(Context context) throws IOException {
        InputStream is = null;
        OutputStream fos = null;

        try {
            is = context.getAssets().open("Config/Revision.txt");
            File dir = new File(externalLibraryDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File outFile = new File(externalLibraryDir, "Revision.txt");
            if (!outFile.exists()) {
                fos = new FileOutputStream(outFile);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Does nothing on a 64-bit system, since the asset is read from the armeabi-v7a folder. Unlike
     * the other copy methods, it always overwrites an existing socrc.txt.
     */
    public static void CopySoCrcTxt(Context context) throws IOException{
        if(IsSystem64Bit()) {
            return;
        }
        InputStream is = null;
        OutputStream fos = null;

        try {
            is = context.getAssets().open("Config/armeabi-v7a/socrc.txt");
            File dir = new File(externalLibraryDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File outFile = new File(dir, "socrc.txt");
            if (outFile.exists()) {
                outFile.delete();
            }
            fos = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Chooses the load-order asset by ABI: arm64-v8a on 64-bit systems, armeabi-v7a otherwise.
     * Like the revision copy, it skips the copy when a local file already exists.
     */
    public static void CopySoLoadOrderTxt(Context context) throws IOException {
        String loadFileName = IsSystem64Bit() ? "Config/arm64-v8a/so_load_order.txt" : "Config/armeabi-v7a/so_load_order.txt";
        InputStream is = null;
        OutputStream fos = null;

        try {
            is = context.getAssets().open(loadFileName);
            File dir = new File(externalLibraryDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File outFile = new File(dir, "so_load_order.txt");
            if (!outFile.exists()) {
                fos = new FileOutputStream(outFile);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Returns early when there is no context or no class loader. Otherwise System.loadLibrary
     * throws if a bundled library is missing, since these calls are not caught here.
     */
    public static void Init(Context context) {
        if (context == null) {
            Log.i(TAG, "context == null");
            return;
        }

        ClassLoader classLoader = context.getClassLoader();
        if (classLoader == null) {
            Log.i(TAG, "context.getClassLoader() == null");
            return;
        }
        Log.i(TAG, "SgameOodle Init");

        Log.i(TAG, "PcdnTegTransSdk 1 ");
        System.loadLibrary("PcdnTegTransSdk");
        Log.i(TAG, "gcloudcore 12  ");
        System.loadLibrary("gcloudcore");
        Log.i(TAG, "TDataMaster 2 ");
        System.loadLibrary("TDataMaster");
        System.loadLibrary("apollo");
        Log.i(TAG, "Load library libapollo.so");

        // Must load before InitLibraryPathJava, because that calls into native methods registered
        // by this library.
        System.loadLibrary("sgameoodle");
        Log.i(TAG, "Load library libsgameoodle.so");

        File libsFile = SgameOodle.getPrivateLibFile(context, "libs");
        // These locals shadow the static fields of the same name. InitLibraryPathJava is what
        // actually sets the statics.
        String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        Log.i(TAG, "SgameOodle nativeLibraryDir: " + nativeLibraryDir);

        String externalLibraryDir = libsFile.getAbsolutePath();
        Log.i(TAG, "SgameOodle externalLibraryDir: " + externalLibraryDir);
        SgameOodle.InitLibraryPathJava(externalLibraryDir, nativeLibraryDir);
        
        boolean needRemoveLib = false;
        try {
            needRemoveLib = !SgameOodle.ValidateRevision(context);
        } catch (Exception ex) {
            // a revision that cannot be validated counts as a mismatch
            needRemoveLib = true;
            Log.e(TAG, "ValidateRevision ex: " + ex.getMessage());
        }

        // The whole private directory is cleared only when a previous library set left
        // sotimestamps.txt behind. Otherwise only the two config files below are removed.
        if(needRemoveLib && new File(externalLibraryDir, "sotimestamps.txt").exists()) {
            deleteDirRecursively(new File(externalLibraryDir));
            Log.i(TAG, "revision UnMatch, remove dir " + externalLibraryDir);
        }
        // Deleting these forces CopySoLoadOrderTxt and CopyRevisionTxt to write fresh copies from
        // assets, since both skip files that already exist.
        if(needRemoveLib) {
            new File(externalLibraryDir, "so_load_order.txt").delete();
            new File(externalLibraryDir, "Revision.txt").delete();
        }

        // The three copies share one try, so an exception in an earlier copy skips the ones after
        // it.
        try {
            SgameOodle.CopySoCdnUrlTxt(context);
            SgameOodle.CopySoLoadOrderTxt(context);
            SgameOodle.CopyRevisionTxt(context);
        } catch (Exception ex) {
            Log.e(TAG, "CopySoCdnUrlTxt ex: " + ex.getMessage());
        }
        // Order matters: the load-order file must already be copied, and the URL parser's fallback
        // reads the copied URL file from externalLibraryDir.
        SgameOodle.InitLibraryDependencyLoader();
        SgameOodle.InitSoDownloadUrl(context);
        SgameOodle.initJavaSoLoad(context, libsFile);
        SgameOodle.InitSoDependency();

        // Only logs whether this class can be found through Class.forName. Failure is caught and
        // does not stop Init.
        try {
            Class<?> clazz = Class.forName("com.tencent.ilink.network.Proto$IlinkC2CUploadResult");
            Log.d("JavaClassTest", "Class loaded: " + clazz);
        } catch (Exception e) {
            Log.e("JavaClassTest", "Class not found", e);
        }
    }
}
