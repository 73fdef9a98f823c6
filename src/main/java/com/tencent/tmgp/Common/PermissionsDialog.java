/*
 * Builds two full-screen, non-cancelable dialogs on an activity: a permissions notice and a
 * startup video player. show fills the notice's list rows from a fixed set of five permission
 * entries, opens the license and privacy links in an external viewer, and leaves closing to its
 * button and the caller's dismiss listener. ShowVideo plays the video at the path from
 * SGameUtility and starts the game through the listener on the first prepare or on an error.
 * Completion, an error or an 8-second timer marks the end. Static fields share the video state
 * among ShowVideo, PauseVideo, ResumeVideo and the close methods, and the latter do nothing until
 * ShowVideo has set them.
 */
package com.tencent.tmgp.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PermissionsDialog
{
    /**
     * One row of the permissions list: a drawable resource ID for the icon, plus the
     * already-resolved name and description strings.
     */
    static class Permission
    {
        int icon;
        String name;
        String description;

        Permission(int icon, String name, String description)
        {
            this.icon = icon;
            this.name = name;
            this.description = description;
        }
    }
    /**
     * Overwritten by each show call, so the link handlers open URLs through the activity passed to
     * the most recent show.
     */
    static Activity g_curActivity;


    /**
     * Hands the URL to whatever app handles a VIEW intent; startActivity throws
     * ActivityNotFoundException when no app can take it.
     */
    static void Openurl(String url,Activity curAct)
    {

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        curAct.startActivity(intent);
    }
    /**
     * Resolves the string through the activity, so the text follows its current locale and
     * configuration.
     */
    public static String GetText(Activity curAct,int textID)
    {
        return curAct.getString(textID);
    }
    /**
     * The back key and outside touches cannot close this dialog, so the button is the only way to
     * dismiss it, and dismissing is what runs dismissListener.
     */
    public static void show(final Activity curAct,DialogInterface.OnDismissListener dismissListener)
    {

        final Dialog dialog = new Dialog(curAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        g_curActivity = curAct;
        dialog.setContentView(WebViewResID.permissionsDialogLayout);
        final TextView button = dialog.findViewById(WebViewResID.permissionsDialogbutton);
        final View web = dialog.findViewById(WebViewResID.permissionsDialogweb);
        final WebView webView = web.findViewById(WebViewResID.permissionsDialogwebView);
        // One typeface loaded from the app's assets is shared by the title, the button and every
        // row's name label.
        final Typeface typeface = Typeface.createFromAsset(curAct.getAssets(), "fonts/Ex_GameFont.ttf");
        final TextView title = dialog.findViewById(WebViewResID.LicenseDialogTitle);
        title.setTypeface(typeface);
        button.setTypeface(typeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        // The listener is attached to the dialog itself, so it runs on any dismissal, not only the
        // button's.
        dialog.setOnDismissListener(dismissListener);
        final View license = dialog.findViewById(WebViewResID.LicenseDialoglicense);
        license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Openurl("https://game.example/other_contract.shtml", g_curActivity);
            }
        });
        dialog.findViewById(WebViewResID.LicenseDialogprivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Openurl("https://rule.example/rule/preview/privacy",g_curActivity);
            }
        });

        dialog.findViewById(WebViewResID.permissionsDialogwebback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web.setVisibility(View.GONE);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // On back, a visible WebView makes the key hide the web panel and be consumed.
                // Otherwise false is returned, and because the dialog is not cancelable the key
                // then has no effect.
                if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
                {
                    if(webView.getVisibility() == View.VISIBLE)
                    {
                        web.setVisibility(View.GONE);
                        return true;
                    }
                    else
                    {
                        return false;
                    }

                }
                return false;
            }
        });
        // Order matters: entries are matched to the layout's list children by index, first to
        // first.
        List<Permission> permissions = new ArrayList<Permission>();
        permissions.add(new Permission(WebViewResID.permission_location, GetText(curAct,WebViewResID.Permmsion_Locating_Name), GetText(curAct,WebViewResID.Permmsion_Locating_Desc)));
        permissions.add(new Permission(WebViewResID.permission_file, GetText(curAct,WebViewResID.Permmsion_SaveFile_Name), GetText(curAct,WebViewResID.Permmsion_SaveFile_Desc)));
        permissions.add(new Permission(WebViewResID.permission_calendar, GetText(curAct,WebViewResID.Permmsion_calendar_Name), GetText(curAct,WebViewResID.Permmsion_calendar_Desc)));
        permissions.add(new Permission(WebViewResID.permission_record, GetText(curAct,WebViewResID.Permmsion_Mic_Name), GetText(curAct, WebViewResID.Permmsion_Mic_Desc)));
        permissions.add(new Permission(WebViewResID.permission_camera, GetText(curAct,WebViewResID.Permmsion_Camera_Name), GetText(curAct, WebViewResID.Permmsion_Camera_Desc)));
        ViewGroup list = dialog.findViewById(WebViewResID.items);
        // Rows and entries pair up to the shorter count. A layout with 4 rows gets location
        // through microphone and the camera entry is dropped; with 6 rows, the last row keeps its
        // layout contents.
        int n = Math.min(list.getChildCount(), permissions.size());
        for (int i = 0; i < n; i++) {
            View item = list.getChildAt(i);
            Permission permission = permissions.get(i);
            ((ImageView) item.findViewById(WebViewResID.icon)).setImageResource(permission.icon);
            ((TextView) item.findViewById(WebViewResID.description)).setText(permission.description);
            TextView nameView = item.findViewById(WebViewResID.name);
            nameView.setTypeface(typeface);
            nameView.setText(permission.name);
        }
        // Posting defers the resize until after layout, when the parent's height has been
        // measured; read earlier, getHeight would return 0.
        list.post(new Runnable() {
            @Override
            public void run() {
                View glow = dialog.findViewById(WebViewResID.glow);
                // Stretches the glow view to the full current height of its parent.
                glow.getLayoutParams().height = ((View) glow.getParent()).getHeight();
                glow.requestLayout();
            }
        });
        dialog.show();
    }

    /**
     * Volatile because CloseVideoUI can clear it on a background thread; readers copy it into a
     * local so the null check and the use see the same object.
     */
    static volatile CustomVideo m_CustomVideo;
    /**
     * The current video dialog, or null when none is shown or after CloseVideoUI.
     */
    static Dialog m_VideoDlg;
    /**
     * Set by completion, error or the timeout; TryCloseVideoUI closes nothing until it is true.
     */
    static boolean m_bVideoPlayEnd;
    /**
     * ShowVideo resets it, so the background close in TryCloseVideoUI is started at most once per
     * video.
     */
    static boolean m_NewThreadCloseVideo;
    /**
     * Set only by PauseVideo; ResumeVideo acts only while it is true.
     */
    static boolean m_bPause;
    /**
     * Keeps StartGame to the first onPrepared, since a resumed video is prepared again.
     */
    static boolean m_bGameStarted;
    /**
     * Playback position saved by PauseVideo; onPrepared seeks to it once and then zeroes it, and 0
     * means start from the beginning.
     */
    static int m_PausePosition;

    /**
     * Saves the position before stopping, so the next onPrepared can seek back to it after
     * ResumeVideo.
     */
    static void PauseVideo()
    {
        CustomVideo video = m_CustomVideo;
        if(video!=null)
        {
            m_bPause=true;
            m_PausePosition = video.getCurrentPosition();
            video.stopPlayback();
            Log.i(ZalvetraEx.TAG,"PauseVideo");
        }
    }

    /**
     * The flag is cleared first, so a second ResumeVideo without a PauseVideo in between does
     * nothing.
     */
    static void ResumeVideo()
    {
        CustomVideo video = m_CustomVideo;
        if(m_bPause&&video!=null)
        {
            m_bPause=false;
            Log.i(ZalvetraEx.TAG,"ResumeVideo1");
            video.resume();
            Log.i(ZalvetraEx.TAG,"ResumeVideo2");
        }


    }
    /**
     * Clearing both references makes repeat calls harmless and turns PauseVideo and ResumeVideo
     * into no-ops.
     */
    static void CloseVideoUI()
    {
        if(m_VideoDlg!=null)
        {
            m_VideoDlg.hide();
            m_VideoDlg.dismiss();
            m_CustomVideo = null;
            m_VideoDlg = null;
            Log.i(ZalvetraEx.TAG,"real CloseVideoUI");
        }

    }
    /**
     * Closes only when playback has ended and both ZalvetraEx flags are set. Otherwise the call does
     * nothing, and another caller must try again.
     */
    public static void TryCloseVideoUI()
    {
        if(m_bVideoPlayEnd&&ZalvetraEx.m_bUnityIsReady&&ZalvetraEx.m_bPlayClientVideo)
        {
            if(m_curActivity!=null)
            {
                m_curActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        Log.i(ZalvetraEx.TAG,"try CloseVideoUI");
                        if(m_VideoDlg!=null)
                        {
                            // Hiding here takes the video off screen at once; the later
                            // CloseVideoUI call does the dismiss and clears the references.
                            m_VideoDlg.hide();
                        }
                        if(!m_NewThreadCloseVideo)
                        {
                            m_NewThreadCloseVideo = true;
                            new Thread(new Runnable(){

                                @Override
                                public void run() {
                                    CloseVideoUI();
                                }

                            }).start();
                        }

                    }
                });
            }





        }
    }

    /**
     * Callback ShowVideo uses to start the game: on the first prepare, or from the error handler.
     */
    public interface StartGameListern
    {
        public void StartGame();

    }

    /**
     * Filled by a cast in ShowVideo, which throws ClassCastException if the activity is not a
     * ZalvetraEx.
     */
    static ZalvetraEx m_curActivity=null;
    /**
     * Plays the startup video in its own dialog and reports progress through startgame and the
     * ZalvetraEx callbacks; calling it again replaces all shared video state.
     */
    public static void ShowVideo(final Activity curAct, final StartGameListern startgame)
    {
        m_curActivity = (ZalvetraEx)curAct;
        // Every shared flag is reset, so a new video starts with no saved position, no end mark
        // and fresh once-only guards.
        m_bVideoPlayEnd=false;
        m_bPause=false;
        m_bGameStarted=false;
        m_PausePosition=0;
        m_NewThreadCloseVideo=false;
        Log.i(ZalvetraEx.TAG,"ShowVideo");
        Dialog videodlg = new Dialog(curAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        m_VideoDlg=videodlg;
        videodlg.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        videodlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Log.i(ZalvetraEx.TAG,"setSystemUiVisibility");
            // Hides the status and navigation bars in sticky immersive mode, so bars revealed by a
            // swipe hide again by themselves.
            videodlg.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = videodlg.getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    // A cleared FULLSCREEN bit means the bars came back, so the same flags are
                    // applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }

                }
            });
        }


        videodlg.setCancelable(false);
        videodlg.setContentView(WebViewResID.videoview);
        final CustomVideo videoview=videodlg.findViewById(WebViewResID.videoView);
        m_CustomVideo = videoview;
        // Touches are handed to the activity and the listener returns true, so the video view
        // consumes every touch.
        videoview.setOnTouchListener(new View.OnTouchListener(){
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(m_curActivity!=null)
                {
                    m_curActivity.TestEvent(event);
                }
                return true;
            }
        });

        // An error skips the TryCloseVideoUI conditions: it starts the game, closes the dialog
        // directly and falls back to the default splash.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(ZalvetraEx.TAG,"ShowVideo onError"+" "+what+" "+extra);
                // The flag persists in the activity's private preferences under "ShowVideo_Error",
                // so it outlasts this run.
                curAct.getPreferences(Activity.MODE_PRIVATE).edit().putBoolean("ShowVideo_Error", true).apply();
                startgame.StartGame();
                m_bVideoPlayEnd = true;
                CloseVideoUI();
                if(m_curActivity!=null){
                    m_curActivity.UseUnityDefaultSplashBeginUnity();
                }

                return false;
            }
        });

        // Fallback for a video that never completes. Normal completion cancels the timer; after
        // an error it still fires once.
        final Timer timer = new Timer();
        // The task runs on the Timer's own thread, which is why the work is posted to the UI
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the Timer from inside its only task lets the Timer's thread end after
                // this run.
                timer.cancel();

                if(m_curActivity != null){
                    m_curActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_bVideoPlayEnd = true;
                            if(m_curActivity!=null){
                                Log.i(ZalvetraEx.TAG,"ShowVideo timeout");
                                m_curActivity.VideoPlayEndCallBack();
                            }

                            TryCloseVideoUI();

                        }
                    });

                }


            }
        },8000);


        // The path is parsed as a URI as-is, so it must already be in a form Uri.parse accepts.
        String uri = SGameUtility.getTimiVideoPath(curAct);
        Log.i(ZalvetraEx.TAG,"ShowVideo uri ="+uri);
        // No media controller, so no playback controls are shown over the video.
        videoview.setMediaController(null);
        videoview.setVideoURI(Uri.parse(uri));
        videoview.start();
        // onPrepared scales the video to fill the view with cropping, restores any position saved
        // by PauseVideo, and starts the game on the first prepare only.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(ZalvetraEx.TAG,"ShowVideo onprepare");
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                // After ResumeVideo the player is prepared again; a saved position of, say, 12000
                // ms is sought to once and then cleared.
                if(m_PausePosition>0)
                {
                    mp.seekTo(m_PausePosition);
                    m_PausePosition=0;
                }
                mp.start();
                // No looping, so playback can reach its end and the completion listener can fire.
                mp.setLooping(false);
                if(!m_bGameStarted)
                {
                    m_bGameStarted=true;
                    startgame.StartGame();
                }
                // Each size change passes the video's own dimensions to videoview.SetVideoSize.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                        int vWidth = mp.getVideoWidth();
                        int vHeight = mp.getVideoHeight();
                        Log.i(ZalvetraEx.TAG,"ShowVideo  videoszie "+vWidth+" "+vHeight);
                        videoview.SetVideoSize(vWidth,vHeight);

                    }
                });
            }
        });

        // Completion cancels the timer before its 8 s fallback runs, marks the end and tries to
        // close. If the ZalvetraEx flags are not yet set, the dialog stays open until
        // TryCloseVideoUI is called again.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(ZalvetraEx.TAG,"ShowVideo oncompe");
                timer.cancel();
                m_bVideoPlayEnd = true;
                if(m_curActivity!=null){
                    m_curActivity.VideoPlayEndCallBack();
                }

                TryCloseVideoUI();
            }
        });



        videodlg.show();

    }



}
