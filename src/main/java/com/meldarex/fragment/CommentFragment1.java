/*
 * Shows the user's three comment scores as star ratings and text, plus the order count, all read
 * from the static PersonalScoreActivity.myinfo. The layout is inflated once and cached, so later
 * onCreateView calls return the same view without reading myinfo again. For user type "1", three
 * labels are replaced before the scores are filled in.
 */
package com.meldarex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarex.activity.PersonalScoreActivity;
import com.meldarex.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

public class CommentFragment1 extends BaseFragment {
	@ViewInject(R.id.item_adapter_small_ratingbar)
	private RatingBar item_adapter_small_ratingbar;
	@ViewInject(R.id.item_adapter_small_ratingbar2)
	private RatingBar item_adapter_small_ratingbar2;
	@ViewInject(R.id.item_adapter_small_ratingbar3)
	private RatingBar item_adapter_small_ratingbar3;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_v3)
	private TextView tv_v3;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;
	@ViewInject(R.id.tv_v5)
	private TextView tv_v5;
	@ViewInject(R.id.tv_v6)
	private TextView tv_v6;
	@ViewInject(R.id.tv_v7)
	private TextView tv_v7;
	@ViewInject(R.id.tv_v8)
	private TextView tv_v8;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent so the cached view can be handed back on later calls;
		// onDestroy detaches it from its container.
		if (view == null) {
			view =  inflater.inflate(R.layout.fragment_cfragment1, null);
			ViewUtils.inject(this, view);
			initView();
		}
		return view;
	}

	private void initView() {
		// The user type is compared as the string "1"; only then are the three labels swapped.
		if(app.getUser_2().getUserType().equals("1")){
			tv_v3.setText("菜品质量");
			tv_v5.setText("送货速度");
			tv_v7.setText("服务态度");
		}
		if (PersonalScoreActivity.myinfo!=null) {
			if (PersonalScoreActivity.myinfo.getCommentScore1()!=null) {
				// The score string is parsed, rounded to a whole number by DecimalFormat "0" and
				// parsed again, so the bar shows whole stars. The rounding is half-even, so "4.5"
				// gives 4 and "3.6" gives 4.
				item_adapter_small_ratingbar.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(PersonalScoreActivity.myinfo.getCommentScore1()))));
			}
			if (PersonalScoreActivity.myinfo.getCommentScore2()!=null) {
				item_adapter_small_ratingbar2.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(PersonalScoreActivity.myinfo.getCommentScore2()))));
			}
			if (PersonalScoreActivity.myinfo.getCommentScore3()!=null) {
				item_adapter_small_ratingbar3.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(PersonalScoreActivity.myinfo.getCommentScore3()))));
			}
			// The text shows the raw score string, not the rounded value; a null score shows "0分".
			tv_v4.setText(PersonalScoreActivity.myinfo.getCommentScore1()!=null?PersonalScoreActivity.myinfo.getCommentScore1()+"分":"0分");
			tv_v6.setText(PersonalScoreActivity.myinfo.getCommentScore2()!=null?PersonalScoreActivity.myinfo.getCommentScore2()+"分":"0分");
			tv_v8.setText(PersonalScoreActivity.myinfo.getCommentScore3()!=null?PersonalScoreActivity.myinfo.getCommentScore3()+"分":"0分");
			tv_v2.setText("经验值 "+PersonalScoreActivity.myinfo.getOrderCount()+"单");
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
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		super.onDestroy();
	}
	@Override
	protected String getFragmentName() {
		return "采购详情";
	}
	@Override
	protected void lazyLoad() {
	}
}
