/*
 * Shows the details of one purchased item passed in as a serialized Food under the "food" extra,
 * filling the labels once in initView with no network call. Units default to 斤 when the item has
 * none. Items with a non-empty nunitName also show a specification line built from the standard
 * and unit. Both layouts show a price formula made from count, unit, price and amount.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Food;
import com.meldarex.volley.HttpRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_goodsdetail)
public class FoodDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.image_v1)
	private ImageView image_v1;
	@ViewInject(R.id.tv_top_v2)
	private TextView tv_top_v2;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_punit)
	private TextView tv_punit;
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;
	@ViewInject(R.id.tv_nunams)
	private TextView tv_nunams;
	@ViewInject(R.id.tv_suggestPrice)
	private TextView tv_suggestPrice;
	@ViewInject(R.id.tv_unit)
	private TextView tv_unit;
	@ViewInject(R.id.tv_unitName)
	private TextView tv_unitName;
	private HttpRequest request;
	private Food food;
	private String id;
	/**
	 * Picks the title in getActivityName: "1" gives the completed-purchase title, any other value
	 * the product-detail title.
	 */
	private String num="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// When the extra is missing, food is null and initView leaves every view at its layout
		// default.
		food=(Food)getIntent().getSerializableExtra("food");
		initView();
	}

	private void initView() {
		if (food!=null) {
			tv_title_name.setText(food.getMaterialName()!=null?food.getMaterialName().toString():"");
			// The average price, not the unit price, goes into tv_num; the unit price goes into
			// tv_price.
			tv_num.setText(food.getAvgprice()!=null?food.getAvgprice().toString():"");
			tv_top_v2.setText(food.getUnitName()!=null?("元/"+food.getUnitName().toString()):"元/斤");
			tv_nunams.setText(food.getUnitName()!=null?("(元/"+food.getUnitName().toString()+")"):"(元/斤)");
			tv_price.setText(food.getPrice()!=null?food.getPrice().toString():"");
			tv_count.setText(food.getCount()!=null?food.getCount().toString():"0");
			tv_amount.setText(food.getAmount()!=null?food.getAmount().toString():"");
			// A non-empty nunitName switches the row label to "规格" and shows the extra tv_unit
			// line; otherwise tv_unit keeps its layout visibility.
			if(food.getNunitName()!=null&&!food.getNunitName().equals("")){
				tv_punit.setText("规格");
				tv_unit.setVisibility(View.VISIBLE);
				String stringunit="";
				String stringcount="";
				// Each part is appended only if it is non-null and non-empty, so missing fields
				// drop out of the text instead of printing "null".
				if(food.getStandard()!=null&&!food.getStandard().equals("")){
					stringunit+=food.getStandard();
				}
				if(food.getUnitName()!=null&&!food.getUnitName().equals("")){
					stringunit+=food.getUnitName();
				}
				if(food.getNunitName()!=null&&!food.getNunitName().equals("")){
					stringunit=stringunit.concat("/");
					stringunit+=food.getNunitName();
				}
				// Builds the formula "count unit  *  price元/unit=amount元"; for count "2", unit
				// "斤", price "3", amount "6" the result is "2 斤  *  3元/斤=6元".
				if(food.getCount()!=null&&!food.getCount().equals("")){
					stringcount+=food.getCount().concat(" ");
				}
				if(food.getUnitName()!=null&&!food.getUnitName().equals("")){
					stringcount+=food.getUnitName().concat(" ");
				}
				if(food.getPrice()!=null&&!food.getPrice().equals("")){
					// The multiply sign is added only when a price exists, so an item with no
					// price shows just its count and unit.
					stringcount=stringcount.concat(" * ").concat(" ");
					stringcount+=food.getPrice().concat("元").concat("/").concat(food.getUnitName()!=null?food.getUnitName():"");
				}
				if(food.getAmount()!=null&&!food.getAmount().equals("")){
					stringcount=stringcount.concat("=");
					stringcount+=food.getAmount().concat("元");
				}
				tv_unitName.setText("("+(food.getUnitName()!=null?food.getUnitName():"斤")+")");
				tv_suggestPrice.setText(stringcount);
				tv_unit.setText(stringunit);
			}else{
				// Same formula as the specification branch, without the standard/unit line.
				String stringcount="";
				if(food.getCount()!=null&&!food.getCount().equals("")){
					stringcount+=food.getCount().concat(" ");
				}
				if(food.getUnitName()!=null&&!food.getUnitName().equals("")){
					stringcount+=food.getUnitName().concat(" ");
				}
				if(food.getPrice()!=null&&!food.getPrice().equals("")){
					stringcount=stringcount.concat(" * ").concat(" ");
					stringcount+=food.getPrice().concat("元").concat("/").concat(food.getUnitName()!=null?food.getUnitName():"");
				}
				if(food.getAmount()!=null&&!food.getAmount().equals("")){
					stringcount=stringcount.concat("=");
					stringcount+=food.getAmount().concat("元");
				}
				tv_unitName.setText("("+(food.getUnitName()!=null?food.getUnitName():"斤")+")");
				tv_suggestPrice.setText(stringcount);
			}
			// Uses default_image as the placeholder and as the failure image.
			if(food.getPhoto()!=null) ImageLoaders.loadImage(food.getPhoto().toString(), image_v1, R.drawable.default_image,
					R.drawable.default_image, null);
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return num.equals("1")?"完成采购详情":"商品详情";
	}

	@OnClick({ R.id.image_delete })
	@Override
	public void onClick(View v) {
		if (null != v)
			switch (v.getId()) {
			case R.id.image_delete:
				this.finish();
				break;
			default:
				break;
			}
	}

}
