/*
 * A text view driven by a UKLabel. bind copies the id, base style, text, normal and highlighted
 * text colors, font, alignment and ellipsis onto the view. The three-argument constructor binds,
 * then records listening and registers only when it is true. The one-argument constructor does
 * neither and leaves a blank label. invokeMethod applies partial updates from encoded bytes and
 * treats 0 as absent for alignment and ellipsis. destroy unregisters the label and detaches it.
 */
package com.tencent.friday.uikit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.friday.uikit.base.codec.MethodDecoder;
import com.tencent.friday.uikit.core.registry.Registrable;
import com.tencent.friday.uikit.core.registry.ViewRegistry;
import com.tencent.friday.uikit.core.component.ErrorLogger;
import com.tencent.friday.uikit.core.component.ViewComponent;
import com.tencent.friday.uikit.ui.Bindable;
import com.tencent.friday.uikit.ui.style.ColorStateFactory;
import com.tencent.friday.uikit.ui.style.FontStyler;
import com.tencent.friday.uikit.ui.style.TextAlignStyler;
import com.tencent.friday.uikit.ui.style.ViewStyler;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKFont;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKLabel;
import com.tencent.friday.uikit.jce.UnityKit.UKLabelMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;
import com.tencent.friday.uikit.jce.UnityKit.UKString;

public class LabelWidget extends TextView implements ViewComponent, Bindable, Registrable {

    public int viewId = -1;
    private Context context;
    private boolean listening;

    public LabelWidget(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * listening is assigned after bind but before register, which is where it is first read.
     */
    public LabelWidget(Context context, UKLabel label, boolean listening) {
        super(context);
        this.context = context;
        bind(label);
        this.listening = listening;
        register();
    }

    public void register() {
        if (listening) {
            ViewRegistry.getInstance().register(viewId, this);
        }
    }

    @Override
    public void unregister() {
        if (listening) {
            ViewRegistry.getInstance().unregister(viewId);
        }
    }

    public void bind(UKLabel label) {
        if (label == null) {
            ErrorLogger.log("parameter is null");
            return;
        }
        setId(label.getId());
        ViewStyler.applyBaseStyle(this, label.getBackgroundColor(), label.getInvisible(), label.getRect(), label.getZIndex());
        setText(label.getText());
        // Text color is applied only when the normal color is present; the highlighted color may
        // be null.
        applyTextColors(label.getTextColor(), label.getHighlightedTextColor());
        setFont(label.getFont());
        setUKTextAlignment(label.getTextAlignment());
        setEllipsis(label.getEllipsis());
    }

    public void setId(UKInt id) {
        if (id == null) {
            return;
        }
        viewId = id.getVal();
    }

    /**
     * A null string leaves the current text.
     */
    public void setText(UKString str) {
        if (str != null) {
            super.setText(str.getVal());
        }
    }

    /**
     * Builds a state list from the normal and highlighted colors, with no disabled color.
     */
    public void applyTextColors(UKColor color, UKColor highlightedColor) {
        if (color != null) {
            setTextColor(ColorStateFactory.fromStates(color, highlightedColor, null));
        }
    }

    /**
     * Used by invokeMethod. It replaces the state list built in bind with one made from this
     * single color.
     */
    public void setTextColor(UKColor textColor) {
        if (textColor != null) {
            setTextColor(ColorStateFactory.fromColor(textColor));
        }
    }

    public void setUKTextAlignment(int align) {
        TextAlignStyler.applyAlignment(this, align);
    }

    public void setFont(UKFont font) {
        FontStyler.applyFont(context, this, font);
    }

    /**
     * Uses the same mapping as the button: 1 end, 2 middle, 3 start, each forcing a single line.
     * Other values change nothing.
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
     * Optional fields apply in the order rect, visibility, background color, text, text color,
     * font, alignment, ellipsis. A null decode result changes nothing.
     */
    @Override
    public void invokeMethod(byte[] data) {
        UKLabelMethod method = MethodDecoder.decode(data, UKLabelMethod.class);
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
            UKColor color = method.setTextColor;
            if (color != null) {
                setTextColor(color);
            }
            UKFont font = method.setFont;
            if (font != null) {
                setFont(font);
            }
            // 0 is read as no change, so an alignment value of 0 cannot be applied through this
            // path. The ellipsis check below works the same way.
            int align = method.setTextAlignment;
            if (align != 0) {
                setUKTextAlignment(align);
            }
            int ellipsis = method.setEllipsis;
            if (ellipsis != 0) {
                setEllipsis(ellipsis);
            }
        }
    }

    /**
     * Unregisters first, which matters only when listening is true, then detaches from the parent.
     */
    @Override
    public void destroy() {
        unregister();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
