/*
 * Lets the user pick a capped number of gallery images in a grid and upload them, reporting a JSON
 * result through the UploadManager callback under the caller's callbackId. onCreate reads the
 * intent extras and checks the media-read permission; without it, closing an info dialog reports
 * -2. A background query fills uploadBeans and fullNamePathList at matching indexes, and selectNum
 * holds positions into both. The confirm button starts one pooled task per selected position. Each
 * task fetches a signature and then PUTs the file. doUploadResult counts finished uploads and
 * reports 1 or -1. Back reports -3.
 */
package com.tencent.slugsdk.upload;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tencent.slugsdk.dialog.SlugInfoDialog;
import com.tencent.slugsdk.util.ImageTools;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.util.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgUploadActivity extends Activity {
    private final String TAG = "ImgUploadActivity";

    private ImageView loadImg;
    /**
     * One bean per listed image, filled on a worker thread by getAllShownImagesPath; the adapter
     * reads it only after that task posts setAdapter.
     */
    private List<UploadBean> uploadBeans;
    /**
     * Grid positions currently selected, in tap order; each is also an index into
     * fullNamePathList, which is how uploadFile finds the file to send.
     */
    private List<Integer> selectNum = new ArrayList<>();
    /**
     * Path of each listed image, at the same index as its bean in uploadBeans.
     */
    private List<String> fullNamePathList;
    private GridView gridView;
    /**
     * Identifier passed back with every result so the caller can match it to its request.
     */
    private String callbackId;

    private String moduleId;
    private String game;
    private String bid;
    private String opkey;
    /**
     * Signature request URL without its file-extension value; uploadFile appends the extension and
     * the login query per file.
     */
    private String uploadUrlPre;
    /**
     * Extra query text appended after an '&' to both request URLs.
     */
    private String loginStatus;
    private int orientation;
    /**
     * True from a confirm tap until the batch ends; it blocks selection changes and a second
     * batch.
     */
    private boolean isLoading = false;
    /**
     * Set by any failed step in the current batch and reset on each confirm tap; it decides
     * between result 1 and -1.
     */
    private boolean hasFail=false;
    /**
     * Set when back reports -3; a batch still running then reports nothing more.
     */
    private boolean backTapped = false;
    /**
     * Public URLs of files uploaded in this batch; synchronized because upload callbacks add to it
     * from worker threads.
     */
    private List<String> uploadImgUrl = java.util.Collections.synchronizedList(new ArrayList<String>());
    /**
     * Uploads still outstanding in the batch; the confirm tap sets it, and only doUploadResult
     * lowers it, under the activity lock.
     */
    private int uploadSize = 0;
    private int maxCountLimit;//最多勾选图片的数量限制

    private RelativeLayout loadLayout;
    private Button uploadButton;
    private ObjectAnimator animator;
    private TextView titleText, backText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, ids, styles and drawables are looked up by name at run time, so these resource
        // names must exist in the host package.
        setContentView(getResources().getIdentifier("slugsdk_upload_activity", "layout", getPackageName()));
        callbackId = getIntent().getStringExtra("callbackId");
        // Starting orientation; refreshLayout uses it for margins and column count, and
        // onConfigurationChanged keeps it current.
        orientation = getResources().getConfiguration().orientation;

        moduleId = getIntent().getStringExtra("moduleId");
        game = getIntent().getStringExtra("game");
        bid = getIntent().getStringExtra("bid");
        loginStatus = getIntent().getStringExtra("loginStatus");
        opkey = getIntent().getStringExtra("opkey");
        // Defaults to 1 when the extra is absent.
        maxCountLimit = getIntent().getIntExtra("maxCountLimit", 1);
        if (maxCountLimit > 9){//数量上限为9
            maxCountLimit = 9;
        }
        if (loginStatus != null){
            // Removing '?' lets the value follow an '&' in the signature and check URLs.
            loginStatus = loginStatus.replace("?","");
        }
        // The URL ends with an open suffix_batch value that uploadFile fills in per file; for
        // example, a .png path makes it end in suffix_batch=png.
        uploadUrlPre = "https://api.upload.example/gingame/ugc/get_pic_signature_batch?moduleid=" + moduleId + "&game=" + game + "&bid=" + bid + "&bucket=tgl-images-YOUR_APP_ID&region=ap-guangzhou&suffix_batch=";

        // Check permission
        boolean hasStoragePermission = false;
        // Android 13 and later gate gallery reads behind READ_MEDIA_IMAGES, and 6.0 to 12 behind
        // READ_EXTERNAL_STORAGE; below 6.0 neither branch runs and the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        if (!hasStoragePermission) {
            // Without permission, an info dialog is shown and closing it reports -2 and finishes
            // the activity; initView is skipped, so no grid or buttons are wired.
            Dialog dialog = new SlugInfoDialog(this, getResources().getIdentifier("slug_dialog_fullScreen", "style", this.getPackageName()));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onResult(-2);
                    ImgUploadActivity.this.finish();
                }
            });
            dialog.show();
            return;
        }

        initView();
    }

    private void initView() {
        Resources res = this.getResources();
        final String packName = this.getPackageName();
        loadLayout = findViewById(res.getIdentifier("slug_loading_layout", "id", packName));
        loadImg = findViewById(res.getIdentifier("upload_loading", "id", packName));
        titleText = findViewById(res.getIdentifier("slug_upload_title", "id", packName));
        backText = findViewById(res.getIdentifier("backIcon", "id", packName));
        // Back reports -3 at once and closes the screen, even during a batch; backTapped then
        // stops the batch's later completion from reporting again.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backTapped = true;
                onResult(-3);
                finish();
            }
        });

        uploadButton = findViewById(res.getIdentifier("upload_confirm", "id", packName));
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while a batch runs or when nothing is selected.
                if (!isLoading && selectNum.size() != 0) {
                    isLoading = true;
                    // Each batch starts clean: the fail flag and the URL list left by an earlier
                    // failed batch are reset so they do not carry into this result.
                    hasFail = false;
                    showLoading();
                    uploadImgUrl.clear();
                    // The outstanding counter holds the whole batch before any upload starts, so
                    // an upload that finishes early cannot bring it to zero.
                    uploadSize = selectNum.size();
                    // Each selected position becomes its own pooled task; with 3 selected,
                    // uploadSize is 3 and the third call to doUploadResult reports.
                    for (int i = 0; i < selectNum.size(); i++) {
                        uploadFile(selectNum.get(i));
                    }
                }
            }
        });
        gridView = findViewById(res.getIdentifier("upload_list", "id", packName));
        // Runs after the grid, button, title and back views are found, so every margin branch
        // applies.
        refreshLayout();
        // Grid adapter over uploadBeans; it is attached only after the gallery query has created
        // that list, so getCount never reads a null list.
        final BaseAdapter adapter = new BaseAdapter() {
            // Resource ids are resolved once per adapter, not once per row bind.
            final int layoutIndex = res.getIdentifier("slugsdk_upload_item_view", "layout", packName);
            final int imageViewIndex = res.getIdentifier("upload_image_view", "id", packName);
            final int imageIconIndex = res.getIdentifier("upload_img_icon", "id", packName);

            final int selectedIndex = res.getIdentifier("slugsdk_upload_selected", "drawable", packName);
            final int noSelectedIndex = res.getIdentifier("slugsdk_upload_no_selected", "drawable", packName);

            @Override
            public int getCount() {
                return uploadBeans.size();
            }

            @Override
            public Object getItem(int position) {
                return uploadBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                // Rows are recycled: an existing view is reused and fully rebound below.
                if (view == null) {
                    LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
                    view = mInflater.inflate(layoutIndex, null);
                }
                final UploadBean bean = uploadBeans.get(position);
                final ImageView imageView = view.findViewById(imageViewIndex);
                final ImageView imageIcon = view.findViewById(imageIconIndex);
                // The row's current bean: a decode that ends after the row was reused leaves it alone.
                imageView.setTag(bean);
                if (bean.selected) {
                    imageIcon.setBackground(res.getDrawable(selectedIndex));
                } else {
                    imageIcon.setBackground(res.getDrawable(noSelectedIndex));
                }
                if (bean.bitmap == null) {
                    // The first bind decodes the image off the UI thread by its media id; the
                    // bitmap is cached on the bean, so later binds show it directly.
                    ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap b = null;
                            try {
                                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bean.imageId);
                                b = ImageTools.getBitmapFormUri(getApplicationContext(), uri);
                            } catch (Exception e) {
                                // A failed decode stores null, so the row stays blank and the next
                                // bind tries again.
                                SlugLog.e(TAG, e.getMessage());
                            }
                            bean.bitmap = b;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (imageView.getTag() == bean) imageView.setImageBitmap(bean.bitmap);
                                }
                            });
                        }
                    });
                } else {
                    imageView.setImageBitmap(bean.bitmap);
                }
                imageIcon.setBackground((bean.selected) ? res.getDrawable(selectedIndex) : res.getDrawable(noSelectedIndex));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selection is frozen while uploading so selectNum cannot change under the
                        // running batch.
                        if (isLoading) return;
                        if (bean.selected) {
                            imageIcon.setBackground(res.getDrawable(noSelectedIndex));
                            bean.selected = false;
                            // Integer.valueOf makes this remove the value rather than the element
                            // at that index; for example, deselecting position 7 removes the entry
                            // 7 wherever it sits in the list.
                            selectNum.remove(Integer.valueOf(position));
                            updateButton();
                        } else {
                            // Cap check: with maxCountLimit 3 and three already picked, a fourth
                            // tap only shows a toast.
                            if (selectNum.size() >= maxCountLimit) {
                                Toast.makeText(ImgUploadActivity.this, "最多支持勾选" + maxCountLimit + "张图片～", Toast.LENGTH_LONG).show();
                            } else {
                                imageIcon.setBackground(res.getDrawable(selectedIndex));
                                selectNum.add(position);
                                bean.selected = true;
                                updateButton();
                            }
                        }
                    }
                });
                return view;
            }
        };

        // The media query runs on the pool; setAdapter is posted back to the UI thread, which also
        // ensures uploadBeans exists before the adapter reads it.
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                getAllShownImagesPath();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Shows the selection count in parentheses on the confirm label, for example (2) for two
     * images, and dims the button with semi-transparent colors when nothing is selected.
     */
    private void updateButton(){
        if(uploadButton != null){
            if(selectNum.size() == 0){
                uploadButton.setText("确认上传");
                uploadButton.setBackgroundColor(Color.parseColor("#66007AFF"));
                uploadButton.setTextColor(Color.parseColor("#66FFFFFF"));
            }else{
                uploadButton.setText("确认上传("+selectNum.size()+")");
                uploadButton.setBackgroundColor(Color.parseColor("#007AFF"));
                uploadButton.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        refreshLayout();
    }

    /**
     * Portrait uses narrow side margins and 3 columns; any other orientation uses 68dp margins and
     * 5 columns. Each view is null-checked because a change can arrive when initView never ran.
     */
    private void refreshLayout() {
        SlugLog.d(TAG, "onConfigurationChanged orientation:" + orientation);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (gridView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                layoutParams.leftMargin = SlugUtil.dpTopx(this, 6);
                layoutParams.rightMargin = SlugUtil.dpTopx(this, 6);
                layoutParams.bottomMargin = SlugUtil.dpTopx(this, 70);
                gridView.setLayoutParams(layoutParams);
                gridView.setNumColumns(3);
            }
            if (uploadButton != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) uploadButton.getLayoutParams();
                layoutParams.rightMargin = SlugUtil.dpTopx(this, 12);
                layoutParams.bottomMargin = SlugUtil.dpTopx(this, 28);
                uploadButton.setLayoutParams(layoutParams);
            }
            if (titleText != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                layoutParams.rightMargin = SlugUtil.dpTopx(this, 12);
                titleText.setLayoutParams(layoutParams);
            }
            if (backText != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backText.getLayoutParams();
                layoutParams.leftMargin = SlugUtil.dpTopx(this, 12);
                backText.setLayoutParams(layoutParams);
            }
        } else {
            if (gridView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                layoutParams.leftMargin = SlugUtil.dpTopx(this, 68);
                layoutParams.rightMargin = SlugUtil.dpTopx(this, 68);
                layoutParams.bottomMargin = SlugUtil.dpTopx(this, 60);
                gridView.setLayoutParams(layoutParams);
                gridView.setNumColumns(5);
            }
            if (uploadButton != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) uploadButton.getLayoutParams();
                layoutParams.rightMargin = SlugUtil.dpTopx(this, 68);
                layoutParams.bottomMargin = SlugUtil.dpTopx(this, 18);
                uploadButton.setLayoutParams(layoutParams);
            }
            if (titleText != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                layoutParams.rightMargin = SlugUtil.dpTopx(this, 68);
                titleText.setLayoutParams(layoutParams);
            }
            if (backText != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backText.getLayoutParams();
                layoutParams.leftMargin = SlugUtil.dpTopx(this, 68);
                backText.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Uploads the file at one selected position in two requests: a GET returns temporary
     * credentials and a target url, then UploadManager PUTs the file there. Each failure branch
     * here sets hasFail and still calls doUploadResult, so the batch counter can reach zero.
     */
    private void uploadFile(final int position) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                final String path = fullNamePathList.get(position);
                // The extension is the text after the last dot; for example, /a/b.photo.jpg gives
                // jpg, which becomes the suffix in the signature request.
                String[] split = path.split("\\.");
                String type = split[split.length - 1];

                SlugUtil.requestGet(uploadUrlPre + type + "&" + loginStatus, new SlugUtil.RequestCallback() {
                    @Override
                    public void successCallback(InputStream inputStream) throws IOException, SlugException {
                        SlugLog.d(TAG, "requestGet successCallback");
                        StringBuilder strBuilder = new StringBuilder();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String strLine = "";
                        while ((strLine = bufferedReader.readLine()) != null) {
                            strBuilder.append(strLine);
                        }
                        bufferedReader.close();
                        inputStreamReader.close();
                        String strJsonData = strBuilder.toString();
                        // the response carries temporary credentials, so only its length is logged
                        SlugLog.d(TAG, "strJsonData length : " + strJsonData.length());
                        // An empty body counts as a failure for this file.
                        if (TextUtils.isEmpty(strJsonData)){
                            hasFail = true;
                            doUploadResult();
                            return;
                        }

                        try {
                            JSONObject jObj = new JSONObject(strJsonData);
                            // optInt reads a missing code as 0, so only an explicit nonzero code
                            // fails.
                            if (jObj.optInt("code") != 0){
                                hasFail = true;
                                doUploadResult();
                                return;
                            }
                            JSONArray dateSet = jObj.getJSONArray("data");
                            if (dateSet.length() <= 0){
                                hasFail = true;
                                doUploadResult();
                                return;
                            }
                            // Only the first entry is used, since one request is sent per file.
                            JSONObject data = (JSONObject) dateSet.get(0);
                            final String sessionToken = data.optString("sessionToken");
                            final String tmpSecretId = data.optString("tmpSecretId");
                            final String tmpSecretKey = data.optString("tmpSecretKey");
                            final String expiredTime = data.optString("expiredTime");
                            final String url = data.optString("url");
                            SlugLog.d(TAG, "successCallback url : " + url);
                            UploadManager.getInstance().requestPut(url, tmpSecretId, tmpSecretKey, expiredTime, sessionToken, path, new SlugUtil.RequestCallback() {
                                @Override
                                public void successCallback(InputStream inputStream) throws IOException, SlugException {
                                    SlugLog.d(TAG, "requestPut successCallback");
                                    // The reported URL is a fixed host prefix joined with the
                                    // object path that the signature response returned.
                                    uploadImgUrl.add("https://tgl-images-YOUR_APP_ID.cos.ap-guangzhou.myqcloud.com/" + url);
                                    doUploadResult();
                                }

                                @Override
                                public void failedCallback(String result) {
                                    SlugLog.d(TAG, "requestPut failedCallback:" + result);
                                    hasFail = true;
                                    doUploadResult();
                                }

                                @Override
                                public String getParameter() throws IOException, SlugException {
                                    return "";
                                }
                            });
                        } catch (JSONException e) {
                            SlugLog.e(TAG, e.getMessage());
                            hasFail = true;
                            doUploadResult();
                        }
                    }

                    @Override
                    public void failedCallback(String result) {
                        SlugLog.d(TAG, result);
                        hasFail = true;
                        doUploadResult();
                    }

                    @Override
                    public String getParameter() throws IOException, SlugException {
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Called once per finished upload, whether it succeeded or failed. When the last one finishes,
     * the result is reported on the UI thread, unless back has already reported -3.
     */
    private synchronized void doUploadResult() {
        // The lock matters because callbacks on several pool threads decrement this; without it,
        // two threads could both pass zero or both see it.
        uploadSize--;
        if (uploadSize == 0) {
            isLoading = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (backTapped) {
                        return;
                    }
                    dismissLoading();
                    Toast.makeText(ImgUploadActivity.this, hasFail ? "上传失败" : "上传成功", Toast.LENGTH_LONG).show();
                    // Success closes the screen; on failure the screen stays open with the loading
                    // view gone so the user can retry, and the next confirm tap resets the flag
                    // and the URL list.
                    if (!hasFail) {
                        onResult(1);
                        finish();
                    }else{
                        onResult(-1);
                    }
                }
            });
        }
    }

    /**
     * Code 1 (all uploaded) additionally starts the image check on the pool. The "urls" array is included only
     * when at least one upload succeeded.
     */
    private void onResult(int code) {
        if (code == 1){
            ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    checkImg();
                }
            });
        }
        // The payload holds code and, when any URL was gathered, urls; for example, two uploads
        // give {code:1, urls:[u1,u2]}.
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("code", code);
            JSONArray jsonArray = new JSONArray();
            // For -1 this includes the URLs of files that did succeed in the batch; for -3 it
            // includes whatever the running batch has added so far.
            for (String url : uploadImgUrl) {
                jsonArray.put(url);
            }
            resultObj.put("code", code);
            if (jsonArray.length() > 0) {
                resultObj.put("urls", jsonArray);
            }
        } catch (JSONException e) {
        }
        // The JSON text and callbackId go to the callback held by UploadManager.
        UploadManager.getInstance().getCallback().onResult(callbackId, resultObj.toString());
    }

    /**
     * Sends every uploaded URL to a check endpoint as one comma-joined list and only logs the
     * reply; nothing in this activity waits for the outcome or acts on it.
     */
    private void checkImg(){
        StringBuilder imgUrlList = new StringBuilder();
        for (String uploadImgUrl:uploadImgUrl){
            // A comma goes before each URL and substring(1) drops the first one, so two URLs give
            // u1,u2.
            imgUrlList.append(",").append(uploadImgUrl);
        }
        String checkUlr = "https://api.upload.example/gingame/safecenter/check_image?opkey=" + opkey + "&module=" + moduleId + "&game=" + game + "&bid=" + bid + "&imglist=" + imgUrlList.substring(1);
        SlugUtil.requestGet(checkUlr + "&" + loginStatus, new SlugUtil.RequestCallback() {
            @Override
            public void successCallback(InputStream inputStream) throws IOException, SlugException {
                SlugLog.d(TAG, "checkImg successCallback");
                try {
                    StringBuilder strBuilder = new StringBuilder();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String strLine = "";
                    while ((strLine = bufferedReader.readLine()) != null) {
                        strBuilder.append(strLine);
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                    SlugLog.d(TAG, "checkImg successCallback:"+strBuilder.toString());
                } catch (Exception e) {
                    SlugLog.d(TAG, "checkImg successCallback error:"+e.getMessage());
                }
            }

            @Override
            public void failedCallback(String result) {
                SlugLog.d(TAG, "checkImg failedCallback:"+result);
            }

            @Override
            public String getParameter() throws IOException, SlugException {
                return null;
            }
        });
    }

    /**
     * Queries every external image and keeps those whose path contains a png, jpeg or jpg
     * extension, adding the bean and the path at the same index in both lists.
     */
    private void getAllShownImagesPath() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        uploadBeans = new ArrayList<>();
        fullNamePathList = new ArrayList<>();
        // 查询的字段
        String[] projection = { MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA
        };
        // No selection or sort order is passed, so rows arrive in the provider's default order.
        Cursor cursor = this.getContentResolver().query(uri, projection, null, null,
                null);
        if(cursor != null){
            int id_column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int path_column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            while (cursor.moveToNext()) {
                Long temp_id = cursor.getLong(id_column);
                String temp_path = cursor.getString(path_column);
                // Only the first matching uppercase form is lowercased, so x.PNG becomes x.png and
                // passes the filter below; these checks match anywhere in the path, not just at
                // its end.
                if (temp_path.contains(".PNG")) {
                    temp_path = temp_path.replace(".PNG", ".png");
                } else if (temp_path.contains(".JPEG")) {
                    temp_path = temp_path.replace(".JPEG", ".jpeg");
                } else if (temp_path.contains(".JPG")) {
                    temp_path = temp_path.replace(".JPG", ".jpg");
                }
                if (temp_path.contains(".png") || temp_path.contains(".jpeg") || temp_path.contains(".jpg")) {
                    UploadBean bean = new UploadBean();
                    bean.imageId = temp_id;
                    uploadBeans.add(bean);
                    fullNamePathList.add(temp_path);
                }
            }
            cursor.close();
        }
    }

    /**
     * The spinner animator is built once and reused; it rotates loadImg a full turn every 900 ms
     * until dismissLoading cancels it.
     */
    private void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
        if (animator == null) {
            animator = new ObjectAnimator();
            animator.setPropertyName("rotation");
            animator.setTarget(loadImg);
            animator.setFloatValues(0f, 360f);
            animator.setDuration(900);
            animator.setRepeatMode(Animation.RESTART);
            animator.setRepeatCount(Animation.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.start();
    }

    private void dismissLoading() {
        loadLayout.setVisibility(View.GONE);
        if (animator != null) {
            animator.cancel();
        }
        isLoading = false;
    }
}
