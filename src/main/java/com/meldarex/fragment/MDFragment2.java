/*
 * Lists the bidders of a purchase plan in a grid. It loads nothing itself: MDFragment1.onResponse
 * calls showData with the parsed bidders, which are added to the adapter's list, and the amount of
 * any active bid is written into MDFragment1's static tv_counts. When the current user's type is
 * "0", tapping a bidder opens ShopUserDataActivity with that bidder, the plan status, the planned
 * amount and the plan id.
 */
package com.meldarex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.activity.buy.ShopUserDataActivity;
import com.meldarex.adapter.MenuDetail_View_TwoAdapter;
import com.meldarex.app.R;
import com.meldarex.model.Bidder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单者列表
 */
public class MDFragment2 extends BaseFragment{

    private View view;
    /**
     * This list is shared with the adapter and is never cleared, so each showData call adds its
     * entries to the ones already there.
     */
    private List<Bidder> bidderList;
    @ViewInject(R.id.menu_gridview)
    private GridView menu_gridview;
    @ViewInject(R.id.rl_v1)
    private RelativeLayout rl_v1;
    private MenuDetail_View_TwoAdapter unReadAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_md2, null);
            ViewUtils.inject(this, view);
            initView();
        }
        return view;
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
    /**
     * This must run before showData, which uses bidderList, unReadAdapter and rl_v1.
     */
    private void initView() {
        bidderList = new ArrayList<>();
        unReadAdapter = new MenuDetail_View_TwoAdapter(getActivity(), bidderList);
        menu_gridview.setAdapter(unReadAdapter);
        unReadAdapter.notifyDataSetChanged();
    }
    //传数据过来
	public void showData(List<Bidder> list) {
		if (list != null) {
			if (list.size() > 0) {
				// rl_v1 is visible exactly when the passed list is null or empty.
				rl_v1.setVisibility(View.GONE);
				bidderList.addAll(list);
				unReadAdapter.notifyDataSetChanged();
				//判断是否交易中
				for (int i = 0; i < list.size(); i++) {
					// Every bidder whose isBid is "1" writes tv_counts, so the last one wins; a
					// null bid amount shows the in-trade status text instead.
					if ( list.get(i).getIsBid().equals("1") ) {//交易中的金额传到 MDFragment1
						MDFragment1.tv_counts.setText(list.get(i).getBidAmount()!=null ? list.get(i).getBidAmount().toString()+"元" : "正在交易中");
					}
				}
			}else{
				rl_v1.setVisibility(View.VISIBLE);
			}
		}else{
			rl_v1.setVisibility(View.VISIBLE);
		}
		
	}

    @OnClick(2131165325)
    public void onClick(View v) {

    }

    @Override
    protected String getFragmentName() {
        return "抢单者";
    }

    @Override
    protected void lazyLoad() {

    }
    @OnItemClick({ R.id.menu_gridview })  
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Only user type "0" opens the bidder screen; any other type does nothing on tap.
    	if ( app.getUser_2().getUserType().equals("0") ) {
    		Intent intent = new Intent(getActivity(), ShopUserDataActivity.class);
    		intent.putExtra("bidder", bidderList.get(position));
    		intent.putExtra("status", OrderDetailActivity.status);
    		// The planned amount is read from the text MDFragment1 set, so it reflects the last
    		// response.
    		intent.putExtra("count", MDFragment1.tv_count.getText().toString());
    		intent.putExtra("purchasePlan", OrderDetailActivity.purchasePlan);
    		startActivity(intent);
		}
    }
}
