/*
 * Downloads one map tile over HTTP and returns its raw bytes, or null on a missing URL, a non-200
 * status or any exception. The request goes through the system's default HTTP proxy when one is
 * set, and a gzip-encoded body is unwrapped before being read fully. Whatever happens after the
 * connection attempt starts, the finally block appends one outcome value to the shared log buffer
 * for the Tencent or Bing source. That value is the elapsed milliseconds, -1 for undecodable data,
 * the negated status for errors, or 0 otherwise.
 */
package com.tencent.mapsdk.rastercore.tile;

import android.graphics.BitmapFactory;

import com.tencent.mapsdk.rastercore.Util;
import com.tencent.mapsdk.rastercore.map.TileLogBuffers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class TileDownloader {

    /**
     * Computed once when the class loads, for example "en-US", so a later locale change is not
     * reflected in requests.
     */
    private static String acceptLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

    /**
     * 根据tileUrl实时从网络地址下载一张瓦片图层的二进制数据
     *
     * @param tileUrl
     * @param mapSource
     * @return byte[]
     */
    public static byte[] downloadTile(final URL tileUrl, MapTile.MapSource mapSource) {
        if (null == tileUrl) {
            // Returning here happens before the try block, so nothing is logged for a null URL.
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        long tileDownloadTime = 0;
        try {
            long t1 = System.currentTimeMillis();

            // 代理模式
            Proxy proxy = null;
            // The proxy is used only when the platform reports a default host; otherwise a direct
            // connection is opened.
            if (android.net.Proxy.getDefaultHost() != null) {
                proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
            }

            httpURLConnection = (HttpURLConnection) ((null != proxy) ? tileUrl.openConnection(proxy) : tileUrl.openConnection());
            //http 设置
            httpURLConnection.setConnectTimeout(5000);//设置连接超时5000毫秒
            httpURLConnection.setReadTimeout(15000);//设置读取时间15000毫秒
            // Because gzip is advertised, the Content-Encoding header must be checked below before
            // the bytes are read.
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");//设置支持解压缩
            httpURLConnection.setRequestProperty("User-Agent", "QmapSdk/1.2.5 Android");
            httpURLConnection.setRequestProperty("Accept-Language", acceptLanguage);
            //获取http返回码
            int responseCode = httpURLConnection.getResponseCode();
            switch (responseCode) {
                //请求成功
                case HttpURLConnection.HTTP_OK:
                    //通过http获取输入流
                    InputStream networkInputStream = httpURLConnection.getInputStream();
                    //如果网络传输数据gzip压缩，则读数据需要以gzip方式解压数据
                    if ("gzip".equalsIgnoreCase(httpURLConnection.getHeaderField("Content-Encoding"))) {
                        networkInputStream = new GZIPInputStream(networkInputStream);
                    }

                    // When the body was gzip-encoded, these are the decompressed bytes, and the
                    // timing below includes both transfer and decompression.
                    byte[] btData = Util.StreamReader.readFully(networkInputStream);
                    //记录下tile图层下载时间
                    tileDownloadTime = System.currentTimeMillis() - t1;
                    //验证下载完成后的图片是否可以进行正常解码
                    try {
                        // The decoded bitmap is discarded; this is only a check. If it fails, the
                        // log records -1 but the bytes are still returned.
                        if (null == BitmapFactory.decodeByteArray(btData, 0, btData.length)) {
                            tileDownloadTime = -1;
                        }
                    } catch (Exception ex) {
                        String strInfo = ex.getMessage();
                        tileDownloadTime = -1;
                    }
                    return btData;
                default:
                    //错误返回码记为负值
                    if (responseCode >= 400) {
                        // For example, a 404 response is logged as -404, while a 3xx or other
                        // non-200 code below 400 leaves the logged value at 0.
                        tileDownloadTime = -responseCode;
                    }
                    return null;
            }
        } catch (Exception e) {
            // Any exception from connecting, reading or decompressing yields null, and the log
            // keeps whatever value was set before the failure, usually 0.
            return null;
        } finally {
            if (null != httpURLConnection) {
                // Disconnecting here runs on every path, including after an early return from the
                // switch.
                httpURLConnection.disconnect();
            }
            //添加输出
            if (mapSource == MapTile.MapSource.TENCENT) {
                // Entries are comma-terminated, so the buffer builds up as a list like
                // "120,-1,-404,". Other sources, such as traffic, are not logged.
                TileLogBuffers.tencentTileLog.append(tileDownloadTime + ",");

            } else if (mapSource == MapTile.MapSource.BING) {
                TileLogBuffers.bingTileLog.append(tileDownloadTime + ",");

            }
        }
    }


}
