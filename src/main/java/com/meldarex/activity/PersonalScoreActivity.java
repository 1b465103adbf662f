/*
 * Shows the current user's comment score page. onCreate posts one request, and onResponse parses a
 * successful reply into the static myinfo and commentlist fields before calling initView. initView
 * builds the two comment tabs, places the sliding cursor and fills the profile header through
 * showView. If the reply fails, has a non-positive code or has empty data, the pager and header
 * are never set up and only the loading view is hidden.
 */
package com.meldarex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.adapter.FrmViewDataAdapter;
import com.meldarex.app.R;
import com.meldarex.fragment.CommentFragment1;
import com.meldarex.fragment.CommentFragment2;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Comment;
import com.meldarex.model.Myinfo;
import com.meldarex.util.Constant;
import com.meldarex.view.PublicViewPager;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_personascore)
public class PersonalScoreActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener{
	private CommentFragment1 sFragment1;
	private CommentFragment2 sFragment2;
	private FrmViewDataAdapter mainFragmentAdapter;
	@ViewInject(R.id.menu_viewpager)
	private PublicViewPager menu_viewpager;
	private List<Fragment> lists = new ArrayList<Fragment>();
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	@ViewInject(R.id.textView1)
	private TextView textView1;
	@ViewInject(R.id.textView2)
	private TextView textView2;
	private HttpRequest request;
	/**
	 * Static, so these outlive the activity instance; both are null until the first successful
	 * response and are replaced by each later one.
	 */
	public static Myinfo myinfo;
	public static List<Comment> commentlist;
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;
	@ViewInject(R.id.tv_acceptorphone)
	private TextView tv_acceptorphone;//联系电话
	@ViewInject(R.id.tv_addree)
	private TextView tv_addree;
	@ViewInject(R.id.imageView1)
	private ImageView imageView1;
	@ViewInject(R.id.item_adapter_small_ratingbar)
	private RatingBar item_adapter_small_ratingbar;
	private int currentItem;
	@ViewInject(R.id.cursor)
    private ImageView imageView;
	/**
	 * Set once in initeCursor and read by the page listener to work out how far the cursor slides
	 * between tabs.
	 */
	private int bmWidth, offSet;
	private Matrix matrix = new Matrix();
	private Animation animation;
	protected static final int SDK_CHECK_FLAG = 2;
	protected static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		right_image.setVisibility(View.GONE);
		initData();
	}

	private void initView() {
		sFragment1 = new CommentFragment1();
		sFragment2 = new CommentFragment2();
      
		lists.add(sFragment1);
		lists.add(sFragment2);
		initeCursor();
		mainFragmentAdapter = new FrmViewDataAdapter(getSupportFragmentManager(), lists);
		menu_viewpager.setAdapter(mainFragmentAdapter);
		// A limit of 2 keeps both comment fragments alive, so switching tabs does not recreate
		// them.
		menu_viewpager.setOffscreenPageLimit(2);
		menu_viewpager.setScrollable(true);// 设置是否可以左右滑动
		menu_viewpager.setCurrentItem(0);
		menu_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The text colours follow the selected tab. The animation runs from the previous
				// tab's cursor position, so a new TranslateAnimation is built only when the page
				// really changes.
				switch (position) {
					case 0:
						textView1.setTextColor(getResources().getColor(R.color.public_colors));
						textView2.setTextColor(getResources().getColor(R.color.black));
						if (currentItem == 1) {
							// Slides back by offSet*2+bmWidth. For example, if both widths are
							// 1080, offSet is -270 and the distance is 540, half the screen.
							animation = new TranslateAnimation(offSet * 2 + bmWidth, 0, 0, 0);
						}
						break;
					case 1:
						textView1.setTextColor(getResources().getColor(R.color.black));
						textView2.setTextColor(getResources().getColor(R.color.public_colors));
						if (currentItem == 0) {
							animation = new TranslateAnimation(0, offSet * 2 + bmWidth, 0, 0);
						}
						break;
				}
				// Recorded before the animation starts, so the next selection knows which
				// direction to slide.
				currentItem = position;
				animation.setDuration(100);
				// Fill-after keeps the cursor at its end position instead of snapping back to the
				// matrix offset.
				animation.setFillAfter(true);
				imageView.startAnimation(animation);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		showView();
	}
	
	public void showView() {
		if (myinfo!=null) {
			// The business alias takes priority over the nickname. If both are null, the layout's
			// own text is left in place.
			if (myinfo.getBusinessAliasName()!=null) {
				tv_nickname.setText(myinfo.getBusinessAliasName());
			}else if (myinfo.getNikeName()!=null) {
				tv_nickname.setText(myinfo.getNikeName());
			}
			// A null or empty phone leaves the existing text, so the dial click has nothing new to
			// show.
			if (myinfo.getPhone()!=null && !myinfo.getPhone().equals("")) {
				tv_acceptorphone.setText(myinfo.getPhone());
			}
			tv_addree.setText(myinfo.getAddress());
			ImageLoaders.loadImage(myinfo.getPhoto(), imageView1, R.drawable.ic_launcher, R.drawable.ic_launcher, null);
			// The score is formatted with pattern "0", which rounds half-even: 3.5 gives 4 and 4.5
			// gives 4. If parsing throws here, the error surfaces as the "未知错误" toast in
			// onResponse, because showView runs inside that try.
			item_adapter_small_ratingbar.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(myinfo.getCommentScore()))));
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initeCursor() {
        WindowManager wm = getWindowManager();
        bmWidth = wm.getDefaultDisplay().getWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // With both widths equal to w, this gives (w - 2w) / 4 = -w/4. The matrix below uses it as
        // the cursor's starting x offset.
        offSet = (dm.widthPixels - bmWidth * 2) / 4;
        matrix.setTranslate(offSet, 0);
        imageView.setImageMatrix(matrix);
    }
	
	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		// Only the user's type is sent. The reply carries both the comment list and the profile
		// info.
		params.put("params['userType']",app.getUser_2().getUserType());
		// The loading view is hidden in both onResponse and onErrorResponse, so every outcome
		// clears it.
		showLoadingView(null,null,true);
		// The activity acts as both the success and error listener, so replies arrive in
		// onResponse or onErrorResponse.
		request = new HttpRequest(Request.Method.POST,Constant.InterfaceURL.MYCOMMENT, null, this, this, params, this);
		mRequestQueue.add(request);

	}
	
	@Override
	protected Context getContext() {
		return this;
	}


	@Override
	protected String getActivityName() {
		return "";
	}
	@OnClick({R.id.textView1,R.id.textView2,R.id.left_image,R.id.tv_acceptorphone})
	public void onClick(View v) {
		if (v!=null) {
			Intent intent;
			switch (v.getId()) {
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			case R.id.tv_acceptorphone:// 拨打联系电话
				if (myinfo!=null && myinfo.getPhone()!=null) {
					Uri uri = Uri.parse("tel:" + myinfo.getPhone());
					intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
				break;
			case R.id.textView1:
				menu_viewpager.setCurrentItem(0);
				break;
			case R.id.textView2:
				menu_viewpager.setCurrentItem(1);
				break;
			case R.id.left_image:
				finish();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();

	}
	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			Gson gson = null;
			JSONObject jsonObject;
			try {
				gson = new Gson();
				int code = response.getInt("code");
				// Only a positive code with non-empty data builds the screen. Any other reply
				// leaves it blank without a message.
				if (code > 0) {
					if (response.getString("data") != null && !response.getString("data").equals("{}")) {
						jsonObject = new JSONObject(response.getString("data"));
						// The comment list is parsed before myInfo, and both must parse before
						// initView runs. A syntax error in either shows the parse-failure toast.
						commentlist = gson.fromJson(jsonObject.getString("comments"), new TypeToken<ArrayList<Comment>>() {}.getType());
						myinfo = gson.fromJson(jsonObject.getString("myInfo"), Myinfo.class);
						initView();
					}
				}
			} catch (JsonSyntaxException e) {
				this.showToastMsgShort("数据解析失败");
			} catch (JSONException e) {
				this.showToastMsgShort("数据解析失败");
			}
		} catch (Exception e) {
			this.showToastMsgShort("未知错误");
		}
	
	}
	
}
