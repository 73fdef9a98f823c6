/*
 * Wraps a platform Button so that a decoded UKButton description sets its id, base style, text,
 * text colors, font, alignment, ellipsis, background image and enabled state. The constructor
 * calls bind, which copies the description onto the view, installs a click listener and registers
 * the widget in ViewRegistry under viewId. Later partial updates arrive as encoded bytes in
 * invokeMethod. Each click is forwarded to EventCenter as a callback addressed by viewId, and
 * destroy unregisters the widget and detaches it from its parent.
 */
package com.tencent.friday.uikit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.friday.uikit.base.codec.MethodDecoder;
import com.tencent.friday.uikit.base.log.DebugLogger;
import com.tencent.friday.uikit.core.registry.Registrable;
import com.tencent.friday.uikit.core.registry.ViewRegistry;
import com.tencent.friday.uikit.core.component.ErrorLogger;
import com.tencent.friday.uikit.core.component.ViewComponent;
import com.tencent.friday.uikit.event.EventCenter;
import com.tencent.friday.uikit.ui.Bindable;
import com.tencent.friday.uikit.ui.style.ColorStateFactory;
import com.tencent.friday.uikit.ui.style.FontStyler;
import com.tencent.friday.uikit.ui.style.TextAlignStyler;
import com.tencent.friday.uikit.ui.style.TriStateImageFactory;
import com.tencent.friday.uikit.ui.style.ViewStyler;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKButton;
import com.tencent.friday.uikit.jce.UnityKit.UKButtonCallbackData_Clicked;
import com.tencent.friday.uikit.jce.UnityKit.UKButtonMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKCallbackTarget;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKFont;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;
import com.tencent.friday.uikit.jce.UnityKit.UKString;
import com.tencent.friday.uikit.jce.UnityKit.UKTriStateColor;
import com.tencent.friday.uikit.jce.UnityKit.UKTriStateImage;

public class ButtonWidget extends Button implements ViewComponent, Bindable, Registrable {

    /**
     * Stays -1 until bind receives a non-null id. Registration, unregistration and click callbacks
     * all read this value, so a button bound without an id is registered under -1.
     */
    public int viewId = -1;
    private Context context;
    /**
     * Holds the StateListDrawable last built from a tri-state image; it is assigned only in
     * setBackGroundImage.
     */
    private StateListDrawable backgroundDrawable;

    /**
     * bind runs inside the constructor, so the button is already registered and clickable when
     * construction returns. context is stored first because setFont and setBackGroundImage read it
     * during bind.
     */
    public ButtonWidget(Context context, UKButton button) {
        super(context);
        this.context = context;
        bind(button);
    }

    /**
     * Built fresh on each click, so it carries viewId as it stands at that moment, for example 12
     * after a bind that set id 12.
     */
    private UKCallbackTarget createCallbackTarget() {
        return new UKCallbackTarget(new UKInt(viewId), 4, 0);
    }

    private UKButtonCallbackData_Clicked createClickData() {
        return new UKButtonCallbackData_Clicked();
    }

    private void setBackBitmap(Bitmap bm) {
        if (bm == null) {
            return;
        }
        setBackground(new BitmapDrawable(bm));
    }

    /**
     * Null input only logs and returns, leaving the view untouched. setId runs first because the
     * click target and register both read viewId. The background image is set after the base
     * style, so a given image replaces whatever background that earlier step left. register comes
     * last, so the registry receives a fully bound view.
     */
    public void bind(UKButton ukButton) {
        if (ukButton == null) {
            ErrorLogger.log("parameter is null");
            return;
        }
        setId(ukButton.getId());
        ViewStyler.applyBaseStyle(this, ukButton.getBackgroundColor(), ukButton.getInvisible(), ukButton.getRect(), ukButton.getZIndex());
        setText(ukButton.getText());
        setTextColor(ukButton.getTextColor());
        setFont(ukButton.getFont());
        // Clears the Button's default padding so the text is laid out over the whole rect.
        setPadding(0, 0, 0, 0);
        setUKTextAlignment(ukButton.getTextAlignment());
        setEllipsis(ukButton.getEllipsis());
        setBackGroundImage(ukButton.getBackgroundImage());
        setDisable(ukButton.getDisabled());
        // A view holds one click listener, so binding again replaces the previous one instead of
        // adding a second.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick();
            }
        });
        register();
    }

    public void register() {
        ViewRegistry.getInstance().register(viewId, this);
    }

    @Override
    public void unregister() {
        ViewRegistry.getInstance().unregister(viewId);
    }

    /**
     * A null image leaves the current background as it is.
     */
    public void setBackGroundImage(UKTriStateImage ukTriStateImage) {
        if (ukTriStateImage != null) {
            backgroundDrawable = TriStateImageFactory.create(context, ukTriStateImage);
            setBackground(backgroundDrawable);
        }
    }

    /**
     * Inverts the flag: disabled=true becomes setEnabled(false). A null value keeps the current
     * state.
     */
    public void setDisable(UKBool disable) {
        if (disable != null) {
            setEnabled(!disable.getVal());
        }
    }

    /**
     * 1 ellipsizes at the end, 2 in the middle and 3 at the start, and each forces a single line.
     * Any other value, such as 0, leaves the current ellipsis and line settings unchanged.
     */
    public void setEllipsis(int ellipsis) {
        switch (ellipsis) {
            case 1:
                setEllipsize(TextUtils.TruncateAt.END);
                setSingleLine(true);
                break;
            case 2:
                setEllipsize(TextUtils.TruncateAt.MIDDLE);
                setSingleLine(true);
                break;
            case 3:
                setEllipsize(TextUtils.TruncateAt.START);
                setSingleLine(true);
                break;
        }
    }

    /**
     * Passes the boolean through as it is, unlike setDisable, which inverts it. invokeMethod uses
     * this overload.
     */
    public void setEnabled(UKBool enabled) {
        if (enabled != null) {
            setEnabled(enabled.getVal());
        }
    }

    public void setFont(UKFont font) {
        FontStyler.applyFont(context, this, font);
    }

    /**
     * A null id keeps the previous viewId.
     */
    public void setId(UKInt id) {
        if (id == null) {
            return;
        }
        viewId = id.getVal();
    }

    public void setText(UKString str) {
        if (str != null) {
            setText(str.getVal());
        }
    }

    /**
     * Combines the normal, highlighted and disabled colors into one color state list, so the text
     * color follows the pressed and disabled states. A null value keeps the current colors.
     */
    public void setTextColor(UKTriStateColor ukTriStateColor) {
        if (ukTriStateColor != null) {
            setTextColor(ColorStateFactory.fromStates(ukTriStateColor.getNormalColor(), ukTriStateColor.getHighlightedColor(), ukTriStateColor.getDisabledColor()));
        }
    }

    public void setUKTextAlignment(int align) {
        TextAlignStyler.applyAlignment(this, align);
    }

    /**
     * Each field of the decoded method is optional, and a null field leaves that property alone,
     * so one message can change only the text. Fields apply in the order rect, visibility,
     * background color, text, enabled. A null decode result changes nothing.
     */
    @Override
    public void invokeMethod(byte[] data) {
        UKButtonMethod method = MethodDecoder.decode(data, UKButtonMethod.class);
        if (method != null) {
            UKRect rect = method.setRect;
            if (rect != null) {
                ViewStyler.applyRect(this, rect);
            }
            UKBool invisible = method.setInvisible;
            if (invisible != null) {
                ViewStyler.applyInvisible(this, invisible);
            }
            UKColor backgroundColor = method.setBackgroundColor;
            if (backgroundColor != null) {
                ViewStyler.applyBackgroundColor(this, backgroundColor);
            }
            UKString text = method.setText;
            if (text != null) {
                setText(text);
            }
            UKBool enabled = method.setEnabled;
            if (enabled != null) {
                setEnabled(enabled);
            }
        }
    }

    /**
     * Unregisters before detaching, so the registry stops returning this view. The parent is cast
     * to ViewGroup.
     */
    @Override
    public void destroy() {
        unregister();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Sends a new target and an empty clicked payload on each click; the debug log line includes
     * viewId.
     */
    private void dispatchClick() {
        DebugLogger.log("touch click:" + viewId);
        EventCenter.getInstance().sendCallback(createCallbackTarget(), createClickData());

    }
}
