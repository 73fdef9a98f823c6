/*
 * A page opened through the float view manager that steps through a list of screenshots and
 * recordings, lets the user draw on images, remove or delete items, and tick items, then hands the
 * outcome back. Each static launcher copies the caller's lists into the page intent along with a
 * mode flag. onViewCreated reads them in initData, builds the pager and drawing tools, and
 * setMediaPosition keeps the title, checkbox, arrows and tool visibility in step with
 * mCurrentPosition. Drawing style, width and color are saved through BSSGSPUtil and forwarded to
 * the pager adapter for the current page. onNext or a back press ends the page, exporting drawn
 * images and returning media or the selection according to the mode.
 */
package com.tencent.bugsubmit.sgame.ui.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnPageResultCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.core.BSSGSourceManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGCommonDialog;
import com.tencent.bugsubmit.sgame.ui.submit.BSSGPageCreateBug;
import com.tencent.bugsubmit.sgame.ui.widget.BSSGNoScrollViewPager;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

public class BSSGMediaEditView extends BSSGBasePage {

    /**
     * The four page modes. detailMode holds one of them, and it decides the button labels, which
     * controls show, and what onNext returns; SUBMIT_MODE is the fallback when the intent carries
     * no mode.
     */
    public static final int SUBMIT_MODE = 0x100;
    public static final int SELECT_MODE = 0x101;
    public static final int EDIT_MODE = 0x102;
    public static final int VIEW_MODE = 0x103;

    /**
     * Intent extra keys. KEY_MEDIAS and KEY_SELECTED also name the lists that onNext puts into the
     * result intent.
     */
    public static final String KEY_CURRENT_POSITION = "current_position";
    public static final String KEY_DETAIL_MODE = "key_detail_mode";
    public static final String KEY_MEDIAS = "medias";
    public static final String KEY_SELECTED = "selected";

    private int detailMode = SUBMIT_MODE;

    /**
     * Index into mMediaList of the page on screen. The arrow handlers and removeCurrentMedia keep
     * it within 0..size-1, and every adapter call passes it so tool changes apply to that page.
     */
    private int mCurrentPosition = 0;

    private ArrayList<BSSGMedia> mMediaList = new ArrayList<>();

    /**
     * Media ticked with the checkbox. It is replaced by the KEY_SELECTED extra when present and
     * returned under that key in SELECT_MODE.
     */
    private ArrayList<BSSGMedia> mSelectedList = new ArrayList<>();

    private BSSGMediaEditPageAdapter mMediaPageAdapter;

    /**
     * The swatch that currently carries the highlight stroke; selectLineColor moves the stroke
     * from it to the new choice.
     */
    private BSSGLineColorDrawable mCurrentDrawable;

    private BSSGNoScrollViewPager mMediaPager;

    private CheckBox selectCb;

    /**
     * Set only when initData finishes without closing the page. onViewCreated skips pager and tool
     * setup otherwise, since both index into a non-empty mMediaList.
     */
    private boolean mDataReady = false;


    /**
     * Opens without a result callback, because in this mode onNext hands the list to the
     * bug-creation page instead of returning it. No start position is stored, so the page starts
     * at index 0.
     */
    public static void launchForSubmit(Context context, ArrayList<BSSGMedia> mediaList) {
        BSSGMediaEditView pageFloat = new BSSGMediaEditView(context);
        ArrayList mediaCopy = BSSGUtil.copyList(mediaList, BSSGMedia::new);
        pageFloat.intent.putExtra(KEY_MEDIAS, mediaCopy);
        pageFloat.intent.putExtra(KEY_DETAIL_MODE, SUBMIT_MODE);
        BSSGCoreService.getFloatViewManager().openPage(pageFloat);
    }

    /**
     * EDIT_MODE returns the edited list under KEY_MEDIAS through the callback, and only this mode
     * makes the remove-media button visible here.
     */
    public static void launchForEdit(Context context, List<BSSGMedia> mediaList,
                                     int currentPosition, IBSSGOnPageResultCallback callback) {
        BSSGMediaEditView pageFloat = new BSSGMediaEditView(context);
        pageFloat.intent.putExtra(KEY_DETAIL_MODE, EDIT_MODE);
        pageFloat.intent.putExtra(KEY_CURRENT_POSITION, currentPosition);
        ArrayList mediaCopy = BSSGUtil.copyList(mediaList, BSSGMedia::new);
        pageFloat.intent.putExtra(KEY_MEDIAS, mediaCopy);
        BSSGCoreService.getFloatViewManager().openPageForResult(pageFloat, callback);
    }

    /**
     * VIEW_MODE shows the delete button. Next returns the list to the callback, while a back press
     * saves descriptions and returns an intent without the list.
     */
    public static void launchForView(Context context, ArrayList<BSSGMedia> mediaList, ArrayList<BSSGMedia> selected,
                                     int currentPosition, IBSSGOnPageResultCallback callback) {
        BSSGMediaEditView pageFloat = new BSSGMediaEditView(context);
        pageFloat.intent.putExtra(KEY_DETAIL_MODE, VIEW_MODE);
        pageFloat.intent.putExtra(KEY_CURRENT_POSITION, currentPosition);
        ArrayList mediaCopy = BSSGUtil.copyList(mediaList, BSSGMedia::new);
        pageFloat.intent.putExtra(KEY_MEDIAS, mediaCopy);
        ArrayList selectedCopy = BSSGUtil.copyList(selected, BSSGMedia::new);
        pageFloat.intent.putExtra(KEY_SELECTED, selectedCopy);
        BSSGCoreService.getFloatViewManager().openPageForResult(pageFloat, callback);
    }

    /**
     * SELECT_MODE shows the per-media checkbox, and the callback receives the ticked items under
     * KEY_SELECTED.
     */
    public static void launchForSelect(Context context, ArrayList<BSSGMedia> mediaList, ArrayList<BSSGMedia> selected,
                                       int currentPosition, IBSSGOnPageResultCallback callback) {
        BSSGMediaEditView pageFloat = new BSSGMediaEditView(context);
        pageFloat.intent.putExtra(KEY_DETAIL_MODE, SELECT_MODE);
        pageFloat.intent.putExtra(KEY_CURRENT_POSITION, currentPosition);
        ArrayList mediaCopy = BSSGUtil.copyList(mediaList, BSSGMedia::new);
        pageFloat.intent.putExtra(KEY_MEDIAS, mediaCopy);
        ArrayList selectedCopy = BSSGUtil.copyList(selected, BSSGMedia::new);
        pageFloat.intent.putExtra(KEY_SELECTED, selectedCopy);
        BSSGCoreService.getFloatViewManager().openPageForResult(pageFloat, callback);
    }

    public BSSGMediaEditView(Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_image_edit, this, false);
    }

    /**
     * The order matters: initData must fill mMediaList and detailMode first, and initPager must
     * create the adapter before initDrawOptions, which calls it at once when restoring the saved
     * tool settings.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        closeStyleTitleBar();
        initData();
        if (!mDataReady) {
            return;
        }
        initPager();
        initDrawOptions();
    }

    /**
     * Reads the lists and mode from the intent, then sets up the mode-dependent buttons and their
     * handlers; mDataReady becomes true only at the very end.
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        try {
            ArrayList<BSSGMedia> medias = (ArrayList) intent.getSerializableExtra(KEY_MEDIAS);
            ArrayList<BSSGMedia> selected = (ArrayList) intent.getSerializableExtra(KEY_SELECTED);

            // A missing or empty list closes the page at once and leaves mDataReady false.
            if (medias == null || medias.isEmpty()) {
                BSSGUtil.showToast(R.string.bssg_no_media);
                closePage();
                return;
            }

            // Each selected media replaces the equal entry found by indexOf, so both lists hold
            // one object for that media. A selected item with no equal entry stays only in
            // mSelectedList.
            if (selected != null) {
                for (BSSGMedia source : selected) {
                    int index = medias.indexOf(source);
                    if (index > -1) {
                        medias.set(index, source);
                    }
                }
                mSelectedList = selected;
            }

            mMediaList = medias;

            detailMode = intent.getIntExtra(KEY_DETAIL_MODE, SUBMIT_MODE);
            mCurrentPosition = intent.getIntExtra(KEY_CURRENT_POSITION, 0);
            // The title shows a 1-based position, e.g. index 0 of 3 items gives "1/3".
            setTitle((mCurrentPosition + 1) + "/" + medias.size());

            TextView deleteMedia = findViewById(R.id.btn_remove_media);
            TextView next = findViewById(R.id.btn_next);
            ImageView delete = findViewById(R.id.btn_delete);
            selectCb = findViewById(R.id.select_cb);

            delete.setVisibility(detailMode == VIEW_MODE ? View.VISIBLE : View.GONE);
            if (detailMode == EDIT_MODE) {
                deleteMedia.setVisibility(View.VISIBLE);
            }
            // Removing the only remaining media asks for confirmation first; with more than one,
            // the current media is removed at once.
            deleteMedia.setOnClickListener(v -> {
                if (mMediaList.size() == 1) {
                    Context context = getContext();
                    BSSGCommonDialog.Builder dialogBuilder = new BSSGCommonDialog.Builder()
                            .setContent(context.getString(R.string.bssg_only_one_left_confirm));
                    dialogBuilder.build(context).launch((resultCode, data) -> {
                        if ("positive".equals(BSSGCommonDialog.getResult(data))) {
                            removeCurrentMedia();
                        }
                    });
                } else {
                    removeCurrentMedia();
                }
            });
            selectCb.setVisibility(detailMode != SELECT_MODE ? View.GONE : View.VISIBLE);

            switch (detailMode) {
                case SELECT_MODE:
                    next.setText(R.string.bssg_confirm);
                    break;
                case EDIT_MODE:
                case VIEW_MODE:
                    next.setText(R.string.bssg_save_edit);
                    break;
                case SUBMIT_MODE:
                default:
                    next.setText(R.string.bssg_next);
                    break;
            }
            next.setOnClickListener(v -> onNext());

            delete.setOnClickListener(v -> deleteSelectedSource());
            mDataReady = true;

        } catch (Exception e) {
            BSSGLog.e(e);
            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
            BSSGCoreService.getFloatViewManager().closePage(this);
        }
    }

    /**
     * Removes the entry at mCurrentPosition from mMediaList, which was handed to the adapter, and
     * refreshes the pages. An emptied list finishes the page through onNext. Otherwise the index
     * is clamped to the new last index: with 3 items at index 2, removal leaves 2 and the index
     * becomes 1, while at index 0 it stays 0 and shows the item that followed.
     */
    private void removeCurrentMedia() {
        if (mMediaList.isEmpty()) {
            return;
        }

        mMediaList.remove(mCurrentPosition);
        mMediaPageAdapter.notifyDataSetChanged();

        if (mMediaList.isEmpty()) {
            onNext();
        } else {
            if (mCurrentPosition >= mMediaList.size() - 1) {
                mCurrentPosition = mMediaList.size() - 1;
            }
            setMediaPosition(mCurrentPosition);
        }
    }

    /**
     * Asks for confirmation, then deletes the current media through BSSGSourceManager on a
     * background executor before removing it from the list.
     */
    private void deleteSelectedSource() {
        Context context = getContext();
        IBSSGOnPageResultCallback dialogCallback = (resultCode, data) -> {
            if ("positive".equals(BSSGCommonDialog.getResult(data))) {
                // The object is captured now because the deletion finishes later, and
                // mCurrentPosition may have changed by then.
                BSSGMedia media = mMediaList.get(mCurrentPosition);
                BSSGUtil.commonExecutors.submit(() -> {
                    List<BSSGMedia> medias = new ArrayList<>();
                    medias.add(media);
                    BSSGSourceManager.deleteSources(getContext(), medias);
                    // Back on the view's thread, the index is looked up again by equals. If the
                    // media is no longer in the list, nothing is removed.
                    post(() -> {
                        int index = mMediaList.indexOf(media);
                        if (index > -1) {
                            mCurrentPosition = index;
                            removeCurrentMedia();
                        }
                    });
                });
            }
        };
        BSSGCommonDialog.Builder dialogBuilder = new BSSGCommonDialog.Builder()
                .setContent(context.getString(R.string.bssg_confirm_delete_source))
                .setPositive(context.getString(R.string.bssg_delete))
                .setNegative(context.getString(R.string.bssg_cancel));
        dialogBuilder.build(context).launch(dialogCallback);
    }

    private void initPager() {
        mMediaPager = findViewById(R.id.media_pager);
        // The second argument is true for each of the four modes. The callback restores full
        // opacity to the rollback and clear buttons, undoing the 0.5 dimming set in initColorList.
        mMediaPageAdapter = new BSSGMediaEditPageAdapter(mMediaList,
                detailMode == EDIT_MODE || detailMode == SELECT_MODE
                        || detailMode == VIEW_MODE || detailMode == SUBMIT_MODE,
                () -> {
                    findViewById(R.id.btn_rollback).setAlpha(1f);
                    findViewById(R.id.btn_clear).setAlpha(1f);
                });
        mMediaPager.setAdapter(mMediaPageAdapter);

        // Previous clamps at 0 and next clamps at the last index. For example, next with 3 items
        // at index 2 makes 3, which equals size, so it goes back to 2.
        findViewById(R.id.btn_prev_page).setOnClickListener(v -> {
            mCurrentPosition--;
            if (mCurrentPosition < 0) {
                mCurrentPosition = 0;
            }
            setMediaPosition(mCurrentPosition);
        });

        findViewById(R.id.btn_next_page).setOnClickListener(v -> {
            mCurrentPosition++;
            if (mCurrentPosition == mMediaList.size()) {
                mCurrentPosition = mMediaList.size() - 1;
            }
            setMediaPosition(mCurrentPosition);
        });

        setMediaPosition(mCurrentPosition);
    }

    /**
     * Keeps the pager, title, checkbox, remove label, drawing tools and arrows in step with the
     * given index.
     */
    private void setMediaPosition(int position) {
        mMediaPager.setCurrentItem(position);
        setTitle((position + 1) + "/" + mMediaList.size());

        BSSGMedia currentMedia = mMediaList.get(position);
        updateDrawOptions(currentMedia);

        // The listener is removed before setChecked so the programmatic state change neither adds
        // nor removes media. The new listener is bound to this page's media object.
        selectCb.setOnCheckedChangeListener(null);
        selectCb.setChecked(mSelectedList.contains(currentMedia));
        if (currentMedia.getType() == BSSGMedia.TYPE_IMAGE) {
            selectCb.setText(R.string.bssg_chosen_this_screenshot);
        } else if (currentMedia.getType() == BSSGMedia.TYPE_VIDEO) {
            selectCb.setText(R.string.bssg_chosen_this_records);
        }
        selectCb.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                mSelectedList.add(currentMedia);
            } else {
                mSelectedList.remove(currentMedia);
            }
        });

        // The arrows are hidden at each end of the list, and both are hidden when there is only
        // one item.
        if (mMediaList.size() == 1) {
            findViewById(R.id.btn_prev_page).setVisibility(View.GONE);
            findViewById(R.id.btn_next_page).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_prev_page).setVisibility(
                    (mCurrentPosition) > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.btn_next_page).setVisibility(
                    (mCurrentPosition) < mMediaList.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Each init step pushes its saved value to the adapter for the current page. SELECT_MODE
     * enables the tools here, but setCanDraw still requires the current page to be an image. The
     * options container is hidden when all five listed controls are hidden.
     */
    private void initDrawOptions() {
        initColorList();
        initMenu();
        initLineWidth();

        if (detailMode == SELECT_MODE) {
            setCanDraw(true);
        }

        if (findViewById(R.id.color_list).getVisibility() != View.VISIBLE &&
                findViewById(R.id.btn_clear).getVisibility() != View.VISIBLE &&
                findViewById(R.id.btn_delete).getVisibility() != View.VISIBLE &&
                findViewById(R.id.btn_remove_media).getVisibility() != View.VISIBLE &&
                findViewById(R.id.select_cb).getVisibility() != View.VISIBLE) {
            findViewById(R.id.options_container).setVisibility(View.GONE);
        }
    }

    private void initMenu() {
        View circle = findViewById(R.id.menu_circle);
        View arrow = findViewById(R.id.menu_arrow);
        View rectangle = findViewById(R.id.menu_square);
        View line = findViewById(R.id.menu_line);

        // Restoring the saved style also highlights its background and forwards it to the adapter.
        selectDrawStyle(BSSGSPUtil.getLastDrawStyle());

        // Draw styles: 0 circle, 1 arrow, 2 rectangle, 3 line
        circle.setOnClickListener(v -> selectDrawStyle(BSSGDrawableImageView.STYLE_CIRCLE));
        arrow.setOnClickListener(v -> selectDrawStyle(BSSGDrawableImageView.STYLE_ARROW));
        rectangle.setOnClickListener(v -> selectDrawStyle(BSSGDrawableImageView.STYLE_SQUARE));
        line.setOnClickListener(v -> selectDrawStyle(BSSGDrawableImageView.STYLE_LINE));

        LinearLayout menuExtLayout = findViewById(R.id.layout_menu_ext);
        // A 12dp-by-1px divider drawn between the children by SHOW_DIVIDER_MIDDLE, used to space
        // the menu items.
        int size = BSSGUtil.dpToPx(12.0F);
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(size, 1);
        menuExtLayout.setDividerDrawable(divider);
        menuExtLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    private void initLineWidth() {
        // The saved width is in pixels. selectDrawLineWidth marks the option whose dpToPx value
        // equals it, and a value matching none leaves all four unmarked while still reaching the
        // adapter.
        selectDrawLineWidth(BSSGSPUtil.getLastDrawLineWidth());

        View lw2 = findViewById(R.id.menu_line_width2);
        View lw4 = findViewById(R.id.menu_line_width4);
        View lw6 = findViewById(R.id.menu_line_width6);

        View lw8 = findViewById(R.id.menu_line_width8);
        lw2.setOnClickListener(v -> selectDrawLineWidth(BSSGUtil.dpToPx(2.0F)));
        lw4.setOnClickListener(v -> selectDrawLineWidth(BSSGUtil.dpToPx(4.0F)));
        lw6.setOnClickListener(v -> selectDrawLineWidth(BSSGUtil.dpToPx(6.0F)));
        lw8.setOnClickListener(v -> selectDrawLineWidth(BSSGUtil.dpToPx(8.0F)));
    }

    /**
     * Marks the chosen style's background, saves the style so the next opening starts with it, and
     * applies it to the current page.
     */
    private void selectDrawStyle(int style) {
        ImageView circle = findViewById(R.id.menu_bg_circle);
        ImageView arrow = findViewById(R.id.menu_bg_arrow);
        ImageView rectangle = findViewById(R.id.menu_bg_square);
        ImageView line = findViewById(R.id.menu_bg_line);

        circle.setImageResource(style == BSSGDrawableImageView.STYLE_CIRCLE
                ? R.drawable.bssg_menu_bg_selected : R.drawable.bssg_menu_bg);
        arrow.setImageResource(style == BSSGDrawableImageView.STYLE_ARROW
                ? R.drawable.bssg_menu_bg_selected : R.drawable.bssg_menu_bg);
        rectangle.setImageResource(style == BSSGDrawableImageView.STYLE_SQUARE
                ? R.drawable.bssg_menu_bg_selected : R.drawable.bssg_menu_bg);
        line.setImageResource(style == BSSGDrawableImageView.STYLE_LINE
                ? R.drawable.bssg_menu_bg_selected : R.drawable.bssg_menu_bg);

        BSSGSPUtil.setLastDrawStyle(style);
        mMediaPageAdapter.setDrawStyle(style, mCurrentPosition);
    }

    /**
     * Each indicator is selected only when lw equals its pixel size, e.g. lw of dpToPx(4) selects
     * only width4.
     */
    private void selectDrawLineWidth(int lw) {
        ImageView width2 = findViewById(R.id.iv_line_width2);
        ImageView width4 = findViewById(R.id.iv_line_width4);
        ImageView width6 = findViewById(R.id.iv_line_width6);
        ImageView width8 = findViewById(R.id.iv_line_width8);

        width2.setSelected(lw == BSSGUtil.dpToPx(2.0F));
        width4.setSelected(lw == BSSGUtil.dpToPx(4.0F));
        width6.setSelected(lw == BSSGUtil.dpToPx(6.0F));
        width8.setSelected(lw == BSSGUtil.dpToPx(8.0F));

        BSSGSPUtil.setLastDrawLineWidth(lw);
        mMediaPageAdapter.setDrawLineWidth(lw, mCurrentPosition);
    }

    /**
     * Builds one rounded swatch per fixed color. The saved color's swatch gets a 4-pixel highlight
     * stroke, or the first swatch when the saved color is not among them, and the saved color is
     * sent to the adapter.
     */
    private void initColorList() {
        List<BSSGLineColorDrawable> drawables = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#EA4E3F"));
        colors.add(Color.parseColor("#3677F5"));
        colors.add(Color.parseColor("#65C466"));
        for (int color : colors) {
            BSSGLineColorDrawable drawable = new BSSGLineColorDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(getContext().getResources().getDimension(R.dimen.dp_15));
            drawables.add(drawable);
        }

        int lastColor = BSSGSPUtil.getLastDrawLineColor();
        int index = colors.indexOf(lastColor);
        if (index != -1) {
            mCurrentDrawable = drawables.get(index);
        } else {
            mCurrentDrawable = drawables.get(0);
        }
        mCurrentDrawable.setStroke(4, Color.parseColor("#F5B74C"));
        mMediaPageAdapter.setBrushColor(lastColor, mCurrentPosition);

        // Clearing asks for confirmation. Afterwards nothing is left to undo, so both buttons are
        // dimmed.
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            BSSGCommonDialog.Builder dialogBuilder = new BSSGCommonDialog.Builder()
                    .setContent(getContext().getString(R.string.bssg_confirm_clean_draw))
                    .setPositive(getContext().getString(R.string.bssg_clean_draw))
                    .setNegative(getContext().getString(R.string.bssg_cancel))
                    .setContentGravity(Gravity.CENTER);
            dialogBuilder.build(getContext()).launch((resultCode, data) -> {
                if ("positive".equals(BSSGCommonDialog.getResult(data))) {
                    mMediaPageAdapter.resetDrawing(mCurrentPosition);
                    findViewById(R.id.btn_rollback).setAlpha(0.5f);
                    findViewById(R.id.btn_clear).setAlpha(0.5f);
                }
            });
        });
        // rollback's return value tells whether any drawing remains; when none does, both buttons
        // dim to 0.5.
        findViewById(R.id.btn_rollback).setOnClickListener(v -> {
            boolean hasDraw = mMediaPageAdapter.rollback(mCurrentPosition);
            v.setAlpha(hasDraw ? 1f : 0.5f);
            findViewById(R.id.btn_clear).setAlpha(hasDraw ? 1f : 0.5f);
        });
        // Both buttons start dimmed because nothing has been drawn yet; the adapter callback from
        // initPager raises them again.
        findViewById(R.id.btn_clear).setAlpha(0.5f);
        findViewById(R.id.btn_rollback).setAlpha(0.5f);

        LinearLayout colorListLayout = findViewById(R.id.color_list);
        int size = (int) getResources().getDimension(R.dimen.dp_12);
        BSSGLineColorDrawable divider = new BSSGLineColorDrawable();
        divider.setSize(size, 1);
        colorListLayout.setDividerDrawable(divider);
        colorListLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Each swatch is a 30dp square, and its click passes its own drawable so selectLineColor
        // can move the highlight.
        for (BSSGLineColorDrawable drawable : drawables) {
            ImageView colorView = new ImageView(getContext());
            colorView.setBackground(drawable);
            colorView.setLayoutParams(new ViewGroup.LayoutParams(
                    (int) getResources().getDimension(R.dimen.dp_30),
                    (int) getResources().getDimension(R.dimen.dp_30)
            ));
            colorView.setOnClickListener(v -> selectLineColor(drawable));
            colorListLayout.addView(colorView);
        }
    }

    /**
     * Labels the remove button by media type in EDIT_MODE and SUBMIT_MODE, then enables the
     * drawing tools only for images.
     */
    private void updateDrawOptions(BSSGMedia media) {
        if (detailMode == EDIT_MODE || detailMode == SUBMIT_MODE) {
            TextView deleteMedia = findViewById(R.id.btn_remove_media);
            if (media.getType() == BSSGMedia.TYPE_IMAGE) {
                deleteMedia.setText(R.string.bssg_remove_image);
            } else if (media.getType() == BSSGMedia.TYPE_VIDEO) {
                deleteMedia.setText(R.string.bssg_remove_video);
            }
        }
        // Only images (type 0) can be drawn on
        setCanDraw(media.getType() == BSSGMedia.TYPE_IMAGE);
    }

    /**
     * Shows or hides the drawing tools as a group. It also checks the current page's type, so
     * canDraw true on a video still hides them. When the tools are shown, the edit menu
     * container's end is constrained to the start of the next button container; when hidden, the
     * constraint is unset. Reassigning the layout params makes the change take effect.
     */
    private void setCanDraw(boolean canDraw) {
        View colorContainer = findViewById(R.id.color_list);
        View clearContainer = findViewById(R.id.edit_menu_container);
        View menuListLayout = findViewById(R.id.menu_scroll_list);
        View btnClear = findViewById(R.id.btn_clear);
        View btnRollback = findViewById(R.id.btn_rollback);
        View menuExtLayout = findViewById(R.id.layout_menu_ext);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                clearContainer.getLayoutParams();

        if (canDraw && mMediaList.get(mCurrentPosition).getType() == BSSGMedia.TYPE_IMAGE) {
            colorContainer.setVisibility(View.VISIBLE);
            menuListLayout.setVisibility(View.VISIBLE);
            btnClear.setVisibility(View.VISIBLE);
            btnRollback.setVisibility(View.VISIBLE);
            menuExtLayout.setVisibility(View.VISIBLE);
            layoutParams.endToStart = R.id.next_button_container;
        } else {
            colorContainer.setVisibility(View.GONE);
            menuListLayout.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
            btnRollback.setVisibility(View.GONE);
            // layout_menu_ext is hidden together with the other drawing tools.
            menuExtLayout.setVisibility(View.GONE);
            layoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
        }
        clearContainer.setLayoutParams(layoutParams);
    }

    /**
     * The highlight moves only when the adapter accepts the color by returning true. Picking the
     * already highlighted swatch still sends the color but skips restroking and saving.
     */
    private void selectLineColor(BSSGLineColorDrawable drawable) {
        if (mMediaPageAdapter.setBrushColor(drawable.color, mCurrentPosition)) {
            if (drawable == mCurrentDrawable) {
                return;
            }

            drawable.setStroke(4, Color.parseColor("#F5B74C"));
            mCurrentDrawable.setStroke(0, 0);
            mCurrentDrawable = drawable;
            BSSGSPUtil.setLastDrawLineColor(drawable.color);
        }
    }

    /**
     * In VIEW_MODE, a back press saves descriptions and reports -1 (Android's RESULT_OK) with an
     * empty intent, so the callback gets no KEY_MEDIAS list. Other modes use the base behavior.
     */
    @Override
    public void onBackPressed() {
        if (detailMode == VIEW_MODE) {
            BSSGSourceManager.updateAllDescribes(getContext(), mMediaList);
            setResult(-1, new Intent());
            closePage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls the adapter's exportImage only when media remain, since the list is empty after the
     * last item is removed. It then fills the result per mode, and saves all descriptions before
     * setting the result.
     */
    private void onNext() {
        Intent result = new Intent();
        switch (detailMode) {
            case SELECT_MODE: {
                if (mMediaList.size() > 0) {
                    mMediaPageAdapter.exportImage();
                }
                result.putExtra(KEY_SELECTED, mSelectedList);
                break;
            }
            case EDIT_MODE:
            case VIEW_MODE: {
                if (mMediaList.size() > 0) {
                    mMediaPageAdapter.exportImage();
                }
                result.putExtra(KEY_MEDIAS, mMediaList);
                break;
            }
            case SUBMIT_MODE:
            default: {
                if (mMediaList.size() > 0) {
                    mMediaPageAdapter.exportImage();
                }
                BSSGPageCreateBug.launch(getContext(), mMediaList);
                break;
            }
        }
        BSSGSourceManager.updateAllDescribes(getContext(), mMediaList);
        setResult(-1, result);

        // SUBMIT_MODE has just launched the bug-creation page, and it waits 1000 ms on the main
        // looper before closing this page. The other modes close at once.
        if (detailMode == SUBMIT_MODE) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> closePage(), 1000);
        } else {
            closePage();
        }
    }

}
