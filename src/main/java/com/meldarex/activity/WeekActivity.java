/*
 * Shows one recipe's detail page: onCreate reads the recipe id from the intent and getData posts
 * it with the current user id, and the activity itself receives the reply. onResponse unpacks the
 * recipe, its ingredient list and its step list into fields, then initView fills the header views
 * and binds the two adapters. The step list carries a footer that shows the recipe's comment text.
 * onClick either closes the page or returns to the main screen's store tab with this recipe's id.
 */
package com.meldarex.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.CookBook;
import com.meldarex.util.Constant;
import com.meldarex.view.MyListView;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_week)
public class WeekActivity extends BaseActivity implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject>{
	/**
	 * Running pixel sum shared by showhiht and showhiht2; each call resets it to 0 before
	 * measuring, so it only holds the last computed total.
	 */
	private int totalHeightCat=0; 
	private int counum;
	@ViewInject(R.id.image_photo)
	private ImageView image_photo;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_brief)
	private TextView tv_brief;
	/**
	 * Not injected, because it sits inside the footer view inflated in onCreate, not in the
	 * activity layout.
	 */
	private TextView tv_content;
	@ViewInject(R.id.listview_v1)
	private MyListView listview_v1;
	@ViewInject(R.id.listview_v2)
	private MyListView listview_v2;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	private ListAdapter listAdapter;
	private ListStepAdapter listStepAdapter;
	private HttpRequest request;
	private CookBook cookBook;
	/**
	 * Filled by onResponse from the "menuitem" array; initView binds it only when non-null and
	 * non-empty.
	 */
	private List<Menuitem> listMenuitem;
	private List<Menustep> listMenustep;
	/**
	 * Recipe id sent to the server; an empty string when the intent carries no "id" extra.
	 */
	private String id;
	private View footerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);	
		this.id=getIntent().getStringExtra("id")!=null ? getIntent().getStringExtra("id").toString(): "";
		tv_title.setText(getActivityName());
		// The footer is added here, before initView calls setAdapter, which older ListView
		// versions require for footers to appear.
		footerView=getLayoutInflater().inflate(R.layout.listview_footerview,null);
		tv_content=(TextView) footerView.findViewById(R.id.tv_content);
		listview_v2.addFooterView(footerView);
		listview_v2.requestFocus();
		getData();
	};

	/**
	 * Runs only after a successful response. Null or empty text fields become "" and an empty list
	 * leaves its ListView without an adapter.
	 */
	private void initView(){
		if(cookBook!=null){
			this.tv_name.setText(cookBook.getMenuName()!=null && !cookBook.getMenuName().toString().equals("") ? cookBook.getMenuName().toString() : "");
			// The brief line starts with a grey label, and the brief text is appended after it
			// rather than replacing it.
			tv_brief.setText(Html.fromHtml("<font color=#ADADAD>简介  </font>"));
			this.tv_brief.append(cookBook.getBrief()!=null && !cookBook.getBrief().toString().equals("") ? cookBook.getBrief().toString() : "");
			this.tv_content.setText(cookBook.getComment()!=null && !cookBook.getComment().toString().equals("") ? cookBook.getComment().toString() : "");
			ImageLoaders.loadImage(cookBook.getDetailPhoto(), image_photo, R.drawable.default_image, R.drawable.default_image, null);
			if(listMenuitem!=null && listMenuitem.size()>0){
				listAdapter=new ListAdapter(listMenuitem);
				listview_v1.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
			}
			if(listMenustep!=null && listMenustep.size()>0){
				listStepAdapter=new ListStepAdapter(listMenustep);
				listview_v2.setAdapter(listStepAdapter);
				listStepAdapter.notifyDataSetChanged();
			}

		}

		// Posted so the scroll runs after the pending layout of the newly bound lists; otherwise
		// the page can stay scrolled to the focused step list.
		scrollview.post(new Runnable() {

			@Override
			public void run() {
				scrollview.fullScroll(View.FOCUS_UP);
			}
		});
	}

	/**
	 * Same as showhiht but adds a fixed 150 px, e.g. for the extra footer height.
	 */
	private void showhiht2(Adapter mad,ListView lv,final int id) {

		if (mad == null) {
			return;
		}
		totalHeightCat = 0;
		int i_length = mad.getCount();
		for (int i = 0; i < i_length; i++) {
			View listItem = mad.getView(i, null, lv);
			// A 0 spec is MeasureSpec.UNSPECIFIED, so each row reports its natural height with no
			// width limit.
			listItem.measure(0, 0); // 计算子项View 的宽高 
			totalHeightCat += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// Height is the sum of row heights plus one dimension per row. For example, rows of 100,
		// 120 and 80 px with a 10 px dimension give 300 + 30 + 150 = 480 px.
		params.height = totalHeightCat+ (mad.getCount() * (int)getResources().getDimension(id))+150;    // getCount()返回数据项的数目
		((ViewGroup.MarginLayoutParams)params).setMargins(0, 0, 0, 0);
		lv.setLayoutParams(params);
	}
	private void showhiht(Adapter mad,ListView lv,final int id) {

		if (mad == null) {
			return;
		}
		totalHeightCat = 0;
		int i_length = mad.getCount();
		for (int i = 0; i < i_length; i++) {
			View listItem = mad.getView(i, null, lv);
			listItem.measure(0, 0); // 计算子项View 的宽高 
			totalHeightCat += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = totalHeightCat+ (mad.getCount() * (int)getResources().getDimension(id)) ;    // getCount()返回数据项的数目
		((ViewGroup.MarginLayoutParams)params).setMargins(0, 0, 0, 0);
		lv.setLayoutParams(params);
	}
	/**
	 * Sends nothing and shows no loading view when the user has no id. Otherwise the activity is
	 * passed as both response and error listener, so onResponse or onErrorResponse later hides the
	 * loading view.
	 */
	private void getData(){
		Map<String, String> params = new HashMap<String, String>();
		if(app.getUser_2().getId()!=null){
			params.put("params['puser']", app.getUser_2().getId());
			params.put("params['id']", id);
			showLoadingView(null, null, false);
			request=new HttpRequest(Request.Method.POST, Constant.InterfaceURL.MENU_DERAILBYID,
					null, this, this, params, this);
			mRequestQueue.add(request);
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
		return "菜谱详情";
	}

	@Override
	@OnClick({R.id.left_image,R.id.addsetoutplan})
	public void onClick(View v) {
		if(v!=null ){
			switch (v.getId()) {			
			case R.id.addsetoutplan:
				try {
					if(cookBook!=null){
						// Pops activities, counting the index down from the stack size, until only
						// the root remains. The root is cast to MainActivity, switched to the
						// store tab and given the recipe id through the static strBundle.
						if(app.activities.size()>1){
							int i=app.activities.size();
							while(app.activities.size()>1){
								app.removeTopActivity(i);
								i--;
							}
							((MainActivity)app.activities.get(0)).showInterface(R.id.tab_store);
							MainActivity.strBundle(cookBook.getId());
						}
						// Runs even when this is the only activity, so the page closes whether or
						// not the stack was unwound.
						finish();
					}else{
						showToastMsgShort("请选择菜谱");
					}
				} catch (Exception e) {
				}
				break;
			case R.id.left_image:
				finish();
				break;
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			Gson gson=new Gson();
			int code=response.getInt("code");
			// A positive "code" means success; otherwise the server's "msg" text is shown.
			if(code>0){
				// "data" arrives as a string holding JSON, so it is parsed a second time before
				// the three keys are read.
				JSONObject responses=new JSONObject(response.getString("data"));
				cookBook=gson.fromJson(responses.getString("menu"), new TypeToken<CookBook>() {}.getType());
				listMenuitem=gson.fromJson(responses.getString("menuitem"), new TypeToken<ArrayList<Menuitem>>() {}.getType());
				listMenustep=gson.fromJson(responses.getString("menustep"), new TypeToken<ArrayList<Menustep>>() {}.getType());
				// The item and step lists are assigned even when "menu" parses to null, but the
				// views are only filled when a recipe exists.
				if(cookBook!=null){
					initView();
				}
			}else{
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		}catch (Exception e) {
			showToastMsgShort("数据解析失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}
	/**
	 * Binds ingredient rows: name, quantity and photo. It keeps the list reference passed in
	 * rather than a copy.
	 */
	class ListAdapter extends BaseAdapter{
		List<Menuitem> listmenu;
		public ListAdapter(List<Menuitem> lists) {
			listmenu=lists;
		}
		@Override
		public int getCount() {
			return listmenu.size();
		}
		@Override
		public Object getItem(int position) {
			return listmenu.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// Inflates and caches the row's child views in a holder on first use; recycled rows
			// reuse the cached holder so findViewById runs once per row view.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_week_listview_item1, null);
				viewHolder.tv_mtlname=(TextView) convertView.findViewById(R.id.tv_mtlname);
				viewHolder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.image_v2=(ImageView) convertView.findViewById(R.id.image_v2);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			viewHolder.tv_mtlname.setText(listmenu.get(position).getMaterialName()!=null ? listmenu.get(position).getMaterialName().toString() : "");
			viewHolder.tv_content.setText(listmenu.get(position).getQuantity()!=null ? listmenu.get(position).getQuantity().toString() : "");
			// Null text values are shown as "". The photo URL comes from Menuitem.getPhoto, so it
			// is never null.
			ImageLoaders.loadImage(listmenu.get(position).getPhoto(), viewHolder.image_v2, R.drawable.default_image, R.drawable.default_image, null);
			return convertView;
		}

		public class ViewHolder{
			public TextView tv_mtlname;
			public TextView tv_content;
			public ImageView  image_v2;
		}
	}
	class ListStepAdapter extends BaseAdapter{
		List<Menustep> listMenustep;
		public ListStepAdapter(List<Menustep> lists) {
			listMenustep=lists;
		}
		@Override
		public int getCount() {
			return listMenustep.size();
		}
		@Override
		public Object getItem(int position) {
			return listMenustep.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_week_listview_item2, null);
				viewHolder.tv_number=(TextView) convertView.findViewById(R.id.tv_number);
				viewHolder.tv_conect=(TextView) convertView.findViewById(R.id.tv_conect);
				viewHolder.image_v1=(ImageView) convertView.findViewById(R.id.image_v1);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// Steps are numbered from 1, so position 0 is shown as "第 1 步".
			int num=(position+1);
			viewHolder.tv_number.setText("第 "+num+" 步");
			viewHolder.tv_conect.setText(listMenustep.get(position).getStepDesc()!=null ? listMenustep.get(position).getStepDesc().toString() : "");
			ImageLoaders.loadImage(listMenustep.get(position).getPhoto(), viewHolder.image_v1, R.drawable.default_image, R.drawable.default_image, null);
			return convertView;
		}

		public class ViewHolder{
			public TextView tv_number;
			public TextView tv_conect;
			public ImageView  image_v1;
		}
	}
	/**
	 * Filled by Gson, which sets the private fields whose names match the JSON keys; the setters
	 * are not needed for that.
	 */
	private class Menuitem{
		private String materialName;
		private String quantity;
		private String photo;
		public String getMaterialName() {
			return materialName;
		}
		public void setMaterialName(String materialName) {
			this.materialName = materialName;
		}
		public String getQuantity() {
			return quantity;
		}
		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}
		public String getPhoto() {
			// A stored relative path is prefixed with BASE_URL. A null or empty path yields
			// BASE_URL alone, so ImageLoaders always receives a non-null string.
			return photo!=null && !photo.equals("") ? Constant.Interface.BASE_URL+photo : String.valueOf(Constant.Interface.BASE_URL);
		}
		public void setPhoto(String photo) {
			this.photo = photo;
		}
	}
	private class Menustep{
		private String id;
		private String menu;
		private String photo;
		private String stepDesc;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getMenu() {
			return menu;
		}
		public void setMenu(String menu) {
			this.menu = menu;
		}
		public String getPhoto() {
			return photo!=null && !photo.equals("") ? Constant.Interface.BASE_URL+photo : String.valueOf(Constant.Interface.BASE_URL);
		}
		public void setPhoto(String photo) {
			this.photo = photo;
		}
		public String getStepDesc() {
			return stepDesc;
		}
		public void setStepDesc(String stepDesc) {
			this.stepDesc = stepDesc;
		}
	}
}
