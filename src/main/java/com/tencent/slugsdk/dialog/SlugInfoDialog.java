package com.tencent.slugsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugUtil;

/**
 * Tells that the photo picker needs the permission to read images, and how to give it. A tap on its
 * button, or back, closes it.
 */
public class SlugInfoDialog extends Dialog {
    public SlugInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = SlugUtil.dpTopx(context, 24);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.parseColor("#E6000000"));
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setText("上传图片需要读取相册的权限，请在\"设置->应用管理\"中打开");
        layout.addView(message);
        TextView ok = new TextView(context);
        ok.setText("我知道了");
        ok.setTextColor(Color.WHITE);
        ok.setBackgroundColor(Color.parseColor("#007AFF"));
        ok.setPadding(padding, padding / 2, padding, padding / 2);
        ok.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        layout.addView(ok, params);
        setContentView(layout);
    }
}
