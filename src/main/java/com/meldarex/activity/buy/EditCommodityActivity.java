/*
 * Runs the edit screen for one purchase item. It reads a Food from the launching intent and fills
 * the quantity, spec-amount, unit-price and total fields, keeping them tied by total = spec amount
 * × quantity × unit price. Each editable field has a focus flag and a text watcher, and only the
 * focused field triggers a recalculation. The text set by a recalculation fires the other
 * watchers, but those fields are not focused, so they only store their value and do not
 * recalculate again. Plus and minus buttons step values by one. Save posts an update, confirm
 * posts an addition, and the spec list is fetched and shown in a grid.
 */
package com.meldarex.activity.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.CUnit;
import com.meldarex.model.Food;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.ShowDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  采购-编辑界面
 *  
 * @ClassName: EditCommodityActivity 
 * 
 */
@ContentView(R.layout.activity_editcommodity)
public class EditCommodityActivity extends BaseActivity  implements Response.ErrorListener, Response.Listener<JSONObject>,AdapterInterface{
	@ViewInject(R.id.tv_title)
	private TextView tv_title;//标题
	@ViewInject(R.id.tv_name)
	private TextView tv_name;//商品名字
	
	@ViewInject(R.id.tv_num)
	private TextView tv_num;//近期单价
	@ViewInject(R.id.tv_unit)
	private TextView tv_unit;//规格
	@ViewInject(R.id.tv_dw)
	private TextView tv_dw;//单位
	@ViewInject(R.id.edt_amount_number)
	private EditText edt_amount_number;//采购数量
	
	@ViewInject(R.id.edt_amount_price)
	private EditText edt_amount_price;// 单价
	
	/**
	 * The total is editable: typing here derives the unit price back from it instead of the other
	 * way round.
	 */
	@ViewInject(R.id.tv_amount)
	private EditText tv_amount;//总额
	
	/**
	 * Created only once the spec list arrives in getUnitList, so it is null until then.
	 */
	private GridAdapter gridAdapter;
	@ViewInject(R.id.gridview_unit)
	private GridView gridview_unit;
	
	@ViewInject(R.id.edt_amount_v0)
	private TextView edt_amount_v0;//单位
	@ViewInject(R.id.image_add_v1)
	private ImageView image_add_v1;//图片
	
	@ViewInject(R.id.tv_unitName)
	private TextView tv_unitName;//规格单位
	@ViewInject(R.id.image_v1)
	private ImageView image_v1;//图片
	@ViewInject(R.id.edt_unit_amount)
	private EditText edt_unit_amount;   //规格规量
	@ViewInject(R.id.ly_v1)
	private LinearLayout ly_v1;
	
	@ViewInject(R.id.tv_top_v2)
	private TextView tv_top_v2;
	
	
	private HttpRequest request;
	private Food food;
	/**
	 * Set to an empty string when the extra is absent; AddData then refuses to submit with a
	 * toast.
	 */
	private String purchaPlanid;//物品采购单主键
	/**
	 * Recent price for display only; it never enters the total calculation.
	 */
	private float dayprice=(float) 0.00;
	private float price=(float) 0.00;
	/**
	 * Spec amount per purchase unit, a multiplier in every total; it falls back to 1 when its
	 * field is empty or unparsable.
	 */
	private float unit_amount=(float) 1.00;
	/**
	 * Purchase count; it falls back to 1 when its field is cleared or unparsable, so the total
	 * never multiplies by an empty field.
	 */
	private float amount_number=(float) 1.0;
	private float amount=(float) 0.0;
	private ShowDialog showDialog;
	/**
	 * An empty string means "no spec selected"; update and AddData then leave out the nunit and
	 * standard parameters.
	 */
	private String nuntId;   //规格id
	/**
	 * Focus flags: a watcher recalculates only while its own field has focus, which stops
	 * programmatic setText calls from cascading through the other watchers.
	 */
	private boolean isinputamount_number=false;
	private boolean isinputnumber=false;
	private boolean isinputprice=false;
	private boolean isinputamount=false;
	/**
	 * The field injection must run before tv_title or any other injected view is touched; initView
	 * must attach the watchers before showInitView writes the starting values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Fills every @ViewInject field and binds the @OnClick and @OnItemClick methods against
		// this activity's content view.
		ViewUtils.inject((Activity) getContext());
		tv_title.setText(getActivityName());
		Bundle b= getIntent().getExtras();
		if(null!=b){
			food=(Food) b.getSerializable("food");
		}
		// Reads the extra up to three times; any null or empty value ends as "".
		purchaPlanid=(null!=getIntent().getStringExtra("purchaPlanid")&&!getIntent().getStringExtra("purchaPlanid").toString().equals(""))?getIntent().getStringExtra("purchaPlanid").toString():"";
		initView();
		showInitView();
	}
	/**
	 * Fills the fields from food. The recent price uses avgprice, else suggestPrice. The unit
	 * price uses price, else avgprice, else suggestPrice. Each candidate must compare as a string
	 * above "0.01".
	 */
	private void showInitView() {
		if(null!=food){
			try {
				if(null!=food.getAvgprice()&&food.getAvgprice().toString().compareTo("0.01")>0){
					dayprice=Float.valueOf(food.getAvgprice().toString());  //近期
				}else{
					if(null!=food.getSuggestPrice()&&food.getSuggestPrice().toString().compareTo("0.01")>0){
						dayprice=Float.valueOf(food.getSuggestPrice().toString());  //参考
					}
				}
				tv_num.setText(""+dayprice);
				
				if(null!=food.getPrice()&&food.getPrice().toString().compareTo("0.01")>0){
					price=Float.valueOf(food.getPrice().toString());  //单价
				}else{
					if(null!=food.getAvgprice()&&food.getAvgprice().toString().compareTo("0.01")>0){
						price=Float.valueOf(food.getAvgprice().toString());
					}else{
						if(null!=food.getSuggestPrice()&&food.getSuggestPrice().toString().compareTo("0.01")>0){
							price=Float.valueOf(food.getSuggestPrice().toString());;
						}
					}
					
				}
				if(null!=food.getMaterialName()&&!food.getMaterialName().toString().equals("")){
					tv_name.setText(food.getMaterialName().toString());
				}
				
				if(null!=food.getUnitName()&&!food.getUnitName().toString().equals("")){
					edt_amount_v0.setText(food.getUnitName().toString());
				}
				
				edt_amount_price.setText(""+price);  //单价
				
				// Count and standard keep their defaults of 1 unless food supplies a value that
				// compares above "0.01".
				if(null!=food.getCount()&&food.getCount().compareTo("0.01")>0){
					amount_number=Float.valueOf(food.getCount().toString());
				}
				edt_amount_number.setText(""+amount_number);  //数量
				if(null!=food.getStandard()&&food.getStandard().compareTo("0.01")>0){
					unit_amount=Float.valueOf(food.getStandard().toString());
				}
				// First total without the spec multiplier; it is recomputed below when a spec name
				// exists. Example: count 3, price 4 gives 12.
				amount=(Float.valueOf(amount_number)*price);
				tv_amount.setText(""+amount);
				edt_unit_amount.setText(""+unit_amount);
				if(null!=food.getPhoto()){
					ImageLoaders.loadImage(food.getPhoto().toString(), image_v1, R.drawable.default_image, R.drawable.default_image, null);
				}
				nuntId=(null!=food.getNunitId())?food.getNunitId():"";
				
				// With a spec name the spec panel is shown and the total includes the spec amount.
				// Example: standard 2.5, count 3, price 4 gives 30. Without one the panel is
				// hidden and the total stays count × price.
				if(null!=food.getNunitName()&&!food.getNunitName().equals("")){
					ly_v1.setVisibility(View.VISIBLE);
					edt_amount_v0.setText(food.getNunitName().toString());
					tv_unitName.setText("("+food.getNunitName().toString()+")");
					tv_unit.setText(Html.fromHtml("规格("+(null!=food.getUnitName()?food.getUnitName().toString():"")+"/"+"<font color=#F5AC34>"+food.getNunitName().toString()+"</font>)"));
					amount=(Float.valueOf(unit_amount)*Float.valueOf(amount_number)*price);
					tv_amount.setText(""+amount);
				}else{
					ly_v1.setVisibility(View.GONE);
					tv_unit.setText("无规格");
					tv_unitName.setText("("+(null!=food.getUnitName()?food.getUnitName().toString():"")+")");
				}
				// The price-unit labels fall back to a fixed default unit when food has no unit
				// name.
				tv_dw.setText((null!=food.getUnitName()?"(元/"+food.getUnitName().toString()+")":"(元/斤)"));
				tv_top_v2.setText((null!=food.getUnitName()?"元/"+food.getUnitName().toString():"元/斤"));
				
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Wires focus flags and watchers for the spec amount, unit price, count and total fields. Each
	 * watcher parses its text into the matching field and recalculates only when its field has
	 * focus.
	 */
	private void initView(){
		edt_unit_amount.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isinputamount_number=hasFocus;
			}
		});

		edt_unit_amount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					String temp = s.toString();
					// 如果当前是小数
					if (temp.contains(".")) {
						// 检查小数点后是否超过两位
						int posDot = temp.indexOf(".");
						// Cuts to two decimals. Example: "12.345" has the dot at 2, and 2+3=5 < 6,
						// so the text becomes "12.34". The setText call re-enters this watcher,
						// which then passes, and setSelection moves the cursor to the end.
						if (posDot + 3 < temp.length()) {
							temp = temp.substring(0, posDot + 3);
							edt_unit_amount.setText(temp);
							edt_unit_amount.setSelection(temp.length());
						}
					}
					if(!edt_unit_amount.getText().toString().equals("")){
						unit_amount=Float.valueOf(edt_unit_amount.getText().toString());
						// runamountunit leaves this field's text alone, so the user's typing is
						// not overwritten while they edit it.
						if(isinputamount_number){
							runamountunit();
						}
					}else{
						// An empty field counts as a spec amount of 1, so the total does not drop
						// to zero mid-edit.
						unit_amount=(float) 1.0;
					}
				} catch (Exception e) {
					unit_amount=(float) 1.0;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		edt_amount_price.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isinputprice=hasFocus;
			}
		});
		edt_amount_price.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					String temp = s.toString();
					// 如果当前是小数
					if (temp.contains(".")) {
						// 检查小数点后是否超过两位
						int posDot = temp.indexOf(".");
						if (posDot + 3 < temp.length()) {
							temp = temp.substring(0, posDot + 3);
							edt_amount_price.setText(temp);
							edt_amount_price.setSelection(temp.length());
						}
					}
					if((!edt_amount_price.getText().toString().equals("")&&!edt_amount_price.getText().toString().equals("0"))||!edt_amount_price.getText().toString().equals("0.0")){
						price=Float.valueOf(edt_amount_price.getText().toString()); 
						if(isinputprice){
							runamountprice();
						}
					}else{
						price=(float) 0.0;
					}
				} catch (Exception e) {
					price=(float) 0.0;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		edt_amount_number.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isinputnumber=hasFocus;
			}
		});
		// The count field gets no two-decimal cut, unlike the other three fields.
		edt_amount_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(!edt_amount_number.getText().toString().equals("")){
						amount_number=Float.valueOf(edt_amount_number.getText().toString());
					// Zero or negative counts are stored but only raise a toast; no recalculation
					// follows, so the displayed total keeps its previous value.
					if(amount_number<=0.0){
						showToastMsgShort("购买数量不能为0");
					}else{
						if(isinputnumber){
							runamountnumber();
						}
					}
					}else{
						amount_number=(float) 1.0;
					}
					
				} catch (Exception e) {
					amount_number=(float) 1.0;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		tv_amount.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isinputamount=hasFocus;
			}
		});

		// Editing the total flows the other way: the new amount is stored and minusamountTs
		// derives the unit price from it.
		tv_amount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					String temp = s.toString();
					// 如果当前是小数
					if (temp.contains(".")) {
						// 检查小数点后是否超过两位
						int posDot = temp.indexOf(".");
						if (posDot + 3 < temp.length()) {
							temp = temp.substring(0, posDot + 3);
							tv_amount.setText(temp);
							tv_amount.setSelection(temp.length());
						}
					}
					if((!tv_amount.getText().toString().equals("")&&!tv_amount.getText().toString().equals("0"))||!tv_amount.getText().toString().equals("0.0")){
						amount=Float.valueOf(tv_amount.getText().toString()); 
						if(isinputamount){
							minusamountTs();
						}
					}else{
						amount=(float) 0.0;
					}
				} catch (Exception e) {
					amount=(float) 0.0;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	//更新总额
	private void runamount(){
		// Recomputes the total from the three inputs and writes all three back into their fields.
		// Used after any plus or minus button press or a spec change, when no field is being typed
		// in.
		try {
			amount=(Float.valueOf(unit_amount)*Float.valueOf(amount_number)*price);
			edt_unit_amount.setText(""+unit_amount);  //规格
			edt_amount_number.setText(""+amount_number);//数量
			if(price!=Float.POSITIVE_INFINITY){
				edt_amount_price.setText(""+price);
			}
		} catch (Exception e) {
		}
		// Rounds to cents before display. Example: 12.345 → Math.round(1234.5)=1235 → 12.35. The
		// stored amount keeps the unrounded value.
		float sumamounts= (Float.valueOf(Math.round(amount*100))/100);
		tv_amount.setText(""+sumamounts);
	}
	//更新单价
	private void minusamount(){
		// Derives the unit price after a total button press. Example: amount 20, spec 2, count 5
		// gives price 2. With a spec amount of 0 or less, it divides by the count alone.
		try {
			if(unit_amount>0){
				price=(amount/Float.valueOf(unit_amount)/Float.valueOf(amount_number));
			}else{
				price=(amount/Float.valueOf(amount_number));
			}
			
			// Float division by zero yields infinity rather than throwing, so these checks keep
			// such values out of the fields.
			if(amount!=Float.POSITIVE_INFINITY){
				tv_amount.setText(""+amount);
			}
			if(price!=Float.POSITIVE_INFINITY){
				edt_amount_price.setText(""+price);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Used while the spec field is focused: it rewrites count and price but not the spec field
	 * itself.
	 */
	private void runamountunit(){
		try {
			amount=(Float.valueOf(unit_amount)*Float.valueOf(amount_number)*price);
			edt_amount_number.setText(""+amount_number);//数量
			if(price!=Float.POSITIVE_INFINITY){
				edt_amount_price.setText(""+price);
			}
		} catch (Exception e) {
		}
		float sumamounts= (Float.valueOf(Math.round(amount*100))/100);
		tv_amount.setText(""+sumamounts);
	}
	/**
	 * Used while the price field is focused: it rewrites spec and count but not the price field.
	 */
	private void runamountprice(){
		try {
			amount=(Float.valueOf(unit_amount)*Float.valueOf(amount_number)*price);
			edt_unit_amount.setText(""+unit_amount);  //规格
			edt_amount_number.setText(""+amount_number);//数量
		} catch (Exception e) {
		}
		float sumamounts= (Float.valueOf(Math.round(amount*100))/100);
		tv_amount.setText(""+sumamounts);
	}
	
	/**
	 * Used while the count field is focused: it rewrites spec and price but not the count field.
	 */
	private void runamountnumber(){
		try {
			amount=(Float.valueOf(unit_amount)*Float.valueOf(amount_number)*price);
			edt_unit_amount.setText(""+unit_amount);  //规格
			if(price!=Float.POSITIVE_INFINITY){
				edt_amount_price.setText(""+price);
			}
		} catch (Exception e) {
		}
		float sumamounts= (Float.valueOf(Math.round(amount*100))/100);
		tv_amount.setText(""+sumamounts);
	}
	/**
	 * Used while the total field is focused: it divides by the spec amount unconditionally and
	 * writes only the price field, leaving the typed total intact.
	 */
	private void minusamountTs(){
		try {
			price=(amount/Float.valueOf(unit_amount)/Float.valueOf(amount_number));
			if(price!=Float.POSITIVE_INFINITY){
				edt_amount_price.setText(""+price);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "编辑/采购";
	}

	@OnClick(value={R.id.left_image,R.id.image_delete_unit,R.id.image_add_unit,R.id.image_delete_amount_price,R.id.image_add_amount_price,
			R.id.image_delete_number,R.id.image_add_number,
			R.id.image_delete_priceamount,R.id.image_add_priceamount,R.id.tv_add,R.id.tv_out,R.id.image_add_v1})
	public void onClick(View v) {
		if(null!=v){
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.image_delete_unit:   //减去规格数量
			    // The minus buttons for spec, price, count and total act only while the value is
			    // above 1. A single press can therefore lower the value to 0 when it sits between
			    // 1 and 2, e.g. 1.5 → 0.5.
			    if(unit_amount>(float) 1.0){
			    	unit_amount=unit_amount-(float)1.0;
					runamount();
			    }
				break;
			case R.id.image_add_unit:  //增加规格数量
				unit_amount=unit_amount+(float)1.0;
				runamount();
				break;
			case R.id.image_delete_amount_price://减去单价
				if(price>(float)1.0){
					price=price-(float)1.0;
					runamount();
				}
				break;
			case R.id.image_add_amount_price://增加单价
				price=price+(float)1.0;
				runamount();
				break;
			case R.id.image_delete_number://减去购量数量
				if(amount_number>(float)1.0){
					amount_number=amount_number-(float)1.0;
					runamount();
				}
				break;
			case R.id.image_add_number://增加购量数量
				amount_number=amount_number+(float)1.0;
				runamount();
				break;
			case R.id.image_delete_priceamount://减去金额
				if(amount>(float)1.0){
					amount=amount-(float)1.0;
					minusamount();
				}
				break;
			case R.id.image_add_priceamount://增加金额
				amount=amount+(float)1.0;
				minusamount();
				break;
			case R.id.tv_add://确定
				// A total below 0.001 asks for confirmation through ShowDialog, whose confirm
				// button routes back through onCk to AddData. Any larger total submits at once.
				if(amount<0.001){
					showDialog=new ShowDialog((Activity) getContext(),EditCommodityActivity.this,0);
					showDialog.show();
					showDialog.setInitdate("你的金额小计为"+" "+0+" \n确认采购吗?");
				}else{
					AddData();
				}
				break;
			case R.id.tv_out://保存更新数据
				update();
				break;
			case R.id.image_add_v1://规格
				// Once the spec list is loaded the button only toggles the grid. Before that it
				// fetches the list, which shows the grid on arrival.
				if(null!=listUnit&&listUnit.size()>0){
					isview=!isview;
					gridview_unit.setVisibility(!isview?View.GONE:View.VISIBLE);
				}else{
					getUnitList();
				}
				
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 更新采购项
	 */
	private void update() {
		// Sends the current edited values for the item identified by food's id. nunit and standard
		// are included only when a spec is selected.
		Map<String, String> params=new HashMap<String, String>();
		if(nuntId!=null&&!nuntId.equals("")){
			params.put("params['nunit']", nuntId);//规格id
			params.put("params['standard']",String.valueOf(unit_amount));//规格数量
		}
		params.put("params['id']", food.getId());//编码
		params.put("params['count']",String.valueOf(amount_number));
		params.put("params['price']", String.valueOf(price));
		params.put("params['unit']", food.getUnit());
		params.put("params['amount']",String.valueOf(amount));

		showLoadingView(null, null, false);
		request=new HttpRequest(Method.POST, Constant.InterfaceURL.UPDATEPLANTITEM, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideLoadingView();
				try{
					int code=response.getInt("code");
					// A positive code counts as success: the result is set and the screen closes.
					// Otherwise the server's "data" text is shown as the toast.
					if(code>0){
						showToastMsgShort("保存成功");
						Intent data = new Intent();
						setResult(201, data);
						finish();
					}else{
						showToastMsgShort(response.getString("data"));
					}
				}catch(Exception e){
					showToastMsgShort("保存失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(
					VolleyError error) {
				hideLoadingView();
			}
		},params,this);
		mRequestQueue.add(request);
	
	}

	/**
	 * Grid toggle state of this screen; getUnitList sets it to true when it shows the grid and
	 * onItemClick resets it to false.
	 */
	private boolean isview=false;
	
	private List<CUnit> listUnit;
	/**
	 *  获取单位
	 */
	private void getUnitList() {
		// Requests the unit list for food's material. On success it builds a new GridAdapter,
		// shows the grid if the list is non-empty and sizes the grid through showhiht.
		Map<String, String> params=new HashMap<String, String>();
		params.put("params['material']", food.getMaterial());//物品ID
		showLoadingView(null, null, false);
		request=new HttpRequest(Method.POST, Constant.InterfaceURL.UNITLIST, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideLoadingView();
				try{
					Gson gson=new Gson();
					int code=response.getInt("code");
					if(code>0){
						// The "data" field holds a JSON array parsed into CUnit objects; a parse
						// failure falls into the empty catch and leaves the grid unchanged.
						listUnit= gson.fromJson(response.getString("data"), new TypeToken<ArrayList<CUnit>>() {}.getType());
						if(null!=listUnit&&listUnit.size()>0){
							gridview_unit.setVisibility(View.VISIBLE);
							isview=true;
						}
						gridAdapter=new GridAdapter(listUnit);
						gridview_unit.setAdapter(gridAdapter);
						gridAdapter.notifyDataSetChanged();
						showhiht(gridAdapter,gridview_unit,R.dimen._40px);
					}
				}catch(Exception e){}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(
					VolleyError error) {
				hideLoadingView();
			}
		},params,this);
		mRequestQueue.add(request);
	
	}
	
	@OnItemClick(value={R.id.gridview_unit} )
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A unitType of "0" selects a spec: the panel is shown and its unit id kept for
		// submission. Any other type clears the spec, resets the spec amount to 1, hides the panel
		// and recomputes the total. Both paths then relabel the unit fields and close the grid.
		if(listUnit.get(position).getUnitType().equals("0")){
			tv_unit.setText(Html.fromHtml("规格("+food.getUnitName()+"/"+"<font color=#F5AC34>"+listUnit.get(position).getUnitName()+"</font>)"));
			ly_v1.setVisibility(View.VISIBLE);
			nuntId=listUnit.get(position).getUnit();   //规格id
		}else{
			tv_unitName.setText("");
			tv_unit.setText("无规格");
			unit_amount=1;
			runamount();
			ly_v1.setVisibility(View.GONE);
			nuntId="";
		}
		tv_unitName.setText("("+listUnit.get(position).getUnitName()+")");
		edt_amount_v0.setText(listUnit.get(position).getUnitName());
		edt_unit_amount.setText(""+unit_amount);
		isview=false;
		gridview_unit.setVisibility(View.GONE);
	}
	/**
	 *  返回参数
	 */
	@Override
	public void onResponse(JSONObject response) {
		// Handles the add request sent by AddData, which passes this activity as its listener. A
		// positive code closes the screen with the same result as update.
		try{
			hideLoadingView();
			Gson gson=new Gson();
			int code=response.getInt("code");
			if(code>0){
				showToastMsgShort("成功");
				Intent data = new Intent();
				setResult(201, data);
				finish();
			}else{
				showToastMsgShort("失败");
			}
		}catch(Exception e){}
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}
	//添加采购
		private void AddData() {
			Map<String, String> params=new HashMap<String, String>();
			// AddData returns silently when the city is missing, with no toast, and it also leaves
			// the confirm dialog open in that case.
			if(null!=app.getUser_2().getId()){
				params.put("params['puser']", app.getUser_2().getId()+"");//采购人
				if(null==app.getUser_2().getCity()||app.getUser_2().getCity().equals("")){
					return;
				}
				params.put("params['city']", app.getUser_2().getCity());//城市
				
				// A count of exactly 0 closes the confirm dialog if it is showing, asks the user
				// to choose a quantity and stops.
				if(amount_number==0){
					if(null!=showDialog&&showDialog.isShowing()){
						showDialog.dismiss();
					}
					showToastMsgShort("请选择添加数量");
					return;
				}
				if(null==purchaPlanid||purchaPlanid.equals("")){
					showToastMsgShort("缺少参数");
					return;
				}
				params.put("params['purchasePlan']", purchaPlanid);
				params.put("params['material']", food.getMaterial());
				params.put("params['id']", food.getId());//物品ID
				params.put("params['unit']", food.getUnit());//计量单位
				if(null!=nuntId&&!nuntId.equals("")){
					params.put("params['nunit']", nuntId);
					params.put("params['standard']",String.valueOf(unit_amount));//规格数量
				}
				params.put("params['count']", String.valueOf(amount_number));//总数量
				params.put("params['price']", String.valueOf(price));
				params.put("params['amount']",String.valueOf(amount));

				showLoadingView(null, null, true);
				// The activity itself is both listener and error listener, so the reply arrives in
				// onResponse and onErrorResponse above.
				request=new HttpRequest(Method.POST, Constant.InterfaceURL.FINISHPLANTITEM, null, this, this, params,this);
				mRequestQueue.add(request);
			}
		}
		/**
		 * Click callback from ShowDialog: the confirm button submits through AddData, and the out
		 * button only closes the dialog.
		 */
		@Override
		public void onCk(int id, int vid) {
			if(id==R.id.dialog_confirm){
				AddData();
			}else if(id==R.id.dialog_out){
				showDialog.dismiss();
			}
		}
		/**
		 * Sets the grid height by hand. It sums the measured heights of the first getCount()/4
		 * items, then adds getCount() times the given dimension. Example: 9 units measure 2 items
		 * and add 9 dimensions. All margins are zeroed.
		 */
		private int totalHeightCat=0;
		private void showhiht(Adapter mad, GridView lv,int id) {
			if (mad != null) {
				totalHeightCat=0;
				int i_length = mad.getCount() / 4;
				for (int i = 0; i < i_length; i++) {
					View listItem = mad.getView(i, null, lv);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeightCat += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv.getLayoutParams();
				params.height = totalHeightCat + (mad.getCount() * (int) getResources().getDimension(id));
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
				mlp.setMargins(0, 0, 0, 0);
				lv.setLayoutParams(params);
			}
		}
		
		
		
	/**
	 * Shows each CUnit's unit name in one grid cell; the list it holds is the same listUnit that
	 * onItemClick reads by position.
	 */
	class GridAdapter extends BaseAdapter {
		List<CUnit> list;
		public GridAdapter(List<CUnit> list){
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view = convertView;
			// Inflates a cell only when no recycled view is offered, storing the name TextView in
			// a ViewHolder tag so reused cells skip findViewById.
			if(null==view){
				view=LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_gridview_view, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(viewHolder);
			}
			ViewHolder mo = (ViewHolder) view.getTag();
			if(null!=list&&list.size()>0){
				mo.tv_name.setText(null!=list.get(position).getUnitName()?list.get(position).getUnitName().toString():"");
			}

			return view;
		}
		public class ViewHolder {
			private TextView tv_name;
		}
		
		
	}

}
