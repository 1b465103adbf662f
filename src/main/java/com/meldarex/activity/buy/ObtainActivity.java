/*
 * Lets the signed-in user edit their nickname, receiver name and phone, region, detailed and
 * building address, map location and avatar, and send the changes to the server. onCreate calls
 * getData, which loads the profile through the Volley queue; onResponse parses it into user, and
 * showView fills the form and copies the server values into the String fields. The region picker,
 * location picker and photo popup return their results through onActivityResult, which updates
 * those fields, the preview and tempFile. On submit, ckSubmit reads and checks the form, then
 * submitData posts a multipart request through xUtils that carries only the values that differ
 * from the loaded user.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.AmpActivity;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.ProvinceActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.imageloader.LocalImageManager;
import com.meldarex.interfaces.SelectStringListerning;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.util.DateUtils;
import com.meldarex.util.LocalPicture;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.TimeSettingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

/**
 * API 修改收货配置信息
 */
@ContentView(R.layout.activity_obtain)
public class ObtainActivity extends BaseActivity implements SelectStringListerning, Response.ErrorListener,
		Response.Listener<JSONObject>, PicLibraryPopup.onPopupItemClickListener {
	/**
	 * Static, so every instance of this screen shares it. It is reset to 0 on each avatar tap, and
	 * onActivityResult only handles photo results while it is 0.
	 */
	private static int RESULT_COOK_CODE = 0;
	/**
	 * Bounds passed to LocalImageManager.getimage when scaling a chosen photo for the preview and
	 * upload.
	 */
	private static final float maxWidth = 200;
	private static final float maxHeight = 200;
	/*** 模块定义sd卡中头像的路径 */
	private Uri photoUri;
	/**
	 * Set only once a picked photo has been scaled and written to the cache. submitData attaches
	 * it only when it is non-null, so if the avatar is left alone no file is sent.
	 */
	private File tempFile;
	/**
	 * The photo request codes 0 and 1 are separate from 1000 and 3000, which the region and
	 * location pickers use. onActivityResult checks for those two codes first.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final String IMAGE_FILE_NAME = "image.jpg";
	/**
	 * Null until onResponse parses a successful profile. submitData compares the edited values
	 * against it to decide which parameters to send.
	 */
	private User user;
	/**
	 * These fields hold the server values after showView and the trimmed form text after ckSubmit.
	 */
	private String nikeName;// 用户昵称
	private String acceptor;// 收货人
	private String acceptorPhone;// 收货人电话
	private String provinceid;
	private String cityid;
	private String districtid;
	private String address;// 详细收货地址
	private String addressuptown;// 详细小区地址
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edt_username)
	private EditText edt_name;
	@ViewInject(R.id.edt_receivename)
	private EditText edt_receivename;
	@ViewInject(R.id.edt_receivephone)
	private EditText edt_receivephone;
	@ViewInject(R.id.edt_addree)
	private EditText edt_addree;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.edt_addree_uptown)
	private EditText edt_addree_uptown;
	@ViewInject(R.id.imageView1)
	private ImageView image_userpoto;
	private HttpRequest request;
	@ViewInject(R.id.tv_visibility)
	private TextView tv_visibility;
	private PicLibraryPopup popup;
	@ViewInject(R.id.tv_addreegps)
	private TextView tv_addreegps;
	/**
	 * Filled from the profile or from the location picker. They are sent whenever they are
	 * non-empty, even if unchanged.
	 */
	private String lat;// 纬度 string
	private String lng;// 经度 string
	private String addreegps;//定位
	/**
	 * Created on the first tap on the time field and reused afterwards.
	 */
	private TimeSettingDialog timeSettingDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before tv_title or any other annotated view is used, or they stay
		// null.
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		getData();
	}

	/**
	 * The fields fall back when empty. For example, a blank acceptor with nickname "X" shows "X"
	 * as the receiver, but the acceptor field still keeps the blank server value.
	 */
	private void showView() {
		if (user.getAcceptor() != null && !user.getAcceptor().equals("")) {
			edt_receivename.setText(user.getAcceptor());
		} else if (user.getNikeName() != null && !user.getNikeName().equals("")) {
			edt_receivename.setText(user.getNikeName());
		}
		if (user.getAcceptorPhone() != null && !user.getAcceptorPhone().equals("")) {
			edt_receivephone.setText(user.getAcceptorPhone());
		} else if (user.getPhone() != null && !user.getPhone().equals("")) {
			edt_receivephone.setText(user.getPhone());
		}
		// Joins the non-empty region names, each followed by a space. Province "A", no city and
		// district "C" gives "A C ".
		String adree = "";
		if (user.getProvinceName() != null && !user.getProvinceName().toString().equals("")) {
			adree = user.getProvinceName().toString() + " ";
		}
		if (user.getCityName() != null && !user.getCityName().toString().equals("")) {
			adree = adree + user.getCityName().toString() + " ";
		}
		if (user.getDistrictName() != null && !user.getDistrictName().toString().equals("")) {
			adree = adree + user.getDistrictName().toString() + " ";
		}
		if (adree.equals("")) {
			tv_v4.setHint("点击选择收菜地区");
		} else {
			tv_v4.setText(adree);
		}
		// 小区//楼栋//单元//房间
		if (user.getUptown() != null && !user.getUptown().equals("")) {
			edt_addree_uptown.setText(user.getUptown().toString());
		}
		// Set unconditionally, unlike the building address above, so a null address shows an empty
		// field.
		edt_addree.setText(user.getAddress());
		edt_name.setText(user.getNikeName() != null && !user.getNikeName().equals("") ? user.getNikeName().toString() : "");
		ImageLoaders.loadImage(user.getPhoto(), image_userpoto, R.drawable.default_image, R.drawable.default_image, null);
		// Copies the server values into the fields, so submitting without edits matches user and
		// sends only location, id and platform.
		provinceid = user.getProvince();
		cityid = user.getCity();
		districtid = user.getDistrict();
		nikeName = user.getNikeName();
		acceptor = user.getAcceptor();
		acceptorPhone = user.getAcceptorPhone();
		address = user.getAddress();
		addressuptown = user.getUptown();
		lat = user.getLatitude();
		lng = user.getLongitude();
		// The label changes only when a latitude exists; otherwise the layout's own text stays.
		if (user.getLatitude()!=null&&!user.getLatitude().equals("")) {
			tv_addreegps.setText("已获取到定位信息");
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getData() {
		// Runs only when the app-level user has an id. Otherwise no request is made, no loading
		// view appears and the form stays empty. This activity is both listeners, so the reply
		// goes to onResponse or onErrorResponse.
		Map<String, String> params = new HashMap<String, String>();
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			showLoadingView(null, null, true);
			request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.USER_INFO, null, this, this, params, this);
			mRequestQueue.add(request);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The region picker returns 1001 along with the display text and the three ids. Those ids
		// later replace the ones from the profile in submitData.
		if (requestCode == 1000 && resultCode == 1001) {
			String result_value = data.getStringExtra("result");
			provinceid = data.getStringExtra("provinceid");
			cityid = data.getStringExtra("cityid");
			districtid = data.getStringExtra("districtid");
			tv_v4.setText(result_value);
		} else if (requestCode == 3000 && resultCode == 3001) {
			addreegps = data.getStringExtra("addreegps");
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			if (lat!=null&&!lat.equals("")) {
				tv_addreegps.setText("已获取到定位信息");
			}
		} else if (resultCode != RESULT_CANCELED && RESULT_COOK_CODE == 0) {
			// Only the gallery result is read here. For a camera result (code 1) the switch does
			// nothing, and photoUri keeps the value that onTakePhotoClick stored before the camera
			// opened.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE: // 从相册选择
				if (data != null && data.getData() != null) {
					photoUri = data.getData();
				} else {
					showToastMsgShort("SD卡不存在该图片,请重新选择");
				}
				break;
			}
			try {
				
				if (photoUri == null) {
					showToastMsgShort("SD卡不存在该图片,请重新选择");
				} else {
					// Finds the file path, scales the image within 200 by 200, and writes it as a
					// JPEG at quality 100. It always uses the same cache file name, so each new
					// pick replaces the last one.
					Bitmap bitmap = LocalImageManager.getimage(getRealPath(photoUri), maxWidth, maxHeight); // 图片缩放
					if (bitmap != null) {
						tempFile = new File(Constant.FilePath.IMAGE_CACHE_DIR, IMAGE_FILE_NAME);
						FileOutputStream fos = new FileOutputStream(tempFile);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} finally {
							fos.close();
						}
						image_userpoto.setImageBitmap(bitmap);
						tv_visibility.setVisibility(View.GONE);
					} else {
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}
				}
			} catch (Exception e) {
				tempFile = null;
				showToastMsgShort("SD卡不存在该图片,请重新选择");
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

	/**
	 * 方法 返回标题名字 入参 出参 逻辑
	 */
	@Override
	protected String getActivityName() {
		return "修改收货信息";
	}

	// 判断所有数值是否以填写
	private boolean ckSubmit() {
		// Checks in this order and stops at the first gap with a toast. Province, district and the
		// building address are never required; only the city id is.
		boolean flag = false;
		nikeName = edt_name.getText().toString().trim();
		acceptor = edt_receivename.getText().toString().trim();
		acceptorPhone = edt_receivephone.getText().toString().trim();
		address = edt_addree.getText().toString().trim();
		addressuptown = edt_addree_uptown.getText().toString().trim();
		// The values were trimmed above, so a field of only spaces counts as empty.
		if (nikeName == null || nikeName.equals("")) {
			showToastMsgShort("请输入昵称");
			return flag;
		}
		if (acceptor == null || acceptor.equals("")) {
			showToastMsgShort("请输入收货人姓名");
			return flag;
		}
		if (acceptorPhone == null || acceptorPhone.equals("")) {
			showToastMsgShort("请输入收货人手机号");
			return flag;
		}
		if (cityid == null || cityid.equals("")) {
			showToastMsgShort("请选择你所在的城市地区");
			return flag;
		}
		if (address == null || address.equals("")) {
			showToastMsgShort("请输入详细地址");
			return flag;
		}
		flag = true;
		return flag;
	}

	@OnClick({ R.id.tv_v4, R.id.left_image, R.id.tv_addreegps, R.id.tv_time, R.id.imageView1, R.id.bt_submit })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.tv_v4:// 地区
				Intent intent = new Intent(ObtainActivity.this, ProvinceActivity.class);
				startActivityForResult(intent, 1000);
				break;
			case R.id.tv_time:// 送菜时间
				// The dialog gets the list from DateUtils.getSevendateweek(). Its choice returns
				// through getSelectString, because this activity is passed as the listener.
				if(timeSettingDialog == null) {
					timeSettingDialog = new TimeSettingDialog(ObtainActivity.this, ObtainActivity.this, DateUtils.getSevendateweek(), 0);
				}
				timeSettingDialog.show();
				break;
			case R.id.bt_submit:
				if (ckSubmit()) {
					submitData();
				}
				break;
			case R.id.left_image:
				finish();
				break;
			case R.id.imageView1:// 头像点击监听
				// Resets the shared flag so the coming photo result is processed.
				RESULT_COOK_CODE = 0;
				onPhotoClick(R.id.imageView1);
				break;
			case R.id.tv_addreegps:// 定位
				// Passes the current coordinates, which may be null, so the picker can start from
				// them.
				Intent intenta = new Intent(ObtainActivity.this, AmpActivity.class);
				intenta.putExtra("lat", lat);
				intenta.putExtra("lng", lng);
				startActivityForResult(intenta, 3000);
				break;
			default:
				break;
			}
		}

	}

	private void submitData() {
		showLoadingView(null, null, false);
		RequestParams params = new RequestParams();
		// The same app-level id is sent as both userId and, further down, id.
		params.addBodyParameter("params['userId']", app.getUser_2().getId());
		params.addBodyParameter("params['platform']", "Android");
		if (tempFile!=null) {
			params.addBodyParameter("files['photo']", tempFile, "image/png");
		}
		
		// Receiver and phone are sent when the saved value is blank, when the user is null, or
		// when the new value differs. ckSubmit has already ensured that both are non-empty.
		if (user != null) {
			if (user.getAcceptor() != null && !user.getAcceptor().equals("")) {
				if (!user.getAcceptor().equals(acceptor)) {
					params.addBodyParameter("params['acceptor']", acceptor);
				}
			} else {
				if (acceptor != null && !acceptor.equals("")) {
					params.addBodyParameter("params['acceptor']", acceptor);
				}
			}
		} else {
			if (acceptor != null && !acceptor.equals("")) {
				params.addBodyParameter("params['acceptor']", acceptor);
			}
		}
		if (user != null) {
			if (user.getAcceptorPhone() != null && !user.getAcceptorPhone().equals("")) {
				if (!user.getAcceptorPhone().equals(acceptorPhone)) {
					params.addBodyParameter("params['acceptorPhone']", acceptorPhone);
				}
			} else {
				if (acceptorPhone != null && !acceptorPhone.equals("")) {
					params.addBodyParameter("params['acceptorPhone']", acceptorPhone);
				}
			}
		} else {
			if (acceptorPhone != null && !acceptorPhone.equals("")) {
				params.addBodyParameter("params['acceptorPhone']", acceptorPhone);
			}
		}
		// From here on, a field that was cleared is never sent, so the server keeps its saved
		// nickname, building, region or address.
		if (user != null) {
			if (user.getNikeName() != null && !user.getNikeName().equals("")) {
				if (nikeName != null && !nikeName.equals("")) {
					if (!user.getNikeName().equals(nikeName)) {
						params.addBodyParameter("params['nikeName']", nikeName);
					}
				}
			} else {
				if (nikeName != null && !nikeName.equals("")) {
					params.addBodyParameter("params['nikeName']", nikeName);
				}
			}
		} else {
			if (nikeName != null && !nikeName.equals("")) {
				params.addBodyParameter("params['nikeName']", nikeName);
			}
		}
		if (user != null) {
			if (user.getUptown() != null && !user.getUptown().equals("")) {
				if (addressuptown != null && !addressuptown.equals("")) {
					if (!user.getUptown().equals(addressuptown)) {
						params.addBodyParameter("params['uptown']", addressuptown);
					}
				}
			} else {
				if (addressuptown != null && !addressuptown.equals("")) {
					params.addBodyParameter("params['uptown']", addressuptown);
				}
			}
		} else {
			if (addressuptown != null && !addressuptown.equals("")) {
				params.addBodyParameter("params['uptown']", addressuptown);
			}
		}
		if (user != null) {
			if (user.getProvince() != null && !user.getProvince().equals("")) {
				if (provinceid != null && !provinceid.equals("")) {
					if (!user.getProvince().equals(provinceid)) {
						params.addBodyParameter("params['province']", provinceid);
					}
				}
			} else {
				if (provinceid != null && !provinceid.equals("")) {
					params.addBodyParameter("params['province']", provinceid);
				}
			}
		} else {
			if (provinceid != null && !provinceid.equals("")) {
				params.addBodyParameter("params['province']", provinceid);
			}
		}
		if (user != null) {
			if (user.getCity() != null && !user.getCity().equals("")) {
				if (cityid != null && !cityid.equals("")) {
					if (!user.getCity().equals(cityid)) {
						params.addBodyParameter("params['city']", cityid);
					}
				}
			} else {
				if (cityid != null && !cityid.equals("")) {
					params.addBodyParameter("params['city']", cityid);
				}
			}
		} else {
			if (cityid != null && !cityid.equals("")) {
				params.addBodyParameter("params['city']", cityid);
			}
		}
		if (user != null) {
			if (user.getDistrict() != null && !user.getDistrict().equals("")) {
				if (districtid != null && !districtid.equals("")) {
					if (!user.getDistrict().equals(districtid)) {
						params.addBodyParameter("params['district']", districtid);
					}
				}
			} else {
				if (districtid != null && !districtid.equals("")) {
					params.addBodyParameter("params['district']", districtid);
				}
			}
		} else {
			if (districtid != null && !districtid.equals("")) {
				params.addBodyParameter("params['district']", districtid);
			}
		}
		if (user != null) {
			if (user.getAddress() != null && !user.getAddress().equals("")) {
				if (address != null && !address.equals("")) {
					if (!user.getAddress().equals(address)) {
						params.addBodyParameter("params['address']", address);
					}
				}
			} else {
				if (address != null && !address.equals("")) {
					params.addBodyParameter("params['address']", address);
				}
			}
		} else {
			if (address != null && !address.equals("")) {
				params.addBodyParameter("params['address']", address);
			}
		}
	 // Coordinates are not compared with the profile and are sent whenever present.
	 if (lat!=null&&!lat.equals("")) {
		 params.addBodyParameter("params['latitude']", lat);
	}
	 if (lng!=null && !lng.equals("")) {
		 params.addBodyParameter("params['longitude']", lng);
	}
		
		
		if (app.getUser_2().getId() != null && !app.getUser_2().getId().equals("")) {
			params.addBodyParameter("params['id']", app.getUser_2().getId());
		}
		HttpUtils http = new HttpUtils();
		// Goes through xUtils rather than the Volley queue, so the optional photo file can go in a
		// multipart body.
		http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, Constant.InterfaceURL.PSETUSERINFO, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				hideLoadingView();
				try {
					JSONObject j = new JSONObject(response.result);
					// A reply whose "code" is above zero counts as success. A missing code or a
					// body that is not JSON falls to the catch and shows the retry message.
					if (j.getInt("code") > 0) {
						showToastMsgShort("提交成功");
						// Broadcasts the string "401" on the default EventBus before closing, so
						// subscribers can react to the saved profile.
						EventBus.getDefault().post(Constant.CollectDetailCode.FOUR_UPATE);
						finish();
					} else {
						showToastMsgShort("提交失败");
					}
				} catch (Exception e) {
					showToastMsgShort("提交失败,请重新提交");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				hideLoadingView();
				showToastMsgShort("链接失败");
				error.printStackTrace();
			}
		});
	}

	/******************************* 头像点击监听 i ************************************/
	private void onPhotoClick(int id) {
		// A new popup is made on every tap. Its choices call onTakePhotoClick or onSelectClick on
		// this activity.
		popup = new PicLibraryPopup(getContext(), findViewById(id));
		popup.setOnPopupItemClickListener(ObtainActivity.this);
	}

	/*********************************************************** i 头像点击监听 ***************************/

	@Override
	public void onResponse(JSONObject response) {
		// The inner catches handle parsing failures with one message. The outer catch covers
		// anything else, such as errors thrown while showView fills the views.
		try {
			hideLoadingView();
			Gson gson = new Gson();
			int code;
			try {
				code = response.getInt("code");
				if (code > 0) {
					user = gson.fromJson(response.getString("data"), new TypeToken<User>() {
					}.getType());
					if (user != null) {
						// Copies the city into the app-level user, but only when it is non-empty.
						if (user.getCity() != null&&!user.getCity().equals("")) {
							app.getUser_2().setCity(user.getCity());
						}
						showView();
					}
				} else {
					showToastMsgShort(response.getString("msg"));
				}

			} catch (JsonSyntaxException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			} catch (JSONException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			}
		} catch (Exception e) {
			showToastMsgShort("未知错误");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only hides the loading view. No message is shown, and the form stays empty.
		hideLoadingView();
	}

	/***************************************************** 图片层处理 *******************************************/
	@Override
	public void onTakePhotoClick() {
		// Keeps the Uri that LocalPicture.takePhoto returns, because the camera result itself does
		// not supply one to onActivityResult.
		photoUri = LocalPicture.takePhoto(ObtainActivity.this, CAMERA_REQUEST_CODE);
	}

	@Override
	public void onSelectClick() {
		// This value is replaced by data.getData() when the gallery result arrives.
		photoUri = LocalPicture.photoBook(ObtainActivity.this, IMAGE_REQUEST_CODE);
	}

	/***************************************************i 图片层处理 ***********************************************/

	private String getRealPath(Uri fileUrl) {
		// Turns a content, file or other "//" Uri into a filesystem path for LocalImageManager. If
		// fileUrl is null, it returns null.
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {
			if (fileUrl.getScheme().toString().compareTo("content") == 0) // content://开头的uri
			{
				Cursor cursor = getContentResolver().query(fileUrl, null, null, null, null);
				try {
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); // 选择媒体数据图片
						fileName = cursor.getString(column_index);
						// A MediaStore path such as "/sdcard/DCIM/a.jpg" becomes
						// "/mnt/sdcard/DCIM/a.jpg". Paths that already start with "/mnt" are left as
						// they are.
						if (!fileName.startsWith("/mnt")) {
							// 加上"/mnt"头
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
				fileName = filePathUri.toString();// 替换file://
				fileName = filePathUri.toString().replace("file://", "");
			} else if (fileUrl.toString().contains("//")) {
				fileName = filePathUri.toString();
				fileName = filePathUri.toString().substring(
						filePathUri.toString().indexOf("//") + 2,
						filePathUri.toString().length());
			}
			// Runs for every scheme. When the query succeeds, its DATA value replaces whatever the
			// branches above produced; when any step throws, the earlier value is kept.
			Cursor cursors = null;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				cursors = getContentResolver().query(fileUrl, proj, null, null, null);
				int column_index = cursors
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursors.moveToFirst();
				fileName = cursors.getString(column_index);
			} catch (Exception e) {

			} finally {
				if (cursors != null) {
					cursors.close();
				}
			}
		}
		return fileName;
	}

	@Override
	public void getSelectString(String text, int position) {
		// The tapped text is shown only after the dialog exists. The position argument is ignored.
		if (timeSettingDialog!=null) {
			tv_time.setText(text);
		}
	}
}
