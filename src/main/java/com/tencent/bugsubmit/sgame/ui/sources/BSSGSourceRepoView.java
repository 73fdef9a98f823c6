/*
 * Shows saved screenshots and screen recordings in a four-column grid with one tab per kind, and
 * switches among viewing, batch operation and source-choosing modes. The mode comes from the
 * launch intent. The adapter is built in onViewCreated, and only after that do changeMode and
 * presenter.init run, since both touch the adapter. Background loads go through
 * BSSGSourceRepoPresenter, which calls back into onInitLoaded, setSource and onDeleteResult. Tab
 * state lives in the static BSSGSourceType registry, which is filled on attach and cleared on
 * detach. A selection leaves the page either for the bug creation page or, in choose mode, as a
 * result intent under KEY_SELECT_SOURCES.
 */
package com.tencent.bugsubmit.sgame.ui.sources;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.IBSSGOnActivityResultAidlCallback;
import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnPageResultCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.core.BSSGSourceManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGCommonDialog;
import com.tencent.bugsubmit.sgame.ui.edit.BSSGMediaEditView;
import com.tencent.bugsubmit.sgame.ui.submit.BSSGPageCreateBug;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * 资源管理页;
 * <p>
 * 页面显示所有的资源, 分为截屏和录屏两个tab页展示.
 * 用户点击资源图片, 会跳转查看资源.
 * <p>
 * 页面具备多种模式:
 * - 普通模式: 可以点击资源图片, 跳转查看详情.
 * - 批量操作模式: 可以删除本地保存的资源.
 * - 资源选择模式: 从本地选择资源, 与创建提单进行交互.
 */
public class BSSGSourceRepoView extends BSSGBasePage {

    /**
     * Mode values. For display, changeMode treats any other value like MODE_VIEW.
     */
    public static final int MODE_VIEW = 256;
    public static final int MODE_BATCH_OPERATION = 257;
    public static final int MODE_CHOOSE_SOURCE = 258;

    private static final String KEY_MODE = "key-mode";
    private static final String KEY_SELECT_SOURCES = "key-select-sources";

    // 截屏
    public static final int TYPE_SCREENSHOT = 1;
    // 录屏
    public static final int TYPE_RECORDS = 2;

    /**
     * Columns per grid row; header items span all of them.
     */
    private static final int NUM_OF_COLUMN = 4;

    /**
     * The tab currently shown. It also decides which list onInitLoaded hands to the adapter and is
     * the type reloaded after edits, deletes and album picks.
     */
    private int mode = MODE_VIEW;
    private int type = TYPE_SCREENSHOT;

    private BSSGSourceListAdapter adapter;
    private Group operationsGroup;
    private Button operationPosiBt, operationNegaBt;
    private TextView screenshotCountTv, recordsCountTv;
    private TextView selectCountTv;
    private TextView albumTv;
    private View batchOpTv;

    private final BSSGSourceRepoPresenter presenter = new BSSGSourceRepoPresenter();

    public static void launch(Context from, int mode) {
        BSSGSourceRepoView page = new BSSGSourceRepoView(from);
        page.intent.putExtra(KEY_MODE, mode);
        BSSGCoreService.getFloatViewManager().openPage(page);
    }

    public static void launchForResult(Context from, int mode, List<BSSGMedia> selected, IBSSGOnPageResultCallback listener) {
        BSSGSourceRepoView page = new BSSGSourceRepoView(from);
        page.intent.putExtra(KEY_MODE, mode);
        // The caller's selection goes through BSSGUtil.copyList with the BSSGMedia constructor
        // before it is stored, and getSelectedMedias reads it back in onViewCreated.
        page.intent.putExtra(KEY_SELECT_SOURCES, BSSGUtil.copyList(selected, BSSGMedia::new));
        BSSGCoreService.getFloatViewManager().openPageForResult(page, listener);
    }

    /**
     * Reads the same key as KEY_SELECT_SOURCES. A missing or non-ArrayList extra yields a new
     * empty list, so callers never get null.
     */
    public static ArrayList<BSSGMedia> getSelectedMedias(Intent intent) {
        Serializable serializable = intent.getSerializableExtra("key-select-sources");
        if (serializable instanceof ArrayList) {
            return (ArrayList<BSSGMedia>) serializable;
        }
        return new ArrayList<>();
    }

    public BSSGSourceRepoView(Context context) {
        super(context);
    }

    @Override
    protected List<View> createMenus() {
        List<View> views = super.createMenus();
        // Kept in a field so changeMode can hide this menu item outside MODE_VIEW.
        batchOpTv = buildBatchMenuItem(getContext());
        views.add(batchOpTv);
        return views;
    }

    private View buildBatchMenuItem(Context context) {
        TextView view = new TextView(context);
        view.setText(R.string.bssg_batch_operation);
        view.setTextSize(16);
        view.setTextColor(0xFF81A0CC);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.dp_26), 0);
        layoutParams.gravity = Gravity.BOTTOM;
        view.setLayoutParams(layoutParams);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bssg_icon_batch_operation);
        // The icon is set only from API 17 and only when the drawable exists. Bounds must be set
        // first because setCompoundDrawables uses the drawable's existing bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            view.setCompoundDrawables(drawable, null, null, null);
        }
        view.setOnClickListener(v -> {
            BSSGReportUtil.report(new BSSGReportEvent("BulkResourceOperation"));
            changeMode(MODE_BATCH_OPERATION);
        });
        return view;
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.bssg_layout_source_repo, this, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        Context context = getContext();
        // A missing mode falls back to MODE_VIEW.
        mode = intent.getIntExtra(KEY_MODE, MODE_VIEW);
        screenshotCountTv = findViewById(R.id.bssg_screenshot_count_tv);
        recordsCountTv = findViewById(R.id.bssg_records_count_tv);
        albumTv = findViewById(R.id.bssg_phone_album);
        operationsGroup = findViewById(R.id.bssg_operation_group);
        operationNegaBt = findViewById(R.id.bssg_operation_negative_bt);
        operationPosiBt = findViewById(R.id.bssg_operation_positive_bt);
        selectCountTv = findViewById(R.id.bssg_select_count_tv);
        // In batch mode the positive button sends the selection to a new bug page, clears it and
        // returns to view mode. In choose mode it returns the selection as RESULT_OK and closes
        // the page. In any other mode a click does nothing.
        operationPosiBt.setOnClickListener(v -> {
            ArrayList<BSSGMedia> selectItems = adapter.getSelectItems();
            if (mode == MODE_BATCH_OPERATION) {
                BSSGPageCreateBug.launch(getContext(), selectItems);
                adapter.clearSelected();
                changeMode(MODE_VIEW);
                updateSelectCount();
                BSSGReportUtil.report(new BSSGReportEvent("ResourceLibReport"));
            } else if (mode == MODE_CHOOSE_SOURCE) {
                Intent data = new Intent();
                data.putExtra(KEY_SELECT_SOURCES, selectItems);
                setResult(Activity.RESULT_OK, data);
                closePage();
            }
        });
        // Deletion needs a non-empty selection and a confirmation. Only the dialog result
        // "positive" starts presenter.deleteResources, which later calls onDeleteResult.
        operationNegaBt.setOnClickListener(v -> {
            ArrayList<BSSGMedia> selectItems = adapter.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }

            BSSGCommonDialog.Builder builder = new BSSGCommonDialog.Builder()
                    .setContent(context.getString(R.string.bssg_confirm_delete_selected, selectItems.size()))
                    .setPositive(context.getString(R.string.bssg_delete))
                    .setNegative(context.getString(R.string.bssg_cancel));
            builder.build(context).launch((resultCode, data) -> {
                if ("positive".equals(BSSGCommonDialog.getResult(data))) {
                    presenter.deleteResources(selectItems);
                }
            });
        });
        RecyclerView sourcesList = findViewById(R.id.bssg_sources_list);
        // The adapter starts with the selection passed through launchForResult, or with an empty
        // list when none was passed.
        adapter = new BSSGSourceListAdapter(
                getSelectedMedias(intent),
                list -> {
                    updateSelectCount();
                    return Unit.INSTANCE;
                },
                item -> {
                    if (mode == MODE_VIEW) {
                        BSSGMediaEditView.launchForView(context, adapter.getOriginData(), adapter.getSelectItems(), item, (resultCode, data) -> {
                            presenter.loadResources(type);
                        });
                    } else {
                        BSSGMediaEditView.launchForSelect(context, adapter.getOriginData(), adapter.getSelectItems(), item, (resultCode, data) -> {
                            presenter.loadResources(type);
                            // Descriptions edited in the editor are copied onto the matching items
                            // of the adapter's data, found by indexOf and so by equals. The
                            // returned list then becomes the new selection. For example, if the
                            // editor returns two items and one equals origin item X, X takes that
                            // item's desc.
                            ArrayList<BSSGMedia> selectedAfterEdit = (ArrayList<BSSGMedia>) data.getSerializableExtra("selected");
                            if (selectedAfterEdit != null) {
                                for (BSSGMedia media : adapter.getOriginData()) {
                                    int index = selectedAfterEdit.indexOf(media);
                                    if (index > -1) {
                                        media.setDesc(selectedAfterEdit.get(index).getDesc());
                                    }
                                }
                                adapter.setSelected(selectedAfterEdit);
                            }
                            updateSelectCount();
                        });
                    }
                    return Unit.INSTANCE;
                }
        );
        // Sets the counter and the button state for the initial selection before any click.
        updateSelectCount();

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), NUM_OF_COLUMN);
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 标题项占满整行
                return adapter.getItemViewType(position) == 2 ? NUM_OF_COLUMN : 1;
            }
        };
        // Span indexes are cached because the span size depends only on the item type.
        lookup.setSpanIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(lookup);
        sourcesList.setLayoutManager(layoutManager);
        sourcesList.setAdapter(adapter);
        sourcesList.addItemDecoration(new GridSpaceItemDecoration(5, false));

        albumTv.setOnClickListener(v -> chooseSourceFromAlbum());
        // Applied only after the adapter exists, because every mode branch calls
        // adapter.setSelectMode.
        changeMode(mode);
        // Runs last, so the first load lands on a page that is fully set up.
        presenter.init(this);
    }

    /**
     * Opens the system picker. From API 19 the user can pick several images and videos at once;
     * older systems allow a single image. Picked files are saved through BSSGSourceManager on the
     * executor, then the current tab is reloaded and the saved items are added to the selection.
     */
    private void chooseSourceFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            intent.setType("image/*");
        }
        // Float views are hidden 500 ms after the picker starts. The result callback cancels this
        // if it has not run yet and shows them again.
        Runnable hideFloatViews = () -> BSSGCoreService.getFloatViewManager().hideAllFloatView();
        mHandler.postDelayed(hideFloatViews, 500);
        BSSGUtil.startActivityForResult(Intent.createChooser(intent, "选择资源"), new IBSSGOnActivityResultAidlCallback.Stub() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The AIDL callback can arrive off the main thread, so the handler and view work
                // is posted to the UI thread.
                BSSGUtil.runOnUiThread(() -> {
                    mHandler.removeCallbacks(hideFloatViews);
                    BSSGCoreService.getFloatViewManager().showAllFloatView();
                });
                ArrayList<Uri> uris = new ArrayList<>();
                // Multiple picks arrive in ClipData, a single pick only in getData. A cancelled
                // pick leaves the list empty, and that empty list is still passed to
                // saveAlbumSources.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uris.add(item.getUri());
                        }
                    } else {
                        uris.add(data.getData());
                    }
                }

                BSSGUtil.commonExecutors.execute(() -> {
                    List<BSSGMedia> medias = BSSGSourceManager.saveAlbumSources(getContext(), uris);
                    BSSGUtil.runOnUiThread(() -> {
                        presenter.loadResources(type);
                        adapter.addSelected(medias);
                        updateSelectCount();
                    });
                });
            }
        });
    }

    /**
     * Sets which controls are visible and whether the adapter allows selection. With no context it
     * returns before storing the new mode.
     */
    public void changeMode(int mode) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        this.mode = mode;
        switch (mode) {
            case MODE_BATCH_OPERATION: {
                closeStyleTitleBar();
                setTitle(context.getString(R.string.bssg_batch_operation));
                albumTv.setVisibility(GONE);
                operationsGroup.setVisibility(VISIBLE);
                operationPosiBt.setVisibility(VISIBLE);
                operationNegaBt.setVisibility(VISIBLE);
                selectCountTv.setVisibility(VISIBLE);
                batchOpTv.setVisibility(GONE);
                adapter.setSelectMode(true);
                break;
            }

            // Choose mode shows the album picker and hides delete, relabelling the positive button
            // as the selection confirm.
            case MODE_CHOOSE_SOURCE: {
                closeStyleTitleBar();
                setTitle(context.getString(R.string.bssg_select_resources));
                albumTv.setVisibility(VISIBLE);
                operationsGroup.setVisibility(VISIBLE);
                operationPosiBt.setVisibility(VISIBLE);
                operationPosiBt.setText(R.string.bssg_confirm_selected);
                operationNegaBt.setVisibility(GONE);
                selectCountTv.setVisibility(VISIBLE);
                batchOpTv.setVisibility(GONE);
                adapter.setSelectMode(true);
                break;
            }

            // An unknown mode falls through to the view branch, but this.mode keeps the unknown
            // value.
            default:
            case MODE_VIEW: {
                backStyleTitleBar();
                setTitle(context.getString(R.string.bssg_source_repo));
                operationsGroup.setVisibility(GONE);
                albumTv.setVisibility(GONE);
                batchOpTv.setVisibility(VISIBLE);
                adapter.setSelectMode(false);
                break;
            }
        }
    }

    /**
     * Called from presenter.init with both lists. Only the current tab's list goes to the adapter,
     * but both tab counts are set.
     */
    public void onInitLoaded(List<BSSGMedia> screenshots, List<BSSGMedia> records) {
        adapter.setData(type, type == TYPE_RECORDS ? records : screenshots);
        Context context = getContext();
        screenshotCountTv.setText(context.getString(R.string.bssg_source_count, screenshots.size()));
        recordsCountTv.setText(context.getString(R.string.bssg_source_count, records.size()));
    }

    /**
     * Empties the adapter's selection list and refreshes the counter and buttons. It then reloads
     * the current tab so deleted items leave the grid.
     */
    public void onDeleteResult() {
        adapter.getSelectItems().clear();
        updateSelectCount();
        presenter.loadResources(type);
    }

    /**
     * Only the count label of the given type is updated; the other tab keeps its last value.
     */
    public void setSource(int type, List<BSSGMedia> sources) {
        adapter.setData(type, sources);
        if (type == TYPE_RECORDS) {
            recordsCountTv.setText(getContext().getString(R.string.bssg_source_count, sources.size()));
        } else {
            screenshotCountTv.setText(getContext().getString(R.string.bssg_source_count, sources.size()));
        }
    }

    private void updateSelectCount() {
        ArrayList<BSSGMedia> selectItems = adapter.getSelectItems();
        selectCountTv.setText(getContext().getString(R.string.bssg_has_selected_count, selectItems.size()));
        // Both buttons stay disabled until at least one item is selected.
        operationNegaBt.setEnabled(selectItems.size() > 0);
        operationPosiBt.setEnabled(selectItems.size() > 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View screenshotMask = findViewById(R.id.bssg_screenshot_mask);
        ImageView screenshotCheckbox = findViewById(R.id.bssg_screenshot_cb);
        TextView screenshotTv = findViewById(R.id.bssg_screenshot_tv);

        View recordsMask = findViewById(R.id.bssg_records_mask);
        ImageView recordsCheckbox = findViewById(R.id.bssg_records_cb);
        TextView recordsTv = findViewById(R.id.bssg_records_tv);

        // Registers the two tabs in the static BSSGSourceType registry. The initial tab is marked
        // before this page sets its listener, so that marking does not reload anything here; the
        // first load comes from presenter.init.
        BSSGSourceType.addNewType(TYPE_SCREENSHOT, screenshotCheckbox, screenshotTv, screenshotMask);
        BSSGSourceType.addNewType(TYPE_RECORDS, recordsCheckbox, recordsTv, recordsMask);
        BSSGSourceType.selectType(type);
        BSSGSourceType.setListener(item -> {
            // Tapping the tab that is already selected is ignored. Any other tab becomes the
            // current type and its list is loaded.
            if (item.id == type) {
                return;
            }

            type = item.id;
            presenter.loadResources(type);
        });
    }

    @Override
    public void onBackPressed() {
        // In batch mode, Back leaves batch mode instead of closing the page.
        if (mode == MODE_BATCH_OPERATION) {
            changeMode(MODE_VIEW);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the tab views and the listener from the static registry so they do not outlive
        // this page.
        BSSGSourceType.clear();
    }
}
