/*
 * Handles WeChat callbacks on top of WeChatAgentActivity, mostly passing them to the parent and
 * logging them. When FinderWrapper.HandleResp accepts a response, the activity relaunches the
 * app's launcher activity with this activity's extras and finishes itself, and the response is not
 * passed on. The class also holds helpers that turn the first signing certificate of a PackageInfo
 * into an uppercase hex MD5. getAppCertification parses the signature as X.509, encrypt hashes the
 * certificate's encoded bytes, and encrypt_string hex-encodes the digest.
 */
package com.tencent.tmgp.sgamece.wxapi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import com.itop.gcloud.msdk.pixui.wechat.WeChatAgentActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.sgame.finderadapter.FinderWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class WXEntryActivity extends WeChatAgentActivity {
    /**
     * Lowercase hex digits indexed by a nibble value from 0 to 15; encrypt_string uppercases the
     * built string afterwards.
     */
    private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();
	/**
	 * When true, onDestroy tries to end the whole process before super.onDestroy runs.
	 */
	boolean isNeedExitApp=false;

	@Override
	public void onCreate(Bundle open) {
		Log.d("WXEntryActivity", " onCreate begin");
		super.onCreate(open);
		Log.d("WXEntryActivity", "onCreate end sgame");
	}

	@Override
	protected void onDestroy() {
		if (isNeedExitApp) {
			try {
				Log.d("WXEntryActivity", " onDestroy before killProcess");
				// The logs, System.exit and super.onDestroy below only run if killProcess returns
				// without ending the process.
				android.os.Process.killProcess(android.os.Process.myPid());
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
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Log.d("WXEntryActivity", "onNewIntent sgame");
	}
	
	@Override
	public void onReq(BaseReq req) {
		super.onReq(req);
		Log.d("WXEntryActivity", " onReq："+req);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXEntryActivity", " onResp："+resp);
		// FinderWrapper consumed the response: bring the game back to front and close this activity
		if (FinderWrapper.HandleResp(resp))
		{
			try
			{
				Log.d("WXEntryActivity", "go back to main activity");
				PackageManager packageManager = getPackageManager();
				// This is null when the package declares no launchable activity, and in that case
				// the method only logs before finishing.
				Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());

				if (intent != null)
				{
					// NEW_TASK and RESET_TASK_IF_NEEDED are set on the launch intent, and the
					// extras of the intent that started this activity are copied onto it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					if (getIntent() != null)
						intent.putExtras(getIntent());
					startActivity(intent);
				}
				else
				{
					Log.d("WXEntryActivity", "Can not find launch intent.");
				}
			}
			catch (Exception e)
			{
				Log.d("WXEntryActivity", "go to main activity fail:" + e.getMessage());
			}

			Log.d("WXEntryActivity", "finish wx entry activity an return.");
			// The guard avoids requesting finish again when the activity is already closing.
			if (!this.isFinishing())
			{
				finish();
			}
			return;
		}else{
			// Responses that FinderWrapper does not claim go to the agent's own handling.
			super.onResp(resp);
		}
	}

	/**
	 * Returns null when there are no signatures, when the certificate cannot be parsed, or when
	 * encoding fails. Only the first signature is used when several exist.
	 */
	private String getCertMd5(PackageInfo info)
	{
		if(info != null && info.signatures != null && info.signatures.length > 0)
		{
			Signature signature = info.signatures[0];
			Certificate c =  getAppCertification(signature);
			if( c != null )
			{
				X509Certificate x = (X509Certificate)c;
				try
				{
					// The result is the MD5 of the encoded certificate, written as 32 uppercase
					// hex characters.
					return  encrypt_bytes(x.getEncoded());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public String encrypt_bytes(byte[] b)
	{
		return encrypt_string(encrypt(b));
	}

	public String encrypt_string(byte[] b)
	{
		StringBuilder sbBuilder=new StringBuilder(b.length * 3);
		for(byte c : b)
		{
			// Masking with 0xFF keeps negative bytes in range: byte -1 becomes 255, which gives
			// nibbles 15 and 15, so "ff", later uppercased to "FF".
			sbBuilder.append(HEXDIGITS[(c & 0xFF) >> 4]);
			sbBuilder.append(HEXDIGITS[(c & 0xFF) & 0xF]);
		}
		return sbBuilder.toString().toUpperCase();
	}

	/**
	 * Returns the 16-byte MD5 digest of b, or null if no MD5 provider is available.
	 */
	public byte[] encrypt(byte[] b)
	{
		try
		{
			MessageDigest digest=MessageDigest.getInstance("MD5");
			digest.update(b);
			return digest.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the signature bytes as one X.509 certificate. Any failure, including errors caught as
	 * Throwable, gives null, and the finally block closes the stream whether parsing succeeds or
	 * fails.
	 */
	private static Certificate getAppCertification(Signature sig)
	{
		CertificateFactory cf=null;
		InputStream buf=new ByteArrayInputStream(sig.toByteArray());
		try
		{
			cf=CertificateFactory.getInstance("X.509");
			X509Certificate c=(X509Certificate)cf.generateCertificate(buf);
			return c;
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally {
			try {
				buf.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
