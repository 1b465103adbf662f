/*
 * Loads the signed-in user's seller profile, fills an edit form with it, and posts only the fields
 * the user changed. onCreate calls getData, and the Volley reply arrives in onResponse, which
 * parses a User and calls showView. That stored user is the baseline submit compares each field
 * against; until a profile loads, the baseline is an empty User, so every filled field is sent. Region ids, map coordinates and a compressed photo file come back through
 * onActivityResult and wait in fields until submit reads them. ckInput must pass before submit
 * sends a multipart POST through xUtils HttpUtils; on success the screen may post EventBus strings
 * and then closes.
 */
package com.meldarex.activity.sell;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.AgreementActivity;
import com.meldarex.activity.AmpActivity;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.ProvinceActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.imageloader.LocalImageManager;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.util.LocalPicture;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.learnncode.mediachooser.activity.PicLibraryPopup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_selluserdata)
public class SellUserdataActivity extends BaseActivity implements View.OnClickListener,
Response.ErrorListener, Response.Listener<JSONObject>, PicLibraryPopup.onPopupItemClickListener {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edt_businessName)
	private EditText edt_businessName;
	@ViewInject(R.id.edt_businessFullName)
	private EditText edt_businessFullName;
	/** Shows the chosen region label; its region goes as the province, city and district ids. */
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;
	@ViewInject(R.id.edt_market)
	private EditText edt_market;
	@ViewInject(R.id.edt_salerDesc)
	private EditText edt_salerDesc;
	@ViewInject(R.id.edt_acceptor)
	private EditText edt_acceptor;
	@ViewInject(R.id.edt_acceptorphone)
	private EditText edt_acceptorphone;
	@ViewInject(R.id.tv_v7)
	private TextView tv_v7;
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.imageView1)
	private ImageView imageView1;
	@ViewInject(R.id.edt_addree)
	private EditText edt_addree;
	/**
	 * Declared as a TextView despite its prefix; tapping it opens the map picker, and its text
	 * only shows whether a position is known.
	 */
	@ViewInject(R.id.edt_addreegps)
	private TextView edt_addreegps;

	/**
	 * activitytitle decides which EventBus strings are posted after a successful submit.
	 */
	private String title, activitytitle;
	private User user = new User();
	private String addreegps;
	/**
	 * Both start empty so the empty checks in ckInput and submit work before any position exists;
	 * showView and the map result overwrite them.
	 */
	private String lng = "";
	private String lat = "";
	/**
	 * These stay null until the region picker returns, and submit sends each one only when it is
	 * non-empty and differs from the loaded user's value.
	 */
	private String provinceid;
	private String cityid;
	private String districtid;

	private HttpRequest request;
	private static final String IMAGE_FILE_NAME = "image.jpg";
	/**
	 * Set only after a photo is decoded and written in onActivityResult; whenever it is non-null,
	 * submit attaches it.
	 */
	private File tempFile;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Static, so its value is shared by every instance; it starts at -1 and becomes
	 * IMAGE_REQUEST_CODE (0) when the photo is tapped, and the photo branch of onActivityResult
	 * returns early until then.
	 */
	private static int RESULT_COOK_CODE = -1;
	private Uri photoUri;
	private PicLibraryPopup popup;
	/**
	 * Bounds in pixels handed to LocalImageManager.getimage when the picked photo is scaled down.
	 */
	private static final float maxHeight = 200;
	private static final float maxWidth = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Falls back to an empty string when the extra is absent.
		title = getIntent().getStringExtra("title") != null ? getIntent()
				.getStringExtra("title") : "";
		activitytitle = getIntent().getStringExtra("activitytitle");
		tv_title.setText(getActivityName());
		initview();
		// The form is filled later, when the asynchronous reply reaches onResponse.
		getData();
	}

	private void initview() {
		// Html.fromHtml renders the font tag, so the agreement name appears in #78BD4E; tapping
		// this view opens AgreementActivity.
		tv_v7.setText(Html.fromHtml("提交即视为同意<font color=#78BD4E>'去买菜服务协议'</font>"));
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// Without an account id no request is made, no loading view is shown and user stays empty.
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			showLoadingView(null, null, true);
			// This activity is passed as both listeners, so the reply lands in onResponse or
			// onErrorResponse.
			request = new HttpRequest(1, Constant.InterfaceURL.USER_INFO, null,
					this, this, params, this);
			mRequestQueue.add(request);
		}
	}

	/**
	 * Any stored value that is null or empty leaves its field untouched, apart from the name and
	 * address fields, which are set to an empty string.
	 */
	private void showView() {
		if (user != null) {
			edt_businessFullName
					.setText((user.getBusinessFullName() != null && !user
							.getBusinessFullName().toString().equals("")) ? user
							.getBusinessFullName().toString() : "");
			edt_businessName
					.setText((user.getBusinessAliasName() != null && !user
							.getBusinessAliasName().toString().equals("")) ? user
							.getBusinessAliasName().toString() : "");
			if (user.getAcceptor() != null && !user.getAcceptor().equals("")) {
				edt_acceptor.setText(user.getAcceptor());
			}
			if (user.getMarket() != null && !user.getMarket().equals("")) {
				edt_market.setText(user.getMarket());
			}
			// With no stored acceptor phone the account phone is prefilled; that value then
			// differs from the stored one, so submit sends it as acceptorPhone unless it is empty.
			if (user.getAcceptorPhone() != null
					&& !user.getAcceptorPhone().equals("")) {
				edt_acceptorphone.setText(user.getAcceptorPhone());
			} else {
				edt_acceptorphone.setText(user.getPhone());
			}
			if (user.getSalerDesc() != null && !user.getSalerDesc().equals("")) {
				edt_salerDesc.setText(user.getSalerDesc());
			}
			edt_addree
					.setText((user.getAddress() != null && !user.getAddress().toString().equals("")) ? user
							.getAddress().toString() : "");
			// Each non-empty name is appended with a trailing space; for example, province "A",
			// city "B" and no district give "A B ". If all three are missing, only the hint is
			// set.
			String adree = "";
			if (user.getProvinceName() != null
					&& !user.getProvinceName().toString().equals(""))
				adree = user.getProvinceName().toString() + " ";
			if (user.getCityName() != null
					&& !user.getCityName().toString().equals(""))
				adree = adree + user.getCityName().toString() + " ";
			if (user.getDistrictName() != null
					&& !user.getDistrictName().toString().equals(""))
				adree = adree + user.getDistrictName().toString() + " ";
			if (adree.equals("")) {
				tv_v4.setHint("点击选择收菜地区");
			} else {
				tv_v4.setText(adree);
			}
			// A user without a stored position keeps the empty defaults
			lat = user.getLatitude() != null ? user.getLatitude() : "";
			lng = user.getLongitude() != null ? user.getLongitude() : "";
			ImageLoaders.loadImage(user.getPhoto(), imageView1,
					R.drawable.default_image, R.drawable.default_image, null);
			// Only the latitude is checked here; a stored longitude alone does not change the
			// label.
			if (user.getLatitude() != null
					&& !user.getLatitude().equals("")) {
				edt_addreegps.setText("已获取到定位信息");
			}
		}
	}

	/**
	 * Latitude is the only required input; when it is empty a toast is shown and the click handler
	 * does not call submit.
	 */
	private boolean ckInput() {
		boolean result = true;
		if (lat.equals("")) {
			showToastMsgShort("请选择市场在地图上的位置");
			result = false;
		} 
		return result;
	}

	private void submit() {

		// Text values go in as body parameters keyed "params['...']", and the photo is keyed
		// "files['photo']".
		RequestParams params = new RequestParams();
		if (app.getUser_2().getId() != null) {
			params.addBodyParameter("params['userId']", app.getUser_2().getId());
			params.addBodyParameter("params['platform']",
					"Android");
			// userId and id carry the same account id.
			params.addBodyParameter("params['id']", app.getUser_2().getId());
			if (tempFile != null && !tempFile.equals("")) {
				params.addBodyParameter("files['photo']", tempFile,
						"image/png");
			}
			// Each text field follows the same rule: it is sent only when it is non-empty and
			// differs from the value loaded into user. An unchanged or cleared field is simply
			// left out of the request.
			if (edt_businessFullName.getText().toString() != null
					&& !edt_businessFullName.getText().toString().equals("")
					&& !edt_businessFullName.getText().toString().equals(user.getBusinessFullName())) {
				params.addBodyParameter("params['businessFullName']",
						edt_businessFullName.getText().toString());
			}
			if (edt_businessName.getText().toString() != null
					&& !edt_businessName.getText().toString().equals("")
					&& !edt_businessName.getText().toString().equals(user.getBusinessAliasName())) {
				params.addBodyParameter("params['businessAliasName']",
						edt_businessName.getText().toString());
			}

			// The typed address is compared with the loaded one and sent under the address key.
			if (edt_addree.getText().toString() != null
					&& !edt_addree.getText().toString().equals("")
					&& !edt_addree.getText().toString().equals(user.getAddress())) {
				params.addBodyParameter("params['address']", edt_addree.getText()
						.toString());
			}
			if (edt_market.getText().toString() != null
					&& !edt_market.getText().toString().equals("")
					&& !edt_market.getText().toString().equals(user.getMarket())) {
				params.addBodyParameter("params['market']", edt_market.getText()
						.toString());
			}
			if (edt_salerDesc.getText().toString() != null
					&& !edt_salerDesc.getText().toString().equals("")
					&& !edt_salerDesc.getText().toString().equals(user.getSalerDesc())) {
				params.addBodyParameter("params['salerDesc']",
						edt_salerDesc.getText().toString());
			}
			if (edt_acceptor.getText().toString() != null
					&& !edt_acceptor.getText().toString().equals("")
					&& !edt_acceptor.getText().toString().equals(user.getAcceptor())) {
				params.addBodyParameter("params['acceptor']", edt_acceptor
						.getText().toString());
			}
			if (edt_acceptorphone.getText().toString() != null
					&& !edt_acceptorphone.getText().toString().equals("")
					&& !edt_acceptorphone.getText().toString().equals(user.getAcceptorPhone())) {
				params.addBodyParameter("params['acceptorPhone']",
						edt_acceptorphone.getText().toString());
			}
			// Coordinates go out whenever they are non-empty, even if unchanged, unlike the text
			// fields.
			if (!lat.equals("")) {
				params.addBodyParameter("params['latitude']", lat);
			}
			if (!lng.equals("")) {
				params.addBodyParameter("params['longitude']", lng);
			}
			// A region id is sent only after a region was picked whose id differs from the stored
			// one.
			if(provinceid!=null && !provinceid.equals("") && !provinceid.equals(user.getProvince())){
				params.addBodyParameter("params['province']", provinceid);
			}
			if(cityid!=null && !cityid.equals("") && !cityid.equals(user.getCity())){
				params.addBodyParameter("params['city']", cityid);
			}
			if(districtid!=null && !districtid.equals("") && !districtid.equals(user.getDistrict())){
				params.addBodyParameter("params['district']", districtid);
			}
			showLoadingView(null, null, true);
			try {
				HttpUtils http = new HttpUtils();
				String url;
				// User type "0" posts to UUSER_PTOBESALER; any other type posts to PSETUSERINFO.
				if(app.getUser_2()
						.getUserType().equals("0")){
					url = Constant.InterfaceURL.UUSER_PTOBESALER;
				}
				else
				{
					url = Constant.InterfaceURL.PSETUSERINFO;
				}
				http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> re) {
								try {
									hideLoadingView();
									JSONObject json = new JSONObject(
											re.result);
									// A positive code means success; otherwise the server's msg is
									// shown and the form stays open for another try.
									if (json.getInt("code") > 0) {
										showToastMsgShort("提交成功");
										// "setting" posts "403" and then "401", "merfour" posts
										// only "401", and any other or missing value posts nothing
										// before finish.
										if(activitytitle!=null && !activitytitle.equals("")){
											if(activitytitle.equals("setting")){
												EventBus.getDefault().post(Constant.CollectDetailCode.SETTING_FINSH);
												EventBus.getDefault().post(Constant.CollectDetailCode.FOUR_UPATE);
											}
											else if(activitytitle.equals("merfour")){
												EventBus.getDefault().post(Constant.CollectDetailCode.FOUR_UPATE);
											}
										}
										finish();
									} else {
										showToastMsgShort(json.getString(
												"msg").toString());
									}
								} catch (JSONException e) {
									showToastMsgShort("数据解析错误");
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// A transport failure only removes the loading view, with no
								// message, and the entered values remain.
								hideLoadingView();
							}
						});
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "卖家店铺信息";
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param id
	 */
	private void onPhotoClick(int id) {
		// Passing this activity as listener routes the popup's choices to onTakePhotoClick and
		// onSelectClick.
		popup = new PicLibraryPopup(getContext(), findViewById(id));
		popup.setOnPopupItemClickListener(this);
	}

	/**
	 * tv_title is bound here but has no case, so its clicks fall to default.
	 */
	@OnClick({ R.id.tv_title, R.id.tv_v4, R.id.tv_v7, R.id.bt_submit,
			R.id.imageView1, R.id.edt_addreegps })
	@Override
	public void onClick(View v) {
		if (null != v)
			switch (v.getId()) {
			case R.id.tv_v4:
				Intent intent = new Intent(this, ProvinceActivity.class);
				// Request code 1000 pairs with result code 1001 in the region branch of
				// onActivityResult.
				startActivityForResult(intent, 1000);
				break;
			case R.id.bt_submit:
				if (ckInput() == true) {
					submit();
				}
				break;
			case R.id.imageView1:
				// Arms the photo branch of onActivityResult, which ignores results until this
				// value is 0.
				RESULT_COOK_CODE = IMAGE_REQUEST_CODE;
				onPhotoClick(R.id.imageView1);
				break;
			case R.id.tv_v7:
				startActivity(new Intent(this, AgreementActivity.class));
				break;
			case R.id.edt_addreegps:
				Intent intenta = new Intent(this, AmpActivity.class);
				intenta.putExtra("lat", lat);
				intenta.putExtra("lng", lng);
				// The map picker is seeded with the current coordinates, which may be empty; its
				// result is expected with code 3001.
				startActivityForResult(intenta, 3000);
				break;
			case R.id.left_image:
				finish();
				break;
			default:
				break;
			}
	}

	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		try {
			int code = response.getInt("code");
			Gson gson = new Gson();
			if (code > 0) {
				user = gson.fromJson(response.getString("data"),
						new TypeToken<User>() {
						}.getType());
				showView();
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			showToastMsgShort("数据解析失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On a network error the form and user stay empty.
		hideLoadingView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The region result sets the label and keeps the three ids for submit.
		if (requestCode == 1000 && resultCode == 1001) {
			String result_value = data.getStringExtra("result");
			provinceid=data.getStringExtra("provinceid");
			cityid=data.getStringExtra("cityid");
			districtid=data.getStringExtra("districtid");
			tv_v4.setText(result_value);
		} else if (requestCode == 3000 && resultCode == 3001) {
			// The map result replaces both coordinates, and the label changes only when the new
			// latitude is non-empty.
			addreegps = data.getStringExtra("addreegps");
			lat=data.getStringExtra("lat");
			lng=data.getStringExtra("lng");
			if(lat!=null && !lat.equals("")){
				edt_addreegps.setText("已获取到定位信息");
			}
		} else {
			// Any other result is a photo pick; it is dropped when cancelled or when the photo tap
			// did not arm it.
			if (resultCode == RESULT_CANCELED
					|| RESULT_COOK_CODE != IMAGE_REQUEST_CODE)
				return;
			// Only the gallery code reads the returned intent; for the camera code photoUri keeps
			// the value that LocalPicture.takePhoto returned.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null && data.getData() != null) {
					photoUri = data.getData();
				} else
					showToastMsgShort("SD卡不存在该图片,请重新选择");
				break;
			}
			try {
				if (photoUri == null) {
					showToastMsgShort("SD卡不存在该图片,请重新选择");
				} else {
					// The image is decoded within 200 by 200, written as JPEG at quality 100 to
					// image.jpg in IMAGE_CACHE_DIR, replacing any earlier pick, and then
					// previewed. Exceptions are swallowed, which leaves the previous preview.
					Bitmap bitmap = LocalImageManager.getimage(
							getRealPath(photoUri), maxWidth, maxHeight);
					if (null != bitmap) {
						File file = new File(Constant.FilePath.IMAGE_CACHE_DIR,
								IMAGE_FILE_NAME);
						FileOutputStream fos = new FileOutputStream(file);
						boolean saved;
						try {
							// 保存压缩后的图片
							saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
						} finally {
							fos.close();
						}
						if (saved) {
							tempFile = file;
						}
						imageView1.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns null for a null uri. Otherwise a content uri is read from its DATA column, a file
	 * uri has its scheme stripped, and other strings containing "//" keep the text after it.
	 */
	private String getRealPath(Uri fileUrl) {
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {
			try {
				if (fileUrl.getScheme().toString().compareTo("content") == 0) // content://开头的uri
				{
					Cursor cursor = getContentResolver().query(fileUrl, null,
							null, null, null);
					try {
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						fileName = cursor.getString(column_index);// 取出文件路径
						// The prefix is added only when it is missing; for example,
						// "/storage/x.jpg" becomes "/mnt/storage/x.jpg".
						if (!fileName.startsWith("/mnt")) {
							// 检查是否有”/mnt“前缀
							fileName = "/mnt" + fileName;
						}
					}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				} else if (fileUrl.getScheme().compareTo("file") == 0) // file:///开头的uri
				{
					fileName = filePathUri.toString();
					fileName = filePathUri.toString().replace("file://", "");
					// 替换file://
				} else if (fileUrl.toString().contains("//")) {
					fileName = filePathUri.toString();
					fileName = filePathUri.toString().substring(filePathUri
							.toString().indexOf("//") + 2,
							filePathUri.toString().length());
				}
				String[] proj = { MediaStore.Images.Media.DATA };
				// When this query succeeds, its DATA value replaces the scheme-based result; when
				// it throws, the earlier value is returned.
				Cursor cursors = managedQuery(fileUrl, proj, null, null, null);
				int column_index = cursors
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursors.moveToFirst();
				fileName = cursors.getString(column_index);

			} catch (Exception e) {

			}
		}
		return fileName;
	}

	@Override
	public void onTakePhotoClick() {
		// The camera target uri is kept before launch, because the camera result is handled
		// without reading the returned intent.
		photoUri = LocalPicture.takePhoto(this, CAMERA_REQUEST_CODE);
	}

	@Override
	public void onSelectClick() {
		// For a gallery pick this uri is later replaced by the intent data that onActivityResult
		// receives.
		photoUri = LocalPicture.photoBook(this, IMAGE_REQUEST_CODE);
	}

}
