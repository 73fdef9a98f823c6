/*
 * Displays an image described by a UKImageView. The image is shown as a nine-patch background,
 * loaded from a URL, handed to a pluggable image loader, or built as a drawable here. init stores
 * the flags, binds the description and registers. Only widgets created with listening true enter
 * ViewRegistry, so child images such as those the check box creates stay out of it. invokeMethod
 * applies encoded updates, and destroy unregisters the widget and detaches it.
 */
package com.tencent.friday.uikit.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.friday.uikit.base.DimensionConverter;
import com.tencent.friday.uikit.base.image.ImageLoaderFactory;
import com.tencent.friday.uikit.base.image.ImageUrlLoader;
import com.tencent.friday.uikit.base.codec.MethodDecoder;
import com.tencent.friday.uikit.core.registry.Registrable;
import com.tencent.friday.uikit.core.registry.ViewRegistry;
import com.tencent.friday.uikit.core.component.ErrorLogger;
import com.tencent.friday.uikit.core.component.ViewComponent;
import com.tencent.friday.uikit.ui.Bindable;
import com.tencent.friday.uikit.ui.style.DrawableFactory;
import com.tencent.friday.uikit.ui.style.ViewStyler;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKImageView;
import com.tencent.friday.uikit.jce.UnityKit.UKImageViewMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;

public class ImageWidget extends ImageView implements ViewComponent, Bindable, Registrable {

    public int viewId = -1;
    private Context context;
    /**
     * When true, non-URL images are handed to the loader from ImageLoaderFactory instead of being
     * built into a drawable here.
     */
    private boolean useImageLoader = false;
    /**
     * Controls both register and unregister, so the two calls stay paired.
     */
    private boolean listening;

    public ImageWidget(Context context, UKImageView ukImageView, boolean listening) {
        super(context);
        init(context, ukImageView, listening, false);
    }

    public ImageWidget(Context context, UKImageView ukImageView, boolean listening, boolean useImageLoader) {
        super(context);
        init(context, ukImageView, listening, useImageLoader);
    }

    /**
     * The fields are set before bind because setImage and setBackGround read useImageLoader and
     * context, and register reads listening.
     */
    private void init(Context context, UKImageView ukImageView, boolean listening, boolean useImageLoader) {
        this.context = context;
        this.listening = listening;
        this.useImageLoader = useImageLoader;
        bind(ukImageView);
        register();
    }

    public void bind(UKImageView ukImageView) {
        if (ukImageView == null) {
            ErrorLogger.log("parameter is null");
            return;
        }
        setId(ukImageView.getId());
        ViewStyler.applyBaseStyle(this, ukImageView.getBackgroundColor(), ukImageView.getInvisible(), ukImageView.getRect(), ukImageView.getZIndex());
        // A nine-patch config selects the background path. The rect's width and height each go
        // through DimensionConverter, so a 100 by 40 rect becomes convert(100) by convert(40), and
        // the image is prepared at that size. This path reads the rect and its size directly, so
        // the description must carry both.
        if (ukImageView.getImage() != null && ukImageView.getImage().getNinePatchConfig() != null) {
            int w = DimensionConverter.convert(ukImageView.getRect().getSize().width.val);
            int h = DimensionConverter.convert(ukImageView.getRect().getSize().height.val);
            DrawableFactory.prepareNinePatch(ukImageView.getImage(), w, h, false);
            setBackGround(ukImageView.getImage());
        } else {
            setImage(ukImageView.getImage());
        }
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

    public void setId(UKInt id) {
        if (id == null) {
            return;
        }
        viewId = id.getVal();
    }

    /**
     * A non-null URL takes priority and is loaded by URL whatever useImageLoader says. Without a
     * URL, the image goes either to the loader or into the view's background drawable, not its
     * image content. A null image does nothing.
     */
    public void setImage(UKImage ukImage) {
        if (ukImage != null) {
            if (ukImage.getUrl() != null) {
                ImageUrlLoader.load(ukImage.getUrl().getVal(), this);
            } else if (useImageLoader) {
                ImageLoaderFactory.get(context).load(this, ukImage);
            } else {
                setBackgroundDrawable(DrawableFactory.createDrawable(context, ukImage));
            }
        }
    }

    /**
     * Optional fields apply in the order rect, visibility, background color, image. An image sent
     * here goes through setImage and never takes the nine-patch path.
     */
    @Override
    public void invokeMethod(byte[] data) {
        UKImageViewMethod method = MethodDecoder.decode(data, UKImageViewMethod.class);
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
            UKImage image = method.setImage;
            if (image != null) {
                setImage(image);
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

    /**
     * Used for nine-patch images. Without the loader, the built drawable replaces the view's
     * background.
     */
    public void setBackGround(UKImage ukImage) {
        if (useImageLoader) {
            ImageLoaderFactory.get(context).load(this, ukImage);
        } else {
            setBackground(DrawableFactory.createDrawable(context, ukImage));
        }
    }
}
