/*
 * An EditText with a fixed height of four and a half lines plus padding. When its text runs past
 * four lines, it stops the parent from intercepting touches so that drags scroll the text inside
 * the field.
 */
package com.tencent.bugsubmit.sgame.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class BSSGEditText extends EditText {

    // 最多显示4行
    private static final int MAX_SHOW_LINE = 4;

    public BSSGEditText(Context context) {
        super(context);
        // Set in every constructor so the field can take focus and clicks whatever the inflation
        // attributes say.
        setFocusable(true);
        setClickable(true);
    }

    public BSSGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }

    public BSSGEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height ignores content and the height spec. For example, with a line height
        // of 40 px and 10 px of padding on top and bottom, the height is 20 + 160 + 10 + 10 = 200
        // px.
        setMeasuredDimension(getMeasuredWidth(), getLineHeight()/2 + getLineHeight()* MAX_SHOW_LINE + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the text has four lines or fewer, the parent may take the gesture, so an outer
        // scroll container still scrolls.
        getParent().requestDisallowInterceptTouchEvent(getLineCount() > MAX_SHOW_LINE ? true : false);
        return super.onTouchEvent(event);
    }


}
