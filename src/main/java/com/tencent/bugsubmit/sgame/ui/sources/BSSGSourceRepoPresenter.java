/*
 * Loads and deletes saved media for the resource page off the main thread using
 * BSSGUtil.commonExecutors, then hands each result back on the UI thread through updateView. The
 * page is held only by a weak reference, so results are dropped once the page is gone. init must
 * run before the other calls because it is what sets that reference.
 */
package com.tencent.bugsubmit.sgame.ui.sources;

import android.view.View;

import androidx.core.util.Consumer;

import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.core.BSSGSourceManager;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BSSGSourceRepoPresenter {

    private WeakReference<BSSGSourceRepoView> viewRef;

    public void init(BSSGSourceRepoView view) {
        viewRef = new WeakReference<>(view);
        BSSGUtil.commonExecutors.execute(() -> {
            // Manager types 0 and 1 hold screenshots and records. Both lists are read here so the
            // page can fill both tab counts at once.
            List<BSSGMedia> screenshots = BSSGSourceManager.readSources(view.getContext(), 0);
            List<BSSGMedia> records = BSSGSourceManager.readSources(view.getContext(), 1);
            updateView(v -> v.onInitLoaded(screenshots, records));
        });
    }

    public void loadResources(int type) {
        BSSGUtil.commonExecutors.execute(() -> {
            List<BSSGMedia> medias = readData(type);
            updateView(v -> v.setSource(type, medias));
        });
    }


    public void deleteResources(List<BSSGMedia> selectItems) {
        BSSGUtil.commonExecutors.execute(() -> {
            View view = viewRef.get();
            // If the page has been collected, the deletion is skipped and no result is delivered.
            if (view == null) {
                return;
            }
            BSSGSourceManager.deleteSources(view.getContext(), selectItems);
            updateView(BSSGSourceRepoView::onDeleteResult);
        });
    }

    private void updateView(Consumer<BSSGSourceRepoView> method) {
        BSSGUtil.runOnUiThread(() -> {
            BSSGSourceRepoView view = viewRef.get();
            if (view == null) {
                return;
            }

            method.accept(view);
        });
    }

    private List<BSSGMedia> readData(int type) {
        View view = viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        }

        // TYPE_RECORDS (2) maps to manager type 1; every other value, including TYPE_SCREENSHOT
        // (1), maps to 0.
        return BSSGSourceManager.readSources(view.getContext(), type == BSSGSourceRepoView.TYPE_RECORDS ? 1 : 0);
    }
}
