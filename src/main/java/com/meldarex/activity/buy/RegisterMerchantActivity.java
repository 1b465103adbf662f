/*
 * Loads the current user's seller profile, fills a registration form with it, collects up to five
 * pictures and a map location, and posts the form as a multipart request to become or update a
 * seller. onCreate calls getData, whose Volley reply lands in onResponse, which parses a User and
 * calls showView to fill the fields. Clicks in onClick open the region picker, the map, the
 * agreement page or a picture popup. Each picture click first records a slot number in
 * RESULT_COOK_CODE so onActivityResult knows which file to write. The submit button runs ckInput
 * and then submit, which sends only the fields that differ from the loaded User.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.meldarex.util.Constant.FilePath;
import com.meldarex.util.Constant.InterfaceURL;
import com.meldarex.util.LocalPicture;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.learnncode.mediachooser.activity.PicLibraryPopup;
import com.learnncode.mediachooser.activity.PicLibraryPopup.onPopupItemClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册成为卖家
 */
@ContentView(R.layout.activity_merchantsck)
public class RegisterMerchantActivity extends BaseActivity implements
		OnClickListener, ErrorListener, Listener<JSONObject>,onPopupItemClickListener {
	/**
	 * Profile returned by the seller info request; null until onResponse succeeds. ckInput and
	 * submit dereference it, so they expect it loaded, and submit compares each text field against
	 * it to decide what to send.
	 */
	private User user = new User();

	private String title;
	// 当前正在选择的图片：0头像 1营业执照 2身份证正面 3身份证反面 4食品流通许可证
	private static int RESULT_COOK_CODE = -1;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;// 收菜地区
	@ViewInject(R.id.tv_v7)
	private TextView tv_v7;// 去买菜服务协议
	@ViewInject(R.id.edt_businessFullName)
	private EditText edt_businessFullName;// 商家全称
	@ViewInject(R.id.edt_businessName)
	private EditText edt_businessName;// 商家别名
	@ViewInject(R.id.edt_acceptor)
	private EditText edt_acceptor;// 姓名
	@ViewInject(R.id.edt_market)
	private EditText edt_market;// 市场名称
	@ViewInject(R.id.edt_addree)
	private EditText edt_addree;
	@ViewInject(R.id.edt_addreegps)
	private TextView edt_addreegps;
	// 手机号码
	@ViewInject(R.id.edt_acceptorphone)
	private EditText edt_acceptorphone;
	@ViewInject(R.id.edt_salerDesc)
	private EditText edt_salerDesc;
	@ViewInject(R.id.imageView1)
	private ImageView imageView1;
	@ViewInject(R.id.tv_licencePhoto)
	private TextView tv_licencePhoto;
	@ViewInject(R.id.tv_idcardPhoto)
	private TextView tv_idcardPhoto;
	@ViewInject(R.id.tv_idcardPhoto2)
	private TextView tv_idcardPhoto2;
	@ViewInject(R.id.tv_foodLicencePhoto)
	private TextView tv_foodLicencePhoto;

	/**
	 * Compressed avatar written by onActivityResult for slot 0. The four File fields below hold
	 * the other slots, each under its own fixed name in the image cache directory, so picking
	 * again for a slot overwrites the same file.
	 */
	private File tempFile;
	private File idcardPhoto;
	private File idcardPhoto2;
	private File licencePhoto;
	private File foodlicencephoto;

	private String cityid;
	private String districtid;
	private String provinceid;
	private String addreegps;
	/**
	 * Both start as empty strings so the emptiness checks in ckInput and submit have a value
	 * before showView or the map result replace them; showView copies the server values, which can
	 * be null.
	 */
	private String lng = "";
	private String lat = "";
	// 图片压缩时按照该宽高比进行压缩
	private final static float maxWidth = 200f;
	/**
	 * Passed together with maxWidth to LocalImageManager.getimage as the bounds each picked
	 * picture is scaled to before it is saved.
	 */
	private final static float maxHeight = 200f;
	/**
	 * Request code for a gallery pick; onActivityResult reads the chosen Uri from the returned
	 * Intent only for this code.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private PicLibraryPopup popup;

	/**
	 * Request code for the camera; onActivityResult has no case for it and relies on photoUri
	 * already set by onTakePhotoClick when the camera was started.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	private static final String IMAGE_FILE_NAME = "image.jpg";
	
	/**
	 * Uri of the picture being handled, set either when the camera is started or from a gallery
	 * result, and resolved to a file path in onActivityResult.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// A missing "title" extra becomes "", which the next line replaces with the activity name.
		title = getIntent().getStringExtra("title") == null ? "" : getIntent()
				.getStringExtra("title");
		tv_title.setText(title.equals("") ? getActivityName() : title);
		initview();
		getData();
	}
	private void initview() {
		
		// Builds the agreement line with the agreement name coloured; clicking it opens
		// AgreementActivity.
		tv_v7.setText(Html
				.fromHtml("提交即视为同意<font color=#78BD4E>'去买菜服务协议'</font>"));
		// Users whose type is "1" see the button labelled as save instead of submit.
		if(app.getUser_2().getUserType().equals("1")){
			bt_submit.setText("保存");
		}
	}
	/**
	 * Posts the user id as params['puser']; this activity is passed as both listener and error
	 * listener, so the reply goes to onResponse or onErrorResponse, and both hide the loading view
	 * shown here. Without an id no request is made and user stays empty.
	 */
	private void getData() {
		Map<String, String> params = new HashMap<>();
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			showLoadingView(null, null, true);
			request = new HttpRequest(Method.POST, InterfaceURL.MYSALERINFO,
					null, this, this, params, this);
			mRequestQueue.add(request);
		}
	}

	/**
	 * Holds the last Volley request built by getData or getMysalerData.
	 */
	private HttpRequest request;

	private void getMysalerData() {
		Map<String, String> params = new HashMap<>();
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			request = new HttpRequest(Method.POST, InterfaceURL.MYSALERINFO,
					null, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								int code = response.getInt("code");
								Gson gson = new Gson();
								if (code > 0) {

								} else {
									showToastMsgShort(response.getString("msg"));
								}
							} catch (JSONException e) {
								showToastMsgShort("数据解析失败");
							} catch (Exception e) {
								showToastMsgShort("数据解析失败");
							}

						}

					}, this, params, this);
			mRequestQueue.add(request);
		}
	}

	/**
	 * Copies the loaded User into the form. An approval result of "审批通过" disables the submit
	 * button; any other result is appended to its label. Province, city and district names are
	 * joined with trailing spaces, e.g. "广东", "广州", "天河" give "广东 广州 天河 ", and an empty join
	 * leaves only the hint. Ids and coordinates are copied into fields so submit can send them or
	 * the pickers can replace them.
	 */
	private void showView() {
		if(user==null){
			return;
		}
		if (user.getApproveResult() != null) {
			if (user.getApproveResult().equals("审批通过")) {
				bt_submit.setEnabled(false);
			} else {
				bt_submit.setText("提交审核(" + user.getApproveResult() + ")");
			}
		}
		edt_businessFullName.setText(user.getBusinessFullName() != null
				&& !user.getBusinessFullName().toString().equals("") ? user
				.getBusinessFullName().toString() : "");
		edt_businessName.setText(user.getBusinessAliasName() != null
				&& !user.getBusinessAliasName().toString().equals("") ? user
				.getBusinessAliasName().toString() : "");
		if (user.getAcceptor() != null && !user.getAcceptor().equals(""))
			edt_acceptor.setText(user.getAcceptor());
		if (user.getMarket() != null && !user.getMarket().equals(""))
			edt_market.setText(user.getMarket());
		// With no stored receiver phone, the account phone is shown instead.
		if (user.getAcceptorPhone() != null && !user.getAcceptorPhone().equals(""))
			edt_acceptorphone.setText(user.getAcceptorPhone());
		else
			edt_acceptorphone.setText(user.getPhone());
		edt_addree
				.setText(user.getAddress() != null
						&& !user.getAddress().toString().equals("") ? user
						.getAddress().toString() : "");
		String adree = "";
		if (user.getProvinceName() != null
				&& !user.getProvinceName().toString().equals("")) {
			adree += user.getProvinceName().toString() + " ";
		}
		if (user.getCityName() != null
				&& !user.getCityName().toString().equals("")) {
			adree += user.getCityName().toString() + " ";
		}
		if (user.getDistrictName() != null
				&& !user.getDistrictName().toString().equals("")) {
			adree += user.getDistrictName().toString() + " ";
		}
		if(user.getSalerDesc()!=null)
			edt_salerDesc.setText(user.getSalerDesc());

		if (adree.equals("")) {
			tv_v4.setHint("点击选择收菜地区");
		} else {
			tv_v4.setText(adree);
		}
		lat = user.getLatitude();
		lng = user.getLongitude();
		provinceid = user.getProvince();
		cityid = user.getCity();
		districtid = user.getDistrict();

		ImageLoaders.loadImage(user.getPhoto(), imageView1,
				R.drawable.default_image, R.drawable.default_image, null);
		if (user.getLatitude() != null && !user.getLatitude().equals("") && user.getLongitude() != null && !user.getLongitude().equals(""))
			edt_addreegps.setText("已获取到定位信息");
		// Each picture the server already stores is marked "已上传", and ckInput accepts it without a
		// new file.
		if (user.getIdcardPhoto() != null && !user.getIdcardPhoto().equals(""))
			tv_idcardPhoto.setText("已上传");

		if (user.getIdcardPhoto2() != null
				&& !user.getIdcardPhoto2().equals(""))
			tv_idcardPhoto2.setText("已上传");

		if (user.getLicencePhoto() != null
				&& !user.getLicencePhoto().equals(""))
			tv_licencePhoto.setText("已上传");

		if (user.getFoodLicencePhoto() != null
				&& !user.getFoodLicencePhoto().equals(""))
			tv_foodLicencePhoto.setText("已上传");
	}

	/** 检查输入信息 */
	private boolean ckInput() {
		// Checks run in order and stop at the first failure, showing one toast. Each picture
		// passes if the server already stores it in user or a new file was chosen in this session.
		// Text is trimmed, so spaces alone count as empty. Among the text fields only the two
		// business names and the market are required, and a map location is required through lat.
		boolean valid = false;
		if (!((user.getLicencePhoto()!=null&&!user.getLicencePhoto().equals("")) || (licencePhoto != null && !licencePhoto.equals("")))) {
			showToastMsgShort("请上传营业执照");
		} else if (!((user.getIdcardPhoto()!=null&&!user.getIdcardPhoto().equals("")) || (idcardPhoto != null && !idcardPhoto.equals("")))) {
			showToastMsgShort("请上传身份证正面");
		} else if (!((user.getIdcardPhoto2()!=null&&!user.getIdcardPhoto2().equals("")) || (idcardPhoto2 != null && !idcardPhoto2.equals("")))) {
			showToastMsgShort("请上传身份证反面");
		} else if (!((user.getFoodLicencePhoto()!=null&&!user.getFoodLicencePhoto().equals("")) || (foodlicencephoto != null && !foodlicencephoto
				.equals("")))) {
			showToastMsgShort("请上传食品流通许可证");
		} else if (edt_businessFullName.getText().toString().trim()
				.equals("")) {
			showToastMsgShort("请输入商家全称");
		} else if (edt_businessName.getText().toString().trim().equals("")) {
			showToastMsgShort("请输入商家别名");
		}  else if (edt_market.getText().toString().trim()
				.equals("")) {
			showToastMsgShort("请输入市场名称");
		} else if (lat == null || lat.equals("")) {
			showToastMsgShort("请选择市场在地图上的位置");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Builds a multipart body: user id and platform always, each newly chosen picture under
	 * files['...'], and each text field only when it is non-empty and differs from the value in
	 * user. For example, if the market text still equals user.getMarket(), params['market'] is
	 * left out. The address parameter takes the typed address in edt_addree. Coordinates are sent
	 * whenever non-empty, region ids only when changed.
	 */
	private void submit() {
		RequestParams params = new RequestParams();
		String url = Constant.InterfaceURL.UUSER_PTOBESALER;
		if (app.getUser_2().getId() != null) {
			params.addBodyParameter("params['userId']", app.getUser_2().getId());
			params.addBodyParameter("params['platform']", "Android");
			params.addBodyParameter("params['id']", app.getUser_2().getId());
			
			// 文件+参数
			if (tempFile != null && !tempFile.equals(""))
				params.addBodyParameter("files['photo']", tempFile, "image/png");
			if (licencePhoto != null && !licencePhoto.equals(""))
				params.addBodyParameter("files['licencePhoto']", licencePhoto,
						"image/png");
			if (idcardPhoto != null && !idcardPhoto.equals(""))
				params.addBodyParameter("files['idcardPhoto']", idcardPhoto,
						"image/png");
			if (idcardPhoto2 != null && !idcardPhoto2.equals(""))
				params.addBodyParameter("files['idcardPhoto2']", idcardPhoto2,
						"image/png");
			if (foodlicencephoto != null && !foodlicencephoto.equals(""))
				params.addBodyParameter("files['foodLicencePhoto']",
						foodlicencephoto, "image/png");

			if (edt_businessFullName.getText().toString() != null
					&& !edt_businessFullName.getText().toString().equals("")
					&& !edt_businessFullName.getText().toString()
							.equals(user.getBusinessFullName()))
				params.addBodyParameter("params['businessFullName']",
						edt_businessFullName.getText().toString());
			if (edt_businessName.getText().toString() != null
					&& !edt_businessName.getText().toString().equals("")
					&& !edt_businessName.getText().toString()
							.equals(user.getBusinessAliasName()))
				params.addBodyParameter("params['businessAliasName']",
						edt_businessName.getText().toString());

			if (edt_addree.getText().toString() != null
					&& !edt_addree.getText().toString().equals("")
					&& !edt_addree.getText().toString().equals(user.getAddress()))
				params.addBodyParameter("params['address']", edt_addree.getText()
						.toString());

			if (edt_market.getText().toString() != null
					&& !edt_market.getText().toString().equals("")
					&& !edt_market.getText().toString().equals(user.getMarket()))
				params.addBodyParameter("params['market']", edt_market.getText()
						.toString());

			if (edt_salerDesc.getText().toString() != null
					&& !edt_salerDesc.getText().toString().equals("")
					&& !edt_salerDesc.getText().toString().equals(user.getSalerDesc()))
				params.addBodyParameter("params['salerDesc']", edt_salerDesc.getText()
						.toString());
			if (edt_acceptor.getText().toString() != null
					&& !edt_acceptor.getText().toString().equals("")
					&& !edt_acceptor.getText().toString().equals(user.getAcceptor()))
				params.addBodyParameter("params['acceptor']", edt_acceptor.getText()
						.toString());
			if (edt_acceptorphone.getText().toString() != null
					&& !edt_acceptorphone.getText().toString().equals("")
					&& !edt_acceptorphone.getText().toString().equals(user.getAcceptorPhone()))
				params.addBodyParameter("params['acceptorPhone']", edt_acceptorphone.getText()
						.toString());

	
			// ckInput has already refused a null or empty lat, so equals is called on a value
			// here.
			if (!lat.equals("")) {
				params.addBodyParameter("params['latitude']", lat);
			}
			if (!lng.equals("")) {
				params.addBodyParameter("params['longitude']", lng);
			}

			if (provinceid != null && !provinceid.equals("") && !provinceid.equals(user.getProvince())) {
				params.addBodyParameter("params['province']", provinceid);
			}
			if (cityid != null && !cityid.equals("") && !cityid.equals(user.getCity())) {
				params.addBodyParameter("params['city']", cityid);
			}

			if (districtid != null && !districtid.equals("") && !districtid.equals(user.getDistrict())) {
				params.addBodyParameter("params['district']", districtid);
			}

			// xUtils HttpUtils sends the file parts; the loading view shown here is hidden in both
			// callbacks.
			showLoadingView(null, null, true);
			try {
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								try {
									hideLoadingView();
									JSONObject json = new JSONObject(
											res.result);
									int code = json.getInt("code");
									// A positive code means the server accepted the form and the
									// activity closes; otherwise the server's msg is shown.
									if (code > 0) {
										showToastMsgShort("提交成功");
										finish();
									} else {
										showToastMsgShort(json.getString("msg")
												.toString());
									}
								} catch (JSONException e) {
									showToastMsgShort("数据解析错误");
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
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
		return "注册成为卖家";
	}

	@Override
	@OnClick({  R.id.tv_v4, R.id.bt_submit, R.id.imageView1,
			R.id.tv_v7, R.id.tv_licencePhoto, R.id.tv_foodLicencePhoto,
			R.id.tv_idcardPhoto, R.id.tv_idcardPhoto2, R.id.edt_addreegps,
			R.id.left_image })
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.tv_v4:

			// ProvinceActivity answers with result code 1001 carrying the region text and
			// province, city and district ids, handled in onActivityResult.
			Intent intent = new Intent(this, ProvinceActivity.class);
			startActivityForResult(intent, 1000);

			break;
		case R.id.edt_addreegps:

			// The current coordinates are passed so the map can open at them; the answer comes
			// back with result code 3001.
			Intent intenta = new Intent(this, AmpActivity.class);
			intenta.putExtra("lat", lat);
			intenta.putExtra("lng", lng);
			startActivityForResult(intenta, 3000);

			break;
		case R.id.bt_submit:
			if (ckInput())
				submit();
			break;
		case R.id.imageView1:
			// RESULT_COOK_CODE is static and selects the slot onActivityResult fills: 0 avatar, 1
			// business licence, 2 ID front, 3 ID back, 4 food licence. It has to be set before the
			// popup opens because the result Intent does not carry it.
			RESULT_COOK_CODE = 0;
			onPhotoClick(R.id.imageView1);
			break;
		case R.id.tv_v7:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.tv_licencePhoto:
			RESULT_COOK_CODE = 1;
			onPhotoClick(R.id.tv_licencePhoto);
			break;
		case R.id.tv_foodLicencePhoto:
			RESULT_COOK_CODE = 4;
			onPhotoClick(R.id.tv_foodLicencePhoto);
			break;
		case R.id.tv_idcardPhoto:
			RESULT_COOK_CODE = 2;
			onPhotoClick(R.id.tv_idcardPhoto);
			break;
		case R.id.tv_idcardPhoto2:
			RESULT_COOK_CODE = 3;
			onPhotoClick(R.id.tv_idcardPhoto2);
			break;
		}
	}
	
	/**
	 * Shows a popup anchored at the clicked view; its callbacks onTakePhotoClick and onSelectClick
	 * start the camera or the gallery.
	 */
	private void onPhotoClick(int id) {
		popup=new PicLibraryPopup(getContext(),findViewById(id));
		popup.setOnPopupItemClickListener(this);
	}

	/**
	 * Reply to getData: a positive code parses "data" into a User with Gson and fills the form;
	 * otherwise the server message is shown. Any parse failure, including one thrown by Gson,
	 * gives the same toast.
	 */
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

	/**
	 * Only hides the loading view, so after a failed load user stays empty.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	/**
	 * Dispatches by request and result code: 1000 with 1001 is the region, 3000 with 3001 the map
	 * location, and any other result that is not cancelled is treated as a picture for the slot in
	 * RESULT_COOK_CODE.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == 1001) {
			String result_value = data.getStringExtra("result");
			provinceid = data.getStringExtra("provinceid");
			cityid = data.getStringExtra("cityid");
			districtid = data.getStringExtra("districtid");

			tv_v4.setText(result_value);
		}else if (requestCode == 3000 && resultCode == 3001) {
			addreegps = data.getStringExtra("addreegps");
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			// The location label changes only when a latitude came back.
			if (lat != null && !lat.equals(""))
				edt_addreegps.setText("已获取到定位信息");
		} else if (resultCode != RESULT_CANCELED) {
			// For a gallery pick (code 0) the Uri comes from the Intent; for the camera (code 1)
			// the default branch keeps photoUri from onTakePhotoClick. The picture is then
			// resolved to a path, scaled within the 200 by 200 bounds, written as JPEG at quality
			// 100 to photo.jpg and previewed in imageView1. Exceptions are swallowed, so a failure
			// here shows no message.
			if (RESULT_COOK_CODE == 0) {
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					if (data != null && data.getData() != null) {
						photoUri = data.getData();
						
					} else {
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}
					break;

				default:
					break;
				}
				try {
					if(photoUri==null){
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}else{
						
						String path = getRealPath(photoUri);
						Bitmap bitmap = LocalImageManager.getimage(path, maxWidth, maxHeight);
						if (bitmap != null) {
							tempFile = saveJpeg(bitmap, "photo.jpg");
							imageView1.setImageBitmap(bitmap);
						}
					}

				} catch (Exception e) {
					tempFile = null;
				}
			} else if (RESULT_COOK_CODE == 1) {
				// The other slots repeat the same steps with their own file name and show the
				// source path in their label instead of a preview.
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					if (data != null && data.getData() != null) {
						photoUri = data.getData();
					} else {
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}
					break;

				default:
					break;
				}
				try {
					if(photoUri==null){
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}else{
						String path = getRealPath(photoUri);
						Bitmap bitmap = LocalImageManager.getimage(path, maxWidth, maxHeight);
						if (bitmap != null) {
							licencePhoto = saveJpeg(bitmap, "licencePhoto.jpg");
							tv_licencePhoto.setText(path);
						}
					}
					
				} catch (Exception e) {
					licencePhoto = null;
				}
			} else if (RESULT_COOK_CODE == 2) {
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					if (data != null && data.getData() != null) {
						photoUri = data.getData();
					} else {
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}
					break;

				default:
					break;
				}
				try {
					if(photoUri==null){
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}else{
						String path = getRealPath(photoUri);
						Bitmap bitmap = LocalImageManager.getimage(path, maxWidth, maxHeight);
						if (bitmap != null) {
							idcardPhoto = saveJpeg(bitmap, "idcardPhoto.jpg");
							tv_idcardPhoto.setText(path);
						}
					}
				} catch (Exception e) {
					idcardPhoto = null;
				}
			} else if (RESULT_COOK_CODE == 3) {
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					if (data != null && data.getData() != null) {
						photoUri = data.getData();
					} else {
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}
					break;

				default:
					break;
				}
				try {
					if(photoUri==null){
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}else{
						String path = getRealPath(photoUri);
						Bitmap bitmap = LocalImageManager.getimage(path, maxWidth, maxHeight);
						if (bitmap != null) {
							idcardPhoto2 = saveJpeg(bitmap, "idcardPhoto2.jpg");
							tv_idcardPhoto2.setText(path);
						}
					}
					
				} catch (Exception e) {
					idcardPhoto2 = null;
				}
			} else if (RESULT_COOK_CODE == 4) {
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					if (data != null && data.getData() != null) {
						photoUri = data.getData();
					} else {
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}
					break;

				default:
					break;
				}
				try {
					if(photoUri==null){
						showToastMsgShort("SD卡不存在该图片,请重新选择");
					}else{
						String path = getRealPath(photoUri);
						Bitmap bitmap = LocalImageManager.getimage(path, maxWidth, maxHeight);
						if (bitmap != null) {
							foodlicencephoto = saveJpeg(bitmap, "foodlicencephoto.jpg");
							tv_foodLicencePhoto.setText(path);
						}
					}
					
				} catch (Exception e) {
					foodlicencephoto = null;
				}
			}

		}
	}

	/** Writes the picture as JPEG under the name in the image cache and returns the closed file. */
	private File saveJpeg(Bitmap bitmap, String name) throws IOException {
		File file = new File(FilePath.IMAGE_CACHE_DIR, name);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return file;
	}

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
						fileName = cursor.getString(column_index); // 取出文件路径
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
					// 替换file://
					fileName = filePathUri.toString().replace("file://", "");
				} else if (fileUrl.toString().contains("//")) {
					fileName = filePathUri.toString();
					fileName = filePathUri.toString().substring(
							filePathUri.toString().indexOf("//") + 2,
							filePathUri.toString().length());
				}
				// After the scheme branches, managedQuery reads the DATA column again and its
				// value replaces the result. Any exception is swallowed and the last assigned
				// value is returned; a null Uri gives null.
				String[] proj = { MediaStore.Images.Media.DATA };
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
		// The returned Uri is kept because onActivityResult has no branch that reads a camera
		// result's Intent and uses photoUri as it stands.
		photoUri=LocalPicture.takePhoto(this, CAMERA_REQUEST_CODE);
	}
	@Override
	public void onSelectClick() {
		// The gallery result replaces this Uri from the returned Intent in onActivityResult.
		photoUri=LocalPicture.photoBook(this, IMAGE_REQUEST_CODE);
	}
}
