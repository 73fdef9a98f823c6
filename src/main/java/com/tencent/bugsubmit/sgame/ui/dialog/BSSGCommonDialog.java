/*
 * Shows a full-screen, unanimated confirmation page with content text, a hint, a positive button,
 * a negative button and a close icon, and reports which one the user chose. The Builder copies
 * non-empty strings and any non-centre gravity into the page's intent, and onViewCreated reads
 * those extras back into the inflated views. Each of the three controls stores a choice in the
 * shared result intent and then closes the page. closePage hands that intent back as the page
 * result. Callers start the page through launch and decode the returned intent with getResult.
 */
package com.tencent.bugsubmit.sgame.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnPageResultCallback;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;

public class BSSGCommonDialog extends BSSGBasePage {
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_HINT = "key_hint";
    public static final String KEY_POSITIVE = "key_positive";
    public static final String KEY_NEGATIVE = "key_negative";
    public static final String KEY_CONTENT_GRAVITY = "key_contentGravity";
    public static final String KEY_RESULT = "key_result";
    public static final String RESULT_POSITIVE = "positive";
    public static final String RESULT_NEGATIVE = "negative";
    public static final String RESULT_ABSTAIN = "abstain";

    /**
     * Shared by all three click handlers, so the last control tapped before closing decides the
     * KEY_RESULT value returned to the caller.
     */
    private final Intent result = new Intent();

    public BSSGCommonDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_dialog_common, this, false);
    }

    @Override
    protected boolean withAnimation() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * The result code is RESULT_OK whichever control closed the page, so callers must read
     * KEY_RESULT rather than the code to learn the choice.
     */
    @Override
    protected void closePage() {
        super.closePage();

        setResult(Activity.RESULT_OK, result);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        clearPageBackground();
        TextView contentTextView = findViewById(R.id.content_tv);
        TextView hintTextView = findViewById(R.id.hint_tv);
        Button negativeButton = findViewById(R.id.negative_btn);
        Button positiveButton = findViewById(R.id.positive_btn);

        readAndSet(KEY_CONTENT, contentTextView);
        readAndSet(KEY_HINT, hintTextView);
        readAndSet(KEY_POSITIVE, positiveButton);
        readAndSet(KEY_NEGATIVE, negativeButton);

        // The Builder writes this extra only when gravity differs from CENTER, so without it the
        // content keeps the gravity set in the layout.
        if (intent.hasExtra(KEY_CONTENT_GRAVITY)) {
            contentTextView.setGravity(intent.getIntExtra(KEY_CONTENT_GRAVITY, Gravity.CENTER));
        }

        negativeButton.setOnClickListener(v -> {
            result.putExtra(KEY_RESULT, RESULT_NEGATIVE);
            closePage();
        });

        positiveButton.setOnClickListener(v -> {
            result.putExtra(KEY_RESULT, RESULT_POSITIVE);
            closePage();
        });

        findViewById(R.id.iv_close).setOnClickListener(v -> {
            result.putExtra(KEY_RESULT, RESULT_ABSTAIN);
            closePage();
        });
    }

    /**
     * A key absent from the intent leaves the view's layout text untouched, so the Builder's
     * skipping of empty strings keeps the default labels.
     */
    private void readAndSet(String content_key, TextView view) {
        if (intent.hasExtra(content_key)) {
            view.setText(intent.getStringExtra(content_key));
        }
    }

    /**
     * Opens the page through the float view manager, which passes the result intent set in
     * closePage to the callback.
     */
    public void launch(IBSSGOnPageResultCallback callback) {
        BSSGCoreService.getFloatViewManager().openPageForResult(this, callback);
    }

    /**
     * A missing extra maps to RESULT_ABSTAIN, for example when the page ended without any control
     * being tapped, so the return value is never null.
     */
    public static String getResult(Intent intent) {
        String result = intent.getStringExtra(KEY_RESULT);
        return result == null ? RESULT_ABSTAIN : result;
    }

    public static class Builder {
        private String content;
        private String hint;
        private String positive;
        private String negative;
        /**
         * If never set, this stays CENTER, so build() does not write it.
         */
        private int contentGravity = Gravity.CENTER;

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setPositive(String positive) {
            this.positive = positive;
            return this;
        }

        public Builder setNegative(String negative) {
            this.negative = negative;
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        /**
         * TextUtils.isEmpty skips both null and "", so setting an empty label has the same effect
         * as never setting it.
         */
        private void putIfNotEmpty(Intent intent, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra(key, value);
            }
        }

        /**
         * A fresh intent replaces the page's, so its extras come only from this builder, and
         * calling build twice gives two pages with independent intents.
         */
        public BSSGCommonDialog build(Context ctx) {
            BSSGCommonDialog dialog = new BSSGCommonDialog(ctx);
            dialog.intent = new Intent();
            putIfNotEmpty(dialog.intent, KEY_CONTENT, content);
            putIfNotEmpty(dialog.intent, KEY_HINT, hint);
            putIfNotEmpty(dialog.intent, KEY_POSITIVE, positive);
            putIfNotEmpty(dialog.intent, KEY_NEGATIVE, negative);

            if (contentGravity != Gravity.CENTER) {
                dialog.intent.putExtra(KEY_CONTENT_GRAVITY, contentGravity);
            }

            return dialog;
        }
    }
}
