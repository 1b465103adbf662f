/*
 * Shows a bidder's summary from the static ShopUserDataActivity.bidder: main market, user level,
 * order count, seller description and three comment scores, each shown as stars and as text. The
 * view is inflated, bound and filled once, then cached in the view field and returned on later
 * calls. Because initView reads bidder only at that first call, later changes to bidder are not
 * shown.
 */
package com.meldarex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarex.activity.buy.ShopUserDataActivity;
import com.meldarex.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;

public class UFragment1 extends BaseFragment implements View.OnClickListener{

	/**
	 * Cached root view; once it is non-null, later onCreateView calls skip inflation, injection
	 * and initView.
	 */
	private View view;

	/** 采购主营名称 **/
	@ViewInject(R.id.textView1)
	private TextView textView1;
	/** 采购用户等级 **/
	@ViewInject(R.id.textView3)
	private TextView textView3;
	/** 采购交易单数 **/
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_market)
	private TextView tv_market;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;
	@ViewInject(R.id.tv_v6)
	private TextView tv_v6;
	@ViewInject(R.id.tv_v8)
	private TextView tv_v8;

	@ViewInject(R.id.item_adapter_small_ratingbar)
	private RatingBar item_adapter_small_ratingbar;
	@ViewInject(R.id.item_adapter_small_ratingbar2)
	private RatingBar item_adapter_small_ratingbar2;
	@ViewInject(R.id.item_adapter_small_ratingbar3)
	private RatingBar item_adapter_small_ratingbar3;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_shopuserdata_v1, null);
			// Injection must follow inflation because ViewUtils looks up the @ViewInject ids in
			// this tree, and initView needs those fields set.
			ViewUtils.inject(this, view);
			initView();
		}
		return view;
	}

	private void initView() {
		// With no bidder, every view keeps its layout defaults.
		if(ShopUserDataActivity.bidder!=null){
			textView1.setText(ShopUserDataActivity.bidder.getMarket() != null ? ShopUserDataActivity.bidder.getMarket() : "");
			if(ShopUserDataActivity.bidder.getUserLevel()!=null)
			{
				textView3.setText(ShopUserDataActivity.bidder.getUserLevel());
			}
			tv_v2.setText(ShopUserDataActivity.bidder.getOrderCount()+"单");
			if(ShopUserDataActivity.bidder.getSalerDesc() !=null)
			{
				tv_market.setText(ShopUserDataActivity.bidder.getSalerDesc());
			}
			if(ShopUserDataActivity.bidder.getCommentScore1()!=null)
			{
				// The pattern "0" has no fraction digits, so the parsed score is rounded to a
				// whole number before it goes to the bar: "4.6" becomes 5.0, "3.5" becomes 4, and
				// "2.5" becomes 2, since DecimalFormat rounds halves to even by default.
				DecimalFormat df = new DecimalFormat("0");
				item_adapter_small_ratingbar.setRating(Float.valueOf(df.format(Float.valueOf(ShopUserDataActivity.bidder.getCommentScore1()))));
			}
			if(ShopUserDataActivity.bidder.getCommentScore2()!=null)
			{
				DecimalFormat df = new DecimalFormat("0");
				item_adapter_small_ratingbar2.setRating(Float.valueOf(df.format(Float.valueOf(ShopUserDataActivity.bidder.getCommentScore2()))));
			}
			if(ShopUserDataActivity.bidder.getCommentScore3()!=null)
			{
				DecimalFormat df = new DecimalFormat("0");
				item_adapter_small_ratingbar3.setRating(Float.valueOf(df.format(Float.valueOf(ShopUserDataActivity.bidder.getCommentScore3()))));
			}
			// The text keeps the raw score string, unrounded, with "分" appended, so "4.6" shows as
			// "4.6分" while its bar shows 5 stars; a missing score shows "0分".
			tv_v4.setText(ShopUserDataActivity.bidder.getCommentScore1()!=null ? ShopUserDataActivity.bidder.getCommentScore1()+"分" : "0"+"分");
			tv_v6.setText(ShopUserDataActivity.bidder.getCommentScore2()!=null ? ShopUserDataActivity.bidder.getCommentScore2()+"分" : "0"+"分");
			tv_v8.setText(ShopUserDataActivity.bidder.getCommentScore3()!=null ? ShopUserDataActivity.bidder.getCommentScore3()+"分" : "0"+"分");
		}
	}



	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Detaches the cached view from its parent container before the fragment is torn down,
		// unless the container has already let it go.
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) vg.removeView(view);
		super.onDestroy();
	}

	/**
	 * The empty id list binds no views, so the switch has only its default branch.
	 */
	@OnClick({})
	@Override
	public void onClick(View v) {
		if (null == v)
			return;

		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	@Override
	protected String getFragmentName() {
		return "采购详情";
	}

	@Override
	protected void lazyLoad() {
		
	}

}
