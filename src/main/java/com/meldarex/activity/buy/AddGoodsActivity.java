/*
 * Lets the user add a new goods item to a purchase plan by typing a name, count and unit, and
 * optionally attaching a photo from the camera or gallery that is scaled and cached as a JPEG.
 * onCreate reads two optional plan ids from the launching intent. The photo popup sends camera or
 * gallery choices back through onTakePhotoClick or onSelectClick, and their results arrive in
 * onActivityResult, which fills tempFile. A tv_add click validates the input with ckSubmit and
 * posts the fields, tempFile and the logged-in user's data as a multipart form. The activity
 * finishes when the server answers with a positive code.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.LocalImageManager;
import com.meldarex.util.Constant;
import com.meldarex.util.LocalPicture;
import com.learnncode.mediachooser.activity.PicLibraryPopup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

@ContentView(R.layout.activity_addgoods)
public class AddGoodsActivity extends BaseActivity implements PicLibraryPopup.onPopupItemClickListener {

    @ViewInject(R.id.image_v1)
    private ImageView image_v1;

    @ViewInject(R.id.gridview_unit)
    private GridView gridview_unit;

    @ViewInject(R.id.tv_unit)
    private EditText tv_unit;

    @ViewInject(R.id.edt_name)
    private EditText edt_name;

    @ViewInject(R.id.edt_count)
    private EditText edt_count;


    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_v4)
    private TextView tv_v4;

    private PicLibraryPopup popup;
    /**
     * Stays 0 in this class, the same value as RESULT_CANCELED, so its half of the guard in
     * onActivityResult always holds.
     */
    private static int RESULT_COOK_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Only results carrying this request code take photoUri from the returned intent; camera
     * results keep the uri set in onTakePhotoClick.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Every pick writes to this same name in the image cache directory, so a new photo overwrites
     * the previous one.
     */
    private static final String IMAGE_FILE_NAME = "image.jpg";
    /**
     * Bounds passed to LocalImageManager.getimage when the picked image is loaded.
     */
    private static final float maxWidth = 800f;
    private static final float maxHeight = 800f;
    private Uri photoUri;
    /**
     * Set only after a picked image reaches the cache step; when it is non-null, submitting
     * attaches it as the photo part.
     */
    private File tempFile;
    /**
     * Plan ids from the intent, or "" when the extra is absent; an empty id leaves its request
     * field out.
     */
    private String purchaPlanid, palnid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Binds the annotated views and click handlers, so it must run before initView touches
        // tv_title.
        ViewUtils.inject(this);
        purchaPlanid = getIntent().getStringExtra("purchaPlanid") != null ? getIntent().getStringExtra("purchaPlanid").toString() : "";
        palnid = getIntent().getStringExtra("palnid") != null ? getIntent().getStringExtra("palnid").toString() : "";
        initView();
    }

    @Override
    protected android.content.Context getContext() {
        return this;
    }

    @Override
    protected String getActivityName() {
        return "添加计划商品";
    }

    private void initView() {
        tv_title.setText("添加新商品");


    }

    /**
     * 弹出照片的 popup
     */
    private void onPhotoClick(int id) {
        // Anchors the popup to the view with the given id and registers this activity, so the
        // popup's choices come back to onTakePhotoClick and onSelectClick.
        popup = new PicLibraryPopup(getContext(), findViewById(id));
        popup.setOnPopupItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED)
            return;
        if (resultCode != RESULT_CANCELED && RESULT_COOK_CODE == RESULT_CANCELED) {
            // For a gallery pick the uri comes from the result intent; for the camera, photoUri
            // already holds the uri that was passed to the capture.
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    photoUri = data.getData();
                    break;
            }
            try {
                // Any failure in resolving, decoding or writing the image is swallowed, which
                // leaves tempFile and the preview as they were.
                Bitmap bitmap = LocalImageManager.getimage(getRealPath(photoUri), maxWidth, maxHeight);
                if (bitmap != null) {
                    tempFile = new File(Constant.FilePath.IMAGE_CACHE_DIR, IMAGE_FILE_NAME);
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    image_v1.setImageBitmap(bitmap);

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns an image uri into a file path. With a null uri it returns null; otherwise the
     * scheme-based guess below can be replaced by the ContentResolver query result.
     */
    private String getRealPath(Uri fileUrl) {
        String fileName = null;
        Uri filePathUri = fileUrl;
        if (fileUrl != null) {
            // The path is read from the DATA column, and "/mnt" is prefixed when missing, so a
            // stored "/sdcard/a.jpg" becomes "/mnt/sdcard/a.jpg".
            if (fileUrl.getScheme().toString().compareTo("content") == 0) // content://开头的uri
            {
                Cursor cursor = getContentResolver().query(fileUrl, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    fileName = cursor.getString(column_index);
                    if (!fileName.startsWith("/mnt")) {
                        fileName = "/mnt" + fileName;
                    }
                    cursor.close();
                }
            } else if (fileUrl.getScheme().compareTo("file") == 0) // file:///开头的uri
            {
                fileName = filePathUri.toString().replace("file://", "");

            } else if (fileUrl.toString().contains("//")) {
                fileName = filePathUri.toString().substring(filePathUri.toString().indexOf("//") + 2, filePathUri.toString().length());
            }
            // 再用 ContentResolver 查询真实路径，失败时保留上面的结果
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                // When this query succeeds its DATA value overrides every branch above; when it
                // throws, the earlier guess is returned.
                Cursor cursors = getContentResolver().query(fileUrl, proj, null, null, null);
                int column_index = cursors.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursors.moveToFirst();
                fileName = cursors.getString(column_index);
                cursors.close();
            } catch (Exception e) {
            }
        }
        return fileName;
    }

    @Override
    public void onTakePhotoClick() {
        // Keeps the capture uri here, because a camera result is read from photoUri rather than
        // from the returned intent.
        photoUri = LocalPicture.takePhoto(this, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onSelectClick() {
        photoUri = LocalPicture.photoBook(this, IMAGE_REQUEST_CODE);

    }

    @OnClick({R.id.left_image, R.id.tv_out, R.id.tv_add, R.id.image_v1})
    public void onClick(View v) {
        if (v == null)
            return;
        switch (v.getId()) {
            case R.id.left_image:
                finish();
                break;
            case R.id.image_v1:
                // Tapping the preview only shows a notice and does not open the photo popup.
                showToastMsgShort("无需上传图片，系统会统一修改");
                break;
            case R.id.tv_out:
                finish();
                break;
            case R.id.tv_add:
                //添加计划商品
                if (ckSubmit()) {
                    RequestParams params = new RequestParams();
                    // The photo part is added only after an image has been cached by
                    // onActivityResult.
                    if (tempFile != null && !tempFile.equals("")) {
                        params.addBodyParameter("files['photo']", tempFile, "image/png");
                    }
                    params.addBodyParameter("params['userId']", app.getUser_2().getId());
                    params.addBodyParameter("params['platform']", "Android");
                    params.addBodyParameter("params['materialName']", edt_name.getText().toString());
                    params.addBodyParameter("params['unit']", tv_unit.getText().toString().trim());
                    params.addBodyParameter("params['count']", edt_count.getText().toString().trim());
                    if (purchaPlanid != null && !purchaPlanid.equals("")) {
                        params.addBodyParameter("params['purchasePlan']", purchaPlanid);
                    }
                    if (palnid != null && !palnid.equals("")) {
                        params.addBodyParameter("params['presetPlan']", palnid);
                    }
                    // Without a user or with an empty city, submission stops here with a prompt,
                    // before the loading view is shown or the request is sent.
                    if (app.getUser_2() == null || app.getUser_2().getCity() == null || app.getUser_2().getCity().equals("")) {
                        showToastMsgShort("请完善个人资料");
                        return;
                    }
                    params.addBodyParameter("params['city']", app.getUser_2().getCity());
                    showLoadingView(null, null, false);
                    HttpUtils httpUtils = new HttpUtils();
                    // The callbacks hide the loading view that was shown just before this call in
                    // both outcomes, so the screen is never left blocked.
                    httpUtils.send(HttpRequest.HttpMethod.POST, Constant.InterfaceURL.ADDNEW_MATERIAL, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            hideLoadingView();
                            try {
                                JSONObject obj = new JSONObject(responseInfo.result);
                                int code = obj.getInt("code");
                                // The server signals success with a positive "code"; zero or a
                                // negative value counts as a failure. A missing field or a body
                                // that is not JSON lands in the catch.
                                if (code > 0) {
                                    showToastMsgShort("添加成功");
                                    finish();
                                } else {
                                    showToastMsgShort("添加失败");
                                }
                            } catch (Exception e) {
                                showToastMsgShort("添加失败,请重新提交");
                            }

                        }

                        @Override
                        public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                            hideLoadingView();
                            showToastMsgShort("链接失败");
                            error.printStackTrace();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the name, then the count, then the unit, and shows the message for the first empty
     * one only. It returns true only when all three are non-empty.
     */
    private boolean ckSubmit() {
        boolean ck = false;
        if (edt_name.getText().toString() == null || edt_name.getText().toString().equals("")) {
            showToastMsgShort("请输入商品名称");
        } else if (edt_count.getText().toString() == null || edt_count.getText().toString().equals("")) {
            showToastMsgShort("请输入采购数量");
        } else if (tv_unit.getText().toString() == null || tv_unit.getText().toString().equals("")) {
            showToastMsgShort("请输入商品单位");
        } else {
            ck = true;
        }
        return ck;
    }
}
