/*
 * Draws a check box as an absolute layout holding up to three JImageView children: an optional
 * background, a checked image and an unchecked image, whose visibilities are kept opposite. The
 * children are built without their own event registration. The constructor registers the box under
 * its id after initView. A tap flips isChecked and reports the new value through MsgCenter.
 * onEvent applies rect, visibility, background colour and checked state from a decoded
 * UKCheckBoxMethod without reporting back.
 */
package com.tencent.friday.uikit.view.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.controller.event.IEventMonitor;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKCallbackTarget;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBox;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBoxCallbackData_ValueChanged;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBoxMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKImageView;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.msgcenter.MsgCenter;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.ViewStyle;

public class JCheckBox extends AbsoluteLayout implements
		UKExceptionConstant, ILifeCycle, IEventMonitor {
	public int id;

	private JImageView checkView;
	private JImageView uncheckView;
	/**
	 * The only record of the state; both the state images' visibility and the callback payload are
	 * derived from it.
	 */
	private boolean isChecked;
	private Context mContext;

	public JCheckBox(Context context, UKCheckBox ukCheckBox) {
		super(context);
		this.isChecked = false;
		this.mContext = context;
		this.layout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		initView(ukCheckBox);
		// Runs after initView so registration uses the id decoded there; with no id the box
		// registers under 0, the int default.
		this.onCreate();
	}

	public void initView(UKCheckBox ukCheckBox) {
		this.setId(ukCheckBox.getId());
		
		// global
		ViewStyle.setBaseViewStyle(this, ukCheckBox.getBackgroundColor(),
				ukCheckBox.getInvisible(), ukCheckBox.getRect(),
				ukCheckBox.getZIndex());

		// background image
		UKImageView backgroundImageView = ukCheckBox.getBackgroundImageView();
		if (backgroundImageView != null) {
			// The final false stops the child registering with JEventManager, so only the box
			// receives events for this widget; the child is added first, so it is drawn before the
			// state images.
			JImageView bgImageView = new JImageView(this.mContext,ukCheckBox.getBackgroundImageView(), false);
			bgImageView.setVisibility(View.VISIBLE);
			this.addView(bgImageView);
		}

		// A missing flag starts the box unchecked.
		this.isChecked = ukCheckBox.getIsChecked() != null ? ukCheckBox.getIsChecked().getVal() : false;

		// checkView
		if (ukCheckBox.getCheckedImageView() != null) {
			checkView = new JImageView(this.mContext,ukCheckBox.getCheckedImageView(), false);
			this.addView(checkView);
			checkView.setVisibility(this.isChecked ? View.VISIBLE : View.INVISIBLE);
		}

		// un check view
		if (ukCheckBox.getUncheckedImageView() != null) {
			uncheckView = new JImageView(this.mContext,ukCheckBox.getUncheckedImageView(), false);
			this.addView(uncheckView);
			uncheckView.setVisibility(this.isChecked ? View.INVISIBLE : View.VISIBLE);
		}

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the state before setChecked reads it, so tapping an unchecked box sends
				// true.
				isChecked = !isChecked;
				JCheckBox.this.setChecked(isChecked, true);
			}
		});
	}

	/**
	 * Updates the isChecked field and the two image views. The payload sent reports the isChecked field.
	 */
	public void setChecked(boolean value, boolean isNotify) {
		this.isChecked = value;
		if (this.checkView != null) {
			this.checkView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
		}
		if (this.uncheckView != null) {
			this.uncheckView.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
		}
		
		// Taps pass true, while onEvent passes false, so a state pushed in from outside is not
		// sent back as a value change.
		if (isNotify) {
			MsgCenter.getInstance().sendMsg(creatCheckBoxTarget(), createCheckBoxCallBackData());
		}
	}
	
	public void setId(UKInt value) {
		if (value == null) {
			return;
		}
		this.id = value.getVal();
	}

	@Override
	public void onEvent(byte[] data) {
		UKCheckBoxMethod method = JceParser.Parser(data,UKCheckBoxMethod.class);
		if (method != null) {
			if(method.setRect != null){
				ViewStyle.setRec(this, method.setRect);
			}
			
			if(method.setInvisible != null){
				ViewStyle.setInvisible(this, method.setInvisible);
			}
			
			if(method.setBackgroundColor != null){
				ViewStyle.setBackgroundColor(this, method.setBackgroundColor);
			}
			
			if(method.setChecked != null){
				this.setChecked(method.setChecked.getVal(), false);
			}
		}
	}
	
	@Override
	public void onCreate() {
		JEventManager.getInstance().addMonitor(this.id, this);
	}

	@Override
	public void onDestroy() {
		JEventManager.getInstance().removeMonitor(this.id);
	}

	@Override
	public void onRemoveFromParent() {
		onDestroy();
		if (this.getParent() != null) {
			((ViewGroup) this.getParent()).removeView(this);
		}
	}
	
	private UKCallbackTarget creatCheckBoxTarget() {
		// Pairs the id with two fixed integers that differ from the pair JButton uses.
		return new UKCallbackTarget(new UKInt(id), 10, 1);
	}

	private UKCheckBoxCallbackData_ValueChanged createCheckBoxCallBackData() {
		return new UKCheckBoxCallbackData_ValueChanged(
				new UKBool(isChecked));
	}
}
