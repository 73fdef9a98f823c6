/*
 * Runs HTTP GET requests on background threads and reports each outcome to a listener registered
 * per URL. getUrl stores the listener and raises a per-URL pending count under one lock, then
 * starts a thread. When the thread finishes, it takes the listener, lowers the count, drops both
 * entries once the count reaches zero, and calls the listener outside the lock. Because listeners
 * are keyed by URL, a later request for the same URL replaces the listener, and every request
 * still pending for that URL reports to the newest one.
 */
package com.tencent.up.nb.update.request;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 网络请求器，从指定的URL请求HTTP内容
 */
public class URLRequester
{
    /**
     * Maps each URL to the listener that receives its results; it is read and written together
     * with mPendingMap only while this map's monitor is held.
     */
    private static ConcurrentHashMap<String, IURLRequestListener> mListenerMap = new ConcurrentHashMap<>();

    /**
     * Number of unfinished requests per URL; the URL's listener is dropped when this reaches zero.
     */
    private static final ConcurrentHashMap<String, Integer> mPendingMap = new ConcurrentHashMap<>();

    /**
     * 从指定URL请求内容，请求完毕后回调，结果为响应内容或重定向地址
     * @param url 需要访问的url
     * @param listener 访问结果监听
     * @return 是否可以请求
     */
    public static boolean getUrl(final String url, final IURLRequestListener listener)
    {
        // A null or empty URL starts no thread, so no listener is ever called for it.
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        synchronized (mListenerMap)
        {
            mListenerMap.put(url, listener);
            Integer pending = mPendingMap.get(url);
            // For example, the first call for a URL stores 1, and a second call made before the
            // first completes stores 2.
            mPendingMap.put(url, pending == null ? 1 : pending + 1);
        }
        sendUrlRequest(url);
        return true;
    }

    private static void sendUrlRequest(final String url)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                // Stays -1 only if an unchecked exception escapes the try; the finally block still
                // delivers -1 to the listener.
                int resultCode = -1;
                StringBuilder result = new StringBuilder();
                try
                {
                    URL urlObj = new URL(url);
                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    InputStream in = conn.getInputStream();
                    // An error status of 400 or above makes getInputStream throw, so that request
                    // ends in the IOException branch with -103.
                    int code = conn.getResponseCode();
                    // Statuses 301, 302 and 303 are all reported as 302, and the result is the
                    // Location header value instead of the body.
                    if(code >= 301 && code <= 303)
                    {
                        // 重定位处理，获取新的地址
                        resultCode = 302;
                        String location = conn.getHeaderField("location");
                        result.append(location);
                    }
                    else
                    {
                        // readLine strips line terminators, so a multi-line body is returned with
                        // its lines joined directly.
                        reader = new BufferedReader(new InputStreamReader(in));
                        String temp;
                        while ((temp = reader.readLine()) != null)
                        {
                            result.append(temp);
                        }
                        resultCode = 0;
                    }
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                    resultCode = -101;
                }
                catch (ProtocolException e)
                {
                    e.printStackTrace();
                    resultCode = -102;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    resultCode = -103;
                }
                finally
                {
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                    // 结果回调，异常时同样回调
                    IURLRequestListener listener;
                    // For example, with two pending requests the first completion leaves a count
                    // of 1 and keeps the listener, and the second removes both entries.
                    synchronized (mListenerMap)
                    {
                        listener = mListenerMap.get(url);
                        Integer pending = mPendingMap.get(url);
                        if (pending == null || pending <= 1)
                        {
                            mPendingMap.remove(url);
                            mListenerMap.remove(url);
                        }
                        else
                        {
                            mPendingMap.put(url, pending - 1);
                        }
                    }
                    if (listener != null)
                    {
                        // Runs on the request thread, not the main thread; when resultCode is
                        // negative the result may be empty or partial.
                        listener.onResult(resultCode, result.toString());
                    }
                }
            }
        }).start();
    }
}
