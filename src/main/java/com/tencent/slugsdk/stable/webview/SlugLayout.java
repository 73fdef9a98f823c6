/*
 * Builds the root RelativeLayout for a full-screen web page and works out whether the device has a
 * screen notch and how tall it is. The constructor runs initLayout, which reads the background
 * color from SlugConfig and runs the vendor notch checks. On a notch device it also asks the
 * window to extend into the cutout, and it then hides the system bars. Callers add children
 * through addViewForLayoutParams, whose margins come from getLayoutParams, and finally call
 * setLayoutToContentView. notchScreen and notchHeight are set once during construction and only
 * read afterwards, so getLayoutParams can be called again after a rotation.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SlugLayout
{
	private static final String TAG = "SlugLayout";

	private static final String RO_MIUI_NOTCH = "ro.miui.notch";
	private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
	private static final String METHOD_GETINT = "getInt";

	private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
	private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
	private static final String METHOD_GETNOTCHSIZE = "getNotchSize";

	private static final String VIVO_FTFEATURE = "android.util.FtFeature";
	private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";
	/**
	 * Flag argument passed to the reflected isFeatureSupport call in hasNotchAtVivo.
	 */
	private static final int VIVO_NOTCH = 0x00000020;

	private static final String MANUFACTURER_HUAWEI = "huawei";
	private static final String MANUFACTURER_XIAOMI = "Xiaomi";
	private static final String MANUFACTURER_OPPO = "oppo";
	private static final String MANUFACTURER_VIVO = "vivo";
	private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
	private static final String LAYOUT_INDISPLAYCUTOUTMODE = "layoutInDisplayCutoutMode";

	/**
	 * Id named by the alignment rules in setLayoutToContentView; this class does not assign it to
	 * any view.
	 */
	private static final int WEBVIEW_ID = 1;

	private Activity act;
	private RelativeLayout layout;
	private int backgroundColor;
	/**
	 * Set in initLayout from the combined vendor checks; when it is false notchHeight stays 0,
	 * which gives getLayoutParams zero margins.
	 */
	private boolean notchScreen;
	private int notchHeight;

	/**
	 * Any failure is logged and swallowed, so layout can remain null and getView then returns
	 * null.
	 */
	public SlugLayout(Activity act)
	{
		try
		{
			this.act = act;
			initLayout();
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}

	private void initLayout()
	{
		try
		{
			layout = new RelativeLayout(act);

			//设置背景
			backgroundColor = SlugConfig.getInstance().getBackgroundColor();
			layout.setBackgroundColor(backgroundColor);

			// The assignment inside the condition stores the detection result for isNotchScreen
			// and getLayoutParams, and the height is only looked up for notch devices.
			if (notchScreen = getNotchScreen(act))
			{
				notchHeight = getNotchHeight(act);
				// set LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES via reflection
				try
				{
					Window window = act.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					Class<?> layoutClass = WindowManager.LayoutParams.class;
					// The field is looked up reflectively so this code still runs where
					// LayoutParams lacks it; a missing field throws, is logged by the inner catch,
					// and the full-screen flags below are still applied.
					Field field = layoutClass.getDeclaredField(LAYOUT_INDISPLAYCUTOUTMODE);
					int LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = 1;
					field.setInt(lp, LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
					window.setAttributes(lp);
				}
				catch (Exception e)
				{
					SlugLog.e(TAG, e);
				}
			}

			// The flags are distinct bits, so adding them equals OR-ing them: the bars are hidden,
			// content is laid out behind them, and a swipe reveals them only temporarily.
			act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN + View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN + View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}

	public RelativeLayout.LayoutParams getLayoutParams()
	{
		try
		{
			// A detected notch whose height came back as 0, for example from the status_bar_height
			// branch of getNotchHeight, falls back to 90 px; non-notch devices keep 0 and get no
			// margins.
			if (notchScreen && notchHeight <= 0)
			{
				notchHeight = 90;
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			// Margins go on the left and right in landscape and on the top and bottom in portrait;
			// with notchHeight 80, a portrait layout gets 80 px above and 80 px below.
			if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				params.leftMargin = notchHeight;
				params.rightMargin = notchHeight;
			}
			else
			{
				params.topMargin = notchHeight;
				params.bottomMargin = notchHeight;
			}

			return params;
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}

		// Reached only after an exception; the caller then passes null params to addView.
		return null;
	}

	public void setLayoutToContentView()
	{
		try
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, WEBVIEW_ID);
			params.addRule(RelativeLayout.ALIGN_RIGHT, WEBVIEW_ID);

			act.setContentView(layout, params);
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public void addViewForLayoutParams(View view)
	{
		try
		{
			// Each child gets fresh params from getLayoutParams, so every view added this way
			// receives the same notch margins.
			layout.addView(view, getLayoutParams());
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}

	public ViewGroup getView()
	{
		return layout;
	}

	public int getNotchHeight()
	{
		return notchHeight;
	}

	public boolean isNotchScreen()
	{
		return notchScreen;
	}

	/**
	 * Xiaomi/huawei/oppo/vivo/OnePlus
	 *
	 * @return true if xiaomi/huawei/oppo/vivo/OnePlus notch screen
	 */
	private boolean getNotchScreen(Context context)
	{
		// The checks short-circuit in this order, so the first one that returns true skips the
		// rest; each check logs its own failure and then returns false.
		return  hasNotchAtXiaomi(context) || hasNotchAtHuawei(context)
				|| hasNotchAtOppo(context) || hasNotchAtVivo(context) || hasNotchAtOnePlus(context);
	}

	/**
	 * xiaomi notch screen
	 *
	 * @param context Context
	 * @return true if xiaomi notch screen
	 */
	private boolean hasNotchAtXiaomi(Context context)
	{
		int ret = 0;
		try
		{
			// Only devices whose manufacturer matches MANUFACTURER_XIAOMI read the property; the
			// others keep ret at 0 and return false.
			if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER))
			{
				ClassLoader cl = context.getClassLoader();
				Class<?> systemProperties = cl.loadClass(SYSTEM_PROPERTIES);
				//参数类型
				Class<?>[] paramTypes = new Class<?>[2];
				paramTypes[0] = String.class;
				paramTypes[1] = int.class;
				Method getInt = systemProperties.getMethod(METHOD_GETINT, paramTypes);
				//参数
				Object[] params = new Object[2];
				params[0] = RO_MIUI_NOTCH;
				params[1] = new Integer(0);
				// getInt is static, so the receiver argument is ignored; the property defaults to
				// 0, and only a value of exactly 1 counts as a notch.
				ret = (Integer) getInt.invoke(systemProperties, params);
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
			ret = 0;
		}

		return 1 == ret;
	}

	/**
	 * huawei notch screen
	 *
	 * @param context Context
	 * @return true if huawei notch screen
	 */
	private boolean hasNotchAtHuawei(Context context)
	{
		boolean ret = false;
		try
		{
			// There is no manufacturer check here: where the reflected class is absent, loadClass
			// throws, the error is logged and the result stays false.
			ClassLoader cl = context.getClassLoader();
			Class<?> HwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
			Method get = HwNotchSizeUtil.getMethod(METHOD_HASNOTCHINSCREEN);
			ret = (boolean) get.invoke(HwNotchSizeUtil);
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
		return ret;
	}

	/**
	 * OPPO notch screen
	 *
	 * @param context Context
	 * @return true if OPPO notch screen
	 */
	private boolean hasNotchAtOppo(Context context)
	{
		try
		{
			// Queries the package manager for a system feature name instead of using reflection.
			return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
		return false;
	}

	/**
	 * Vivo notch screen
	 *
	 * @param context Context
	 * @return true if Vivo notch screen
	 */
	private boolean hasNotchAtVivo(Context context)
	{
		boolean ret = false;
		try
		{
			ClassLoader cl = context.getClassLoader();
			Class<?> FtFeature = cl.loadClass(VIVO_FTFEATURE);
			//参数类型
			Class<?>[] paramTypes = new Class<?>[1];
			paramTypes[0] = int.class;
			Method get = FtFeature.getMethod(METHOD_ISFEATURESUPPORT, paramTypes);
			Object[] params = new Object[1];
			params[0] = VIVO_NOTCH;
			// The static method is invoked with the class as an ignored receiver, and the boxed
			// Boolean result is unboxed into ret.
			ret = (boolean) get.invoke(FtFeature, params);

		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
		return ret;
	}

	/**
	 * OnePlus notch screen
	 *
	 * @param context Context
	 * @return true if OnePlus notch screen
	 */
	private boolean hasNotchAtOnePlus(Context context)
	{
		try
		{
			SlugLog.i(TAG, "start hasNotchAtOnePlus");
			String deviceModel = SlugDevice.getDeviceModel();

			String ONEPLUSA6000 = "ONEPLUS A6000";
			String ONEPLUSA6010 = "ONEPLUS A6010";
			String HUAWEI_MATE20 = "GM1900";

			// Matching is by substring of the model string, so any model name that contains one of
			// these three strings is treated as having a notch.
			if (deviceModel.contains(ONEPLUSA6000)
					|| deviceModel.contains(ONEPLUSA6010)
					|| deviceModel.contains(HUAWEI_MATE20))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
		return false;
	}

	private int getNotchHeight(Context context)
	{
		// Starts at 90 px and keeps that value when no branch below replaces it, including
		// unmatched manufacturers and failed lookups.
		int ret = 90;

		try
		{
			int resourceId;
			if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER))
			{
				// Reads a framework dimension by name; if the resource is absent the id is 0 and
				// the 90 px default stands.
				resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
				if (resourceId > 0)
				{
					ret = context.getResources().getDimensionPixelSize(resourceId);
				}
			}
			else if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER))
			{
				try
				{
					ClassLoader cl = context.getClassLoader();
					Class<?> HwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
					Method get = HwNotchSizeUtil.getMethod(METHOD_GETNOTCHSIZE);
					int[] ret2 = (int[]) get.invoke(HwNotchSizeUtil);
					// The reflected call returns an int array; index 1 is used as the height only
					// when it exists and is positive.
					if (ret2.length > 1 && ret2[1] > 0)
					{
						ret = ret2[1];
					}
				}
				catch (Exception e)
				{
					SlugLog.e(TAG, e);
				}
			}
			else if (MANUFACTURER_OPPO.equalsIgnoreCase(Build.MANUFACTURER))
			{
				ret = 80;
			}
			else if (MANUFACTURER_VIVO.equalsIgnoreCase(Build.MANUFACTURER))
			{
				// Converts 27 dp to pixels with rounding: at density 3.0 this is 27 * 3 + 0.5 =
				// 81.5, which the int cast truncates to 81.
				ret = (int) (27 * context.getResources().getDisplayMetrics().density + 0.5f);
			}
			else if (hasNotchAtOnePlus(context))
			{
				// Uses the status bar height as the notch height; if that resource is missing the
				// result is 0, which getLayoutParams later turns into 90.
				resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0)
				{
					ret = context.getResources().getDimensionPixelSize(resourceId);
				}
				else
				{
					ret = 0;
				}
			}

		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}

		return ret;
	}
}
