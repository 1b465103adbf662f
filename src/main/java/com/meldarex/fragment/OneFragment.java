/*
 * Builds the home screen: tiles whose images, labels and targets depend on whether the logged-in
 * user type is "1", plus an auto-scrolling image carousel filled from a server request.
 * onCreateView inflates the view once, wires the tiles in initView and fires getData. The JSON
 * reply arrives in onResponse, which parses the entries into list and only then calls
 * initViewPager. Tile taps go through onClick and carousel taps through mAdCycleViewListener; both
 * pick an activity from the user type or from the entry's fields.
 */
package com.meldarex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.ThirdPartyActivity;
import com.meldarex.activity.WebViewActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.activity.buy.FoodsearchActivity;
import com.meldarex.activity.buy.RecipeActivity;
import com.meldarex.activity.sell.HallOfFameActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.CycleViewPager;
import com.meldarex.imageloader.ViewFactory;
import com.meldarex.model.Firstpage;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class OneFragment extends BaseFragment implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject>{
    /**
     * Pager pages in display order, including the two padding copies added by initViewPager;
     * entries are only ever appended.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Entries from the last successful reply; null until onResponse assigns it.
	 */
	private List<Firstpage> list;
    private int counum;// 图片广告数量
	private View view;
	private RelativeLayout rl_v2,rl_v3;
	private CycleViewPager cycleViewPager;
	private TextView tv_v1,tv_v2,tv_introduce_english_v1,tv_introduce_english_v2;
	private HttpRequest request;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		  // The inflated view is cached in a field, so a later onCreateView on the same instance
		  // returns it unchanged. The tiles are not wired again and the request is not sent again.
		  if (view == null) {
	            view = inflater.inflate(R.layout.fragment_one,
	                    null);
	            initView(view);
	            getData();
	        }  
		return view;
	}

	@SuppressLint("NewApi")
	private void initView(View mView) {
		
		rl_v2=(RelativeLayout) mView.findViewById(R.id.rl_v2);
        rl_v2.setOnClickListener(this);
		rl_v3=(RelativeLayout) mView.findViewById(R.id.rl_v3);
		rl_v3.setOnClickListener(this);
		tv_v1=(TextView) mView.findViewById(R.id.tv_v1);
		tv_v2=(TextView) mView.findViewById(R.id.tv_v2);
		mView.findViewById(R.id.rl_v4).setOnClickListener(this);
		tv_introduce_english_v1=(TextView) mView.findViewById(R.id.tv_introduce_english_v1);
		tv_introduce_english_v2=(TextView) mView.findViewById(R.id.tv_introduce_english_v2);
		// Looked up through the host activity's fragment manager, not this fragment's child
		// manager; initViewPager relies on this lookup finding the pager.
		cycleViewPager = (CycleViewPager)getActivity()
				.getFragmentManager().findFragmentById(R.id.cycle_viewpager);
		// User type "1" swaps in the merchant tile images and labels; any other value keeps the
		// buyer set. onClick repeats the same check, so both places must change together.
		if(app.getUser_2().getUserType().equals("1")){//商户
			rl_v2.setBackground(getResources().getDrawable(R.drawable.mer_planing));
			rl_v3.setBackground(getResources().getDrawable(R.drawable.mer_recipe));
			tv_v1.setText("去抢单");
			tv_v1.setTextColor(getResources().getColor(R.color.white));
			tv_v2.setText("荣誉榜");
			tv_introduce_english_v1.setText("Grab orders");
			tv_introduce_english_v1.setTextColor(getResources().getColor(R.color.white));
			tv_introduce_english_v2.setText("Hall of Fame");
		}else{//买菜
			rl_v2.setBackground(getResources().getDrawable(R.drawable.planing));
			rl_v3.setBackground(getResources().getDrawable(R.drawable.recipe));
			tv_v1.setText("做计划");
			tv_v2.setText("大师菜谱");
			tv_introduce_english_v1.setText("Make a plan");
			tv_introduce_english_v2.setText("Master recipes");
		}
		
	}
	/**
	 * Wraps the entries with a copy of the last one in front and of the first one at the end, so
	 * the cycling pager can slide past either edge onto a matching image. For entries A, B, C the
	 * pages are C, A, B, C, A. Requires list to hold at least one entry.
	 */
	private void initViewPager() {// 添加viewpage
		views.add(ViewFactory.getImageView(getActivity(),
				list.get(list.size() - 1).getPhoto()));
		for (int i = 0; i < list.size(); i++) {
			views.add(ViewFactory.getImageView(getActivity(), list.get(i)
					.getPhoto()));
		}
		views.add(ViewFactory.getImageView(getActivity(), list.get(0)
				.getPhoto()));
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, list, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		// Interval in milliseconds, so the carousel advances every five seconds.
		cycleViewPager.setTime(5000);
		cycleViewPager.setIndicatorCenter();
	}

    /**
     * Sends a POST with no parameters for the home entries. This fragment is both the success and
     * the error listener, and each of those hides the loading view shown here.
     */
    private void getData() {
		showLoadingView(null, null,false);
		request=new HttpRequest(Method.POST, Constant.InterfaceURL.FIRSTPAGE, null, this, this,
				new HashMap<String, String>(), getActivity());
		mRequestQueue.add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The view is held in a field across onCreateView calls, so it is detached from its parent
		// before the fragment goes away, when the fragment manager has not already removed it.
		ViewGroup mRG = (ViewGroup) view.getParent();
        if (mRG != null) mRG.removeView(view);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent intent = null;
			switch (v.getId()) {
			// Both branches ask the host activity to switch tabs. The cast follows the user type,
			// so the host must be the matching main activity class.
			case R.id.rl_v2:// 做计划
				if(app.getUser_2().getUserType().equals("1")){//商户登陆
					try {
						((MerchantMainActivity) getActivity()).showInterface(R.id.tab_timer);
					} catch (Exception e) {
					}
				}else{//买菜登陆
					// 做计划
					try {
						((MainActivity) getActivity()).showInterface(R.id.tab_store);
					} catch (Exception e) {
					}
				}
				break;
			case R.id.rl_v3:// 大师菜谱
				if(app.getUser_2().getUserType().equals("1")){//商户登陆
					intent=new Intent(getActivity(),HallOfFameActivity.class);//荣誉榜
				}else{//买菜登陆
					intent=new Intent(getActivity(),RecipeActivity.class);//大师菜谱
				}
				break;
			case R.id.rl_v4:
				intent=new Intent(getActivity(),FoodsearchActivity.class);
				break;
			default:
				break;
			}
			// Only rl_v3 and rl_v4 build an intent; rl_v2 is handled by the host activity, so
			// intent stays null and nothing is started.
			if(intent!=null){
				startActivity(intent);
			}
			
		}
	}

	@Override
	protected String getFragmentName() {
		return "首页";
	}

	@Override
	protected void lazyLoad() {

	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(Firstpage info, int position, View imageView) {
			// 在这里处理图片点击事件
			if (cycleViewPager.isCycle()) {
				// Pager positions count the leading padding page, so subtracting one turns
				// position 1 into index 0 of list.
				position = position - 1;//实体点击默认从参数开始的每位大一位
				if (info != null) {
					// Property "1" opens the third-party page with the entry's url. Property "0"
					// opens the web view when source is "0" and the week view when source is "1",
					// both passing sourceId as "id". Any other combination, or a null property or
					// source, does nothing.
					if(info.getProperty()!=null&&info.getProperty().toString().equals("1")){//第三方
						Intent intent=new Intent();
						intent.setClass(getActivity(), ThirdPartyActivity.class);
						intent.putExtra("url", info.getUrl());
						startActivity(intent);
					}else if(info.getProperty()!=null&&info.getProperty().toString().equals("0")&&info.getSource()!=null&&info.getSource().equals("0")){//单日
						Intent intent=new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("id", info.getSourceId().toString());
						startActivity(intent);
					}else if(info.getProperty()!=null&&info.getProperty().toString().equals("0")&&info.getSource()!=null&&info.getSource().equals("1")){//单周
						Intent intent=new Intent(getActivity(),WeekActivity.class);
						intent.putExtra("id", info.getSourceId().toString());
						startActivity(intent);
					}
				}
			}
		}

	};

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			Gson gson=new Gson();
			int code = response.getInt("code");
			// A positive code means success; otherwise the server's msg is toasted and the
			// carousel is left as it is.
			if(code>0){
				if(list!=null&&list.size()>0){
					list.clear();
				}
				// The data field is read as a string and parsed again, so it must hold JSON object
				// text. total goes to counum, and Gson maps the datas array to Firstpage objects.
				JSONObject responses=new JSONObject(response.getString("data"));
				counum=responses.getInt("total");
				list=gson.fromJson(responses.getString("datas"), new TypeToken<ArrayList<Firstpage>>() {}.getType());
				// Skipped on a null or empty array because initViewPager reads the first and last
				// entries.
				if(list!=null&&list.size()>0){
					initViewPager();
				}
			}else{
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		}catch(Exception e){
			showToastMsgShort("数据解析失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}
	/**
	 * Click listener bound to one entry when it is constructed. It applies the same property and
	 * source routing as the carousel listener, so the two must be kept in step.
	 */
	class onImagview implements View.OnClickListener{
		private Firstpage firstpage;
		onImagview(Firstpage f){
			firstpage=f;
		}
		@Override
		public void onClick(View v) {
			if(firstpage!=null){
				if(firstpage.getProperty()!=null&&firstpage.getProperty().toString().equals("1")){//第三方
					Intent intent=new Intent();
					intent.setClass(getActivity(), ThirdPartyActivity.class);
					intent.putExtra("url", firstpage.getUrl());
					startActivity(intent);
				}else if(firstpage.getProperty()!=null&&firstpage.getProperty().toString().equals("0")&&firstpage.getSource()!=null&&firstpage.getSource().equals("0")){//单日
					Intent intent=new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("id", firstpage.getSourceId().toString());
					startActivity(intent);
				}else if(firstpage.getProperty()!=null&&firstpage.getProperty().toString().equals("0")&&firstpage.getSource()!=null&&firstpage.getSource().equals("1")){//单周
					Intent intent=new Intent(getActivity(),WeekActivity.class);
					intent.putExtra("id", firstpage.getSourceId().toString());
					startActivity(intent);
				}
			}
		}
		
	}

}
