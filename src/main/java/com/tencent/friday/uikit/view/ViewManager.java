/*
 * Process-wide singleton that hosts one Scene on the decor view of a weakly held Activity and
 * drives it from decoded scene commands. setActivity must run first: it stores the Activity and
 * initializes the image loader, and while getActivity returns null, showing and hiding do nothing
 * and screen scaling is not set up. onEvent routes a UKSceneMethod to initialization, show, hide,
 * release, page add or remove, and screenshot handling. Scene status changes are reported through
 * MsgCenter. release tears the scene down, drops the Activity reference and releases font state.
 */
package com.tencent.friday.uikit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.friday.uikit.common.ScreenShot;
import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.common.imageloader.JImagerLoader;
import com.tencent.friday.uikit.common.imageloader.JLocalImageFetcher;
import com.tencent.friday.uikit.common.jce.UKType;
import com.tencent.friday.uikit.common.log.LogUtils;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKCallbackTarget;
import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneCallbackData_ScreenShot;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneMethod_screenShot;
import com.tencent.friday.uikit.jce.UnityKit.UKString;
import com.tencent.friday.uikit.msgcenter.MsgCenter;
import com.tencent.friday.uikit.view.scene.Scene;
import com.tencent.friday.uikit.view.style.FontStyle;

import java.lang.ref.WeakReference;

public class ViewManager implements IViewManager,UKExceptionConstant {
    /**
     * volatile is needed so the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ViewManager sInstance;
    /**
     * Held weakly so the singleton does not keep the Activity alive; getActivity returns null once
     * it is collected or cleared.
     */
    private WeakReference<Activity> mActivityReference;
    /**
     * Rect from the init command, in dip; while null, showScene lays the Scene out to fill its
     * parent.
     */
    private UKRect sceneUKRect;
    /**
     * Created lazily by showScene and set to null by removeScene; page and screenshot commands are
     * dropped while it is null.
     */
    private Scene mScene;

    /**
     * Only the first caller through the synchronized block creates the instance; later calls
     * return it without locking.
     */
    public static ViewManager getInstance() {
        if (sInstance == null) {
            synchronized (ViewManager.class) {
                if (sInstance == null) {
                    sInstance = new ViewManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void setActivity(Activity activity) {
        // activity must be non-null, since its application context is read on the next line.
        mActivityReference = new WeakReference<Activity>(activity);
        JImagerLoader.init(activity.getApplicationContext());
    }

    /**
     * A release part wins over everything else in the message and returns early. Otherwise
     * setInvisible and initParameter exclude each other, with setInvisible checked first. addPage,
     * removePageByID and screenShot are then each applied on their own, so one message can both
     * initialize the scene and add a page to it.
     */
    public void onEvent(UKSceneMethod entity) {
        if (entity.releaseParameter != null) {
            removeScene();
            return;
        }
        if (entity.setInvisible != null){
            boolean isInvisiable = entity.setInvisible.getVal();
            if(isInvisiable){
                ViewManager.getInstance().hideScene();
            }else {
                ViewManager.getInstance().showScene();
            }
        }else if (entity.initParameter != null){
            // Scaling is set up only when both a datum size and a live Activity exist; the rect is
            // stored and showScene is attempted either way.
            if (entity.initParameter.getDatumScreenSize()!=null && getActivity()!=null){
                int datumScreenWidth = entity.initParameter.getDatumScreenSize().getWidth().getVal();
                int datumScreenHeight = entity.initParameter.getDatumScreenSize().getHeight().getVal();
                Display display = ((WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int displayWidth = display.getWidth();
                int displayHeight = display.getHeight();
                // 部分手机上获取的displayWidth是横向像素（未考虑横向屏幕的情况），ex:三星
                // 此处增加对比rootview布局大小再次进行一次测量，若能获取则使用更大的尺寸值
                ViewGroup parentView = (ViewGroup) getActivity().getWindow().getDecorView();
                // Example: the display reports 1080x1920 while the decor view is 1920x1080; 1920 >
                // 1080, so both decor dimensions replace the display ones.
                if(parentView.getWidth() > displayWidth){
                    LogUtils.e("rootView size："+parentView.getWidth()+","+parentView.getHeight());
                    displayWidth = parentView.getWidth();
                    displayHeight = parentView.getHeight();
                }
                // Runs before showScene below, so the rect is converted by dip2px only after this
                // setup.
                ScreenUtils.init(getActivity().getApplicationContext(),datumScreenWidth,datumScreenHeight,displayWidth,displayHeight);
            }
            // Stored even when null, in which case showScene falls back to MATCH_PARENT on both
            // axes.
            sceneUKRect = entity.initParameter.getRect();
            ViewManager.getInstance().showScene();
        }
        if (entity.addPage!= null) {
            if (mScene != null) {
                mScene.addPage(entity.addPage);
            }
        }
        if (entity.removePageByID != null) {
            if (mScene != null) {
                mScene.removePage(entity.removePageByID.val);
            }
        }
        if(entity.screenShot != null) {
            if (mScene != null) {
                screenshot(entity.screenShot);
            }
        }
    }

    /**
     * Reuses an existing Scene so its pages survive a hide and show. It is detached from any
     * current parent before being added, because adding a view that already has a parent throws
     * IllegalStateException. Without an Activity nothing happens and no status is sent.
     */
    public void showScene() {
        Activity activity = getActivity();
        if (activity != null) {
            if (mScene == null) {
                mScene = new Scene(activity.getApplicationContext());
            }
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The origin becomes the view's translation through setX/setY, and the size goes into
            // the layout params; all four values are converted from dip to pixels.
            if(sceneUKRect != null){
                mScene.setX(ScreenUtils.dip2px(sceneUKRect.getOrigin().getX().getVal()));
                mScene.setY(ScreenUtils.dip2px(sceneUKRect.getOrigin().getY().getVal()));
                layoutParam.width = ScreenUtils.dip2px(sceneUKRect.getSize().getWidth().getVal());
                layoutParam.height = ScreenUtils.dip2px(sceneUKRect.getSize().getHeight().getVal());
            }
            ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();
            if (mScene.getParent() != null) {
                ((ViewGroup) mScene.getParent()).removeView(mScene);
            }
            parentView.addView(mScene, layoutParam);
            MsgCenter.getInstance().sendSceneStatusChanged(1);
        }
    }

    /**
     * The removal is posted to the UI thread, but status 2 is sent at once on the calling thread,
     * so the message can arrive before the view is gone. The Scene object is kept, so showScene
     * can re-add it with its pages.
     */
    public void hideScene(){
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();
                    parentView.removeView(mScene);
                }
            });
            MsgCenter.getInstance().sendSceneStatusChanged(2);
        }
    }

    public Activity getActivity() {
        if (mActivityReference != null) {
            return mActivityReference.get();
        }
        return null;
    }

    /**
     * Destroys and drops the Scene, sending status 3 only if one existed; the event manager and
     * the local image fetcher are released in every case.
     */
    private void removeScene() {
        if (mScene != null) {
            if (mScene.getParent() != null) {
                ViewGroup parent = (ViewGroup) mScene.getParent();
                parent.removeView(mScene);
            }
            mScene.onDestroy();
            mScene = null;
            MsgCenter.getInstance().sendSceneStatusChanged(3);
        }
        JEventManager.getInstance().release();
        JLocalImageFetcher.release();
    }

    /**
     * The format is PNG unless imageType is 2, which selects JPEG. If capture throws an
     * OutOfMemoryError or any exception, the error is reported and data stays null, and the
     * callback is still sent with that null byte array.
     */
    private void screenshot(UKSceneMethod_screenShot screenShot) {
        if (screenShot == null) return;
        float scale = UKType.getFloat(screenShot.getScale());
        Bitmap.CompressFormat fmt = Bitmap.CompressFormat.PNG;
        if (screenShot.getImageType() == 2) {
            fmt = Bitmap.CompressFormat.JPEG;
        }
        byte[] data = null;
        try{
            data = ScreenShot.getScreenShot(mScene,scale,fmt);
        }catch (OutOfMemoryError e){
            UKExceptionManager.throwException("screen shot oom");
        }catch (Exception e){
            LogUtils.e("screen shot exception:"+e.toString());
            UKExceptionManager.throwException("screen shot exception");
        }
        MsgCenter.getInstance().sendMsg(getSceneTarget(),getScreenshotCallBackData(data,screenShot.getImageType()));
    }

    /**
     * Every screenshot reply uses this same target ID and the same callback and target types.
     */
    private UKCallbackTarget getSceneTarget(){
        UKCallbackTarget target = new UKCallbackTarget();
        target.setTargetID(new UKInt(-20161110));
        target.setCallbackType(2);
        target.setTargetType(0);
        return target;
    }

    /**
     * Wraps the captured bytes with the requested file type and a fixed path string; the last two
     * image fields are left null.
     */
    private UKSceneCallbackData_ScreenShot getScreenshotCallBackData(byte[] data,int fileType){
        UKSceneCallbackData_ScreenShot callbackData = new UKSceneCallbackData_ScreenShot();
        UKImage image = new UKImage(fileType,new UKString("/sdcard/tencent/glory/map"),data,null,null);
        callbackData.setImage(image);
        return callbackData;
    }

    /**
     * Unlike removeScene, this also clears the Activity reference, so later showScene calls do
     * nothing until setActivity is called again. Status 4 is sent even when there was no scene,
     * and after status 3 when there was.
     */
    @Override
    public void release() {
        removeScene();
        if (mActivityReference != null) {
            mActivityReference.clear();
        }
        MsgCenter.getInstance().sendSceneStatusChanged(4);
        FontStyle.getInstance().release();
    }

}
