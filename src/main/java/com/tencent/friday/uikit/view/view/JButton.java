/*
 * Builds an Android button from a UKButton description and keeps it in step with messages
 * addressed to the same id. The constructor runs initView, which applies base view style, text,
 * colours, font, alignment, ellipsis, background image and disabled state, attaches a click
 * listener and finally registers the button with JEventManager. A click sends a callback target
 * and click data through MsgCenter. Byte payloads arrive in onEvent, which decodes a
 * UKButtonMethod and applies only the fields it carries. onRemoveFromParent unregisters the button
 * before detaching it.
 */
package com.tencent.friday.uikit.view.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.common.log.LogUtils;
import com.tencent.friday.uikit.controller.event.IEventMonitor;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKButton;
import com.tencent.friday.uikit.jce.UnityKit.UKButtonCallbackData_Clicked;
import com.tencent.friday.uikit.jce.UnityKit.UKButtonMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKCallbackTarget;
import com.tencent.friday.uikit.jce.UnityKit.UKFont;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKString;
import com.tencent.friday.uikit.jce.UnityKit.UKTriStateColor;
import com.tencent.friday.uikit.jce.UnityKit.UKTriStateImage;
import com.tencent.friday.uikit.msgcenter.MsgCenter;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.ColorStyle;
import com.tencent.friday.uikit.view.style.FontStyle;
import com.tencent.friday.uikit.view.style.SelectorStyle;
import com.tencent.friday.uikit.view.style.TextStyle;
import com.tencent.friday.uikit.view.style.ViewStyle;

public class JButton extends Button  implements UKExceptionConstant,ILifeCycle, IEventMonitor{
	/**
	 * Holds the selector most recently built by setBackGroundImage and passed to setBackground.
	 */
	private StateListDrawable background;
	/**
	 * Key used with JEventManager and in click callbacks; it stays -1 when the description carries
	 * no id.
	 */
	public int id =-1;
	
	private Context mContext;
	public JButton(Context context, UKButton ukButton) {
		super(context);
		this.mContext = context;
		initView(ukButton);
	}

	public void initView(UKButton ukButton) {
		// A null description goes to UKExceptionManager; if that call returns, the return leaves
		// the button unstyled, without a click listener and unregistered.
		if(ukButton == null){
			UKExceptionManager.throwException("parameter is null");
			return ;
		}
		
		//baseViewStyle
		this.setId(ukButton.getId());
		ViewStyle.setBaseViewStyle(this, ukButton.getBackgroundColor(), ukButton.getInvisible(), ukButton.getRect(), ukButton.getZIndex());
		
		//text style
		this.setText(ukButton.getText());
		this.setTextColor(ukButton.getTextColor());
		this.setFont(ukButton.getFont());
		this.setPadding(0, 0, 0, 0);
		this.setUKTextAlignment(ukButton.getTextAlignment());
		this.setEllipsis(ukButton.getEllipsis());
	
		this.setBackGroundImage(ukButton.getBackgroundImage());
		// setDisable inverts the flag: disabled true gives setEnabled(false), and a null flag
		// leaves the enabled state unchanged.
		this.setDisable(ukButton.getDisabled());
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JButton.this.onClicked();
			
			}
		});
		
		// Runs last so registration uses the id decoded above; an absent id registers the button
		// under -1.
		this.onCreate();
	}
	
	
	/**
	 * Overloads View.setId but writes only the public id field and leaves the View's own id
	 * unchanged; a null value keeps the previous id.
	 */
	public void setId(UKInt value) {
		if(value == null){
			return;
		}
		this.id = value.getVal();
	}
	
	public void setText(UKString value) {
		if (value != null) {
			this.setText(value.getVal());
		}
	}
	
	public void setFont(UKFont value) {
		FontStyle.setFont(this.mContext, this, value);
	}
	
	/**
	 * Passes the normal, highlighted and disabled colours to ColorStyle to build a single
	 * ColorStateList; a null value leaves the current text colour.
	 */
	public void setTextColor(UKTriStateColor value) {
		if (value != null) {
			ColorStateList colors = ColorStyle.createColorStateList(value.getNormalColor(), value.getHighlightedColor(), value.getDisabledColor());
			setTextColor(colors);
		}
	}
	
	/**
	 * A null image leaves the background alone; otherwise the selector replaces whatever
	 * background drawable is set at that point.
	 */
	public void setBackGroundImage(UKTriStateImage triStateImage) {
		if (triStateImage != null) {
			background = SelectorStyle.getStateListDrawable(mContext, triStateImage);
			setBackground(background);
		}
	}
	
	private void setBackBitmap(Bitmap b){
		if(b == null){
			return;
		}
		Drawable d = new BitmapDrawable(b);
		setBackground(d);
	}
	
	/**
	 * UKTextAlignment
	 * @param value
	 */
	public void setUKTextAlignment(final int value) {
		TextStyle.setUKTextAlignment(this, value);
	}
	
	/**
	 * Value 1 truncates at the end, 2 in the middle and 3 at the start, each forcing a single
	 * line; any other value leaves truncation and line mode as they were.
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
	
	/**
	 *  是否使用
	 * @param value
	 */
	public void setEnabled(UKBool value) {
		if(value != null){
			this.setEnabled(value.getVal());
		}
	}
	
	/**
	 *  是否禁用
	 * @param disabled
	 */
	public void setDisable(UKBool disabled) {
		// True disables the button, and Android does not deliver clicks to a disabled view, so
		// onClicked is not reached.
		if (disabled != null) {
			this.setEnabled(!disabled.getVal());
		}
	}
	
	private void onClicked(){
		LogUtils.d("touch click:"+id);
		// The target pairs the current id with two fixed integers, and the data object comes from
		// its no-argument constructor.
		MsgCenter.getInstance().sendMsg(createButtonClicktarget(), createButtonClickData());
	}

	private UKCallbackTarget createButtonClicktarget(){
		return new UKCallbackTarget(new UKInt(id),4,0);
	}
	
	private UKButtonCallbackData_Clicked createButtonClickData(){
		return new UKButtonCallbackData_Clicked();
	}
	
	@Override
	public void onCreate() {
		 JEventManager.getInstance().addMonitor(this.id,this);
	}
	
	@Override
	public void onDestroy() {
		JEventManager.getInstance().removeMonitor(this.id);
	}

	@Override
	public void onRemoveFromParent() {
		// Unregisters first, so no further event for this id is routed to a view that has left the
		// hierarchy.
		onDestroy();
		if(this.getParent()!=null){
			((ViewGroup)this.getParent()).removeView(this);
		}
	}
	
	@Override
	public void onEvent(byte[] data){
		// Every field of the decoded method is optional, and only the non-null ones are applied,
		// in the order rect, visibility, background colour, text, enabled; a null parse result
		// changes nothing.
		UKButtonMethod buttonMethod = JceParser.Parser(data, UKButtonMethod.class);
		if(buttonMethod != null){
			if(buttonMethod.setRect != null){
				ViewStyle.setRec(this, buttonMethod.setRect);
			}
			if(buttonMethod.setInvisible != null){
				ViewStyle.setInvisible(this, buttonMethod.setInvisible);
			}
			
			if(buttonMethod.setBackgroundColor != null){
				ViewStyle.setBackgroundColor(this, buttonMethod.setBackgroundColor);
			}
			if(buttonMethod.setText != null){
				this.setText(buttonMethod.setText);
			}
			if(buttonMethod.setEnabled != null){
				this.setEnabled(buttonMethod.setEnabled);
			}	
		}
	}
}
