/*
 * A transparent activity shows a save prompt over the game with a tappable "去提交>" span, and closes
 * after 3 s (4 s on Xiaomi) or on a tap on the root or the close button. launch starts it from the
 * current game activity with a copy of the media list and a source code, and a static flag drops
 * further launches until finish clears it. Tapping the text reports an OpenSubmit event and then
 * branches on the source. Source 3 runs the permission dialog or helper init for a single media,
 * source 1 hands off to onSubmitOpenCallback when one is set, and other cases open the edit view
 * for submission.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.SGameBSHelper;
import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGPermissionInitialDialog;
import com.tencent.bugsubmit.sgame.ui.edit.BSSGMediaEditView;
import com.tencent.bugsubmit.sgame.util.BSSGGameUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 透明的保存提示界面，点击“去提交”进入提单流程，超时后自动关闭
 */
public class BSSGAppSaveToast extends FragmentActivity {

    private static final String KEY_MEDIAS = "medias";

    private static final String KEY_FROM = "from";

    /**
     * Static across instances: set right after startActivity in launch and cleared in finish, so
     * launch calls made while a prompt is up return at once.
     */
    private static final AtomicBoolean mIsShowing = new AtomicBoolean(false);

    /**
     * Source code of the prompt; falls back to 3 when the intent has no extra.
     */
    private int mFrom = 3;

    private static final String TAG = "BSSGAppSaveToast";

    /**
     * Public and null unless a caller assigns it; it is read only when mFrom is 1.
     */
    public IBSSGCallback<Object> onSubmitOpenCallback;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as one instance so finish can remove exactly the Runnable that was posted.
     */
    private final Runnable mAutoFinish = this::finish;

    public static void launch(List<BSSGMedia> medias, int from) {
        if (mIsShowing.get()) {
            return;
        }
        Activity currentActivity = BSSGGameUtil.getCurrentGameActivity();
        if (currentActivity == null) {
            return;
        }
        Intent intent = new Intent(currentActivity, BSSGAppSaveToast.class);
        // The list is copied into an ArrayList so it goes into the intent as a Serializable, and
        // onCreate casts it back to ArrayList.
        intent.putExtra(KEY_MEDIAS, new ArrayList<>(medias));
        intent.putExtra(KEY_FROM, from);
        currentActivity.startActivity(intent);
        mIsShowing.set(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bssg_activity_save_toast);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        findViewById(R.id.root).setOnClickListener(v -> {
            finish();
        });
        View contentView = findViewById(R.id.toastContent);
        // Posting defers the 200 ms fade and slide to alpha 1 and translationY 0 until after the
        // view is attached, starting from whatever the layout sets.
        contentView.post(() -> {
            contentView.animate().alpha(1f).translationY(0f).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
        });

        List<BSSGMedia> medias = (ArrayList<BSSGMedia>) getIntent().getSerializableExtra(KEY_MEDIAS);
        mFrom = getIntent().getIntExtra(KEY_FROM, 3);

        TextView textView = findViewById(R.id.tv_toast);
        String text = getString(R.string.bssg_save_toast);
        SpannableString spannableString = new SpannableString(getString(R.string.bssg_save_toast));
        // The span covers the 4 characters of "去提交>", so the string resource must contain that
        // text, or index is -1 and setSpan gets a negative start.
        int index = text.indexOf("去提交>");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(BSSGAppSaveToast.this, R.color.bssg_text_highlight));
                ds.setUnderlineText(false);
            }

            // The span's onClick is empty; it only styles the text, and the TextView's own click
            // listener does the work.
            @Override
            public void onClick(@NonNull View widget) {

            }
        };
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        spannableString.setSpan(clickableSpan, index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setOnClickListener(v -> {
            BSSGLog.i(TAG, "点击去提单，from=" + mFrom);
            HashMap<String, String> reportData = new HashMap<>();
            // Source 2 gets the first label and every other source gets the second.
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "OpenSubmitFrom", mFrom == 2 ? "录屏" : "截图");
            BSSGReportUtil.report(new BSSGReportEvent("OpenSubmit", reportData));
            // Only a single-media list enters the init path. An exception is shown as a toast. The
            // early return skips finish(). Otherwise the toast finishes and returns without
            // reaching launchForSubmit below.
            if (mFrom == 3) {
                try {
                    if (medias != null && medias.size() == 1) {
                        if (!BSSGUtil.checkNecessaryPermissions()) {
                            BSSGLog.i(TAG, "显示授权弹窗，media=" + medias.get(0));
                            BSSGPermissionInitialDialog.show(true, medias.get(0));
                        } else {
                            Activity currentActivityCtx = BSSGGameUtil.getCurrentGameActivity();
                            if (currentActivityCtx == null) {
                                return;
                            }
                            SGameBSHelper.doInit(currentActivityCtx, true, medias.get(0));
                        }
                    }
                } catch (Exception e) {
                    BSSGUtil.showToast("提单助手初始化失败，原因: " + e.getMessage());
                    BSSGLog.e(TAG, e);
                }
                finish();
                return;
            }
            // With source 1 and a callback set, the prompt is not finished here and stays until
            // the timeout or another tap.
            if (mFrom == 1 && onSubmitOpenCallback != null) {
                onSubmitOpenCallback.onCallback(null);
                return;
            }
            // Reached for sources other than 3, and for source 1 without a callback; this path
            // does not finish the prompt either.
            if (medias != null) {
                BSSGMediaEditView.launchForSubmit(this, new ArrayList<>(medias));
            }
        });
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            finish();
        });
        // Schedules the auto close, which finish cancels if the prompt closes earlier.
        mHandler.postDelayed(mAutoFinish, isMIUI() ? 4000 : 3000L);
    }

    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void finish() {
        // Every close path (timeout, root tap, close button, the source 3 branch) comes through
        // here. It cancels the pending auto close, hides the root, and resets the static flag so
        // launch works again.
        mHandler.removeCallbacks(mAutoFinish);
        findViewById(R.id.root).setVisibility(View.GONE);
        super.finish();
        mIsShowing.set(false);
    }
}
