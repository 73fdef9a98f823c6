package com.tencent.friday.uikit.view.scene;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.friday.uikit.jce.UnityKit.UKPage;
import com.tencent.friday.uikit.view.page.Page;

import java.util.HashMap;

/**
 * The layer over the game that holds the pages, later pages on top. It takes no touches itself, so
 * the game gets those that no page takes.
 */
public class Scene extends FrameLayout {
    private final Context mContext;
    private final HashMap<Integer, Page> mPages = new HashMap<>();

    public Scene(Context context) {
        super(context);
        mContext = context;
    }

    /** A page with the id of an earlier one replaces it in the lookup; both stay shown. */
    public void addPage(UKPage ukPage) {
        Page page = new Page(mContext);
        page.createView(ukPage);
        mPages.put(page.id, page);
        addView(page, new LayoutParams(page.width, page.height));
    }

    /** An unknown id is ignored. */
    public void removePage(int id) {
        Page page = mPages.remove(id);
        if (page != null) {
            page.onRemoveFromParent();
        }
    }

    public void onDestroy() {
        for (Page page : mPages.values()) {
            page.onDestroy();
        }
        mPages.clear();
        removeAllViews();
    }
}
