package com.tencent.tmgp.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The splash video's view. It fills its parent: once the video's size is known, it grows past the
 * parent on one side so the picture keeps its aspect ratio, and the parent crops the rest.
 */
public class CustomVideo extends VideoView {
    private int mVideoWidth;
    private int mVideoHeight;

    public CustomVideo(Context context) {
        super(context);
    }

    public CustomVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void SetVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height > width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            } else {
                height = width * mVideoHeight / mVideoWidth;
            }
        }
        setMeasuredDimension(width, height);
    }
}
