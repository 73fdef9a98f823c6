/*
 * Receives Unity's request to pick media and starts it. PickMidea packs the media type id and the
 * MIME string into a Bundle and attaches it to a new SGamePickMediaFragment. It then adds that
 * fragment to Unity's current activity, where the fragment's onCreate launches the picker. Log
 * writes debug messages under one tag shared by both classes.
 */
package com.tencent.tmgp.Common;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SGamePickMidea
{
    private static final boolean LOG_ENABLED = true;

    private static final String Tag  = "SGamePickMidea:";

    public static final String MEDIA_TYPE_ID = "SGAME_MEDIA_TYPE";
    public static final String MIME_ID = "SGAME_MIME";

    public static void PickMidea(int mediaTypeId, String MIME)
    {
        SGamePickMidea.Log("PickMidea");
        Activity mainActivity = UnityPlayer.currentActivity;
        try
        {
            Bundle bundle = new Bundle();
            bundle.putInt(MEDIA_TYPE_ID, mediaTypeId);
            bundle.putString(MIME_ID,MIME);

            Fragment f = new SGamePickMediaFragment();
            f.setArguments(bundle);

            mainActivity.getFragmentManager().beginTransaction().add(0, f).commitAllowingStateLoss();
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
        }
    }

    public static void Log(String msg)
    {
        Log.d(Tag, msg);
    }
}
