/*
 * WeChat callback activity built on WeChatAgentActivity that logs its lifecycle and routes each
 * WeChat response either to FinderWrapper or to the base handler. When FinderWrapper.HandleResp
 * claims a response, the activity relaunches the app's own launch intent, carrying this intent's
 * extras, and then finishes itself. A separate helper chain turns the first signing certificate in
 * a PackageInfo into an uppercase hex MD5 string. getCertMd5 parses that certificate with
 * getAppCertification, then passes its encoded bytes through encrypt_bytes, which hashes them with
 * encrypt and formats the digest with encrypt_string.
 */
package com.tencent.tmgp.sgameag.wxapi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.itop.gcloud.msdk.pixui.wechat.WeChatAgentActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.sgame.finderadapter.FinderWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class WXEntryActivity extends WeChatAgentActivity {
    /**
     * Lowercase digits; encrypt_string uppercases the finished string.
     */
    private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();
    /**
     * Package-visible flag read only in onDestroy; while false, destruction proceeds normally.
     */
    boolean isNeedExitApp = false;

    public void onCreate(Bundle savedInstanceState) {
        Log.d("WXEntryActivity", " onCreate begin");
        super.onCreate(savedInstanceState);
        Log.d("WXEntryActivity", "onCreate end sgame");
    }

    protected void onDestroy() {
        // Killing its own pid ends the process, so System.exit and the logs after it run only if
        // the kill has not yet taken effect; super.onDestroy is reached normally only when the
        // flag is false.
        if (this.isNeedExitApp) {
            try {
                Log.d("WXEntryActivity", " onDestroy before killProcess");
                Process.killProcess(Process.myPid());
                Log.d("WXEntryActivity", " onDestroy after killProcess");
                Log.d("WXEntryActivity", " onDestroy before exit");
                System.exit(0);
                Log.d("WXEntryActivity", " onDestroy after exit");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("WXEntryActivity", "onNewIntent sgame");
    }

    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        Log.d("WXEntryActivity", " onReq：" + baseReq);
    }

    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", " onResp：" + baseResp);
        // A true result means FinderWrapper consumed the response, so the base class never sees
        // it.
        if (FinderWrapper.HandleResp(baseResp)) {
            try {
                Log.d("WXEntryActivity", "go back to main activity");
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntentForPackage != null) {
                    // setFlags replaces the launch intent's flags with FLAG_ACTIVITY_NEW_TASK
                    // (0x10000000), and addFlags adds FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    // (0x200000).
                    launchIntentForPackage.setFlags(268435456);
                    launchIntentForPackage.addFlags(2097152);
                    if (getIntent() != null) {
                        // Copies this activity's extras so the relaunched main activity receives
                        // the WeChat data.
                        launchIntentForPackage.putExtras(getIntent());
                    }
                    startActivity(launchIntentForPackage);
                } else {
                    Log.d("WXEntryActivity", "Can not find launch intent.");
                }
            } catch (Exception e) {
                Log.d("WXEntryActivity", "go to main activity fail:" + e.getMessage());
            }
            Log.d("WXEntryActivity", "finish wx entry activity an return.");
            // Runs whether or not the relaunch succeeded, because launch failures are only logged.
            if (!isFinishing()) {
                finish();
            }
        } else {
            super.onResp(baseResp);
        }
    }

    /**
     * Uses only the first signature. It returns null for a missing PackageInfo or an empty
     * signature list, or when parsing fails. It also returns null when encoding or hashing throws,
     * including the NullPointerException that a null digest from encrypt would cause.
     */
    private String getCertMd5(PackageInfo packageInfo) {
        if (!(packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length <= 0)) {
            X509Certificate x509Certificate = (X509Certificate) getAppCertification(packageInfo.signatures[0]);
            if (x509Certificate != null) {
                try {
                    return encrypt_bytes(x509Certificate.getEncoded());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String encrypt_bytes(byte[] bArr) {
        return encrypt_string(encrypt(bArr));
    }

    /**
     * Writes each byte as two hex characters, so a 16-byte MD5 digest becomes 32 characters; for
     * example byte 0x0A gives "0A" and byte -1 gives "FF".
     */
    public String encrypt_string(byte[] bArr) {
        StringBuilder stringBuilder = new StringBuilder(bArr.length * 3);
        for (byte b : bArr) {
            // Masking maps negative bytes to 0..255 so the shifted indexes stay within the
            // 16-entry table.
            int i = b & 255;
            stringBuilder.append(HEXDIGITS[i >> 4]);
            stringBuilder.append(HEXDIGITS[i & 15]);
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Returns the 16-byte MD5 digest of the input, or null if the MD5 algorithm is unavailable.
     */
    public byte[] encrypt(byte[] bArr) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(bArr);
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the raw signature bytes as an X.509 certificate. Any Throwable is logged and turned
     * into null, and the finally block always closes the stream.
     */
    private static Certificate getAppCertification(Signature signature) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(signature.toByteArray());
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(byteArrayInputStream);
        } catch (CertificateException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        } finally {
            try {
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
