/*
 * Shows styled text inside a ScrollView: one JLabel fills the width and takes the height of its
 * content, so text taller than the box scrolls vertically. The constructor applies the id, base
 * style and text attributes, then registers with JEventManager under that id. Incoming events are
 * parsed into UKTextBoxMethod and can change only the rect, visibility and background colour; the
 * text itself cannot be changed afterwards.
 */
package com.tencent.friday.uikit.view.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.controller.event.IEventMonitor;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKFont;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKString;
import com.tencent.friday.uikit.jce.UnityKit.UKTextBox;
import com.tencent.friday.uikit.jce.UnityKit.UKTextBoxMethod;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.ViewStyle;

public class JTextBox extends ScrollView implements UKExceptionConstant, ILifeCycle, IEventMonitor {

    /**
     * Stays -1 when the description has no id, and is used as the JEventManager key.
     */
    public int id = -1;

    private Context mContext;


    public JTextBox(final Context context, UKTextBox textBox) {
        super(context);
        this.mContext = context;
        // Runs before onCreate so that registration uses the parsed id.
        initView(textBox);
        onCreate();
    }


    public void initView(final UKTextBox textBox) {

        // If throwException returns, no label is added and the id stays -1.
        if (textBox == null) {
            UKExceptionManager.throwException("parameter is null");
            return;
        }
        setId(textBox.getId());
        ViewStyle.setBaseViewStyle(this, textBox.getBackgroundColor(), textBox.getInvisible(), textBox.getRect(), textBox.getZIndex());
        setTextContent(textBox.getText(), textBox.getTextColor(), textBox.getFont(), textBox.getTextAlignment());
    }


    public void setId(UKInt id) {
        if (id == null) {
            return;
        }
        this.id = id.getVal();
    }


    /**
     * @param text         设置主text
     * @param textColor    设置主text颜色
     * @param textFont     设置主text字体
     * @param textAlignMent 设置主text对齐方式
     */
    private void setTextContent(UKString text, UKColor textColor, UKFont textFont, int textAlignMent) {

        // A new label is created on each call; it is called only from initView, since a ScrollView
        // holds a single child.
        JLabel label = new JLabel(mContext);

        // Text, colour and font are optional and are applied only when present.
        if (text != null) {
            label.setText(text);
        }
        if (textColor != null) {
            label.setTextColor(textColor);
        }
        if (textFont != null) {
            label.setFont(textFont);
        }
        // Alignment is a plain int, so it is always applied, including its default value.
        label.setUKTextAlignment(textAlignMent);

        // MATCH_PARENT width with WRAP_CONTENT height lets the label grow taller than the box,
        // which is what gives the ScrollView something to scroll.
        LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(label, frameLayoutParams);

    }

    @Override
    public void onCreate() {
        JEventManager.getInstance().addMonitor(id, this);
    }

    @Override
    public void onDestroy() {
        // Unlike the loading view, there is nothing to stop here; the view only unregisters.
        JEventManager.getInstance().removeMonitor(id);
    }

    @Override
    public void onRemoveFromParent() {
        onDestroy();
        if (null != getParent()) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
    }

    @Override
    public void onEvent(byte[] event) {
        // A null parse result is ignored; otherwise each style field is applied only when present.
        UKTextBoxMethod method = JceParser.Parser(event, UKTextBoxMethod.class);
        if (method == null) {
            return;
        }
        if (method.setRect != null) {
            ViewStyle.setRec(this, method.setRect);
        }
        if (method.setInvisible != null) {
            ViewStyle.setInvisible(this, method.setInvisible);
        }
        if (method.setBackgroundColor != null) {
            ViewStyle.setBackgroundColor(this, method.setBackgroundColor);
        }
    }

}
