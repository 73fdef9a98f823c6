/*
 * Helpers for downloaded script packages: MD5 digests of strings and files, zip extraction
 * confined to a target folder, copying assets and files, recursive deletion, module-scoped
 * SharedPreferences and turning a URL query into a JSONObject. getUnzipFilesMD5 builds on
 * getFileMD5 and getStringMD5 to give one fingerprint for an unpacked package. UnZipFolder sends
 * every entry path through resolveZipEntry before writing anything. Several methods catch failures
 * and log them; getFileMD5 and UnZipFolder let I/O errors propagate to the caller.
 */
package com.tencent.up.nb.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.up.nb.ParamManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class FuncUtils {
   /**
    * Returns the MD5 of the string's bytes, in the platform default charset, as 32 upper-case hex
    * digits; null or empty input returns "", and a digest failure also ends as "".
    */
   public static String getStringMD5( String info ) {
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        MessageDigest md5 = null;
        String md5str = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest( info.getBytes() );
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a signed byte into 0..255, so byte -1 becomes "ff"
                // rather than a negative value; a single digit such as "a" for 10 is padded to
                // "0a" just below.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            md5str = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5str.toUpperCase();
    }

    /**
     * Streams the file through an MD5 DigestInputStream in 256 KB reads and returns lower-case hex
     * via byteArrayToHex; it returns null only when MD5 is unavailable, while a missing or
     * unreadable file throws IOException.
     */
    public static String getFileMD5( String filePath ) throws IOException {
        MessageDigest messageDigest = null;
        DigestInputStream digestInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(filePath);
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            byte[] buffer = new byte[256 * 1024];
            while (digestInputStream.read(buffer) > 0);
            messageDigest = digestInputStream.getMessageDigest();
            byte[] digest = messageDigest.digest();
            return byteArrayToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            // Each close has its own try, so a failure closing one stream neither skips the other
            // nor replaces the returned result.
            try {
                if (digestInputStream != null){
                    digestInputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fileInputStream != null){
                    fileInputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Produces two lower-case hex digits per byte with no separators, e.g. {0x0A, 0xFF} gives
     * "0aff"; an empty array gives "".
     */
    public static String byteArrayToHex( byte[] byteArray ) {
        String hex = "";
        for (int i = 0; i < byteArray.length; i++) {
            String temp = Integer.toHexString(byteArray[i] & 0xff);
            if (temp.length() == 1) {
                hex += "0" + temp;
            } else {
                hex += temp;
            }
            if (i < byteArray.length - 1) {
                hex = "" + hex;
            }
        }
        return hex;
    }

   /**
     * 解压文件夹
    */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        // Extracts every entry into outPathString, creating folders as needed and overwriting
        // existing files; an entry resolving outside that folder makes resolveZipEntry throw,
        // which stops extraction and leaves entries already written in place.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
        ZipEntry zipEntry;
        String szName;

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            // Directory entry names end in a slash, which is dropped before resolving, e.g. "res/"
            // becomes "res".
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveZipEntry(outPathString, szName);
                folder.mkdirs();
            } else {
                TLog.e("UnZip", outPathString + File.separator + szName);
                File file = resolveZipEntry(outPathString, szName);
                // Parent folders are created here too, because a file entry can appear without, or
                // before, a directory entry for its folder.
                if (!file.exists()) {
                    TLog.e("UnZip", "Create the file:" + file.getAbsolutePath());
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                try {
                int len;
                // inZip.read returns -1 at the end of the current entry, not the whole archive, so
                // each file receives only its own bytes.
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                } finally {
                    out.close();
                }
            }
        }
        } finally {
            inZip.close();
        }
    }

    /**
     * Compares canonical paths so "..", "." and symbolic links are resolved before the check; e.g.
     * with output "/data/nb", entry "../x" resolves to "/data/x" and throws. The trailing
     * separator on basePrefix keeps a sibling such as "/data/nbx" from passing the prefix test.
     */
    private static File resolveZipEntry(String outPathString, String szName) throws IOException {
        String basePath = new File(outPathString + File.separator).getCanonicalPath();
        File target = new File(outPathString + File.separator + szName);
        String targetPath = target.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside the target folder: " + szName);
        }
        return target;
    }

    /**
     * Copies an asset to path/fileName and returns true on success, or when the target already
     * exists with nonzero length, in which case nothing is copied; a missing asset or a write
     * error is logged and returns false.
     */
    public static boolean  copyAssetesFiles2SD( Context ctx, String fileName, String path ) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = ctx.getAssets().open( fileName );// 你要复制的文件的名字
            File file = new File( path + File.separator + fileName );
            // 目标文件已存在且非空时不再复制
            if(file.exists() && file.length() != 0){
                inputStream.close();
                return true;
            }

            // An existing zero-length file skips creation and is overwritten by the copy below.
            if ( !file.exists() ) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // 创建文件输出流对象
            fos = new FileOutputStream(file);
            try {
            // 把读取到的字节写入文件输出流中
            byte[] bs = new byte[1024 * 4];
            int temp = -1;
            while ((temp = inputStream.read(bs)) != -1) {
                fos.write(bs, 0, temp);
            }
            fos.flush();
            } finally {
                inputStream.close();
                fos.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            TLog.e( "copyAssetesFiles2SD", "" +e );
            return false;
        }
    }

    /**
     * Deletes path and, when it is a folder, everything beneath it depth-first, since a folder
     * must be empty before delete can remove it; a missing path does nothing, and delete results
     * are not checked.
     */
    public static void clearFiles( String path ) {
        File file = new File( path );
        if ( file.exists() ) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if ( files != null ) {
                    for ( File f : files ) {
                        if ( f.isDirectory() ) {
                            clearFiles( f.getAbsolutePath() );
                            f.delete();
                        } else {
                            if(f.exists())   // 判断是否存在
                                f.delete();
                        }
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * 获取解压包的md5的值
     */
    public static String getUnzipFilesMD5( String pathName ) {
        // Fingerprints an unpacked package from two files: index.android.jsbundle, or
        // index.android.js if that is absent, and base.android.jsbundle, or vendor.android.js if
        // that is absent.
        String indexBundle = pathName + File.separator + "index.android.jsbundle";
        String baseBundle = pathName + File.separator + "base.android.jsbundle";

        String indexJs = pathName + File.separator + "index.android.js";
        String vendorJs = pathName + File.separator + "vendor.android.js";
        File indexFile = new File(indexBundle);
        File indexJsFile = new File(indexJs);
        String md5_index = "";
        if ( indexFile.exists() || indexJsFile.exists() ) {
            try {
                if ( indexFile.exists() ) {
                    md5_index = getFileMD5( indexBundle );
                } else if ( indexJsFile.exists() ) {
                    md5_index = getFileMD5( indexJs );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File bundleFile = new File(baseBundle);
        File bundleJsFile = new File(vendorJs);
        String md5_bundle = "";
        if ( bundleFile.exists() || bundleJsFile.exists() ) {
            try {
                if (bundleFile.exists()) {
                    md5_bundle = getFileMD5(baseBundle);
                } else if (bundleJsFile.exists()) {
                    md5_bundle = getFileMD5(vendorJs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The two lower-case file digests are concatenated and hashed again into upper-case hex; a
        // missing or unreadable file contributes "", and when both are missing the result is "".
        return getStringMD5( md5_index + md5_bundle );
    }

    /**
     * Copies frompath to tojspath, creating the destination's parent folders and overwriting any
     * existing destination; a missing source does nothing, and any exception is printed rather
     * than thrown.
     */
    public static void copyFile( String frompath, String tojspath ) {
        TLog.d( "Utils",  "复制文件。src = " + frompath + " dst = " + tojspath );
        try {
            int bytesum = 0;
            int byteread = 0;
            InputStream inStream = null;
            FileOutputStream fs = null;
            File oldfile = new File( frompath );
            if ( oldfile.exists() ) {
                //复制前要新建目标目录
                File file = new File( tojspath );
                File dirFile = file.getParentFile();
                if( !dirFile.exists()) {
                    dirFile.mkdirs();
                }

                inStream = new FileInputStream( frompath );
                try {
                //文件路径+文件名
                fs = new FileOutputStream( tojspath );
                try {
                byte[] buffer = new byte[4096];
                while ( ( byteread = inStream.read( buffer ) ) != -1 ) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println( bytesum );
                    //将字节流写到文件里
                    fs.write( buffer, 0, byteread );
                }
                } finally {
                    fs.close();
                }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context and a file name ending in ParamManager.getModuleName(), so each
     * module keeps separate preferences; a null ctx throws NullPointerException.
     */
    public static SharedPreferences getSharedPreferences( Context ctx ) {
        TLog.d( "sharepref", "context  = " + ctx );
        return ctx.getApplicationContext().getSharedPreferences( "sharepefs_nb_" + ParamManager.getModuleName(), Context.MODE_PRIVATE );
    }

    /**
     * For example, module name "demo" gives "demo_NBPackage.zip".
     */
    public static String getAssetesFileName(){
       return ParamManager.getModuleName() + "_NBPackage.zip";
    }

    public static JSONObject parseUrlData( String url ) {
        JSONObject jsonObject = new JSONObject();

        if( TextUtils.isEmpty( url ) ){
            return null;
        }

        // url去除前后空格。
        url = url.trim();
        try {
            jsonObject.put( "sdkType", "1" );
            jsonObject.put( "url", url );
            String[] bizArray = url.split( "\\?" );
            if ( bizArray.length == 1 ){
                return jsonObject;
            }
            // Values are stored raw, without URL decoding; a repeated key, or a key named url or
            // sdkType, overwrites the earlier value. A pair with nothing after '=' throws inside
            // the loop, so later pairs are dropped while earlier ones stay.
            String[] bartBizArray = bizArray[1].split( "&" );
            for ( String str : bartBizArray ) {
                String[] tempBizArray = str.split( "=" );
                jsonObject.put( tempBizArray[0], tempBizArray[1] );
            }
        } catch (Exception e) {
            TLog.e( "parseUrlData", e + " " + url );
        }
        return jsonObject;
    }
}
