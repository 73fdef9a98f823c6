/*
 * Opens the system image picker from a fragment with no view and sends the chosen file paths back
 * to Unity. onCreate builds an ACTION_PICK intent from the MIME string in the arguments and starts
 * it. onActivityResult resolves each returned content URI to a file path through getPathFromUri
 * and joins the paths with '&'. It sends that string, or an empty one on cancel, to the Unity
 * object's callback and then removes the fragment. The device check caches its answer in a static
 * field shared across calls.
 */
package com.tencent.tmgp.Common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SGamePickMediaFragment extends Fragment
{

    private static final int MEDIA_REQUEST_CODE = 987455;
    private static final String SGAME_CALL_BACK = "OnNativeCallback";
    private static final String SGAME_GO_NAME = "BootObj/CPickMediaSys";
    private static final int MAX_PIC_NUM=3;
    // 1 = Xiaomi/MIUI, -1 = not, 0 = not yet checked
    private static int isXiaomiOrMIUI = 0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SGamePickMidea.Log("SGamePickMediaFragment onCreate");
        // The arguments are set by SGamePickMidea.PickMidea, and this MIME string becomes the
        // intent's type.
        String MIME = getArguments().getString(SGamePickMidea.MIME_ID);

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        galleryIntent.setType(MIME);

        // Multiple selection is requested only from API level 18 up.
        if (Build.VERSION.SDK_INT >= 18)
        {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
        }

        // On API level 30 with a matched device, the picker is started directly. Everywhere else
        // it is wrapped in a chooser titled "Select Image".
        if(Build.VERSION.SDK_INT == 30 && IsXiaomiOrMIUI())
        {
            startActivityForResult(galleryIntent,MEDIA_REQUEST_CODE);
        }
        else
        {
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), MEDIA_REQUEST_CODE);
        }

        SGamePickMidea.Log("SGamePickMediaFragment startActivityForResult");

    }

    /**
     * Worked out once, then cached. The manufacturer string is checked first, then the first line
     * printed by getprop for the MIUI version property, where any non-empty line means true. Any
     * exception during the lookup counts as false.
     */
    public static boolean IsXiaomiOrMIUI() {
        if (isXiaomiOrMIUI > 0) return true;
        if (isXiaomiOrMIUI < 0) return false;

        final String bug_manufaturer = "xiaomi";
        if (bug_manufaturer.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            isXiaomiOrMIUI = 1;
            return true;
        }

        try {
            final String version = "ro.miui.ui.version.name";
            Process process = Runtime.getRuntime().exec("getprop " + version);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()),
                    1024);
            String line = bufferedReader.readLine();
            if (line != null && line.length() > 0) {
                isXiaomiOrMIUI = 1;
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    // ignore close failure
                }
                return true;
            }
            isXiaomiOrMIUI = -1;
            try {
                bufferedReader.close();
            } catch (Exception e) {
                // ignore close failure
            }
            return false;
        } catch (Exception e) {
            // property lookup failed: treat as not MIUI
        }

        isXiaomiOrMIUI = -1;
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code ties this result to the launch in onCreate. Results carrying other
        // codes are ignored.
        if (requestCode != MEDIA_REQUEST_CODE) {
            return;
        }
        SGamePickMidea.Log("SGamePickMediaFragment onActivityResult:" + resultCode);
        // A cancel or missing data goes to the else branch, which still sends an empty string, so
        // Unity gets a reply in that case too.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            StringBuilder results = new StringBuilder();
            // A multi-select result arrives as ClipData, while a single pick may set only getData.
            // Unresolved paths are skipped, and '&' goes only between kept paths: items a,
            // unresolved, c give "a&c".
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    String path = getPathFromUri(data.getClipData().getItemAt(i).getUri());
                    if (path != null) {
                        if (results.length() > 0) {
                            results.append("&");
                        }
                        results.append(path);
                    }
                }
            } else if (data.getData() != null) {
                String path = getPathFromUri(data.getData());
                if (path != null) {
                    results.append(path);
                }
            }
            SGamePickMidea.Log("SGamePickMediaFragment onActivityResult:" + results.toString());
            UnityPlayer.UnitySendMessage(SGAME_GO_NAME, SGAME_CALL_BACK, results.toString());
        }
        else
        {
            SGamePickMidea.Log("SGamePickMediaFragment onActivityResult null");
            UnityPlayer.UnitySendMessage(SGAME_GO_NAME, SGAME_CALL_BACK, "");
        }

        // Removes the fragment once it has replied. commitAllowingStateLoss lets the removal run
        // even after the activity has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no DATA column.
     */
    private String getPathFromUri(Uri uri)
    {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn,null,null,null);
        if(null == cursor)
        {
            return null;
        }
        try {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }
}
