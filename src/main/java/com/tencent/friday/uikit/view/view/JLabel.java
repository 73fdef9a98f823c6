/*
 * Renders text described by a UKLabel as a TextView, applying base view style, text, a normal plus
 * highlighted text colour, font, alignment and ellipsis. The three-argument constructor styles the
 * label, records monitor and then calls onCreate, which registers with JEventManager only when
 * monitor is true. The one-argument constructor applies nothing and never registers. onEvent
 * decodes a UKLabelMethod and applies whichever fields are present.
 */
package com.tencent.friday.uikit.view.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.controller.event.IEventMonitor;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKFont;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKLabel;
import com.tencent.friday.uikit.jce.UnityKit.UKLabelMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKString;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.ColorStyle;
import com.tencent.friday.uikit.view.style.FontStyle;
import com.tencent.friday.uikit.view.style.TextStyle;
import com.tencent.friday.uikit.view.style.ViewStyle;

public class JLabel extends TextView implements UKExceptionConstant,ILifeCycle, IEventMonitor {
	/**
	 * Stays -1 when the description has no id, and it is also the key used for registration.
	 */
	public int id = -1;
	private boolean monitor;
	private Context mContext;
	
	public JLabel(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public JLabel(Context context ,UKLabel ukLabel,boolean monitor) {
		super(context);
		this.mContext = context;
		this.initView(ukLabel);
		// Assigned after initView but before onCreate, which is the first method to read it.
		this.monitor = monitor;
		this.onCreate();
	}
	
	
	public void initView(UKLabel ukLabel){
		if(ukLabel == null){
			UKExceptionManager.throwException("parameter is null");
			return ;
		}
		this.setId(ukLabel.getId());
		// base
		ViewStyle.setBaseViewStyle(this, ukLabel.getBackgroundColor(), ukLabel.getInvisible(), ukLabel.getRect(), ukLabel.getZIndex());
		// text style
		this.setText(ukLabel.getText());
		// Builds a state list from a normal and a highlighted colour with no disabled colour; a
		// null normal colour leaves the current colour even if a highlighted one is given.
		this.setTextColor(ukLabel.getTextColor(), ukLabel.getHighlightedTextColor());
		this.setFont(ukLabel.getFont());

		this.setUKTextAlignment(ukLabel.getTextAlignment());
		this.setEllipsis(ukLabel.getEllipsis());
	}

	public void setId(UKInt value) {
		if(value == null){
			return;
		}
		this.id = value.getVal();
	}

	/**
	 * text
	 * 
	 * @param value
	 */
	public void setText(UKString value) {
		if (value != null) {
			this.setText(value.getVal());
		}
	}
	
	public void setTextColor(UKColor value,UKColor highlightedColor) {
		if (value != null) {
			ColorStateList colors = ColorStyle.createColorStateList(value, highlightedColor,
					null);
			this.setTextColor(colors);
		}
	}
	
	/**
	 * Sets one colour for every state, which replaces any highlighted colour set by the
	 * two-argument overload.
	 */
	public void setTextColor(UKColor value) {
		if(value != null){
			int color = ColorStyle.getColor(value);
			this.setTextColor(color);
		}
		
	}
	/**
	 * font
	 * 
	 * @param value
	 */
	public void setFont(UKFont value) {
		FontStyle.setFont(mContext, this, value);
	}

	/**
	 * UKTextAlignment
	 * 
	 * @param value
	 */
	public void setUKTextAlignment(final int value) {
		TextStyle.setUKTextAlignment(this, value);
	}
	
	/**
	 * Uses the same mapping as JButton: 1 truncates at the end, 2 in the middle, 3 at the start,
	 * each on a single line; other values change nothing.
	 */
	public void setEllipsis(int ellipsis) {
		switch (ellipsis) {
		case 1:
			this.setEllipsize(TextUtils.TruncateAt.END);
			this.setSingleLine(true);
			break;
		case 2:
			this.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			this.setSingleLine(true);
			break;
		case 3:
			this.setEllipsize(TextUtils.TruncateAt.START);
			this.setSingleLine(true);
			break;
		}
	}
	
	@Override
	public void onEvent(byte[] data) {
		UKLabelMethod labelMethod = JceParser.Parser(data, UKLabelMethod.class);
		if(labelMethod != null){
			
			if(labelMethod.setRect != null){
				ViewStyle.setRec(this, labelMethod.setRect);
			}
			if(labelMethod.setInvisible != null){
				ViewStyle.setInvisible(this, labelMethod.setInvisible);
			}
			if(labelMethod.setBackgroundColor != null){
				ViewStyle.setBackgroundColor(this, labelMethod.setBackgroundColor);
			}
			
			if(labelMethod.setText != null){
				this.setText(labelMethod.setText);
			}
			if(labelMethod.setTextColor != null){
				// Uses the single-colour overload, so after this update the label no longer has a
				// highlighted colour.
				this.setTextColor(labelMethod.setTextColor);
			}
			if(labelMethod.setFont != null){
				this.setFont(labelMethod.setFont);
			}
			// For alignment and ellipsis, 0 means the field was not sent, so an update cannot
			// carry the value 0 for either.
			if(labelMethod.setTextAlignment != 0){
				this.setUKTextAlignment(labelMethod.setTextAlignment);
			}
			if(labelMethod.setEllipsis != 0){
				this.setEllipsis(labelMethod.setEllipsis);
			}
		}
		
	}
	
	@Override
	public void onCreate() {
		if(monitor){
			JEventManager.getInstance().addMonitor(this.id,this);
		}
	}

	@Override
	public void onDestroy() {
		if(monitor){
			JEventManager.getInstance().removeMonitor(this.id);
		}
	}
	
	@Override
	public void onRemoveFromParent() {
		// Unregisters before detaching from the parent, so events for this id stop reaching the
		// removed label.
		onDestroy();
		if(this.getParent()!=null){
			((ViewGroup)this.getParent()).removeView(this);
		}
		
	}
}
