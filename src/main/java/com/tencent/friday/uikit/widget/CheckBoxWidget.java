/*
 * Builds a check box from image views stacked inside an absolute layout: an optional background
 * image, a checked image and an unchecked image. The checked field decides which of the last two
 * is visible. bind adds the children and installs a click handler that flips the state and reports
 * it through EventCenter. invokeMethod can set the state from encoded bytes without reporting it.
 * The constructor registers the widget under viewId after bind, and destroy unregisters it and
 * detaches it.
 */
package com.tencent.friday.uikit.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.tencent.friday.uikit.base.codec.MethodDecoder;
import com.tencent.friday.uikit.core.registry.Registrable;
import com.tencent.friday.uikit.core.registry.ViewRegistry;
import com.tencent.friday.uikit.core.component.ViewComponent;
import com.tencent.friday.uikit.event.EventCenter;
import com.tencent.friday.uikit.ui.Bindable;
import com.tencent.friday.uikit.ui.style.ViewStyler;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKCallbackTarget;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBox;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBoxCallbackData_ValueChanged;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBoxMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;

public class CheckBoxWidget extends AbsoluteLayout implements ViewComponent, Bindable, Registrable {
    private Context context;
    public int viewId;
    /**
     * The state itself. The images only mirror it, and the value-changed payload reads it.
     */
    private boolean checked = false;
    private ImageWidget checkedImage;
    private ImageWidget uncheckedImage;

    public CheckBoxWidget(Context context, UKCheckBox ukCheckBox) {
        super(context);
        this.context = context;
        layout(-1, -1, 0, 0);
        // register follows bind so that viewId has already been set.
        bind(ukCheckBox);
        register();
    }

    private UKCallbackTarget createCallbackTarget() {
        return new UKCallbackTarget(new UKInt(viewId), 10, 1);
    }

    /**
     * Reads checked at the moment the callback is built, so after a click it reports the value
     * that was just flipped.
     */
    private UKCheckBoxCallbackData_ValueChanged createValueChangedData() {
        return new UKCheckBoxCallbackData_ValueChanged(new UKBool(checked));
    }

    public void bind(UKCheckBox ukCheckBox) {
        setId(ukCheckBox.getId());
        ViewStyler.applyBaseStyle(this, ukCheckBox.getBackgroundColor(), ukCheckBox.getInvisible(), ukCheckBox.getRect(), ukCheckBox.getZIndex());
        if (ukCheckBox.getBackgroundImageView() != null) {
            // The child images are built with listening false, so none of them is registered by
            // itself. They are added in the order background, checked, unchecked, and children
            // added later draw on top of earlier ones.
            ImageView bgView = new ImageWidget(context, ukCheckBox.getBackgroundImageView(), false);
            bgView.setVisibility(0);
            addView(bgView);
        }
        // A missing isChecked counts as unchecked.
        this.checked = ukCheckBox.getIsChecked() != null ? ukCheckBox.getIsChecked().getVal() : false;
        if (ukCheckBox.getCheckedImageView() != null) {
            checkedImage = new ImageWidget(context, ukCheckBox.getCheckedImageView(), false);
            addView(checkedImage);
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. An invisible image keeps its space in the
            // layout.
            checkedImage.setVisibility(checked ? 0 : 4);
        }
        if (ukCheckBox.getUncheckedImageView() != null) {
            uncheckedImage = new ImageWidget(context, ukCheckBox.getUncheckedImageView(), false);
            addView(uncheckedImage);
            uncheckedImage.setVisibility(checked ? 4 : 0);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is flipped before setCheckedState, so both the images and the payload
                // see the new value. Clicks always notify.
                checked = !checked;
                setCheckedState(checked, true);
            }
        });
    }

    /**
     * selected drives only the images, but the payload reads the checked field, so callers must
     * update checked first. Both callers in this class do that.
     */
    public void setCheckedState(boolean selected, boolean notify) {
        if (checkedImage != null) {
            checkedImage.setVisibility(selected ? 0 : 4);
        }
        if (uncheckedImage != null) {
            uncheckedImage.setVisibility(selected ? 4 : 0);
        }
        // invokeMethod passes false, so a state set by the host sends no value-changed callback.
        if (notify) {
            EventCenter.getInstance().sendCallback(createCallbackTarget(), createValueChangedData());
        }
    }

    /**
     * A null id keeps the previous viewId, which is 0 before any id is set.
     */
    public void setId(UKInt id) {
        if (id == null) {
            return;
        }
        viewId = id.getVal();
    }

    /**
     * Optional fields apply in the order rect, visibility, background color, checked state. A null
     * decode result changes nothing.
     */
    @Override
    public void invokeMethod(byte[] data) {
        UKCheckBoxMethod method = MethodDecoder.decode(data, UKCheckBoxMethod.class);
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
            UKBool isChecked = method.setChecked;
            if (isChecked != null) {
                checked = isChecked.getVal();
                setCheckedState(checked, false);
            }
        }
    }

    @Override
    public void destroy() {
        unregister();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void register() {
        ViewRegistry.getInstance().register(viewId, this);
    }

    @Override
    public void unregister() {
        ViewRegistry.getInstance().unregister(viewId);
    }
}
