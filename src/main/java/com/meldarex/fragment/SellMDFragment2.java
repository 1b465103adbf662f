/*
 * Shows the bidders for the current purchase plan in a grid, filled from outside when the first
 * fragment calls showData with the parsed bidder list. onCreateView inflates, injects and runs
 * initView once, creating the empty list and adapter, so it must run before showData. Tapping a
 * bidder opens PurchaserActivity with that bidder and the shared status and plan number from
 * SellDetailActivity, but only for users whose type is "0".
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

import com.meldarex.activity.sell.PurchaserActivity;
import com.meldarex.activity.sell.SellDetailActivity;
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
 * 竞标
 */
public class SellMDFragment2 extends BaseFragment {
    @ViewInject(R.id.menu_gridview)
    private GridView menu_gridview;
    
	//竞标者列表
	private List<Bidder> unReadMsgList;
	// 装配器
	private MenuDetail_View_TwoAdapter unReadAdapter;
	
	/**
	 * Shown in place of the grid whenever showData receives no bidders.
	 */
	@ViewInject(R.id.rl_v1)
    private RelativeLayout rl_v1;
	
	/**
	 * Cached root view so inflation, injection and initView run only once per fragment instance.
	 */
	private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.menu_view_two_item, null);
            ViewUtils.inject(this, view);
            initView();
        }
        return view;
    }

	/**
	 * The adapter is bound to the same list object that showData appends to, so notifying the
	 * adapter is enough to show new bidders.
	 */
	private void initView(){
		unReadMsgList = new ArrayList<Bidder>();
		unReadAdapter = new MenuDetail_View_TwoAdapter(getActivity(),
				unReadMsgList);
		menu_gridview.setAdapter(unReadAdapter);
		unReadAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends without clearing, so a second call with the same bidders lists them twice; a null or
	 * empty list only shows rl_v1.
	 */
	public void showData(List<Bidder> list){
		if (list!=null) {
			if (list.size()>0) {
				rl_v1.setVisibility(View.GONE);
				unReadMsgList.addAll(list);
				unReadAdapter.notifyDataSetChanged();
			}else{
				rl_v1.setVisibility(View.VISIBLE);
			}				
		}else{
			rl_v1.setVisibility(View.VISIBLE);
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

    /**
     * The cached root view is detached from its parent before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        super.onDestroy();
    }

    @OnClick({ R.id.ly_v2})
    public void onClick(View v) {
    }

    @Override
    protected String getFragmentName() {
        return "我的";
    }

    @Override
    protected void lazyLoad() {
    }

    //点击跳到竞标详情页
    @OnItemClick(R.id.menu_gridview)
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	// Only user type "0" may open bid details; position indexes unReadMsgList, the same list
    	// the grid's adapter displays.
    	if (app.getUser_2().getUserType().equals("0")) {
        	Intent intent=new Intent(getActivity(),PurchaserActivity.class);
        	intent.putExtra("bidder", unReadMsgList.get(position));
        	intent.putExtra("status", SellDetailActivity.status);
        	intent.putExtra("purchasePlan", SellDetailActivity.purchasePlan);
        	startActivity(intent);
		}else{
			showToastMsgShort("不能查看他人出价信息");
		}
    }
}
