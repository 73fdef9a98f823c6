/*
 * Absolute-layout container that builds a page of child views from a UKPage, then takes page
 * commands as serialized bytes. createView applies color, id, visibility and rect, and builds each
 * kind of child. It then sorts the children by their Integer tag, adds them, and registers the
 * page with JEventManager under its id. Children are also kept in an id-keyed map of ILifeCycle so
 * that removeViewByID and onDestroy can reach them. onEvent decodes a UKPageMethod and applies its
 * rect, visibility, color, add and remove parts. onRemoveFromParent destroys the children,
 * unregisters the page and detaches it.
 */
package com.tencent.friday.uikit.view.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.controller.event.IEventMonitor;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKButton;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBox;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKImageView;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKLabel;
import com.tencent.friday.uikit.jce.UnityKit.UKLoadingView;
import com.tencent.friday.uikit.jce.UnityKit.UKMapView;
import com.tencent.friday.uikit.jce.UnityKit.UKPage;
import com.tencent.friday.uikit.jce.UnityKit.UKPageMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKPageMethod_addView;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;
import com.tencent.friday.uikit.jce.UnityKit.UKTableView;
import com.tencent.friday.uikit.jce.UnityKit.UKTextBox;
import com.tencent.friday.uikit.jce.UnityKit.UKViewGroup;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.ColorStyle;
import com.tencent.friday.uikit.view.view.JButton;
import com.tencent.friday.uikit.view.view.JCheckBox;
import com.tencent.friday.uikit.view.view.JImageView;
import com.tencent.friday.uikit.view.view.JLabel;
import com.tencent.friday.uikit.view.view.JLoadingView;
import com.tencent.friday.uikit.view.view.JMapView;
import com.tencent.friday.uikit.view.view.JTableView;
import com.tencent.friday.uikit.view.view.JTextBox;
import com.tencent.friday.uikit.view.view.JViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Page extends AbsoluteLayout implements UKExceptionConstant,ILifeCycle,IEventMonitor {
    /**
     * Key under which onCreate registers this page with JEventManager; if no id is set first, the
     * page registers under 0.
     */
    public int id;
    /**
     * Pixel values written by setRec; x and y are also applied as the view's translation.
     */
    public int x=0;
    public int y=0;
    public int width=0;
    public int height=0;
    private Context mContext;
    /**
     * Children keyed by id. A duplicate id replaces the earlier entry, so only the last child with
     * that id is destroyed or removed by id, although every one stays added as a view. For table
     * views the map holds getTableView(), while the added view is getView().
     */
    private HashMap<Integer,ILifeCycle> mViewMap = new HashMap<>();

    public Page(Context context) {
        super(context);
        mContext = context;
        this.layout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0,0);
    }

    /**
     * Order matters: setId runs before onCreate at the end, which registers the monitor under that
     * id. Children are collected first and then sorted, so their drawing order follows their tags
     * rather than the order of the kinds below. A null rect is reported by setRec, but the rest of
     * the build still runs.
     */
    public void createView(UKPage ukPage) {
        this.setBackgroundColor(ukPage.getBackgroundColor());
        setId(ukPage.getId());
        setInvisible(ukPage.getInvisible());
        setRec(ukPage.getRect());
        ArrayList<View> views = new ArrayList<>();
        if (ukPage.getMapViews()!= null) {
            for (UKMapView ukMapView : ukPage.getMapViews()) {
                JMapView jMapView = new JMapView(mContext,ukMapView);
                mViewMap.put(jMapView.id,jMapView);
                views.add(jMapView);
            }
        }
        if (ukPage.getLabels()!= null) {
            for (UKLabel ukLabel : ukPage.getLabels()) {
                JLabel jLabel = new JLabel(mContext,ukLabel,true);
                mViewMap.put(jLabel.id,jLabel);
                views.add(jLabel);
            }
        }
        if (ukPage.getButtons()!= null) {
            for (UKButton button : ukPage.getButtons()) {
                JButton jButton = new JButton(mContext,button);
                mViewMap.put(jButton.id,jButton);
                views.add(jButton);
            }
        }
        if (ukPage.getImageViews()!= null) {
            for (UKImageView imageView : ukPage.getImageViews()) {
                JImageView jImageView = new JImageView(mContext,imageView,true);
                mViewMap.put(jImageView.id,jImageView);
                views.add(jImageView);
            }
        }
        if (ukPage.getTableViews()!= null) {
            for (UKTableView tableView : ukPage.getTableViews()) {
                JTableView jTableView = new JTableView(mContext,tableView);
                // The lifecycle calls go to the inner table view, while the page adds the wrapping
                // view returned by getView.
                mViewMap.put(jTableView.getId(),jTableView.getTableView());
                views.add(jTableView.getView());
            }
        }
        if (ukPage.getTextBoxes()!= null) {
            for (UKTextBox textBox : ukPage.getTextBoxes()) {
                JTextBox jTextBox = new JTextBox(mContext,textBox);
                mViewMap.put(jTextBox.id,jTextBox);
                views.add(jTextBox);
            }
        }
        if (ukPage.getLoadingViews()!= null) {
            for (UKLoadingView loadingView : ukPage.getLoadingViews()) {
                JLoadingView jLoadingView = new JLoadingView(mContext,loadingView);
                mViewMap.put(jLoadingView.id,jLoadingView);
                views.add(jLoadingView);
            }
        }
        if (ukPage.getCheckBoxes()!= null) {
            for (UKCheckBox checkBox : ukPage.getCheckBoxes()) {
                JCheckBox jCheckBox = new JCheckBox(mContext,checkBox);
                mViewMap.put(jCheckBox.id,jCheckBox);
                views.add(jCheckBox);
            }
        }
        if (ukPage.getViewGroups()!= null) {
            for (UKViewGroup viewGroup : ukPage.getViewGroups()) {
                JViewGroup jViewGroup = new JViewGroup(mContext,viewGroup);
                mViewMap.put(jViewGroup.id, jViewGroup);
                views.add(jViewGroup);
            }
        }
        //使用sort()函数对所有子视图根据Tag排序
        Collections.sort(views,new Comparator<View>(){
            // Every child must carry an Integer tag. Example: tags 3, 1, 2 give add order 1, 2, 3,
            // so the tag-3 view is drawn on top. Collections.sort is stable, so children with
            // equal tags keep the kind order they were collected in.
            public int compare(View left, View right) {
                Integer sort0 =(Integer) left.getTag();
                Integer sort1 =(Integer) right.getTag();
                return sort0.compareTo(sort1);  //Integer类compareTo() 方法
            }
        });
        // Adding in sorted order makes children with later tags draw above earlier ones.
        for (View view : views) {
            addView(view);
        }
        // A clickable page consumes touches on its empty areas instead of letting them reach views
        // beneath it.
        setClickable(true);
        onCreate();
    }

    /**
     * A null id leaves the previous value in place, which is 0 on a fresh page.
     */
    public void setId(UKInt id) {
        if(id == null) return;
        this.id = id.getVal();
    }

    /**
     * A null value leaves visibility unchanged; true maps to INVISIBLE, which still reserves
     * layout space, rather than GONE.
     */
    public void setInvisible(UKBool isInvisible) {
        if(isInvisible == null) return;
        int  visibility = View.VISIBLE;
        if (isInvisible.val) {
            visibility = View.INVISIBLE;
        }
        setVisibility(visibility);
    }

    /**
     * A null rect is reported through UKExceptionManager and leaves all four fields as they were.
     * Otherwise the dip origin and size are converted by dip2px, and x and y are applied with
     * setX/setY, which offset the view from its layout position.
     */
    public void setRec(UKRect rec) {
        if (rec == null) {
            UKExceptionManager.throwException("parameter is null");
            return;
        }
        x = ScreenUtils.dip2px(rec.getOrigin().x.val);
        setX(x);
        y = ScreenUtils.dip2px(rec.getOrigin().y.val);
        setY(y);
        width = ScreenUtils.dip2px(rec.getSize().width.val);
        height = ScreenUtils.dip2px(rec.getSize().height.val);
    }

    /**
     * Overload taking a UKColor: null is ignored; otherwise ColorStyle converts the color and
     * View's int overload applies it.
     */
    public void setBackgroundColor(UKColor color) {
        if (color == null) {
            return;
        }
        setBackgroundColor(ColorStyle.getColor(color));

    }

    /**
     * Each single-add helper here appends the new child last, so unlike in createView it is drawn
     * on top whatever its tag.
     */
    private void addLabel(UKLabel ukLabel) {
        JLabel jLabel = new JLabel(mContext,ukLabel, true);
        addView(jLabel);
        mViewMap.put(jLabel.id,jLabel);
    }

    private void addButton(UKButton ukButton) {
        JButton jButton = new JButton(mContext,ukButton);
        addView(jButton);
        mViewMap.put(jButton.id,jButton);
    }

    private void addImageView(UKImageView ukImageView) {
        JImageView jImageView = new JImageView(mContext,ukImageView,true);
        addView(jImageView);
        mViewMap.put(jImageView.id,jImageView);
    }

    private void addMapView(UKMapView ukMapView) {
        JMapView jMapView = new JMapView(mContext, ukMapView);
        addView(jMapView);
        mViewMap.put(jMapView.id,jMapView);
    }

    private void addTableView(UKTableView ukTableView) {
        JTableView jTableView = new JTableView(mContext,ukTableView);
        addView(jTableView.getView());
        mViewMap.put(jTableView.getId(),jTableView.getTableView());
    }

    private void addTextBox(UKTextBox ukTextBox) {
        JTextBox jTextBox = new JTextBox(mContext,ukTextBox);
        addView(jTextBox);
        mViewMap.put(jTextBox.id,jTextBox);
    }

    private void addLoadingView(UKLoadingView ukLoadingView) {
        JLoadingView jLoadingView = new JLoadingView(mContext,ukLoadingView);
        addView(jLoadingView);
        mViewMap.put(jLoadingView.id,jLoadingView);
    }

    private void addViewGroup(UKViewGroup ukViewGroup) {
        JViewGroup jViewGroup = new JViewGroup(mContext, ukViewGroup);
        addView(jViewGroup);
        mViewMap.put(jViewGroup.id,jViewGroup);
    }

    private void addCheckBox(UKCheckBox ukCheckBox) {
        JCheckBox jCheckBox = new JCheckBox(mContext,ukCheckBox);
        addView(jCheckBox);
        mViewMap.put(jCheckBox.id,jCheckBox);
    }

    /**
     * Registers under the id held at call time, so JEventManager can deliver commands for that id
     * to onEvent.
     */
    @Override
    public void onCreate() {
        JEventManager.getInstance().addMonitor(id,this);
    }

    /**
     * Unregisters first, then destroys every mapped child and empties the map, so a second call
     * only repeats the unregister. The page itself is not detached here; onRemoveFromParent also
     * does that.
     */
    @Override
    public void onDestroy() {
        JEventManager.getInstance().removeMonitor(id);
        for (Map.Entry<Integer, ILifeCycle> entry : mViewMap.entrySet()) {
            ILifeCycle view = entry.getValue();
            if(view != null){
                view.onDestroy();
            }
        }
        mViewMap.clear();
    }

    /**
     * The page's children are destroyed and the page unregistered before it is detached; the
     * parent must be a ViewGroup.
     */
    @Override
    public void onRemoveFromParent() {
        onDestroy();
        if (getParent()!= null) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
    }

    /**
     * If JceParser returns null for the bytes, the command is ignored. Parts are applied in a
     * fixed order: rect, visibility, color, add, then remove. A message that adds and removes the
     * same id therefore ends with that view removed.
     */
    @Override
    public void onEvent(byte[] bytes) {
        UKPageMethod ukPageMethod = JceParser.Parser(bytes, UKPageMethod.class);
        if (ukPageMethod != null) {
            if (ukPageMethod.setRect != null) {
                setRec(ukPageMethod.setRect);
            }
            if (ukPageMethod.setInvisible != null) {
                setInvisible(ukPageMethod.setInvisible);
            }
            if (ukPageMethod.setBackgroundColor != null) {
                setBackgroundColor(ukPageMethod.setBackgroundColor);
            }
            if (ukPageMethod.addView != null) {
                addView(ukPageMethod.addView);
            }
            if (ukPageMethod.removeViewByID != null) {
                removeViewByID(ukPageMethod.removeViewByID.val);
            }
        }
    }

    /**
     * Each non-null field is added, so one request can create several views of different kinds;
     * their draw order follows the checks below, not their tags.
     */
    private void addView(UKPageMethod_addView ukPageMethod_addView) {
        if (ukPageMethod_addView != null) {
            if (ukPageMethod_addView.getLabel() != null) {
                addLabel(ukPageMethod_addView.getLabel());
            }
            if (ukPageMethod_addView.getButton() != null) {
                addButton(ukPageMethod_addView.getButton());
            }
            if (ukPageMethod_addView.getImageView() != null) {
                addImageView(ukPageMethod_addView.getImageView());
            }
            if (ukPageMethod_addView.getMapView() != null) {
                addMapView(ukPageMethod_addView.getMapView());
            }
            if (ukPageMethod_addView.getTextBox() != null) {
                addTextBox(ukPageMethod_addView.getTextBox());
            }
            if (ukPageMethod_addView.getTableView() != null) {
                addTableView(ukPageMethod_addView.getTableView());
            }
            if (ukPageMethod_addView.getLoadingView() != null) {
                addLoadingView(ukPageMethod_addView.getLoadingView());
            }
            if (ukPageMethod_addView.getViewGroup() != null) {
                addViewGroup(ukPageMethod_addView.getViewGroup());
            }
            if (ukPageMethod_addView.getCheckBox() != null) {
                addCheckBox(ukPageMethod_addView.getCheckBox());
            }
        }
    }

    /**
     * Unknown ids are ignored. A known child is taken out of the map before onRemoveFromParent, so
     * a later onDestroy of the page will not reach it again.
     */
    private void removeViewByID(int id) {
        ILifeCycle view = mViewMap.remove(id);
        if (view!= null) {
            view.onRemoveFromParent();
        }
    }
}
