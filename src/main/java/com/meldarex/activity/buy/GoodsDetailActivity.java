/*
 * Shows the detail of one purchased item, fetched by the id passed in the starting intent.
 * onCreate reads the "id" and "num" extras, treating missing ones as empty strings, then getData
 * posts the id. onResponse parses "data" into foodSucess and calls initView only when that object
 * exists, so initView can assume foodSucess is non-null. initView fills the labels and builds a
 * "count unit * price = amount" text, taking the P-prefixed fields when getPnunitName is non-empty
 * and the F-prefixed fields otherwise.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.FoodSucess;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成采购-商品详情了
 */
@ContentView(R.layout.activity_goodsdetail)
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject>{

	@ViewInject(R.id.top_title)
	private TextView top_title;   //标题
	@ViewInject(R.id.image_v1)
	private ImageView image_v1;   //商品图片
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;   //商品名称
	@ViewInject(R.id.tv_unit)
	private TextView tv_unit;   //商品规格
	@ViewInject(R.id.tv_price)
	private TextView tv_price;  //商品单价
	@ViewInject(R.id.tv_num)
	private TextView tv_num;  //该商品该类型的参考价：
	@ViewInject(R.id.tv_top_v2)
	private TextView tv_top_v2;  //该商品该类型的参考价单位
	@ViewInject(R.id.tv_suggestPrice)
	private TextView tv_suggestPrice;  //建议采购价
	@ViewInject(R.id.tv_count)
	private TextView tv_count;  //商品数量
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;  //商品金额
	@ViewInject(R.id.tv_punit)
	private TextView tv_punit;  //规格
	@ViewInject(R.id.tv_nunams)
	private TextView tv_nunams;  //参考价单位
	@ViewInject(R.id.tv_unitName)
	private TextView tv_unitName;  //规格下的参考价单位
	
	private String id; //商品ID
	private String num;  //判断进入的是采购详情还是 商品详情  1:代表采购详情  其他:代表商品详情
	private HttpRequest request;
	/**
	 * Replaced on every successful response; initView reads only this field.
	 */
	private FoodSucess foodSucess;  //采购详情
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Both extras fall back to "", so num.equals in getActivityName gets a non-null value
		// after onCreate.
		id = getIntent().getStringExtra("id") != null ? getIntent().getStringExtra("id").toString(): "";
		num = getIntent().getStringExtra("num") != null ? getIntent().getStringExtra("num").toString(): "";
		getData();
	}
	
	private void initView(){
		top_title.setText(getActivityName());
		tv_title_name.setText(foodSucess.getMaterialName() != null ? foodSucess.getMaterialName().toString(): "");
		tv_num.setText(foodSucess.getAvgprice() != null ? foodSucess.getAvgprice().toString(): "");
		// Without a FunitName the unit label falls back to PunitName, e.g. "元/kg".
		tv_top_v2.setText(foodSucess.getFunitName() !=  null ? "元/"+foodSucess.getFunitName().toString() : "元/"+(foodSucess.getPunitName() != null ? foodSucess.getPunitName().toString() : ""));
		tv_nunams.setText(foodSucess.getFunitName() !=  null ? "(元/"+foodSucess.getFunitName().toString()+")" : "(元/"+(foodSucess.getPunitName() != null ? foodSucess.getPunitName().toString() : "")+")");
		tv_price.setText(foodSucess.getFprice()!=null ? foodSucess.getFprice().toString() : "");
		// An absent count shows "0", unlike the other fields here, which show an empty string.
		tv_count.setText(foodSucess.getFcount()!= null ? foodSucess.getFcount().toString(): "0" );
		tv_amount.setText(foodSucess.getFamount()!=null ? foodSucess.getFamount().toString(): "");
		// A non-empty PnunitName selects the packaged-spec layout; only this branch makes tv_unit
		// visible and fills it.
		if(foodSucess.getPnunitName() != null && !foodSucess.getPnunitName().equals("")){
			tv_punit.setText("规格");
			tv_unit.setVisibility(View.VISIBLE);
			String str = "";
			String strs = "";
			// Builds strs as standard, unit and "/" plus PnunitName with no spaces, e.g. "5",
			// "kg", "box" gives "5kg/box".
			if(foodSucess.getPstandard() != null && !foodSucess.getPstandard().equals("")){
				strs += foodSucess.getPstandard();
			}
			if(foodSucess.getPunitName() != null && !foodSucess.getPunitName().equals("")){
				strs += foodSucess.getPunitName();
			}
			// Always true here because the outer condition already requires a non-empty
			// PnunitName, so "/" plus that name is always appended.
			if(foodSucess.getPnunitName() != null && !foodSucess.getPnunitName().equals("")){
				strs = strs.concat("/");
				strs += foodSucess.getPnunitName();
			}
			// Tracing "2", "kg", "30", "60": str becomes "2 kg " and then "2 kg  *  30元/kg" before
			// finishing as "2 kg  *  30元/kg=60元".
			if(foodSucess.getPcount()!= null && !foodSucess.getPcount().equals("")){
				str += foodSucess.getPcount().concat(" ");
			}
			if(foodSucess.getPunitName()!= null && !foodSucess.getPunitName().equals("")){
				str += foodSucess.getPunitName().concat(" ");
			}
			if(foodSucess.getPprice()!= null && !foodSucess.getPprice().equals("")){
				str = str.concat(" * ").concat(" ");
				str += foodSucess.getPprice().concat("元").concat("/").concat(foodSucess.getPunitName());
			}
			if(foodSucess.getPamount()!= null && !foodSucess.getPamount().equals("")){
				str = str.concat("=");
				str += foodSucess.getPamount().concat("元");
			}
			// The bracketed unit label comes from PnunitName here and from FunitName in the other
			// branch.
			tv_unitName.setText("("+foodSucess.getPnunitName()+")");
			tv_suggestPrice.setText(str);
			tv_unit.setText(strs);
		}else{
			String str = "";
			// Same formula built from the F-fields, e.g. "3", "kg", "10", "30" gives "3 kg  *
			// 10元/kg=30元"; no spec text is set on tv_unit.
			if(foodSucess.getFcount()!= null && !foodSucess.getFcount().equals("")){
				str += foodSucess.getFcount().concat(" ");
			}
			if(foodSucess.getFunitName()!= null && !foodSucess.getFunitName().equals("")){
				str += foodSucess.getFunitName().concat(" ");
			}
			if(foodSucess.getFprice()!= null && !foodSucess.getFprice().equals("")){
				str = str.concat(" * ").concat(" ");
				str += foodSucess.getFprice().concat("元").concat("/").concat(foodSucess.getFunitName() != null ? foodSucess.getFunitName() : "");
			}
			if(foodSucess.getFamount()!= null && !foodSucess.getFamount().equals("")){
				str = str.concat("=");
				str += foodSucess.getFamount().concat("元");
			}
			tv_unitName.setText("("+(foodSucess.getFunitName() != null ? foodSucess.getFunitName() : "")+")");
			tv_suggestPrice.setText(str);
		}
		//加载图片
		if(foodSucess.getPhoto() != null){
			ImageLoaders.loadImage(foodSucess.getPhoto().toString(), image_v1,
					R.drawable.default_image, R.drawable.default_image, null);
		}
	}
	
	/**
	 * 获取商品详情的接口
	 */
	private void getData(){
		Map<String, String> params = new HashMap<String, String>();
		// The id is sent even when it is the empty fallback from onCreate.
		params.put("params['id']", id);
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.SUCESSITEMDETAIL,
				null, this, this, params, this);
		mRequestQueue.add(request);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		// "1" gives the completed-purchase title; any other value, including "", gives the
		// item-detail title.
		return num.equals("1") ? "完成采购详情" : "商品详情";
	}

	@OnClick({R.id.image_delete})
	@Override
	public void onClick(View v) {
		if (null != v) {
			switch (v.getId()) {
			case R.id.image_delete:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			Gson gson = new Gson();
			int code = response.getInt("code");
			if (code > 0) {
				// Cleared before parsing, so an empty or failed parse leaves no stale detail from
				// an earlier response.
				foodSucess = null;
				// Only the exact text "{}" counts as empty; any other form reaches Gson, and
				// initView runs only for a non-null result.
				if(!response.getString("data").toString().equals("{}")){
					foodSucess = gson.fromJson(response.getString("data"),
							new TypeToken<FoodSucess>() {
							}.getType());
					if(foodSucess != null){
						initView();
					}
				}
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			// JSON and other exceptions both end in the same parse-failure toast, including any
			// thrown while initView fills the views.
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			showToastMsgShort("数据解析失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On a network error only the loading view is removed, and the screen keeps whatever it
		// showed before.
		hideLoadingView();
	}

}
