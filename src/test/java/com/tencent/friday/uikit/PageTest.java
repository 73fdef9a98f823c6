package com.tencent.friday.uikit;

import static com.tencent.friday.uikit.Engine.b;
import static com.tencent.friday.uikit.Engine.callbacks;
import static com.tencent.friday.uikit.Engine.color;
import static com.tencent.friday.uikit.Engine.i;
import static com.tencent.friday.uikit.Engine.idle;
import static com.tencent.friday.uikit.Engine.png;
import static com.tencent.friday.uikit.Engine.rect;
import static com.tencent.friday.uikit.Engine.s;
import static com.tencent.friday.uikit.Engine.scene;
import static com.tencent.friday.uikit.Engine.send;
import static com.tencent.friday.uikit.Engine.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.friday.uikit.jce.UnityKit.UKButton;
import com.tencent.friday.uikit.jce.UnityKit.UKButtonMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBox;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBoxMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKFont;
import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKImageView;
import com.tencent.friday.uikit.jce.UnityKit.UKImageViewMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKLabel;
import com.tencent.friday.uikit.jce.UnityKit.UKLabelMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKLoadingView;
import com.tencent.friday.uikit.jce.UnityKit.UKNinePatchConfig;
import com.tencent.friday.uikit.jce.UnityKit.UKPage;
import com.tencent.friday.uikit.jce.UnityKit.UKPageMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKPageMethod_addView;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKTableView;
import com.tencent.friday.uikit.jce.UnityKit.UKTableViewCell;
import com.tencent.friday.uikit.jce.UnityKit.UKTextBox;
import com.tencent.friday.uikit.jce.UnityKit.UKTriStateColor;
import com.tencent.friday.uikit.jce.UnityKit.UKViewGroup;
import com.tencent.friday.uikit.view.ViewManager;
import com.tencent.friday.uikit.view.page.Page;
import com.tencent.friday.uikit.view.scene.Scene;
import com.tencent.friday.uikit.view.view.JButton;
import com.tencent.friday.uikit.view.view.JCheckBox;
import com.tencent.friday.uikit.view.view.JImageView;
import com.tencent.friday.uikit.view.view.JLabel;
import com.tencent.friday.uikit.view.view.JLoadingView;
import com.tencent.friday.uikit.view.view.JMapView;
import com.tencent.friday.uikit.view.view.JTextBox;
import com.tencent.friday.uikit.view.view.JViewGroup;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pages the engine builds and updates, their views, and the user's callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTest {
    private static final int PAGE = 1;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewManager.getInstance().setActivity(activity);
        ViewManagerTest.init(640, 360);
    }

    @After
    public void tearDown() {
        ViewManager.getInstance().release();
    }

    /** Shows the page and returns its view. */
    private Page show(UKPage page) {
        page.id = i(PAGE);
        page.rect = rect(0, 0, 640, 360);
        UKSceneMethod add = new UKSceneMethod();
        add.addPage = page;
        scene(add);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Scene scene = (Scene) decor.getChildAt(decor.getChildCount() - 1);
        return (Page) scene.getChildAt(scene.getChildCount() - 1);
    }

    private static List<View> children(ViewGroup group) {
        List<View> views = new ArrayList<>();
        for (int index = 0; index < group.getChildCount(); index++) {
            views.add(group.getChildAt(index));
        }
        return views;
    }

    static UKLabel label(int id, String text, int zIndex) {
        UKLabel label = new UKLabel();
        label.id = i(id);
        label.rect = rect(10, 10, 100, 20);
        label.text = s(text);
        label.zIndex = zIndex;
        return label;
    }

    private static UKButton button(int id, int zIndex) {
        UKButton button = new UKButton();
        button.id = i(id);
        button.rect = rect(20, 40, 80, 30);
        button.text = s("OK");
        button.zIndex = zIndex;
        return button;
    }

    private static UKImageView image(int id, int zIndex) {
        UKImageView image = new UKImageView();
        image.id = i(id);
        image.rect = rect(0, 0, 40, 40);
        image.image = png(4, 4, Color.RED);
        image.zIndex = zIndex;
        return image;
    }

    private static UKCheckBox checkBox(int id) {
        UKCheckBox checkBox = new UKCheckBox();
        checkBox.id = i(id);
        checkBox.rect = rect(100, 100, 30, 30);
        checkBox.checkedImageView = image(0, 0);
        checkBox.uncheckedImageView = image(0, 0);
        return checkBox;
    }

    static UKTableView table(int id, String... rows) {
        UKTableView table = new UKTableView();
        table.id = i(id);
        table.rect = rect(0, 0, 120, 90);
        table.cellSize = size(120, 30);
        table.cells = new ArrayList<>();
        for (String row : rows) {
            UKTableViewCell cell = new UKTableViewCell();
            cell.labels = new ArrayList<>(Arrays.asList(label(0, row, 0)));
            table.cells.add(cell);
        }
        return table;
    }

    @Test
    public void pageBuildsEachKindOfView() {
        // animations off, as a device may set them, so that idling does not run all the spinner's turns
        ValueAnimator.setDurationScale(0f);
        UKPage page = new UKPage();
        page.labels = new ArrayList<>(Arrays.asList(label(11, "Score", 0)));
        page.buttons = new ArrayList<>(Arrays.asList(button(12, 0)));
        page.imageViews = new ArrayList<>(Arrays.asList(image(13, 0)));
        page.checkBoxes = new ArrayList<>(Arrays.asList(checkBox(14)));
        UKLoadingView loading = new UKLoadingView();
        loading.id = i(15);
        loading.loadingImage = png(8, 8, Color.WHITE);
        loading.imageSize = size(8, 8);
        loading.animationDuration = i(1000);
        page.loadingViews = new ArrayList<>(Arrays.asList(loading));
        UKTextBox textBox = new UKTextBox();
        textBox.id = i(16);
        textBox.text = s("Long rules");
        textBox.textAlignment = 4;
        page.textBoxes = new ArrayList<>(Arrays.asList(textBox));
        page.tableViews = new ArrayList<>(Arrays.asList(table(17, "first", "second")));
        UKViewGroup group = new UKViewGroup();
        group.id = i(18);
        group.backgroundColor = color(0x80000000);
        page.viewGroups = new ArrayList<>(Arrays.asList(group));
        page.mapViews = new ArrayList<>(Arrays.asList(MapTest.map(19)));

        List<View> views = children(show(page));
        assertEquals(9, views.size());
        JLabel jLabel = (JLabel) views.stream().filter(view -> view instanceof JLabel).findFirst().get();
        assertEquals("Score", jLabel.getText().toString());
        assertEquals(10f, jLabel.getX(), 0);
        assertEquals(100, jLabel.getWidth());
        assertEquals("OK", ((JButton) views.stream().filter(view -> view instanceof JButton).findFirst().get()).getText().toString());
        JImageView jImage = (JImageView) views.stream().filter(view -> view instanceof JImageView).findFirst().get();
        assertEquals(Color.RED, ((BitmapDrawable) jImage.getBackground()).getBitmap().getPixel(1, 1));
        ListView list = (ListView) views.stream().filter(view -> view instanceof ListView).findFirst().get();
        assertEquals(2, list.getCount());
        assertEquals("second", ((JLabel) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getText().toString());
        JTextBox jTextBox = (JTextBox) views.stream().filter(view -> view instanceof JTextBox).findFirst().get();
        JLabel boxText = (JLabel) jTextBox.getChildAt(0);
        assertEquals("Long rules", boxText.getText().toString());
        assertEquals(Gravity.CENTER, boxText.getGravity());
        JViewGroup jGroup = (JViewGroup) views.stream().filter(view -> view instanceof JViewGroup).findFirst().get();
        assertEquals(0x80000000, ((ColorDrawable) jGroup.getBackground()).getColor());
        JLoadingView jLoading = (JLoadingView) views.stream().filter(view -> view instanceof JLoadingView).findFirst().get();
        assertEquals(8, jLoading.getChildAt(0).getWidth());
        assertTrue(views.stream().anyMatch(view -> view instanceof JCheckBox));
        assertTrue(views.stream().anyMatch(view -> view instanceof JMapView));
    }

    @Test
    public void viewsStandInZIndexOrder() {
        UKPage page = new UKPage();
        page.labels = new ArrayList<>(Arrays.asList(label(1, "top", 9), label(2, "low", 1)));
        page.buttons = new ArrayList<>(Arrays.asList(button(3, 5)));
        page.imageViews = new ArrayList<>(Arrays.asList(image(4, 0), image(5, 5)));
        List<Integer> order = new ArrayList<>();
        for (View view : children(show(page))) {
            order.add((Integer) view.getTag());
        }
        assertEquals(Arrays.asList(0, 1, 5, 5, 9), order);
    }

    @Test
    public void pageAddsAndRemovesViews() {
        Page page = show(new UKPage());
        UKPageMethod add = new UKPageMethod();
        add.addView = new UKPageMethod_addView();
        add.addView.label = label(21, "added", 0);
        add.addView.button = button(22, 0);
        send(PAGE, add);
        assertEquals(2, page.getChildCount());
        UKLabelMethod text = new UKLabelMethod();
        text.setText = s("changed");
        text.setTextColor = color(Color.YELLOW);
        text.setTextAlignment = 8;
        text.setFont = new UKFont();
        text.setFont.name = s("serif");
        text.setFont.size = i(24);
        send(21, text);
        JLabel jLabel = (JLabel) page.getChildAt(0);
        assertEquals("changed", jLabel.getText().toString());
        assertEquals(Color.YELLOW, jLabel.getCurrentTextColor());
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, jLabel.getGravity());
        assertEquals(24f, jLabel.getTextSize(), 0);

        UKPageMethod remove = new UKPageMethod();
        remove.removeViewByID = i(21);
        remove.setInvisible = b(true);
        send(PAGE, remove);
        assertEquals(1, page.getChildCount());
        assertTrue(page.getChildAt(0) instanceof JButton);
        assertEquals(View.INVISIBLE, page.getVisibility());
        send(21, text);
        assertEquals(Arrays.asList("exception: no view with id 21"), Engine.reports());
    }

    @Test
    public void buttonTakesCommandsAndReportsClicks() {
        UKButton ukButton = button(31, 0);
        ukButton.textColor = new UKTriStateColor();
        ukButton.textColor.normalColor = color(Color.WHITE);
        ukButton.textColor.disabledColor = color(Color.GRAY);
        UKPage page = new UKPage();
        page.buttons = new ArrayList<>(Arrays.asList(ukButton));
        JButton button = (JButton) show(page).getChildAt(0);
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        button.performClick();
        assertEquals("UnityKit callback UKCallbackTarget{targetID=UKInt{val=31}, targetType=4, callbackType=0} "
                + "UKButtonCallbackData_Clicked{}", ViewManagerTest.last(callbacks()));

        UKButtonMethod disable = new UKButtonMethod();
        disable.setText = s("Wait");
        disable.setEnabled = b(false);
        send(31, disable);
        assertFalse(button.isEnabled());
        assertEquals("Wait", button.getText().toString());
        assertEquals(Color.GRAY, button.getCurrentTextColor());
    }

    @Test
    public void checkBoxReportsTheUsersToggleButNotTheEngines() {
        UKPage page = new UKPage();
        page.checkBoxes = new ArrayList<>(Arrays.asList(checkBox(41)));
        JCheckBox checkBox = (JCheckBox) show(page).getChildAt(0);
        View checked = checkBox.getChildAt(0);
        View unchecked = checkBox.getChildAt(1);
        assertEquals(View.INVISIBLE, checked.getVisibility());
        checkBox.performClick();
        assertEquals(View.VISIBLE, checked.getVisibility());
        assertEquals(View.INVISIBLE, unchecked.getVisibility());
        assertEquals("UnityKit callback UKCallbackTarget{targetID=UKInt{val=41}, targetType=10, callbackType=1} "
                + "UKCheckBoxCallbackData_ValueChanged{isChecked=UKBool{val=true}}", ViewManagerTest.last(callbacks()));

        int sent = callbacks().size();
        UKCheckBoxMethod uncheck = new UKCheckBoxMethod();
        uncheck.setChecked = b(false);
        send(41, uncheck);
        assertEquals(View.VISIBLE, unchecked.getVisibility());
        assertEquals(sent, callbacks().size());
    }

    @Test
    public void imageComesFromAUrlOnThisMachine() throws Exception {
        byte[] body = png(6, 3, Color.BLUE).data;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            UKPage page = new UKPage();
            page.imageViews = new ArrayList<>(Arrays.asList(image(51, 0)));
            JImageView view = (JImageView) show(page).getChildAt(0);
            UKImageViewMethod method = new UKImageViewMethod();
            method.setImage = new UKImage();
            method.setImage.url = s("http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
            send(51, method);
            for (int tries = 0; tries < 200 && view.getDrawable() == null; tries++) {
                Thread.sleep(10);
                idle();
            }
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(6, bitmap.getWidth());
            assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void ninePatchImageKeepsItsBordersAtTheViewsSize() {
        Bitmap source = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(1, 1, Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        UKImageView ukImage = image(61, 0);
        ukImage.image.data = out.toByteArray();
        ukImage.image.ninePatchConfig = new UKNinePatchConfig();
        ukImage.image.ninePatchConfig.top = i(1);
        ukImage.image.ninePatchConfig.left = i(1);
        ukImage.image.ninePatchConfig.bottom = i(1);
        ukImage.image.ninePatchConfig.right = i(1);
        UKPage page = new UKPage();
        page.imageViews = new ArrayList<>(Arrays.asList(ukImage));
        JImageView view = (JImageView) show(page).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.BLACK, shown.getPixel(0, 20));
        assertEquals(Color.WHITE, shown.getPixel(20, 20));
        assertEquals(Color.BLACK, shown.getPixel(39, 39));
        assertNull(view.getDrawable());
    }
}
