/*
 * Builds the recipe home page: an auto-scrolling banner plus a list of recipe categories, both
 * filled from one POST to the first-page endpoint. The response's data.datas array is parsed into
 * Recipe objects and split by type. Type "0" items feed the banner, and all others feed the list.
 * Tapping a banner image opens DayActivity, and tapping a list row opens CookBookActivity with
 * that category's name, English name and background image. Header buttons open the search,
 * collection, special and food book screens, and one header row toggles an extra panel.
 */
package com.meldarex.activity.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.CycleViewPager;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.imageloader.ViewFactory;
import com.meldarex.model.Recipe;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

@ContentView(R.layout.activity_recipe)
@SuppressLint("NewApi")
public class RecipeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject> {
	@ViewInject(R.id.listivew_menu)
	private ListView listivew_menu;
	@ViewInject(R.id.tv_recipe_title)
	private TextView tv_recipe_title;
	@ViewInject(R.id.ly_v2)
	private LinearLayout ly_v2;
	@ViewInject(R.id.main_search)
	private TextView main_search;
	/**
	 * True while ly_v2 is hidden; each tap on ly_v1 flips both the panel and this flag, and the
	 * first tap shows the panel.
	 */
	private Boolean isViewVISIBLE=true;
	private ListAdapter listAdapter;
	private HttpRequest request;
	private CycleViewPager cycleViewPager;
	/**
	 * listsImage and listsType are filled from lists when the response arrives; listsType is the
	 * adapter's backing list, so its positions match list rows.
	 */
	private List<Recipe> listsImage;
	private List<Recipe> listsType;
	private List<Recipe> lists;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar()!=null) {
			getSupportActionBar().hide();
		}
		ViewUtils.inject(this);
		initView();
		getData();
	}
	private void initView() {
		listsImage=new ArrayList<Recipe>();
		listsType=new ArrayList<Recipe>();
		listivew_menu.setOnItemClickListener(this);
		// A transparent cache hint keeps rows from being painted over a solid colour while the
		// list scrolls.
		listivew_menu.setCacheColorHint(0);
		// The banner is a fragment declared in the layout, so it exists once the content view is
		// set; it is only given data after the response arrives.
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.cycle_viewpager);
	}

	/**
	 * Banner pages, including two wrap-around copies added by initViewPager.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private void initViewPager() {
		// Pads the pages for a seamless loop by putting the last image first and the first image
		// last. With images A, B, C the pages are C, A, B, C, A, so swiping past either end lands
		// on a copy of the opposite end. Needs at least one type "0" item.
		views.add(ViewFactory.getImageView(RecipeActivity.this,listsImage.get(listsImage.size() - 1).getImageUrl()));
		for (int i = 0; i < listsImage.size(); i++) {
			views.add(ViewFactory.getImageView(RecipeActivity.this,listsImage.get(i).getImageUrl()));
		}
		views.add(ViewFactory.getImageView(RecipeActivity.this,listsImage.get(0).getImageUrl()));
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, listsImage,mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		// Auto-advances to the next page every 5000 ms.
		cycleViewPager.setTime(5000);
		cycleViewPager.setIndicatorCenter();
	}
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(Recipe recipe, int postion, View imageView) {
			// Clicks open DayActivity only while the banner is in cycle mode, which initViewPager
			// switches on.
			if (cycleViewPager.isCycle()) {
				startActivity(new Intent(RecipeActivity.this,DayActivity.class));
			}
		
		}
	};
	private void getData(){
		Map<String, String> params = new HashMap<String, String>();
		showLoadingView(null, null, true);
		// This activity is both the success and the error listener, so either onResponse or
		// onErrorResponse hides the loading view.
		request = new HttpRequest(Request.Method.POST,
				Constant.InterfaceURL.MENUFIRSTPAGEIMG, null, this, this,
				params, this);
		mRequestQueue.add(request);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected String getActivityName() {
		return "大师菜谱";
	}

	/*
	 * 点击按钮事件
	 */
	@Override
	@OnClick({ R.id.left_image,R.id.ly_v1,R.id.tv_v1,R.id.tv_v2,R.id.tv_v3,R.id.tv_v4,R.id.right_image,R.id.main_search })
	public void onClick(View v) {
		if (null != v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.main_search:
				startActivity(new Intent(RecipeActivity.this,SearchCookBookActivity.class));
				break;
			case R.id.right_image:
				startActivity(new Intent(RecipeActivity.this,CollectionBookActivity.class));
				break;
			case R.id.left_image:
				finish();
				break;
			case R.id.tv_v1:
				startActivity(new Intent(RecipeActivity.this,SpecialCookBookActivity.class));
				break;
			case R.id.tv_v2:
				intent = new Intent(RecipeActivity.this,
						FoodBookActivity.class);
				// FoodBookActivity receives menu as "0", "1" or "2", for tv_v2, tv_v3 or tv_v4
				// respectively.
				intent.putExtra("menu","0");
				startActivity(intent);
				break;
			case R.id.tv_v3:
				intent = new Intent(RecipeActivity.this,
						FoodBookActivity.class);
				intent.putExtra("menu","1");
				startActivity(intent);
				break;
			case R.id.tv_v4:
				intent = new Intent(RecipeActivity.this,
						FoodBookActivity.class);
				intent.putExtra("menu","2");
				startActivity(intent);
				break;
			case R.id.ly_v1:
				if(isViewVISIBLE){
					ly_v2.setVisibility(View.VISIBLE);
					isViewVISIBLE=false;
				}else{
					ly_v2.setVisibility(View.GONE);
					isViewVISIBLE=true;
				}
				Drawable drawable= getResources().getDrawable(isViewVISIBLE?R.drawable.down_arrow_bottom:R.drawable.up_arrow);
				// setCompoundDrawables draws nothing without bounds, so the drawable is first
				// sized to its minimum width and height.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				tv_recipe_title.setCompoundDrawables(null, null, drawable, null);
				break;
			}
		}
	}

	@Override
	public void onResponse(JSONObject obj) {
		try{
		   hideLoadingView();
		   try{
			    Gson gson = new Gson();
			    // Only a positive code is processed; otherwise the screen stays empty and no
			    // message is shown.
			    int code=obj.getInt("code");
			    if(code>0){
			    // data holds a JSON string, so it is parsed again before datas is read as the
			    // Recipe array.
			    JSONObject jsonObject = new JSONObject(obj.getString("data"));
				lists = gson.fromJson(jsonObject.getString("datas"), new TypeToken<ArrayList<Recipe>>() {}.getType());
			    if(lists!=null&&lists.size()>0){
			    	for (int i = 0; i < lists.size(); i++) {
					// Items with types 0, 1, 0, 2 give the banner two entries and the category
					// list two entries.
					if(lists.get(i).getType().equals("0")){
			    		listsImage.add(lists.get(i));//显示图片
					}else
						listsType.add(lists.get(i));
					}
			    	// The banner is built only when a type "0" item arrived; the adapter is handed
			    	// listsType itself, not a copy.
			    	if (!listsImage.isEmpty()) {
			    		initViewPager();
			    	}
			    	listAdapter = new ListAdapter(RecipeActivity.this, listsType);
					listivew_menu.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
			    }
		   }
		   }catch (JsonSyntaxException e) {
		    	showToastMsgShort("数据解析失败");
	            e.printStackTrace();
	        } catch (JSONException e) {
	        	showToastMsgShort("数据解析失败");
	            e.printStackTrace();
	        } 
	}catch (Exception e) {
		showToastMsgShort("未知错误"); 
	}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(RecipeActivity.this,CookBookActivity.class);
		// Position indexes listsType, the adapter's own list, so the extras always describe the
		// row that was tapped.
		intent.putExtra("tagName",listsType.get(position).getTagName());
		intent.putExtra("english",listsType.get(position).getEnglish());
		intent.putExtra("backgroundImg",listsType.get(position).getBackgroundImg());
		startActivity(intent);
	}

	/**
	 * Alternates two row layouts by position, with activity_recipe_itme1 for even rows and
	 * activity_recipe_itme2 for odd rows. Because getViewTypeCount returns 2, the ListView only
	 * passes back a convertView of the same type, so a recycled row always has the layout its
	 * holder describes.
	 */
	static class ListAdapter extends BaseAdapter{
		private List<Recipe> listd;
		private Context context;
		final int TYPE_1 = 0;  
        final int TYPE_2 = 1;  
        private LayoutInflater mInflater;
        public ListAdapter(Context context,List<Recipe> list){
        	this.mInflater=LayoutInflater.from(context);  
        	this.listd=list;
        	this.context=context;
        }

		@Override
		public int getCount() {
			return listd.size();
		}
		@Override  
	    public int getItemViewType(int position) {  
	        // Position 4 gives p of 0 and TYPE_1; position 5 gives p of 1 and TYPE_2.
	        int p=position%2;  
	        if(p==0){  
	            return TYPE_1;  
	        }else if(p==1){  
	            return TYPE_2;  
	        }  
	        return TYPE_1;  
	    }  
		
		@Override  
	    public int getViewTypeCount() {  
	        return 2;  
	    }  
		
		@Override
		public Object getItem(int position) {
			 return listd.get(position);  
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position); 
			// New rows look up their four child views once and store them in the tag; recycled
			// rows take the holder back from the tag.
			if (convertView == null) {
				 holder = new ViewHolder();
				 switch (type) {  
		            case TYPE_1:  
		            	convertView = mInflater.inflate(R.layout.activity_recipe_itme1, null);  
		                break;  
		            case TYPE_2:  
		            	convertView = mInflater.inflate(R.layout.activity_recipe_itme2, null);  
		                break;  
		            }  
			
				holder.tv_menuname= (TextView)convertView.findViewById(R.id.menu_name);
				holder.menu_views= (TextView)convertView.findViewById(R.id.menu_views);
				holder.menu_ename= (TextView)convertView.findViewById(R.id.menu_ename);
				holder.image_poto = (ImageView) convertView.findViewById(R.id.menu_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Null names are shown as empty text so a recycled row never keeps a previous row's
			// name.
			holder.tv_menuname.setText(listd.get(position).getTagName()!=null?listd.get(position).getTagName().toString():"");
			holder.menu_ename.setText(listd.get(position).getEnglish()!=null?listd.get(position).getEnglish().toString():"");
			// borderColor must be a string that Color.parseColor accepts, such as #RRGGBB; it is
			// set on every bind because rows are recycled.
			holder.menu_views.setBackgroundColor(Color.parseColor(listd.get(position).getBorderColor()));
			// default_image is passed for both drawable arguments of the loader.
			ImageLoaders.loadImage(listd.get(position).getImageUrl(), holder.image_poto, R.drawable.default_image,R.drawable.default_image, null);
			return convertView;
		}
		
		public final class ViewHolder {
			public TextView tv_menuname;
			public TextView menu_views;
			public TextView menu_ename;
			private ImageView image_poto;
		}
	}
}
