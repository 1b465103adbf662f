/*
 * Shows goods for adding to a purchase or preset plan inside a sliding-menu activity, with a left
 * menu fragment and a content frame. The frame holds either a grid fragment or a list fragment.
 * Plan ids, the two flag and a badge number come from the launching intent. The current query
 * lives in url, typeid and searchName, and every content switch passes them to the fragment's
 * newInstance. A search sets searchName and clears url. switchConent(String, String) sets url and
 * typeid and clears searchName without replacing the fragment. The ly_v1 toggle flips between grid
 * and list, and the shown fragment is saved and restored across state changes.
 */
package com.meldarex.activity.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarex.app.R;
import com.meldarex.fragment.GridViewFragment;
import com.meldarex.fragment.LeftFragment;
import com.meldarex.fragment.ListViewFragment;
import com.meldarex.util.Constant;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_searchgoods)
public class SearchGoodsActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	private Boolean isvariant = true;
	private Fragment mContent;
	@ViewInject(R.id.right_search)
	private ImageView right_search;
	@ViewInject(R.id.main_search)
	private EditText main_search;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	/**
	 * Static so the static initnave can reach it, which means it holds the view of whichever
	 * instance was injected last.
	 */
	@ViewInject(R.id.tv_num)
	private static TextView tv_num;
	private String purchaPlanid;
	private String palnid;
	private String two;
	/**
	 * Public and static, so other code can change the count and then call initnave to refresh the
	 * badge.
	 */
	public static int number;
	private int counum;
	private boolean isRefresh;
	private int rowStart = 0;
	private int rowEnd = 10;
	private String url = null;
	private String typeid = null;
	private String searchName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, since window features must be requested before any
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ViewUtils.inject(this);
		// Runs before switchConentGrig below, which relies on the sliding menu being set up.
		initSlidingMenu(savedInstanceState);
		purchaPlanid = getIntent().getStringExtra("purchaPlanid") != null ? getIntent()
				.getStringExtra("purchaPlanid").toString() : "";
		palnid = getIntent().getStringExtra("palnid") != null ? getIntent()
				.getStringExtra("palnid").toString() : "";
		two = getIntent().getStringExtra("two") != null ? getIntent()
				.getStringExtra("two").toString() : "";
		number = getIntent().getIntExtra("number", 0);
		initView();
		initnave();
		// A non-empty palnid selects the preset-plan titles; otherwise the purchase-plan titles
		// are used.
		if (palnid != null && !palnid.equals("")) {
			tv_title.setText("添加预设计划商品");
			tv_v2.setText("预设\n计划");
		} else {
			tv_title.setText("添加计划商品");
			tv_v2.setText("采购\n计划");
		}
		 url = Constant.InterfaceURL.PREADLATESTUSEBYPAGE;
		 typeid = "NOT";
		 switchConentGrig(new GridViewFragment());
		 // showMenu comes after switchConentGrig because that call's showContent would otherwise
		 // leave the menu closed.
		 this.getSlidingMenu().showMenu();
	}

	private void initView() {
		main_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					showSeach();
				}
				// Always returns false, so the editor still runs its default handling after a
				// search.
				return false;
			}

		});
	}

	private void showSeach() {
		// Blank text leaves the current content in place and only shows a prompt toast.
		if (main_search.getText().toString() != null
				&& !main_search.getText().toString().equals("")) {
			searchName = main_search.getText().toString();
			 // typeid is reset and url cleared, so the new fragment receives only the search name
			 // as its query.
			 typeid = "NOT";
			 url = null;
			switchConentGrig(new GridViewFragment());
		} else {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		}
	}

	public void switchConent(ListViewFragment fragment) {
		// newInstance is called on a new instance only to build the configured fragment, which
		// then replaces whatever the frame held.
		mContent = fragment.newInstance(searchName, purchaPlanid, palnid,
				url, typeid);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();
		getSlidingMenu().showContent();
	}

	public void switchConentGrig(GridViewFragment fragment) {
		mContent = fragment.newInstance(searchName, purchaPlanid, palnid,
				url, typeid);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();
		getSlidingMenu().showContent();
	}

	public void switchConent(String url, String typeid) {
		// Only records the query; switchConent or switchConentGrig must be called afterwards to
		// show it.
		this.url = url;
		this.typeid = typeid;
		this.searchName = null;
	}

	/**
	 * 初始化侧滑菜单View
	 * 
	 * @param savedInstanceState
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		// 如果保存的状态不为空则得到之前保存的Fragment，否则实例化GridViewFragment
		if (savedInstanceState != null) {
			// After recreation the saved fragment is restored by key, though onCreate still
			// replaces the frame with a fresh grid.
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new GridViewFragment();
		}
		// 设置左侧滑动菜单
		setBehindContentView(R.layout.menu_frame_left);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame,
						new LeftFragment()).commit();

		// 实例化滑动菜单对象
		SlidingMenu sm = this.getSlidingMenu();
		// 设置菜单从左侧滑出
		sm.setMode(SlidingMenu.LEFT);
		// 设置滑动阴影的宽度
		sm.setShadowWidthRes(R.dimen._30px);
		// 设置滑动菜单阴影的图像资源
		sm.setShadowDrawable(null);
		// 设置菜单打开时内容视图露出的宽度
		sm.setBehindOffsetRes(R.dimen._500px);
		// 设置渐入渐出效果的值
		sm.setFadeDegree(0.35f);
		// 设置触摸屏幕的模式,这里设置为全屏
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// A scale of 0 keeps the menu still while the content slides over it.
		sm.setBehindScrollScale(0.0f);
	}

	/**
	 * 保存fragment状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment needs mContent to be attached to the fragment manager at this point.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	@OnClick({ R.id.left_image, R.id.right_image, R.id.ly_v1,
			R.id.right_search, R.id.tv_v2 })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.right_image:
				this.getSlidingMenu().showMenu();
				break;
			case R.id.ly_v1:
				// isvariant is true while the grid is shown. The icon is swapped along with the
				// layout.
				if (isvariant) {
					right_image.setImageResource(R.drawable.top_searchadd_right);
					switchConent(new ListViewFragment());
					isvariant = false;
				} else {
					switchConentGrig(new GridViewFragment());
					right_image.setImageResource(R.drawable.top_search_right);
					isvariant = true;
				}
				break;
			case R.id.tv_v2:
				// The shop detail opens only when both purchaPlanid and two are non-empty. The
				// activity finishes in every case.
				if(purchaPlanid!=null&&!purchaPlanid.equals("")&&two!=null&&!two.equals("")){
					Intent intenta = new Intent(SearchGoodsActivity.this,
							ShopDetailActivity.class);
					intenta.putExtra("purchaPlanid", purchaPlanid);
					startActivity(intenta);
				}
				this.finish();
				break;
			case R.id.right_search: // 搜索
				showSeach();
				break;
			}

		}
	}

	public static void initnave() {
		// A count of zero or less hides the badge.
		if (number > 0) {
			tv_num.setText(number + "");
			tv_num.setVisibility(View.VISIBLE);
		} else {
			tv_num.setVisibility(View.GONE);
		}
	}

}
