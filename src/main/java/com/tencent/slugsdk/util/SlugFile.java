/*
 * Static helpers for local files and for simple HTTP requests. The file helpers catch their own
 * exceptions, log them through SlugLog and return null or false instead of throwing. The three
 * network methods follow one pattern: open an HttpURLConnection with a 2000 ms connect timeout,
 * treat only status 200 as success, pass the response stream to a caller-supplied callback whose
 * boolean becomes the result, then close what they opened. getMd5FileName and getFileExt build on
 * getFileName, and writeLocalFile and readLocalFile share the directory returned by
 * SlugConfigService.getLocalCacheConfigPath.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.slugsdk.config.SlugConfigService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

//文件操作
public class SlugFile {
    /**
     * Used by requestGet and requestPost: getParameter supplies the query string for GET or the
     * body for POST, and callback runs only after a 200 response. Its return value becomes the
     * request result, and the stream is closed once it returns, so it must read everything it
     * needs before returning.
     */
    public interface RequestCallback {
        /**
         * 请求
         * @return true成功 false失败
         * @throws IOException
         * @throws SlugException 自定义异常
         */
        public boolean callback(InputStream inputStream) throws IOException, SlugException;

        /**
         * 参数
         * @return 参数
         * @throws IOException
         * @throws SlugException 自定义异常
         */
        public String getParameter() throws IOException, SlugException;
    }

    /**
     * Used only by downloadFile. The stream holds the body of a 200 response and is closed once
     * callback returns, so it must not be kept.
     */
    public interface DownloadCallback {
        /**
         * 输入流
         * @param inputStream
         * @return true成功 false失败
         * @throws IOException
         * @throws SlugException 自定义异常
         */
        public boolean callback(InputStream inputStream) throws IOException, SlugException;
    }

    /**
     * Header names and values sent on GET and POST requests, but not on downloads.
     */
    private static final String KEY_ENCODING = "encoding";
    private static final String VALUE_UTF8 = "UTF-8";
    private static final String KEY_CONNECTION = "connection";
    private static final String VALUE_KEEPALIVE = "keep-alive";
    private static final String TAG = "SlugFile";
    private static final String REQUESTMETHOD_GET = "GET";
    private static final String REQUESTMETHOD_POST = "POST";

    /**
     * 获取文件名称
     * @param fileUrl
     * @return
     */
    public static String getFileName(String fileUrl){
        // Stays null for null or empty input, a URL with no path, or a path without a slash.
        String fileName;
        fileName = null;
        try {
            if(fileUrl == null || "".equals(fileUrl)){
                return null;
            }
            // Uri.parse splits off the query and fragment, so they never become part of the file
            // name.
            String path = Uri.parse(fileUrl).getPath();
            if(null != path && !"".equals(path)){
                int pos = path.lastIndexOf("/");
                if(pos > -1)
                    fileName = path.substring(pos+1);
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return fileName;
    }

    /**
     * 获取文件md5
     *
     * @param filePath
     * @return
     */
    public static String getFileMd5(String filePath) {
        FileInputStream fis= null;
        try {
            // Reads in 1024-byte chunks, so the whole file is never held in memory. A missing file
            // or a read error is logged and makes the method return null.
            MessageDigest digest = MessageDigest.getInstance("md5");
            File file = new File(filePath);
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] bytes = digest.digest();// 16个字节
            StringBuilder hexString = new StringBuilder();
            String tmp;
            for (byte b : bytes) {
                // Masking turns a negative byte such as -1 into 255, which becomes "ff". A value
                // below 16 such as 0x0a gives "a" and is padded to "0a", so the result is always
                // 32 lowercase hex characters.
                tmp = Integer.toHexString(0xff & b);// 与运算，取无符号值
                if (tmp.length() == 1) {// 每个字节用16进制表示，如果位数不够，在前面补0
                    hexString.append("0");
                    hexString.append(tmp);
                } else {
                    hexString.append(tmp);
                }
            }
            return hexString.toString();// 转换成16进制
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }finally {
            if(fis!= null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 文件是否存在
     * @param filePath
     * @return
     */
    public static boolean isExist(String filePath){
        // Null or empty paths give false without touching the file system.
        try {
            if(filePath == null || "".equals(filePath)){
                return false;
            }
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return false;
    }

    /**
     * 文件夹下的所有文件名
     * @param url
     * @return
     */
    public static ArrayList<String> getFilesByDir(String url){
        // Returns null for a null, empty or nonexistent path, or on an exception. An existing
        // plain file gives an empty list, because listFiles returns null for anything that is not
        // a directory. Entries are bare names, not full paths.
        ArrayList<String> res = new ArrayList<String>();
        try {
            if(url == null || "".equals(url)){
                return null;
            }
            File file = new File(url);
            if(!file.exists()){
                return null;
            }
            File[] files = file.listFiles();
            int fileLength = 0;
            if(null != files){
                fileLength = files.length;
            }
            for (int i = 0; i < fileLength; i++) {
                res.add(files[i].getName());
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
            return null;
        }
        return res;
    }

    /**
     * 删除文件
     * @param filePath
     */
    public static void deleteFile(String filePath){
        try {
            if (filePath == null || "".equals(filePath)) {
                return;
            }
            File file = new File(filePath);
            // The result of delete is ignored, so callers cannot tell whether it worked. A
            // non-empty directory is not removed here; deleteFiles handles whole trees.
            if (file.exists()) {
                file.delete();
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**
     * 写文件到本地
     *
     */
    public static boolean writeLocalFile(Context mContext,String fileName,String fileContent){
        FileOutputStream fos = null;
        try{
            SlugLog.i(TAG,"start writeLocalFile");
            // An empty fileContent is accepted and writes an empty file. An existing file with the
            // same name is overwritten, not appended to.
            if(mContext == null || TextUtils.isEmpty(fileName) || null == fileContent){
                SlugLog.e(TAG,"writeLocalFile params error");
                return false;
            }
            fos  = new FileOutputStream(SlugConfigService.getLocalCacheConfigPath(mContext)+"/"+fileName);
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // decoding in readLocalFile.
            fos.write(fileContent.getBytes());
            fos.flush();
            SlugLog.i(TAG,"writeLocalFile end");
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        } finally {
            if(null != fos){
                try{
                    fos.close();
                } catch (Exception e){
                    SlugLog.e(TAG,e);
                }
            }
        }
        return false;
    }

    /**
     * 本地文件转字符串
     *
     * @param fileName 文件名
     * @return 文件内容的字符串
     */
    public static String readLocalFile(Context mContext,String fileName){
        String fileContent = null;
        FileInputStream fis  = null;
        try{
            SlugLog.i(TAG,"start readLocalFile");
            if(mContext == null ||TextUtils.isEmpty(fileName)){
                SlugLog.e(TAG,"readLocalFile params error");
                return null;
            }
            // A missing file throws here; the exception is logged and null is returned.
            fis  = new FileInputStream(SlugConfigService.getLocalCacheConfigPath(mContext)+"/"+fileName);
            // For a local FileInputStream, available gives the remaining byte count, which is used
            // as the file length for a single read into an exactly sized buffer.
            int fileLength = fis.available();
            if(fileLength > 0){
                byte[] buffer = new byte[fileLength];
                fis.read(buffer);
                fileContent = new String(buffer, "UTF-8");
                SlugLog.i(TAG,"readLocalFile content:"+fileContent);
                return fileContent;
            }
            // An empty file falls through to return null, not "".
            SlugLog.d(TAG,"readLocalFile fileLength is 0 ");
        } catch (Exception e){
            SlugLog.e(TAG,e);
        } finally {
            if(null != fis){
                try{
                    fis.close();
                }catch (Exception e){
                    SlugLog.e(TAG,e);
                }
            }
        }
        return fileContent;
    }

    /**
     * 下载文件，统一解决文件了关闭等问题
     * @param url
     * @param callback
     * @return
     */
    public static boolean downloadFile(String url,DownloadCallback callback){
        // Null or empty url, or a null callback, returns false before any connection is opened.
        if (url == null || "".equals(url) ) return false;
        if (callback == null) return false;
        InputStream is= null;
        HttpURLConnection conn = null;
        try{
            // The URL is passed through SlugUtil.serverUrl before the connection is opened.
            URL requesturl = new URL(SlugUtil.serverUrl(url));
            conn = (HttpURLConnection) requesturl.openConnection();
            conn.setRequestMethod(REQUESTMETHOD_GET);
            conn.setUseCaches(false);
            // Only the connect timeout is set; the read timeout keeps its default.
            conn.setConnectTimeout(2000);
            conn.connect();
            // Only 200 counts as success. For example, 204 or 304 returns false without calling
            // the callback.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                //请求失败
                return false;
            }
            is = conn.getInputStream();
            if (is != null) {
                // The callback's result is returned as is. An IOException or SlugException it
                // throws is caught below and becomes false, and the finally block closes the
                // stream in every case.
                return callback.callback(is);
            }
            return false;
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * GET请求，统一解决流关闭等问题
     * @param url
     * @param callback
     * @return
     */
    public static boolean requestGet(String url,RequestCallback callback){
        InputStream is= null;
        HttpURLConnection conn = null;
        try{
            SlugLog.i(TAG, "requesturl:" + url);
            // url and callback are not checked first. A null callback throws a
            // NullPointerException inside the try, which is logged and yields false.
            String param = callback.getParameter();
            if(null != param && !"".equals(param)){
                if(url.indexOf("?") > -1){
                    url +="&";
                }else{
                    url +="?";
                }
                url += param;
            }
            SlugLog.i(TAG, "requesturl2:" + url);
            URL requesturl = new URL(SlugUtil.serverUrl(url));
            conn = (HttpURLConnection) requesturl.openConnection();
            conn.setRequestMethod(REQUESTMETHOD_GET);
            conn.setUseCaches(false);
            conn.setConnectTimeout(2000);
            // Request properties must be set before connect, or the connection rejects them.
            conn.setRequestProperty(KEY_CONNECTION, VALUE_KEEPALIVE);
            conn.setRequestProperty(KEY_ENCODING, VALUE_UTF8);
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SlugLog.d("request falied","code:"+conn.getResponseCode());
                //请求失败
                return false;
            }
            is = conn.getInputStream();
            if (is != null) {
                return callback.callback(is);
            }
            return false;
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * POST请求，统一解决流关闭等问题
     * @param url
     * @param callback
     * @return
     */
    public static boolean requestPost(String url,RequestCallback callback){
        // Same early exits as downloadFile: nothing is opened for a bad url or a null callback.
        if (url == null || "".equals(url) ) return false;
        if (callback == null) return false;
        OutputStreamWriter osWriter = null;
        BufferedWriter writer = null;
        OutputStream paramOS = null;
        InputStream is= null;
        HttpURLConnection conn = null;
        try{
            SlugLog.i(TAG, "requesturl:" + url);
            URL requesturl = new URL(SlugUtil.serverUrl(url));
            conn = (HttpURLConnection) requesturl.openConnection();
            conn.setRequestMethod(REQUESTMETHOD_POST);
            conn.setUseCaches(false);
            conn.setConnectTimeout(2000);
            conn.setRequestProperty(KEY_CONNECTION, VALUE_KEEPALIVE);
            conn.setRequestProperty(KEY_ENCODING, VALUE_UTF8);
            // setDoOutput must be true before connect so that a request body can be written.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
            // The parameter is written as UTF-8 through a BufferedWriter. The flush pushes it into
            // the connection before getResponseCode completes the request, and an empty parameter
            // sends no body.
            paramOS = conn.getOutputStream();
            osWriter = new OutputStreamWriter(paramOS, VALUE_UTF8);
            writer = new BufferedWriter(osWriter);
            String param = callback.getParameter();
            if(null != param && !"".equals(param)){
                writer.write(param);
                writer.flush();
            }
            // getResponseCode sends the written body and waits for the reply; a non-200 status
            // returns false without calling the callback.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                //请求失败
                SlugLog.d("requestPost","" + conn.getResponseCode());
                return false;
            }
            is = conn.getInputStream();
            if (is != null) {
                return callback.callback(is);
            }
            return false;
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        } finally{
            // Closing writer also closes the streams it wraps. The later closes cover cases where
            // an exception stopped the chain before writer or osWriter was built.
            if(null != writer){
                try{
                    writer.close();
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(null != osWriter){
                try{
                    osWriter.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(null != paramOS){
                try{
                    paramOS.close();
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 重命名文件
     * @param oldFilePath
     * @param newFilePath
     */
    public static boolean renameFile(String oldFilePath,String newFilePath){
        try {
            // Renaming is tried only when the old path exists. A null newFilePath makes new File
            // throw a NullPointerException, which is logged and yields false.
            if(isExist(oldFilePath)){
                File oldFile = new File(oldFilePath);
                File newFile = new File(newFilePath);
                return oldFile.renameTo(newFile);
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return false;
    }

    /**
     * 获取文件名称
     * @param fileUrl
     * @param tempTag
     * @return
     * @throws SlugException
     */
    public static String getMd5FileName(String fileUrl,String tempTag) throws SlugException {
        try{
            if(fileUrl == null || "".equals(fileUrl)){
                return null;
            }
            String extra = "";
            if(null != tempTag && !"".equals(tempTag)){
                extra = tempTag+"_";
            }
            String preFilerUrl = fileUrl;
            // Everything from the first "?" on is dropped before hashing, so the query never
            // affects the result.
            int pos = preFilerUrl.indexOf("?");
            if(pos > -1){
                preFilerUrl = preFilerUrl.substring(0, pos);
            }
            return md5(preFilerUrl)+"_"+extra+getFileName(preFilerUrl);
        } catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return null;
    }

    /**
     * 将字符串md5
     * @param info 字符串
     * @return md5字符串
     * @throws SlugException
     */
    private static String md5(String info) throws SlugException {
        // Empty input throws instead of being hashed.
        if(null == info || "".equals(info)){
            throw new SlugException("md5 string is null");
        }
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, and the digest is hex-encoded the same
            // way as in getFileMd5.
            byte[] md5InfoBytes =md5.digest(info.getBytes());
            StringBuilder hexString = new StringBuilder();
            String tmp;
            for (byte b : md5InfoBytes) {
                tmp = Integer.toHexString(0xff & b);
                if (tmp.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(tmp);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            SlugLog.e(TAG,e);
            throw new SlugException(e);
        }
    }

    /**
     * 获取文件后缀
     * @param fileUrl
     * @return
     */
    public static String getFileExt(String fileUrl){
        String result = null;
        try {
            String fileName = getFileName(fileUrl);
            if(fileName == null){
                return null;
            }
            // The extension is everything after the last dot, lowercased. For example, "b.Tar.GZ"
            // gives "gz", "file." gives "", and a name with no dot returns null.
            int pos = fileName.lastIndexOf(".");
            if(pos > -1){
                result = fileName.substring(pos+1).toLowerCase();
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return result;
    }

    /**
     * 递归删除文件和文件夹
     * @param rootFile
     */
    public static void deleteFiles(File rootFile){
        // Depth-first: children are removed before their parent, because File.delete removes only
        // empty directories. A null rootFile throws a NullPointerException, and delete results are
        // ignored, so one undeletable child leaves its ancestors in place.
        if(!rootFile.exists()) {
            return;
        }
        if(rootFile.isFile()) {
            rootFile.delete();
            return;
        }
        if(rootFile.isDirectory()) {
            File[] childFile = rootFile.listFiles();
            // listFiles returns null for an unreadable directory; in that case, as for an empty
            // one, the directory itself is deleted directly.
            if(childFile == null || childFile.length == 0) {
                rootFile.delete();
                return;
            }
            for(File file : childFile) {
                deleteFiles(file);
            }
            rootFile.delete();
        }
    }

}
