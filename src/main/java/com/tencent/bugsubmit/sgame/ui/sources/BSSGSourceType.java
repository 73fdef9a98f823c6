/*
 * Keeps a static registry of tab entries, each made of a checkbox, a title and a clickable mask,
 * and makes them behave as a single-choice group. Clicking a mask unchecks every entry, checks
 * that one and passes it to the shared listener. Because the registry and listener are static,
 * entries added by one page remain until clear runs, and adding the same id twice keeps both
 * entries.
 */
package com.tencent.bugsubmit.sgame.ui.sources;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.tencent.bugsubmit.sgame.R;

import java.util.ArrayList;
import java.util.List;

class BSSGSourceType {
    /**
     * Shared by all entries. When it is null, selection changes are still drawn but not reported.
     */
    static Consumer<BSSGSourceType> listener;
    static List<BSSGSourceType> types = new ArrayList<>();

    final int id;
    final ImageView checkbox;
    final TextView titleTv;
    final View viewMask;

    private BSSGSourceType(int id, ImageView checkbox, TextView titleTv, View viewMask) {
        this.id = id;
        this.checkbox = checkbox;
        this.titleTv = titleTv;
        this.viewMask = viewMask;
        // Each entry reacts to clicks on its mask only, not on the checkbox or the title.
        viewMask.setOnClickListener((v) -> selectType(this));
    }

    void check(boolean check) {
        titleTv.setSelected(check);
        checkbox.setImageResource(check ? R.drawable.bssg_icon_checkbox_diamond_checked : R.drawable.bssg_icon_checkbox_diamond_unchecked);
    }

    static void addNewType(int id, ImageView checkbox, TextView titleTv, View viewMask) {
        BSSGSourceType type = new BSSGSourceType(id, checkbox, titleTv, viewMask);
        types.add(type);
    }

    /**
     * Selects the first entry with this id. An unknown id changes nothing and fires no listener.
     */
    static void selectType(int type) {
        for (BSSGSourceType sourceType : types) {
            if (sourceType.id == type) {
                selectType(sourceType);
                break;
            }
        }
    }

    /**
     * All entries are unchecked first, so exactly the given entry ends up checked even if it was
     * checked already. The listener is notified on every call, including a repeat selection.
     */
    static void selectType(BSSGSourceType sourceType) {
        for (BSSGSourceType type : types) {
            type.check(false);
        }
        sourceType.check(true);
        Consumer<BSSGSourceType> listener = BSSGSourceType.listener;
        if (listener != null) {
            listener.accept(sourceType);
        }
    }

    static void setListener(Consumer<BSSGSourceType> listener) {
        BSSGSourceType.listener = listener;
    }

    static void clear() {
        types.clear();
        listener = null;
    }
}
