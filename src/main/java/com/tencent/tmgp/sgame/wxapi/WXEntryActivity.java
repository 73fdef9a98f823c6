/*
 * Receives WeChat SDK callbacks by extending WeChatAgentActivity, adding logging and one routing
 * step. In onResp, FinderWrapper.HandleResp gets the first look at each response. When it returns
 * true, the app's launch activity is started with this activity's extras and this activity
 * finishes without passing the response on; otherwise the base onResp handles it. The remaining
 * helpers compute an uppercase hex MD5 of the first signing certificate in a PackageInfo.
 */
package com.tencent.tmgp.sgame.wxapi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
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
	 * Lowercase hex digits indexed by a 4-bit value; encrypt_string uppercases the result
	 * afterwards.
	 */
	private static final char HEXDIGITS[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	boolean isNeedExitApp = false;

    @Override
	public void onCreate(Bundle  savedInstanceState) {
        Log.d("WXEntryActivity", " onCreate begin");
        super.onCreate(savedInstanceState);
        Log.d("WXEntryActivity", "onCreate end sgame");
    }

	@Override
	protected void onDestroy() {
		// When the flag is set, the whole process is ended rather than just this activity.
		if (isNeedExitApp) {
			try {

				Log.d("WXEntryActivity", " onDestroy before killProcess");
				android.os.Process.killProcess(android.os.Process.myPid());
				Log.d("WXEntryActivity", " onDestroy after killProcess");

				Log.d("WXEntryActivity", " onDestroy before exit");
				System.exit(0);
				Log.d("WXEntryActivity", " onDestroy after exit");


			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        Log.d("WXEntryActivity", "onNewIntent sgame");
	}

	@Override
	public void onReq(BaseReq req) {
        super.onReq(req);
        Log.d("WXEntryActivity", " onReq：" + req);
    }
	
	@Override
	public void onResp(BaseResp resp) {
        Log.d("WXEntryActivity", " onResp：" + resp);
		
		if(FinderWrapper.HandleResp(resp))
		{
			try {
				Log.d("WXEntryActivity", "go back to main activity");
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				if (launchIntent != null) {
					// setFlags replaces any flags the launch intent already carried, and addFlags
					// then adds the reset flag on top of NEW_TASK.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					if (getIntent() != null) {
						// Copies the extras of the intent that opened this activity onto the
						// launch intent so the started activity can read them.
						launchIntent.putExtras(getIntent());
					}
					startActivity(launchIntent);
				} else {
					Log.d("WXEntryActivity", "Can not find launch intent.");
				}
			}
			catch (Exception e) {
                Log.d("WXEntryActivity", "go to main activity fail:" + e.getMessage());
			}
			
			Log.d("WXEntryActivity", "finish wx entry activity an return.");
			
			// The return below skips super.onResp, so the base class never sees a response that
			// FinderWrapper handled.
			if (!isFinishing()) {
				finish();
			}
			return;
		}		
		
		super.onResp(resp);
	}
	
	private String getCertMd5(PackageInfo packageInfo)
	{
		// Returns null when there is no signature, when the certificate cannot be parsed, or when
		// hashing or hex encoding throws.
		if(packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0)
		{
			// Only the first signature is hashed; any further signers are ignored.
			Signature signature = packageInfo.signatures[0];
			X509Certificate cert = (X509Certificate)getAppCertification(signature);
			if(cert != null)
			{
	    		try {
	    			return encrypt_bytes(cert.getEncoded());
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public String encrypt_bytes(byte __b[])
	{
		// Despite the names, nothing is encrypted: encrypt takes the MD5 digest and encrypt_string
		// hex-encodes it, so a certificate yields 32 uppercase hex characters.
		return encrypt_string(encrypt(__b));
	}

	public String encrypt_string(byte __b[])
	{
		StringBuilder stringbuilder = new StringBuilder(__b.length * 3);
		for(int i = 0; i < __b.length; i++)
		{
			// Masking with 0xff maps a negative byte into 0..255; for example, byte 0xAB gives j =
			// 171, j >> 4 = 10 picks 'a', j & 0xf = 11 picks 'b', and toUpperCase later makes
			// "AB".
			int j = __b[i] & 0xff;
			stringbuilder.append(HEXDIGITS[j >> 4]);
			stringbuilder.append(HEXDIGITS[j & 0xf]);
		}

		return stringbuilder.toString().toUpperCase();
	}
	
	public byte[] encrypt(byte __b[])
	{
		try
		{
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(__b);
			return messagedigest.digest();
		}
		catch(NoSuchAlgorithmException nosuchalgorithmexception)
		{
			nosuchalgorithmexception.printStackTrace();
		}
		// Reached only when MD5 is unavailable; the null then makes encrypt_string throw on its
		// length check, which getCertMd5 catches.
		return null;
	}
	
	private static Certificate getAppCertification(Signature signature)
	{
		// Signature.toByteArray yields the encoded signing certificate, which is why an X.509
		// CertificateFactory can parse it.
		ByteArrayInputStream in = new ByteArrayInputStream(signature.toByteArray());
		Certificate appCert = null;
		try
		{
			CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
			appCert = (X509Certificate) certificatefactory.generateCertificate(in);
		}
		catch(CertificateException certificateexception)
		{
			certificateexception.printStackTrace();
			// Parse failures of any kind return null, and the finally block still closes the
			// stream.
			return null;
		}
		catch(Throwable throwable)
		{
			throwable.printStackTrace();
			return null;
		}
		finally {
			try {
				if(null != in)
					in.close();
			}
			catch(IOException e) 
			{
				e.printStackTrace();
			}				
		}
		
		return appCert;
	}

}
