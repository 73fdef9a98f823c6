/*
 * Headless fragment used as a one-shot relay: it is added to an activity under TAG, starts an
 * activity or a permission request, and hands the matching result to the callback stored by the
 * setter. It then clears that callback and removes itself from the activity. checkAndRemove is the
 * shared way to drop a leftover instance before a new one is added.
 */
package com.tencent.bugsubmit.sgame.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;

import com.tencent.bugsubmit.sgame.IBSSGOnActivityResultAidlCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGOnRequestPermissionsResultCallback;

public class BSSGDelegateFragment extends Fragment {

    public static final String TAG = "DelegateFragment";

    public static final int REQUEST_CODE = 777;
    public static final int REQUEST_PERMISSION_CODE = 778;

    private IBSSGOnActivityResultAidlCallback mOnActivityResultCallback;
    private IBSSGOnRequestPermissionsResultCallback mOnRequestPermissionsResultCallback;

    /**
     * Does nothing when the activity is null or holds no fragment under TAG; from API 24 the
     * removal commits synchronously and tolerates saved state, below that commit() only schedules
     * it.
     */
    public static void checkAndRemove(Activity activity) {
        if (activity == null) return;
        Fragment delegate = activity.getFragmentManager().findFragmentByTag(TAG);
        if (delegate != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.getFragmentManager().beginTransaction().remove(delegate).commitNowAllowingStateLoss();
            } else {
                activity.getFragmentManager().beginTransaction().remove(delegate).commit();
            }
        }
    }

    public void setOnActivityResultCallback(IBSSGOnActivityResultAidlCallback callback) {
        mOnActivityResultCallback = callback;
    }

    public void setOnRequestPermissionsResultCallback(IBSSGOnRequestPermissionsResultCallback callback) {
        mOnRequestPermissionsResultCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code leave the callback untouched, but the fragment is
        // still removed below.
        if (mOnActivityResultCallback != null && requestCode == REQUEST_CODE) {
            try {
                mOnActivityResultCallback.onActivityResult(requestCode, resultCode, data);
            } catch (RemoteException e) {
                BSSGLog.e(e);
            } finally {
                // Cleared in finally so the callback fires at most once, even when the remote call
                // throws.
                mOnActivityResultCallback = null;
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            checkAndRemove(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mOnRequestPermissionsResultCallback != null && requestCode == REQUEST_PERMISSION_CODE) {
            mOnRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mOnRequestPermissionsResultCallback = null;
        }
        Activity activity = getActivity();
        if (activity != null) {
            checkAndRemove(activity);
        }
    }
}
