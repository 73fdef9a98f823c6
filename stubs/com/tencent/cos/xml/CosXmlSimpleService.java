/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): the service of one region and one set
 * of credentials. putObject sends a file with PUT, signed (CosSigner) with the provider's
 * credentials, the session token in x-cos-security-token; an answer that is not 2xx fails with a
 * service exception holding the HTTP status and COS's error code, a file or network failure with a
 * client exception (10001 no such file, 10002 network). What it does goes to QCloudLogger.
 */
package com.tencent.cos.xml;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.transfer.COSXMLUploadTask.COSXMLUploadTaskResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.logger.QCloudLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CosXmlSimpleService {
    private static final String TAG = "QCloudCos";
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;
    private volatile boolean released;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public COSXMLUploadTaskResult putObject(String bucket, String key, String srcPath, CosXmlProgressListener progress)
            throws CosXmlClientException, CosXmlServiceException {
        if (released) {
            throw new CosXmlClientException(10000, "the service was released");
        }
        File file = new File(srcPath);
        if (!file.isFile()) {
            throw new CosXmlClientException(10001, "no such file: " + srcPath);
        }
        String url = config.objectUrl(bucket, key);
        QCloudLifecycleCredentials credentials = (QCloudLifecycleCredentials) credentialProvider.getCredentials();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.connectionTimeout);
            connection.setReadTimeout(config.socketTimeout);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Authorization", CosSigner.authorization(credentials.getSecretId(),
                    credentials.getSecretKey(), credentials.getKeyTime(), "PUT", config.objectPath(bucket, key)));
            if (credentials instanceof SessionQCloudCredentials) {
                connection.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
            }
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(sent, file.length());
                    }
                }
            }
            int status = connection.getResponseCode();
            QCloudLogger.log(Log.INFO, TAG, "PUT " + url + " " + status, null);
            if (status / 100 != 2) {
                InputStream error = connection.getErrorStream();
                String body = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new CosXmlServiceException(status, element(body, "Code"), element(body, "Message"));
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.httpCode = status;
            result.eTag = connection.getHeaderField("ETag");
            result.accessUrl = url;
            return result;
        } catch (IOException e) {
            QCloudLogger.log(Log.WARN, TAG, "PUT " + url + " " + e, e);
            throw new CosXmlClientException(10002, String.valueOf(e));
        }
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** Ends the service: no request after this. */
    public void release() {
        released = true;
    }
}
