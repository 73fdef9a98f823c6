/*
 * A full-screen photo browser. setImagesAndShow copies a URL list, rebuilds the pager pages and a
 * row of indicator dots, and shows the dialog. PhotoAdapter creates one PhotoView per URL, loaded
 * through ImageBridge, and stores the page that the pager reports as primary in currentView.
 * onPageSelected then moves curPosition and recolours the old and new dots. The save button checks
 * the storage permission, draws currentView's drawable into a bitmap and stores it under a name
 * built from the URL. Tapping a photo, tapping outside it, the close button or back all dismiss
 * the dialog and send a report event.
 */
package com.tencent.grobot.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.R;
import com.tencent.grobot.common.FileUtils;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.ui.ImageBridge;
import com.tencent.grobot.ui.dialog.photoview.OnOutsidePhotoTapListener;
import com.tencent.grobot.ui.dialog.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 图片浏览
 */
public class PhotoBrowsingDialog extends SafeDialog implements View.OnClickListener {
    private PhotoViewPager photoViewPager;
    private ImageView saveBtn;
    private ImageView closeBtn;
    private PhotoAdapter photoAdapter;
    /**
     * This initializer runs after the SafeDialog constructor has already called initView and
     * initData, so this list replaces the one initData created. The adapter reads the field on
     * every call, so it sees the new list. Fields with no initializer, such as the views, keep
     * what initView assigned.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private LinearLayout indicatorLayout;
    //选择当前的ImageView
    private PhotoView currentView;
    /**
     * Set both by setImagesAndShow and by updateIndicator. It selects the URL that the save
     * handler uses to build the file name.
     */
    private int curPosition = 0;    //当前位置
    private int oldPosition = 0;    //旧位置
    /**
     * Colour strings for the dots, passed to Color.parseColor. Both must be non-empty for either
     * one to apply, and initIndicate resets both to empty if one fails to parse.
     */
    private String focusColor = "";
    private String unfocusColor = "";

    public PhotoBrowsingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // setFullScreen reads the context field, which SafeDialog assigns before it calls
        // initView.
        setFullScreen(true);
        Window window = getWindow();
        if(window == null) {
            return;
        }
        // Inflation and resource lookup use the application's view context, not the dialog's
        // context.
        Context context = GRobotApplication.viewContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        View dialogView = layoutInflater.inflate(R.layout.dialog_photo_browsing, null);
        window.setContentView(dialogView);
        window.setBackgroundDrawable(res.getDrawable(R.drawable.dialog_full_bg));
        photoViewPager = (PhotoViewPager)window.findViewById(R.id.photoBrowsing);
        saveBtn = (ImageView)window.findViewById(R.id.savePhoto);
        closeBtn = (ImageView)window.findViewById(R.id.closeBtn);
        indicatorLayout = (LinearLayout)window.findViewById(R.id.indicator);
    }

    @Override
    protected void initData() {
        setFullScreen(true);
        imageUrls = new ArrayList<>();
        photoAdapter = new PhotoAdapter();
        photoViewPager.setAdapter(photoAdapter);
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions inside the current list move the dots, because dot indices follow
                // list indices.
                if(position < imageUrls.size()) {
                    updateIndicator(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        saveBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    /**
     * On API 23 and later, a missing WRITE_EXTERNAL_STORAGE grant shows a toast, posts a
     * permission request with code 100 and returns false, which abandons this save. The user has
     * to tap save again after granting. On earlier versions the method always returns true.
     */
    private boolean isPermissionGranted() {
        if(Build.VERSION.SDK_INT >= 23) {
            int audioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(audioPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Context curContext = GRobotApplication.viewContext();
                ToastUtils.getInstance().showTextToast(curContext,curContext.getString(R.string.need_open_album_permission), Toast.LENGTH_SHORT);
                final Activity activity = (Activity)context;
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                });
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.savePhoto == id) {
            if(!isPermissionGranted()) {
                return;
            }

            try {
                JSONObject reportBuilder = new JSONObject();
                reportBuilder.put("eventType", "1002");
                reportBuilder.put("itemId", "7044");
                FuncUtils.reportLog(reportBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean result = false;
            // result stays false, and the failure toast is shown, when there is no primary page,
            // no drawable or no URL at curPosition.
            if(curPosition < imageUrls.size() && currentView != null) {
                Drawable drawable = currentView.getDrawable();
                if(drawable != null) {
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    // Drawables that are not opaque get ARGB_8888 so that alpha is kept. Opaque
                    // ones use the smaller RGB_565.
                    Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                    Bitmap bitmap = Bitmap.createBitmap(width, height, config);
                    Canvas canvas = new Canvas(bitmap);
                    // Bounds are set to the bitmap size so that draw fills the whole canvas at the
                    // drawable's intrinsic scale.
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(canvas);
                    String url = imageUrls.get(curPosition);
                    if(!TextUtils.isEmpty(url)) {
                        // The name joins the last two path segments with no separator. For a URL
                        // ending in abc/photo.jpg the name is abcphoto.jpg. A URL with no slash
                        // has only one segment.
                        String[] names = url.split("/");
                        String name = names[names.length - 2] + names[names.length - 1];
                        result = FileUtils.saveBitmapToCamera(context, bitmap, name, Bitmap.CompressFormat.JPEG);
                    }
                }
            }
            final int textId = result ? R.string.dialog_save_photo_suc : R.string.dialog_save_photo_fail;
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Context curContext = GRobotApplication.viewContext();
                    ToastUtils.getInstance().showTextToast(curContext,curContext.getString(textId), Toast.LENGTH_SHORT);
                }
            });
        }else if(R.id.closeBtn == id) {
            dismissCustomDialog();
        }
    }

    /**
     * Swaps the focus and unfocus backgrounds between the previously selected dot and the new one.
     * A child index equals a page position because initIndicate adds one dot per URL, in order. If
     * either index has no child, nothing changes except the stored positions.
     */
    private void updateIndicator(int position) {
        oldPosition = curPosition;
        curPosition = position;
        final View oldSelectedView = indicatorLayout.getChildAt(oldPosition);
        final View newSelectedView = indicatorLayout.getChildAt(curPosition);
        if(oldSelectedView != null && newSelectedView != null) {
            Resources res = GRobotApplication.viewContext().getResources();
            final ImageView oldImageView = (ImageView) oldSelectedView;
            final ImageView newImageView = (ImageView) newSelectedView;
            oldImageView.setBackgroundDrawable(res.getDrawable(R.drawable.dialog_pic_unfocus));
            newImageView.setBackgroundDrawable(res.getDrawable(R.drawable.dialog_pic_focus));
            // Custom colours are applied only when both are set and the device runs API 26 or
            // later. The cast expects the dot drawables to be GradientDrawable shapes.
            if(!TextUtils.isEmpty(focusColor) && !TextUtils.isEmpty(unfocusColor) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                GradientDrawable oldBgDrawable = (GradientDrawable)oldImageView.getBackground();
                GradientDrawable newBgDrawable = (GradientDrawable)newImageView.getBackground();
                if(oldBgDrawable != null) {
                    oldBgDrawable.setColor(Color.parseColor(unfocusColor));
                    oldImageView.setBackground(oldBgDrawable);
                }

                if(newBgDrawable != null) {
                    newBgDrawable.setColor(Color.parseColor(focusColor));
                    newImageView.setBackground(newBgDrawable);
                }
            }
        }
    }

    /**
     * load data to dialog and show dialog
     * @param urlList url list
     * @param position selected position
     */
    public void setImagesAndShow(List<String> urlList, int position) {
        // A null or empty list is ignored, and the dialog is not shown.
        if(urlList != null && urlList.size() > 0) {
            // Only curPosition is set here, not oldPosition. On the next page change,
            // updateIndicator treats this position as the old dot and resets it.
            this.curPosition = position;
            if(imageUrls != null) {
                imageUrls.clear();
            }else {
                imageUrls = new ArrayList<>();
            }
            imageUrls.addAll(urlList);
            // The views stay null when SafeDialog skipped initView for a context that is not a
            // live Activity, so each view step is guarded.
            if(photoViewPager != null) {
                // Because getItemPosition returns POSITION_NONE, this call makes the pager drop
                // and recreate every page for the new list.
                photoAdapter.notifyDataSetChanged();
                // A position past the list end leaves the pager on its current item, but
                // curPosition still holds the value that was passed in.
                if(position < imageUrls.size()) {
                    photoViewPager.setCurrentItem(position);
                }
            }
            if(indicatorLayout != null) {
                // initIndicate reads photoViewPager.getCurrentItem, so it runs after
                // setCurrentItem in order to focus the chosen dot.
                initIndicate();
            }
            showCustomDialog();
        }
    }

    public void setSaveBntImage(String imageUrl) {
        // The -1 ids mean no placeholder and no error drawable, and -1 is passed as the radius.
        ImageBridge.loadImage(context, imageUrl, -1, -1, -1, saveBtn);
    }

    public void setCloseBtnImage(String close) {
        ImageBridge.loadImage(context, close, -1, -1, -1, closeBtn);
    }

    /**
     * set the dot color
     * @param focus active color
     * @param unfocus deactivate color
     */
    public void setDotImageColor(String focus, String unfocus) {
        this.focusColor = focus;
        this.unfocusColor = unfocus;
        // Rebuilds the dots at once so that the new colours apply. With no URLs loaded yet, this
        // does nothing until setImagesAndShow calls initIndicate.
        initIndicate();
    }

    private void initIndicate() {
        if(imageUrls != null && imageUrls.size() > 0) {
            // Clears the old dots so that repeated calls from setImagesAndShow and
            // setDotImageColor don't add duplicates.
            indicatorLayout.removeAllViews();
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView imageView = new ImageView(context);
                // Each dot is 10dp square, and every dot after the first has an 11dp left margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10));
                if(i != 0) {
                    layoutParams.leftMargin = ViewUtils.dip2px(context, 11);
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                // The dot that matches the pager's current item gets the focus drawable, and all
                // the others get the unfocus drawable.
                imageView.setBackgroundDrawable(GRobotApplication.viewContext().getResources()
                        .getDrawable(i == photoViewPager.getCurrentItem() ? R.drawable.dialog_pic_focus : R.drawable.dialog_pic_unfocus));
                if(!TextUtils.isEmpty(focusColor) && !TextUtils.isEmpty(unfocusColor) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        GradientDrawable bgDrawable = (GradientDrawable) imageView.getBackground();
                        if(bgDrawable != null) {
                            if(i == photoViewPager.getCurrentItem()) {
                                bgDrawable.setColor(Color.parseColor(focusColor));
                            }else{
                                bgDrawable.setColor(Color.parseColor(unfocusColor));
                            }
                            imageView.setBackground(bgDrawable);
                        }
                    }catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        focusColor = "";
                        unfocusColor = "";
                    }
                }
                indicatorLayout.addView(imageView);
            }
        }
    }

    @Override
    public void dismissCustomDialog() {
        // Navigation is hidden only when the dialog was built with an Activity context.
        if(context instanceof Activity) {
            FuncUtils.hideVirtualNavigation((Activity)context);
        }
        super.dismissCustomDialog();
        // The report is sent on every dismissal path: the close button, a photo tap, an outside
        // tap and back, since SafeDialog.onBackPressed calls this override.
        try {
            JSONObject reportBuilder = new JSONObject();
            reportBuilder.put("eventType", "1003");
            reportBuilder.put("itemId", "7043");
            FuncUtils.reportLog(reportBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds pages on demand from the dialog's imageUrls and context fields, which this inner
     * class reads directly.
     */
    class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view even when its old position is no longer in the list.
            if(object instanceof View) {
                View imageView = (View)object;
                container.removeView(imageView);
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A position past the list end falls through to PagerAdapter's default
            // instantiateItem.
            if(position < getCount()) {
                String url = imageUrls.get(position);
                PhotoView photoView = new PhotoView(context);
                // A tap outside the image and a click on the view both close the dialog.
                photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                    @Override
                    public void onOutsidePhotoTap(ImageView imageView) {
                        dismissCustomDialog();
                    }
                });
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                ImageBridge.loadImage(context, url, -1, -1, -1, photoView);
                // The returned page object is the view itself. isViewFromObject matches it by
                // identity, and destroyItem removes it.
                container.addView(photoView);
                return photoView;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The pager calls this with the page currently on screen, so currentView is always the
            // view whose drawable the save button renders.
            super.setPrimaryItem(container, position, object);
            if(object instanceof PhotoView) {
                currentView = (PhotoView)object;
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so a new
            // URL list never shows stale images.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
