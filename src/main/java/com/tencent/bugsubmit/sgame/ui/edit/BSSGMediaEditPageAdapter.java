/*
 * Supplies a no-scroll pager with one editing page per media item: image items get a drawable
 * image view, and video items get a player. Every page also gets a description field that writes
 * back into its media object. Each inflated page is cached by position in viewHolder, so the
 * brush, style, width, reset and rollback calls can reach the view at a given position. The latest
 * brush color, style and width are also kept in fields, so pages inflated later start with them.
 * exportImage walks the cached pages and writes each painted image back to its media URI.
 */
package com.tencent.bugsubmit.sgame.ui.edit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.ui.widget.BSSGNoScrollViewPager;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BSSGMediaEditPageAdapter extends BSSGNoScrollViewPager.Adapter {
    private final ArrayList<BSSGMedia> mData;
    /**
     * Maps pager position to the inflated page view. Entries are added by initImageEdit and
     * initVideoEdit and read by the tool methods and exportImage.
     */
    private final HashMap<Integer, View> viewHolder = new HashMap<>();
    private boolean canDraw = true;
    private BSSGDrawableImageView.OnDrawListener mDrawListener;
    /**
     * These three fields hold the latest values passed to the setters and are applied to each
     * image page as it is inflated. They stay 0 until a setter has run.
     */
    private int mCurrentLineColor;
    private int mDrawStyle;
    private int mDrawLineWidth;

    public BSSGMediaEditPageAdapter(ArrayList<BSSGMedia> mData, boolean canDraw, BSSGDrawableImageView.OnDrawListener drawListener) {
        this.mData = mData;
        this.canDraw = canDraw;
        this.mDrawListener = drawListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Media of any other type gets the container itself back rather than a new page.
        BSSGMedia media = mData.get(position);
        // type 0: image, type 1: video
        if (media.getType() == BSSGMedia.TYPE_IMAGE) {
            return initImageEdit(container, position);
        } else if (media.getType() == BSSGMedia.TYPE_VIDEO) {
            return initVideoEdit(container, position);
        }
        return container;
    }

    private View initImageEdit(ViewGroup container, int position) {
        final BSSGMedia media = mData.get(position);
        // Inflating with attachToRoot false returns the page itself rather than the container.
        View mediaEditView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.bssg_item_image_edit, container, false);
        BSSGDrawableImageView imageView = mediaEditView.findViewById(R.id.iv_image);
        imageView.setCanDraw(canDraw);
        EditText et = mediaEditView.findViewById(R.id.et_desc);
        et.setText(media.getDesc());
        // Only afterTextChanged acts: it copies every edit into the media, so the description
        // lives in the data list rather than in the view.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                media.setDesc(s.toString());
            }
        });
        // When uriToBitmap returns null, the view is left without an image but still receives the
        // tool settings and listener below.
        Bitmap bMap = BSSGUtil.uriToBitmap(Uri.parse(media.getUri()));
        if (bMap != null) {
            imageView.setImage(bMap);
        }
        imageView.setBrushColor(mCurrentLineColor);
        imageView.setDrawStyle(mDrawStyle);
        imageView.setDrawLineWidth(mDrawLineWidth);
        imageView.setOnDrawListener(mDrawListener);
        // An existing entry for the same position is replaced by the new page view.
        viewHolder.put(position, mediaEditView);
        return mediaEditView;
    }

    private View initVideoEdit(ViewGroup container, int position) {
        final BSSGMedia media = mData.get(position);
        View mediaEditView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.bssg_item_video_edit, container, false);
        EditText et = mediaEditView.findViewById(R.id.et_desc);
        et.setText(media.getDesc());
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                media.setDesc(s.toString());
            }
        });
        // Video pages get no drawing view, so the tool methods find no R.id.iv_image on them and
        // do nothing or return false.
        Uri uri = Uri.parse(media.getUri());
        BSSGVideoPlayerView videoView = mediaEditView.findViewById(R.id.video_view);
        videoView.setVideoUri(uri);
        viewHolder.put(position, mediaEditView);
        return mediaEditView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, View object) {

    }

    public boolean setBrushColor(int colorId, int position) {
        View mediaEditView = viewHolder.get(position);
        // The color is stored before the lookup. If the page at this position is not inflated yet,
        // later pages still start with it, and the method returns false.
        mCurrentLineColor = colorId;
        if (mediaEditView != null) {
            BSSGDrawableImageView imageView = mediaEditView.findViewById(R.id.iv_image);
            if (imageView != null) {
                // The result comes from the image view, so false can also mean the view rejected
                // the color.
                return imageView.setBrushColor(colorId);
            }
        }
        return false;
    }

    public boolean setDrawStyle(int drawStyle, int position) {
        View mediaEditView = viewHolder.get(position);
        // Stored first for the same reason as the brush color, so pages inflated later start with
        // this style.
        mDrawStyle = drawStyle;
        if (mediaEditView != null) {
            BSSGDrawableImageView imageView = mediaEditView.findViewById(R.id.iv_image);
            if (imageView != null) {
                return imageView.setDrawStyle(drawStyle);
            }
        }
        return false;
    }

    public void setDrawLineWidth(int width, int position) {
        View mediaEditView = viewHolder.get(position);
        // Stored even when no image view exists at this position.
        mDrawLineWidth = width;
        if (mediaEditView != null) {
            BSSGDrawableImageView imageView = mediaEditView.findViewById(R.id.iv_image);
            if (imageView != null) {
                imageView.setDrawLineWidth(width);
            }
        }
    }

    /**
     * Clears drawing only on the page at this position; other pages and the stored tool settings
     * are untouched.
     */
    public void resetDrawing(int position) {
        View mediaEditView = viewHolder.get(position);
        if (mediaEditView != null) {
            BSSGDrawableImageView imageView = mediaEditView.findViewById(R.id.iv_image);
            if (imageView != null) {
                imageView.resetDrawing();
            }
        }
    }

    public boolean rollback(int position) {
        View mediaEditView = viewHolder.get(position);
        if (mediaEditView != null) {
            BSSGDrawableImageView imageView = mediaEditView.findViewById(R.id.iv_image);
            if (imageView != null) {
                // Returns whatever the image view reports for the undo, or false when no image
                // page is cached at this position.
                return imageView.rollback();
            }
        }
        return false;
    }

    public void exportImage() {
        // Only cached positions are visited, so pages never instantiated are never exported.
        Set<Integer> keys = viewHolder.keySet();
        for (Integer key : keys) {
            View mediaEditView = viewHolder.get(key);
            if (mediaEditView == null) {
                // A null view ends the whole loop, not just this entry.
                break;
            }
            BSSGDrawableImageView imageView = mediaEditView.findViewById(R.id.iv_image);
            // Pages whose view does not report painting are skipped, so their files stay as they
            // were.
            if (imageView != null && imageView.isPainted()) {
                Bitmap bMap = imageView.export();
                BSSGMedia bssgMedia = mData.get(key);
                if (bssgMedia != null) {
                    // The painted bitmap is written over the file at the media's own URI.
                    boolean result = BSSGUtil.exportBitmapToUri(bMap,
                            Uri.parse(bssgMedia.getUri()));
                    if (result) {
                        String infoKey = bssgMedia.getExtraInfoKey();
                        String fileName = bssgMedia.getSourceFileNameWithOutSuffix();
                        // The key is set only when it is empty. For example, a media with an empty
                        // key whose source name without suffix is "shot" gets the key "shot",
                        // while an existing key is kept.
                        if (TextUtils.isEmpty(infoKey)) {
                            if (fileName != null && !TextUtils.isEmpty(fileName)) {
                                bssgMedia.setExtraInfoKey(fileName);
                            }
                        }
                    } else {
                        // A failed write stops the loop, so any later cached pages are left
                        // unexported.
                        break;
                    }
                }
            }
        }
    }
}
