/*
 * Shows an image described by a UKImageView. A URL is loaded through JImagerLoader; local data is
 * loaded in the background through JLocalImageFetcher when asyn is true and built at once by
 * DrawableStyle otherwise. Both constructors go through init, which stores the flags before
 * initView and onCreate because those read them. The view registers with JEventManager, and so
 * receives onEvent, only when monitor is true; JCheckBox builds its images with monitor false.
 * onEvent applies rect, visibility, background colour and image from a decoded UKImageViewMethod.
 */
package com.tencent.friday.uikit.view.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.common.imageloader.JImagerLoader;
import com.tencent.friday.uikit.common.imageloader.JLocalImageFetcher;
import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.controller.event.IEventMonitor;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKImageView;
import com.tencent.friday.uikit.jce.UnityKit.UKImageViewMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.DrawableStyle;
import com.tencent.friday.uikit.view.style.ViewStyle;

public class JImageView extends ImageView implements UKExceptionConstant,
		ILifeCycle, IEventMonitor {

	public int id = -1;
	/**
	 * When false, the view never registers or unregisters, so updates for its id are not routed to
	 * this view.
	 */
	private boolean monitor;
	private boolean asyn = false;

	private Context mContext;

	public JImageView(Context context, UKImageView ukImageView, boolean monitor) {
		super(context);
		init(context, ukImageView, monitor, false);

	}

	public JImageView(Context context, UKImageView ukImageView, boolean monitor, boolean asyn) {
		super(context);
		init(context, ukImageView, monitor, asyn);

	}

	private void init(Context context, UKImageView ukImageView,
			boolean monitor, boolean asyn) {
		this.mContext = context;
		this.monitor = monitor;
		this.asyn = asyn;
		initView(ukImageView);
		this.onCreate();
	}

	public void initView(UKImageView ukImageView) {
		if (ukImageView == null) {
			UKExceptionManager.throwException("parameter is null");
			return;
		}

		this.setId(ukImageView.getId());
		ViewStyle.setBaseViewStyle(this, ukImageView.getBackgroundColor(),
				ukImageView.getInvisible(), ukImageView.getRect(), ukImageView.getZIndex());

		// Images with a nine-patch config are pre-treated at the rect's pixel size and set as the
		// background; this path reads the rect, so such a description needs a rect with a size.
		if (ukImageView.getImage() != null
				&& ukImageView.getImage().getNinePatchConfig() != null) {

			// The rect size is in dip; dip2px converts it to pixels so the nine-patch is prepared
			// at its on-screen size.
			int width = ScreenUtils.dip2px(ukImageView.getRect().getSize().width.val);
			int height = ScreenUtils.dip2px(ukImageView.getRect().getSize().height.val);

			DrawableStyle.point9PreTreated(ukImageView.getImage(), width,
					height, false);
			setBackGround(ukImageView.getImage());

		} else {
			setImage(ukImageView.getImage());
		}
	}

	public void setId(UKInt value) {
		if (value == null) {
			return;
		}
		this.id = value.getVal();
	}

	/**
	 * set image
	 * 
	 * @param value
	 */
	public void setImage(UKImage value) {
		if (value != null) {
			// A URL takes precedence over local data whatever the value of asyn.
			if (value.getUrl() != null) {
				JImagerLoader.displayImage(value.getUrl().getVal(), this);
			} else {
				if (asyn) {
					JLocalImageFetcher.getInstance(this.mContext).loadImage(
							this, value);
				} else {
					Drawable d = DrawableStyle.getDrawble(this.mContext, value);
					// Without asyn, a local image becomes the background drawable, not the
					// ImageView content, so the scale type does not apply to it.
					setBackgroundDrawable(d);
				}
			}
		}

	}

	/**
	 * set back ground
	 * 
	 * @param value
	 */
	public void setBackGround(UKImage value) {
		// Unlike setImage, this ignores any URL and goes straight to local loading.
		if (asyn) {
			JLocalImageFetcher.getInstance(this.mContext).loadImage(this, value);
		} else {
			Drawable d = DrawableStyle.getDrawble(this.mContext, value);
			setBackground(d);
		}
	}

	@Override
	public void onEvent(byte[] data) {
		UKImageViewMethod imagerMethod = JceParser.Parser(data,UKImageViewMethod.class);
		if (imagerMethod != null) {
			if(imagerMethod.setRect != null){
				ViewStyle.setRec(this, imagerMethod.setRect);
			}
			if(imagerMethod.setInvisible != null){
				ViewStyle.setInvisible(this, imagerMethod.setInvisible);
			}
			if(imagerMethod.setBackgroundColor != null){
				ViewStyle.setBackgroundColor(this, imagerMethod.setBackgroundColor);
			}
			if(imagerMethod.setImage != null){
				this.setImage(imagerMethod.setImage);
			}
		}
	}

	@Override
	public void onCreate() {
		if (monitor) {
			JEventManager.getInstance().addMonitor(this.id, this);
		}
	}

	@Override
	public void onDestroy() {
		if (monitor) {
			JEventManager.getInstance().removeMonitor(this.id);
		}
	}

	@Override
	public void onRemoveFromParent() {
		onDestroy();
		if (this.getParent() != null) {
			((ViewGroup) this.getParent()).removeView(this);
		}
	}
}
