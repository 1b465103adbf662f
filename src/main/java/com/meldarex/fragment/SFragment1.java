/*
 * Shows three comment scores of the receiver held in PurchaserActivity's static receiver field,
 * each as a star rating and as text ending in "分". The view is inflated and injected once in
 * onCreateView and filled by initView. Nothing is fetched here, so the values are whatever that
 * field held when the view was created.
 */
package com.meldarex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.sell.PurchaserActivity;
import com.meldarex.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;

public class SFragment1 extends BaseFragment implements View.OnClickListener,Response.ErrorListener{
	private View view;
	@ViewInject(R.id.textView1)
	private TextView textView1;
	
	@ViewInject(R.id.textView3)
	private TextView textView3;
	@ViewInject(R.id.tv_market)
	private TextView tv_market;
	
	@ViewInject(R.id.item_adapter_small_ratingbar)
	private RatingBar item_adapter_small_ratingbar;
	@ViewInject(R.id.item_adapter_small_ratingbar2)
	private RatingBar item_adapter_small_ratingbar2;
	@ViewInject(R.id.item_adapter_small_ratingbar3)
	private RatingBar item_adapter_small_ratingbar3;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;
	@ViewInject(R.id.tv_v6)
	private TextView tv_v6;
	@ViewInject(R.id.tv_v8)
	private TextView tv_v8;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 if (view == null) {
	            view = inflater.inflate(R.layout.fragment_sfragment1,
	                    null);
	            // Binds the @ViewInject fields; this must run before initView, which reads them.
	            ViewUtils.inject(this, view);
	            initView();
	        }  
		return view;
	}
	private void initView() {
		// With no receiver, the ratings and score texts keep their layout defaults.
		if(PurchaserActivity.receiver!=null){
			if (PurchaserActivity.receiver.getCommentScore1()!= null) {//判断是否为空
				// The score string is parsed, rounded to a whole number by the "0" pattern and
				// parsed back, so "3.6" becomes 4.0 stars. The pattern rounds half to even, so
				// "2.5" gives 2.0.
				item_adapter_small_ratingbar.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(PurchaserActivity.receiver.getCommentScore1()))));
			}
			if (PurchaserActivity.receiver.getCommentScore2() != null) {
				item_adapter_small_ratingbar2.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(PurchaserActivity.receiver.getCommentScore2()))));
			}
			if (PurchaserActivity.receiver.getCommentScore3() != null) {
				item_adapter_small_ratingbar3.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(PurchaserActivity.receiver.getCommentScore3()))));
			}
					
			// The text keeps the raw string, so "3.6" shows as "3.6分" while the bar shows four
			// stars; a null score shows "0分".
			tv_v4.setText(PurchaserActivity.receiver.getCommentScore1() != null ? PurchaserActivity.receiver.getCommentScore1() + "分" : "0分");
			tv_v6.setText(PurchaserActivity.receiver.getCommentScore2() != null ? PurchaserActivity.receiver.getCommentScore2() + "分" : "0分");
			tv_v8.setText(PurchaserActivity.receiver.getCommentScore3() != null ? PurchaserActivity.receiver.getCommentScore3() + "分" : "0分");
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
		// The view is kept in a field across onCreateView calls, so it is detached from its parent
		// here.
		ViewGroup mRG = (ViewGroup) view.getParent();
        if (mRG != null) mRG.removeView(view);
		super.onDestroy();
	}

	@Override
	@OnClick({})
	public void onClick(View v) {
		if(v!=null){
			switch(v.getId()){
			
			}
		}
	}
	@Override
	protected String getFragmentName() {
		return "采购详情";
	}
	@Override
	protected void lazyLoad() {
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

}
