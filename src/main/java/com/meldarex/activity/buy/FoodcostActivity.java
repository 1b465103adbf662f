/*
 * Shows the user's food-expense balance and a paged list of cost entries, with buttons to withdraw
 * or recharge. loaData resets paging and fetches the first page; pulling up calls onLoadMore,
 * which moves rowStart ahead by 10. onResponse uses isRefresh to decide whether to replace or
 * extend the list. Both refresh and load-more indicators are closed in every reply or error
 * through refreshOrloadmore. The withdraw and recharge screens are opened with request code 1000,
 * and a result of 1001 triggers a full reload.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BalanceHelpActivity;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.UpdatePayNameActivity;
import com.meldarex.adapter.FoodcostAdapter;
import com.meldarex.app.R;
import com.meldarex.model.Cost;
import com.meldarex.model.FoodCost;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.PullToRefreshLayout;
import com.meldarex.widget.PullableListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

/**
 * 
 * 我的伙食费
 * */
@ContentView(R.layout.activity_foodcost)
public class FoodcostActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject>,PullToRefreshLayout.OnRefreshListener{
	@ViewInject(R.id.two_item_listview)
	private PullableListView listview;
	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refresh_view;
	@ViewInject(R.id.view_v1)
	private View view_v1;
	@ViewInject(R.id.bt_v2)
	private TextView bt_v2;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private HttpRequest request;
	
	/**
	 * The same list object is shared with foodcostAdapter, so rows change through clear and
	 * addAll, never by replacing the reference.
	 */
	private List<Cost> list;
	
	private FoodcostAdapter foodcostAdapter;
	
	/**
	 * True only for a reload from the first page; onResponse resets it to false after every reply.
	 */
	private boolean isRefresh;
	/**
	 * Paging offset sent to the server: 0 for the first page, then 10, 20, and so on after each
	 * load-more.
	 */
	private int rowStart=0;
	/**
	 * Set by the latest successful reply; the withdraw button does nothing until it is non-null.
	 */
	private FoodCost foodCost;
	private String totalAmount;
	private String canCashAmount;
	private String alipayaccount;
	private String realName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		initView();
		loaData();
	}

	private void initView() {
		tv_title.setTextColor(getResources().getColor(R.color.white));
		// Users of type "1" get no view_v1 and no recharge button.
		if(app.getUser_2()!=null&&app.getUser_2().getUserType()!=null&&app.getUser_2().getUserType().equals("1")){
			view_v1.setVisibility(View.GONE);
			bt_v2.setVisibility(View.GONE);
		}
		refresh_view.setOnRefreshListener(this);
		list=new ArrayList<Cost>();
		foodcostAdapter=new FoodcostAdapter(this, list);
		listview.setAdapter(foodcostAdapter);
		foodcostAdapter.notifyDataSetChanged();
	}

	private void getData() {
		Map<String,String> params=new HashMap<String, String>();
		// Every request sends the current rowStart and a fixed rowEnd of "10".
		params.put("params['userType']", app.getUser_2().getUserType());
		params.put("params['rowStart']",rowStart+"");
		params.put("params['rowEnd']", Constant.rowEnd + "");
		showLoadingView(null, null, true);
		request=new HttpRequest(Method.POST,Constant.InterfaceURL.SELL_ECPENSES,null,this,this,params,this);
		mRequestQueue.add(request);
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
		return "我的伙食费";
	}

	@OnClick({R.id.left_image,R.id.tv_v1,R.id.bt_v1,R.id.bt_v2})
	public void onClick(View v) {
		if (null != v)
			switch (v.getId()) {
			case R.id.left_image:
				this.finish();
				break;
			case R.id.tv_v1:
				startActivity(new Intent(this, BalanceHelpActivity.class));
				break;
			case R.id.bt_v1:
				if(foodCost!=null){
					// Withdrawal needs both a real name and an Alipay account; otherwise the user
					// is sent to set up the payout account first.
					if(foodCost.getRealName()!=null&&!foodCost.getRealName().equals("")&&foodCost.getAlipayaccount()!=null&&!foodCost.getAlipayaccount().equals("")){
						Intent intent = new Intent(this,
								PaymentActivity.class);
						intent.putExtra("totalAmount", foodCost.getTotalAmount());
						intent.putExtra("canCashAmount", foodCost.getCanCashAmount());
						// Both branches use request code 1000, so returning with result 1001 from
						// either screen reloads the list.
						startActivityForResult(intent, 1000);
					}else{
						showToastMsgShort("请设置提现账号");
						Intent intentpay = new Intent(this,
								UpdatePayNameActivity.class);
						startActivityForResult(intentpay, 1000);
					}
				}
				break;
			case R.id.bt_v2:
				Intent intentcz = new Intent(this, PayCreateActivity.class);
				startActivityForResult(intentcz, 1000);
				break;
			default:
				break;
			}
	}
	
	
	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			// Closes both pull indicators before parsing, so a parse failure still ends the
			// spinner.
			refreshOrloadmore(REFRESH_SUCCEED);
			try {
				 Gson gson=new Gson();
				int code=response.getInt("code");
				if(code>0){
					foodCost=gson.fromJson(response.getString("data"), FoodCost.class);
					// The balance label is updated on every page, not only on a refresh.
					tv_v2.setText(foodCost.getTotalAmount());
				    // On refresh the rows are replaced; e.g. after two load-mores, a pull-down
				    // clears all 30 rows and shows the new first page.
				    if(isRefresh){
				    	if(list!=null&&list.size()>0){
					    	list.clear();
					    }
				    	list.addAll(foodCost.getList());
				    	foodcostAdapter.notifyDataSetChanged();
				    }else if(foodCost!=null&&foodCost.getList().size()>0&&foodCost.getList().size()<=10){
				    	list.addAll(foodCost.getList());
				    	foodcostAdapter.notifyDataSetChanged();
				    }else{
				    	showToastMsgShort("已经没有更多数据了");
				    }
				}
			} catch (JsonSyntaxException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			} catch (JSONException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			}
		} catch (Exception e) {
			showToastMsgShort("未知错误");
		}
		// Placed after the try blocks so it runs for both successful and failed parsing.
		isRefresh=false;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
		// On an error, both indicators close with the failure status.
		refreshOrloadmore(REFRESH_FAIL);
		// A failed load-more gives back its offset so the same page is asked for again.
		if(!isRefresh&&rowStart>=10){
			rowStart-=10;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		loaData();
	}
	
	

	public void loaData(){
		// Resets the offset before fetching, so a pull-down always starts from the first page.
		rowStart=0;
		isRefresh=true;
		getData();
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh=false;
		rowStart+=10;
		getData();
	}
	protected final static int REFRESH_SUCCEED = 0;
	protected final static int REFRESH_FAIL = 1;

	/**
	 * Status 0 ends both indicators as succeeded and any other value as failed; ending both is
	 * harmless whichever gesture started the request.
	 */
	protected final void refreshOrloadmore(final int status) {
		if (status == REFRESH_SUCCEED) {
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			if (resultCode == 1001) {
				// Passes null because the callback ignores its layout argument and just calls
				// loaData.
				onRefresh(null);
			}
		}
	}
}
