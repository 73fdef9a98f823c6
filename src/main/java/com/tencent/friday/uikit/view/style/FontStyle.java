package com.tencent.friday.uikit.view.style;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.jce.UnityKit.UKFont;

import java.util.HashMap;

/**
 * Applies a UKFont: its size, and its typeface, a font file in the app's assets under the font's
 * name or else the system family of that name. Typefaces are kept until release().
 */
public final class FontStyle {
    private static final FontStyle sInstance = new FontStyle();
    private final HashMap<String, Typeface> mTypefaces = new HashMap<>();

    public static FontStyle getInstance() {
        return sInstance;
    }

    public static void setFont(Context context, TextView view, UKFont font) {
        if (font == null) {
            return;
        }
        if (font.size != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dip2px(font.size.getVal()));
        }
        Typeface typeface = font.name != null
                ? getInstance().getTypeface(context, font.name.getVal())
                : Typeface.DEFAULT;
        view.setTypeface(typeface, font.style);
    }

    private synchronized Typeface getTypeface(Context context, String name) {
        Typeface typeface = mTypefaces.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (RuntimeException e) {
                typeface = Typeface.create(name, Typeface.NORMAL);
            }
            mTypefaces.put(name, typeface);
        }
        return typeface;
    }

    public synchronized void release() {
        mTypefaces.clear();
    }
}
