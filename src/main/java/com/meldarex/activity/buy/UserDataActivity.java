/*
 * Edits the signed-in buyer's profile: name, consignee, consignee phone, region, street address,
 * estate name, map position and avatar. A Volley POST loads the stored profile into the form, and
 * child screens fill in the region, bound phone and map point through onActivityResult. Submit
 * first runs ckSubmit, then sends only the changed fields as an xUtils multipart POST. On success
 * it either closes and posts EventBus strings, or logs in again through startLogin, whose listener
 * stores the returned user and picks the next screen. The shared field request carries both the
 * profile-load and the login request, so starting a login cancels whichever one is still pending.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.AgreementActivity;
import com.meldarex.activity.AmpActivity;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.CodeRegisterActivity;
import com.meldarex.activity.PhoneRegisterActivity;
import com.meldarex.activity.ProvinceActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.imageloader.LocalImageManager;
import com.meldarex.model.User;
import com.meldarex.model.WxCode;
import com.meldarex.util.Constant;
import com.meldarex.util.LocalPicture;
import com.meldarex.volley.HttpRequest;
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
 * The activity is itself the Volley listener for the profile-load request and the listener for the
 * picture popup, while login responses go to the separate successListener and errorListener fields
 * so the two kinds of response are never mixed.
 */
@ContentView(R.layout.activity_userdata)
public class UserDataActivity extends BaseActivity implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject>, PicLibraryPopup.onPopupItemClickListener{

	//省市id
	private String provinceid;
	/**
	 * Seeded from the loaded profile in showView and replaced by the region picker; ckSubmit
	 * refuses to submit while it is null or empty.
	 */
	private String cityid;
	private String districtid;
	//用户信息
    private User user;
    //网络请求
    private HttpRequest request;
    //活动title
    private String activitytitle;
    //从本地上传照片时声明的常量
    private static final int  IMAGE_REQUEST_CODE = 0;

    @ViewInject(R.id.edt_username)
    private EditText edt_username;
    @ViewInject(R.id.edt_acceptor)
    private EditText edt_acceptor;
    @ViewInject(R.id.edt_acceptorphone)
    private EditText edt_acceptorphone;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.edt_addree)
    private EditText edt_addree;
    @ViewInject(R.id.edt_addree_uptown)
    private EditText edt_addree_uptown;
    @ViewInject(R.id.tv_addreegps)
    private TextView tv_addreegps;
    @ViewInject(R.id.tv_v4)
    private TextView tv_v4;
    @ViewInject(R.id.tv_v6)
    private TextView tv_v6;
    @ViewInject(R.id.tv_userphone)
    private TextView tv_userphone;
    @ViewInject(R.id.imageView1)
    private ImageView imageView1;
    @ViewInject(R.id.tv_visibility)
    private TextView tv_visibility;
    
    public WxCode wxcodeData;
	/**
	 * Holds the compressed avatar written in onActivityResult; when it is non-null, submitData
	 * attaches it as the photo file.
	 */
	private File tempFile;
	//地理位置
	private String lat;
	/**
	 * Kept as strings, from either the profile or the map screen; ckSubmit requires lat, and
	 * submitData sends both whenever they are non-empty, without comparing them to the profile.
	 */
	private String lng;
	
	//传入数据
	private String username;
	/**
	 * Trimmed snapshots of the form taken by ckSubmit and read later by submitData, so ckSubmit
	 * must run first.
	 */
	private String addree;
	private String addreeuptown;
	/**
	 * Comes from the profile or from the phone-binding screen; it is required for submit and is
	 * the fallback login phone after a successful save.
	 */
	private String userphone;
	/**
	 * Normalised in onCreate to an empty string when absent; a non-empty value shows the
	 * phone-binding row and makes startLogin send the WeChat openid instead of phone and password.
	 */
	private String openid;
	@ViewInject(R.id.ly_phonebinding)
	private LinearLayout ly_phonebinding;
	
	//图片设置
	private static final int CAMERA_REQUEST_CODE = 1;				//摄像头
	//返回数据
	private static int RESULT_COOK_CODE = 1;
	/** 图片名称 */
	private static final String IMAGE_FILE_NAME = "image.jpg";
	/**
	 * Set by the popup handlers before the camera or gallery opens; a gallery result replaces it
	 * with the returned Uri, and a camera result relies on the value stored earlier.
	 */
	private Uri photoUri;
	//图片库弹出窗
	private PicLibraryPopup popup; 

	/**
	 * Size bounds passed to LocalImageManager.getimage when the picked picture is decoded for the
	 * preview and upload file.
	 */
	private static final float maxWidth = 200;			//图片宽
	private static final float maxHeight = 200;			//图片高

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any @ViewInject field is used; tv_title on the next line would otherwise
		// still be null.
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());

		activitytitle = getIntent().getStringExtra("activitytitle");
		// Collapses a missing or empty extra into "", so later checks only need an empty-string
		// comparison.
		openid = (getIntent().getStringExtra("openid")!=null && !getIntent().getStringExtra("openid").toString().equals(""))? getIntent().getStringExtra("openid").toString():"";

		// Runs after openid is read, because the visibility of the binding row depends on it.
		initView();
		//已登录时加载用户数据
		if (app.getUser_2() != null && !app.getUser_2().getId().toString().equals("")) {
			// Without a signed-in id the form stays empty and user stays null, so submitData then
			// sends every non-empty field.
			getData();
		}
		wxcodeData = new WxCode();
	}
	
	/**
	 * 初始化基本信息
	 */
	private void initView() {
		// Colours the agreement name inside the notice; tapping tv_v6 opens AgreementActivity.
		tv_v6.setText(Html.fromHtml("提交即视为同意<font color=#78BD4E>'去买菜服务协议'</font>"));
		if (openid != null && !openid.toString().equals("")) {		//如果有openid传进来，则显示手机号绑定
			ly_phonebinding.setVisibility(View.VISIBLE);
		}else {
			ly_phonebinding.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取用户数据
	 */
	private void getData(){
		// The response goes to this activity's onResponse, and the request is kept in the shared
		// field so stopLogin can cancel it.
		Map<String, String> params = new HashMap<>();
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			showLoadingView(null,null,true);
			request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.USER_INFO,null,this,this,params,this);
			mRequestQueue.add(request);
		}
	}
	
	/**
	 * 显示用户基本信息
	 */
    private void showView(){
		// Runs only after a successful profile response has set user.
		if (user != null) {
			//填充到UI
			edt_username.setText((user.getNikeName() != null && !user.getNikeName().equals(""))? user.getNikeName().toString():"");
			edt_addree.setText((user.getAddress() != null && !user.getAddress().toString().equals(""))?user.getAddress().toString():"");
			//获取省市区完整信息
			String adree = "";
			if (user.getProvinceName() != null && !user.getProvinceName().toString().equals("")) {
				adree = user.getProvinceName().toString()+" ";
			}
			if (user.getCityName() != null && !user.getCityName().toString().equals("")) {
				adree = adree+user.getCityName().toString()+" ";
			}
			if (user.getDistrictName() != null && !user.getDistrictName().toString().equals("")) {
				adree = adree+user.getDistrictName().toString()+" ";
			}
			// With no region names the label keeps its hint text rather than showing an empty
			// string.
			if (adree.equals("")) {
				tv_v4.setHint("点击选择收菜地区");
			} else {
				tv_v4.setText(adree);
			}
			//收货人、收货人联系电话
			if (user.getAcceptor() != null && !user.getAcceptor().equals("")) {
				edt_acceptor.setText(user.getAcceptor());
			}else if(user.getNikeName() != null && !user.getNikeName().equals("")){
				edt_acceptor.setText(user.getNikeName());
			}
			if (user.getAcceptorPhone() != null && !user.getAcceptorPhone().equals("")) {
				edt_acceptorphone.setText(user.getAcceptorPhone());
			}else if(user.getPhone() != null && !user.getPhone().equals("")){		//userphone
				edt_acceptorphone.setText(user.getPhone());
			}

			//填写小区名称
			if (user.getUptown() != null && !user.getUptown().equals("")) {
				edt_addree_uptown.setText(user.getUptown().toString());
			}
			
			//获取城市id
			cityid = user.getCity();
			districtid = user.getDistrict();
			//获取userphone
			userphone = user.getPhone();
			//纬度和经度
			lat = user.getLatitude();
			lng = user.getLongitude();
			// 头像
			ImageLoaders.loadImage(user.getPhoto(), imageView1, R.drawable.default_image,  R.drawable.default_image, null);		

			//显示gps
			if (user.getLatitude() != null && !user.getLatitude().equals("") && user.getLongitude() != null && !user.getLongitude().equals("")) {
				tv_addreegps.setText("已获取到定位信息");
			} 

		}
	}

	/**
	 * 判断是否能提交
	 * @return
	 */
	private boolean ckSubmit() {
		// Checks run in a fixed order and stop at the first failure with one toast; for example, a
		// bound phone with a blank nickname gives "请输入昵称" and returns false. The consignee fields
		// are not checked.
		boolean isSubmit = false;
		username = edt_username.getText().toString().trim();
		addree = edt_addree.getText().toString().trim();
		addreeuptown = edt_addree_uptown.getText().toString().trim();
		
		//验证是否绑定手机号
		if (userphone == null || userphone.equals("")) {
			showToastMsgShort("请绑定手机号");
		}else if(username == null || username.equals("")){
			showToastMsgShort("请输入昵称");
			//验证是否选择城市
		}else if(cityid == null || cityid.equals("")){ 
			showToastMsgShort("请选择你所在的城市地区");
			//验证地址信息
		}  else if(addree == null || addree.equals("")){ 
			showToastMsgShort("请输入详细地址");
		} else if(addreeuptown == null || addreeuptown.equals("")){ 
			showToastMsgShort("请输入小区名称");
		} else if (lat == null || lat.equals("")) {
			showToastMsgShort("请选择小区在地图上的位置");
		}else {
			//可以提交
			isSubmit = true;
		}
		return isSubmit;
	}
	/**
	 * 上传头像
	 */
	private void onPhotoClick(int id) {
		// A new popup is built on every avatar tap, and its take-photo and gallery choices come
		// back through onTakePhotoClick and onSelectClick.
		popup = new PicLibraryPopup(getContext(), findViewById(id));
		popup.setOnPopupItemClickListener(UserDataActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code matches a startActivityForResult call in onClick and is accepted only
		// together with the result code that the child screen returns.
		if(requestCode==1000 && resultCode == 1001){				//地区
			String result_value = data.getStringExtra("result");
			provinceid = data.getStringExtra("provinceid");
			cityid = data.getStringExtra("cityid");
			districtid = data.getStringExtra("districtid");
			tv_v4.setText(result_value);
		}else if(requestCode==2000 && resultCode == 2001){		//手机号
			userphone = data.getStringExtra("userphone");
			tv_userphone.setText(userphone);
		} else if (requestCode==3000 && resultCode == 3001) {		//地址获取
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			tv_addreegps.setText("已获取到定位信息");
		} else if (resultCode != RESULT_CANCELED&&RESULT_COOK_CODE==1) {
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
				if (photoUri == null) {
					showToastMsgShort("SD卡不存在该图片,请重新选择");
				} else {
					//图片上传与显示
					Bitmap bitmap = LocalImageManager.getimage(getRealPath(photoUri), maxWidth, maxHeight);
					if (bitmap != null) {
						File file = new File(Constant.FilePath.IMAGE_CACHE_DIR, IMAGE_FILE_NAME);
						FileOutputStream fos = new FileOutputStream(file);						//上传用的文件
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
						} finally {
							fos.close();
						}
						tempFile = file;
						imageView1.setImageBitmap(bitmap);
						// Hides the label that overlays the avatar once a preview is shown. Any
						// exception in this block is caught and reported with a toast.
						tv_visibility.setVisibility(View.GONE);
					} else {
						showToastMsgShort("图片读取失败,请重新选择");
					}
				}
			} catch (Exception e) {
				tempFile = null;
				showToastMsgShort("图片读取失败,请重新选择");
			}
		}
	}
	
	/**
	 * 获得照片的实际路径
	 * @param fileUrl
	 * @return
	 */
	private String getRealPath(Uri fileUrl){
		// Builds a path from the Uri scheme first, then tries the "_data" column through
		// a content query and uses it when that succeeds. A null Uri returns null.
		String fileName = null;
		Uri filePathUri = fileUrl;
		if(fileUrl != null)   
		{   
			if (fileUrl.getScheme().toString().compareTo("content")==0)      
			{                   
				Cursor cursor = getContentResolver().query(fileUrl, null, null, null, null);// 根据Uri从数据库中找            
				if (cursor != null)  
				{  
					try {
						if (cursor.moveToFirst()) {
							int column_index = cursor.getColumnIndexOrThrow("_data");// 获取图片路径
							fileName = cursor.getString(column_index);
							// A content path such as "/storage/x.jpg" becomes "/mnt/storage/x.jpg"; a path
							// already under /mnt is left as it is.
							if (!fileName.startsWith("/mnt")) 
							{
								fileName = "/mnt" + fileName;
							}
						}
					} finally {
						cursor.close();
					}
				}            
			}else if (fileUrl.getScheme().compareTo("file")==0)         // file:///开头的uri   
			{   
				fileName = filePathUri.toString();
				fileName = filePathUri.toString().replace("file://", "");
			}else if (fileUrl.toString().contains("//")) {
				fileName = filePathUri.toString();   
				fileName = filePathUri.toString().substring(filePathUri.toString().indexOf("//")+2, filePathUri.toString().length());
			}
			try {
				String[] proj={"_data"};
				// When this query throws, the exception is caught and the path from the branches
				// above is returned.
				Cursor cursors = getContentResolver().query(fileUrl, proj, null, null, null); 
				try {
					int column_index = cursors.getColumnIndexOrThrow("_data");        
					cursors.moveToFirst();
					fileName = cursors.getString(column_index);
				} finally {
					cursors.close();           
				}
			} catch (Exception e) { 

			} 
		} 
		return fileName;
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
		return "用户信息设置";
	}

	/**
	 * xUtils binds the listed view ids to this method through the annotation, so no
	 * setOnClickListener calls are needed.
	 */
	@Override
	@OnClick({R.id.tv_addreegps,R.id.left_image,R.id.bt_submit,R.id.tv_v4,R.id.tv_v6, R.id.tv_userphone,R.id.imageView1})
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.imageView1:				//图片选择
				// Keeps the flag at 1 so the picture branch of onActivityResult handles the next
				// result.
				RESULT_COOK_CODE = 1;
				onPhotoClick(R.id.imageView1);
				break;
			case R.id.bt_submit:
				// Submission happens only when every required field passed; ckSubmit also stores
				// the trimmed values that submitData reads.
				if (ckSubmit()) {				//表单数据无误，显示进度条，去服务器的方法
					submitData();
				}
				break;
			case R.id.tv_v4:					//选择省市区
				Intent intent=new Intent(UserDataActivity.this,ProvinceActivity.class);
				// Code 1000 pairs with result code 1001 in onActivityResult, which supplies the
				// region ids and the display text.
				startActivityForResult(intent, 1000);
				break;
			case R.id.tv_addreegps:					//设置位置
				Intent intenta=new Intent(UserDataActivity.this,AmpActivity.class);
				// Passes the current point to the map screen, which is null when nothing has been
				// picked or loaded yet.
				intenta.putExtra("lat", lat);
				intenta.putExtra("lng", lng);
				startActivityForResult(intenta, 3000);
				break;
			case R.id.tv_v6:					//查看协议
				startActivity(new Intent(UserDataActivity.this, AgreementActivity.class));
				break;
			case R.id.tv_userphone:				//跳转到获取验证码的界面
				Intent intentp=new Intent(UserDataActivity.this,PhoneRegisterActivity.class);
				// Code 2000 pairs with 2001, which returns the bound phone number.
				startActivityForResult(intentp, 2000);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 提交会员信息
	 */
	public void submitData(){
		// Depends on app.getUser_2() being non-null, since its id is read directly below.
		showLoadingView(null,null,false);
		RequestParams params = new RequestParams();

		params.addBodyParameter("params['userId']", app.getUser_2().getId());		
		params.addBodyParameter("params['platform']", "Android"); 	

		//判断图片是否为空
		if (tempFile != null) {
			// A photo is attached only when a new picture was chosen on this screen.
			params.addBodyParameter("files['photo']", tempFile, "image/png");		//会员头像
		}	
		// Every text field follows the same rule. If the loaded profile has a value, the field is
		// sent only when the form is non-empty and different from it; otherwise any non-empty form
		// value is sent. For example, a stored nickname "Tom" with "Tom" in the form is skipped,
		// but "Ann" is sent.
		if (user != null ) {
			if (user.getAcceptor() != null && !user.getAcceptor().equals("")) {
				if (edt_acceptor.getText().toString() != null && !edt_acceptor.getText().toString().equals("") && !user.getAcceptor().equals(edt_acceptor.getText().toString())) {
					params.addBodyParameter("params['acceptor']", edt_acceptor.getText().toString());				//收货人
				}
			} else if (edt_acceptor.getText().toString() != null && !edt_acceptor.getText().toString().equals("")) {
				params.addBodyParameter("params['acceptor']", edt_acceptor.getText().toString());
			}
		}else if (edt_acceptor.getText().toString() != null && !edt_acceptor.getText().toString().equals("")) {
			params.addBodyParameter("params['acceptor']", edt_acceptor.getText().toString());
		}

		if (user != null ) {
			if (user.getAcceptorPhone() != null && !user.getAcceptorPhone().equals("")) {
				if (edt_acceptorphone.getText().toString() != null && !edt_acceptorphone.getText().toString().equals("") && !user.getAcceptorPhone().equals(edt_acceptorphone.getText().toString())) {
					params.addBodyParameter("params['acceptorPhone']", edt_acceptorphone.getText().toString());	//收货人电话
				}
			} else if (edt_acceptorphone.getText().toString() != null && !edt_acceptorphone.getText().toString().equals("")) {
				params.addBodyParameter("params['acceptorPhone']", edt_acceptorphone.getText().toString());
			}
		}else if (edt_acceptorphone.getText().toString() != null && !edt_acceptorphone.getText().toString().equals("")) { 
			params.addBodyParameter("params['acceptorPhone']", edt_acceptorphone.getText().toString());
		}

		if (user != null ) {
			if (user.getNikeName() != null && !user.getNikeName().equals("")) {
				if (username != null && !username.equals("") && !user.getNikeName().equals(username)) {	
					params.addBodyParameter("params['nikeName']",username);					//昵称
				}
			} else if (username != null && !username.equals("")) {
				params.addBodyParameter("params['nikeName']",username);
			}
		}else if (username != null && !username.equals("")) {
			params.addBodyParameter("params['nikeName']",username);
		}

		if (user != null ) {
			if (user.getUptown() != null && !user.getUptown().equals("")) {
				if (addreeuptown != null && !addreeuptown.equals("") && !user.getUptown().equals(addreeuptown)) {
					params.addBodyParameter("params['uptown']", addreeuptown);					//小区名称
				}
			}else if (addreeuptown != null && !addreeuptown.equals("")) {
				params.addBodyParameter("params['uptown']", addreeuptown);					//小区名称
			}
		}else if (addreeuptown != null && !addreeuptown.equals("")) {
			params.addBodyParameter("params['uptown']", addreeuptown);					//小区名称
		}

		// provinceid is set only by the region picker, so the province is compared and sent only
		// after a pick on this screen.
		if (user != null ) {
			if (user.getProvince() != null && !user.getProvince().equals("")) {
				if (provinceid != null && !provinceid.equals("") && !user.getProvince().equals(provinceid)) {
					params.addBodyParameter("params['province']", provinceid);		//省
				}
			} else if (provinceid != null && !provinceid.equals("")) {
				params.addBodyParameter("params['province']", provinceid);
			}
		}else if (provinceid != null && !provinceid.equals("")) { 
			params.addBodyParameter("params['province']", provinceid);
		}

		if (user != null ) {
			if (user.getCity() != null && !user.getCity().equals("")) {
				if (cityid != null && !cityid.equals("") && !user.getCity().equals(cityid)) {
					params.addBodyParameter("params['city']", cityid);		//市
				}
			}else if (cityid != null && !cityid.equals("")) {
				params.addBodyParameter("params['city']", cityid);
			}
		}else if (cityid != null && !cityid.equals("")) { 
			params.addBodyParameter("params['city']", cityid);
		}

		if (user != null ) {
			if (user.getDistrict() != null && !user.getDistrict().equals("")) {
				if (districtid != null && !districtid.equals("") && !user.getDistrict().equals(districtid)) {
					params.addBodyParameter("params['district']", districtid);					//区
				}
			}else if (districtid != null && !districtid.equals("")) {
				params.addBodyParameter("params['district']", districtid);
			}
		}else if (districtid != null && !districtid.equals("")) { 
			params.addBodyParameter("params['district']", districtid);
		}

		if (user != null ) {
			if (user.getAddress() != null && !user.getAddress().equals("")) {
				if (addree != null && !addree.equals("") && !user.getAddress().equals(addree)) {
					params.addBodyParameter("params['address']", addree);											//详细地址				
				}
			}else if (addree != null && !addree.equals("")) {
				params.addBodyParameter("params['address']", addree);
			}
		}else if (addree != null && !addree.equals("")) { 
			params.addBodyParameter("params['address']", addree);
		}

		//纬度和经度
		if (lat != null && !lat.equals("")) {
			params.addBodyParameter("params['latitude']", lat);
		}
		if (lng != null && !lng.equals("")) {
			params.addBodyParameter("params['longitude']", lng);
		}

		if (app.getUser_2().getId() != null && !app.getUser_2().getId().equals("")) {
			params.addBodyParameter("params['id']", app.getUser_2().getId());
		} else if (app.getUser_2().getId() != null && !app.getUser_2().getId().equals("")) {
			params.addBodyParameter("params['id']", app.getUser_2().getId());
		}
		HttpUtils http = new HttpUtils(); 
		// The response arrives in the callbacks below; a JSON "code" greater than zero means the
		// save succeeded.
		http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, Constant.InterfaceURL.PSETUSERINFO, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				hideLoadingView();
				JSONObject obj;
				try {
					obj = new JSONObject(response.result);		

					//解析json数据
					//判断返回对象
					if (obj.getInt("code") > 0) {
						showToastMsgShort("提交成功");
						// The caller passes activitytitle: "setting" closes and posts "403" then
						// "401", while "fourfragm" and "gridviewfragm" close and post "401". Each
						// case returns before the re-login step.
						if (activitytitle != null && !activitytitle.equals("")) {
							if (activitytitle.equals("setting")) {
								finish();
								EventBus.getDefault().post(Constant.CollectDetailCode.SETTING_FINSH);
								EventBus.getDefault().post(Constant.CollectDetailCode.FOUR_UPATE);
								return;
							}
							if (activitytitle.equals("fourfragm")) {
								finish();
								EventBus.getDefault().post(Constant.CollectDetailCode.FOUR_UPATE);
								return;
							}
							if (activitytitle.equals("gridviewfragm")) {
								finish();
								EventBus.getDefault().post(Constant.CollectDetailCode.FOUR_UPATE);
								return;
							}
						}
						
						// For any other caller, a signed-in user logs in again to refresh the
						// stored profile, using the stored phone, or else the newly bound phone,
						// with the stored password. With no password neither branch runs and the
						// screen stays open.
						if(app.getUser_2().getId() != null && !app.getUser_2().getId().toString().equals("")) {	//如果user.id不为空
							//登录
							if (app.getUser_2().getPhone() != null && !app.getUser_2().getPhone().equals("") && app.getUser_2().getPasswd() != null && !app.getUser_2().getPasswd().equals("")) {			//手机号不为空
								//登录请求服务
								startLogin(app.getUser_2().getPhone(), app.getUser_2().getPasswd());
							} else if (userphone != null && !userphone.equals("") && app.getUser_2().getPasswd() != null && !app.getUser_2().getPasswd().equals("")) {		//利用验证码的电话号码
								//登录请求服务
								startLogin(userphone, app.getUser_2().getPasswd());
							}
						} else {												//如果不是登录用户，关闭页面
							finish();
						}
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
				// Shown only for transport failures; server-side rejections arrive through
				// onSuccess with a code of zero or less.
				showToastMsgShort("链接失败");
				error.printStackTrace(); 
			}
		});
	}

	/******************************登录，解析用户信息，跳转页面*****************************************************************************************************/
	//登录加载数据
	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>(){
		// Handles the login started by startLogin; a code greater than zero carries the user JSON
		// under "data", and any other code shows the server's "msg".
		@Override
		public void onResponse(JSONObject response) {
			hideLoadingView();
			try{
				try {
					Gson gson =new Gson(); 
					int code = response.getInt("code");
					if(code >0){
						//获取用户对象
						User user = gson.fromJson(response.getString("data"),User.class);
						if(user != null){
							// Keeps the previously stored password on the new user object before
							// it replaces the application's user.
							user.setPasswd(app.getUser_2().getPasswd());
							app.setUser(user);				//将用户对象存入到Application中	
							//验证用户是否完善资料
							if(user.getIsFull() != null && user.getIsFull().equals("1") ){
								if (userphone==null||userphone.toString().equals("")) {
									showToastMsgShort("请绑定手机号");
									ly_phonebinding.setVisibility(View.VISIBLE);
								}
							}else {
								//验证是否认证用户
								if(user.getIsAuth()!=null && user.getIsAuth().equals("1")){
									//跳转到验证界面
									Intent intent = new Intent(UserDataActivity.this,CodeRegisterActivity.class);
									if (openid!=null && !openid.toString().equals("")) {
										intent.putExtra("openid", openid);
									}
									startActivity(intent);
									app.removeActivity(UserDataActivity.this);
								}else {

									setUserData(user);	
								}									
							}											
						}
					}else{
						//返回错误原因
						String msg = response.getString("msg");
						showToastMsgShort(msg);
					}		
				} catch (JsonSyntaxException e) {
					// Parse errors show the server's "msg"; if reading it fails as well, the outer
					// catch shows a generic failure toast.
					showToastMsgShort(response.getString("msg"));
					e.printStackTrace();
				} catch (JSONException e) {
					showToastMsgShort(response.getString("msg"));
					e.printStackTrace();
				}	
			}catch(Exception e){
				showToastMsgShort("登录失败");
			}
		
		}	
	};
	//错误返回信息
	Response.ErrorListener errorListener = new Response.ErrorListener(){
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only clears the loading view; a failed login leaves the user on this screen.
			hideLoadingView();
		}
	};
	/**
	 * 登录用户信息
	 */
	private void startLogin(String userphone,String password) {
		// Cancels any pending request, including the profile load, before reusing the shared
		// field, and shows the loading view.
		stopLogin();
		Map<String, String> params = new HashMap<String, String>();
		// A WeChat openid replaces the phone and password credentials; userType "0" is always
		// sent.
		if (openid != null && !openid.toString().equals("")) {	
			params.put("params['wxopenid']",openid);
		} else {
			params.put("params['phone']",userphone);
			params.put("params['passwd']",password);
		}
		params.put("params['userType']", "0");
		request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.LOGIN, null,successListener, errorListener, params,this);
		mRequestQueue.add(request);
	}
	//停止请求
	private void stopLogin() {
		// Shows the loading view even when nothing is cancelled, because startLogin always calls
		// it first.
		showLoadingView(null,null,false);
		if (request != null) {
			request.cancel();
			request=null;
		}
	}
	/**
	 * 跳转到首页
	 */
	public void setUserData(User user){
		// userType "1" opens the merchant home. "0" returns to the existing home by trimming the
		// activity stack when more than one activity is open, or starts MainActivity when it
		// can't. Any other value does nothing.
		Intent intent=new Intent();
		if (user.getUserType().equals("1")) {
			intent.setClass(UserDataActivity.this, MerchantMainActivity.class);
			startActivity(intent);
			app.removeActivity(UserDataActivity.this);
			finish();
		}else if(user.getUserType().equals("0")){				//不属于商家用户
			if (app.activities.size()>1) {
				try {
					// Assumes that the first remaining activity is MainActivity; if the cast or
					// the call throws, the catch starts a fresh MainActivity instead.
					app.removeTopActivity(1);
					((MainActivity)app.activities.get(0)).showInterface(R.id.tab_index);
				} catch (Exception e) {
					intent.setClass(UserDataActivity.this, MainActivity.class);
					startActivity(intent);
					app.removeActivity(UserDataActivity.this);
				}
			} else {
				intent.setClass(UserDataActivity.this, MainActivity.class);
				startActivity(intent);
				app.removeActivity(UserDataActivity.this);
			}

			finish();
		}
	}
	/******************************登录，解析用户信息，跳转页面*****************************************************************************************************/

	//返回用户信息的response
	@Override
	public void onResponse(JSONObject response) {
		// Handles the profile-load response: a code greater than zero parses "data" into the user
		// field and fills the form, and any other code shows the server message.
		hideLoadingView();
		try {
			int  code = response.getInt("code");
			Gson gson = new Gson();
			if(code >0){
				user = gson.fromJson(response.getString("data"),new TypeToken<User>(){}.getType());
				showView();
			}else{
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		} catch(Exception e){
			showToastMsgShort("数据解析失败");
		}	
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed profile load only clears the loading view, which leaves the form empty and user
		// null.
		hideLoadingView();
	}


	@Override
	public void onTakePhotoClick() {
		// Stores the capture Uri before the camera opens, because the camera result is handled
		// through the default branch, which reads photoUri and does not read the returned Intent.
		photoUri = LocalPicture.takePhoto(UserDataActivity.this, CAMERA_REQUEST_CODE);
	}
	@Override
	public void onSelectClick() {
		// Also stores a Uri here, which the gallery result then replaces with data.getData().
		photoUri = LocalPicture.photoBook(UserDataActivity.this, IMAGE_REQUEST_CODE);
	}

	
	/****************************************EventBus*****************/
	@Override
	public void onEventMainThread(Object event) {
		super.onEventMainThread(event);
		// The "501" event closes this screen from elsewhere in the app, after the base class has
		// handled the event.
		if (event.equals(Constant.CollectDetailCode.USER_DATA)) {
			finish();
		}
	}
}
