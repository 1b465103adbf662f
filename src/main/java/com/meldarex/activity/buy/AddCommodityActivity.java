/*
 * Screen for adding one food material to a purchase plan. It fills the name, unit, count, price
 * and total fields from the Foodsearch passed in the intent. It keeps the four numeric fields in
 * step as the user types or taps plus/minus buttons, can load a grid of alternative units, and
 * posts the item to the server. All arithmetic runs on the float fields price, unit_amount,
 * amount_number and amount. Each text watcher parses its field into the matching float and
 * recomputes the others only while that field has focus. The total is unit_amount × amount_number
 * × price rounded to two decimals; editing the total instead solves price back from it.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.CUnit;
import com.meldarex.model.Foodsearch;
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

@ContentView(R.layout.activity_addcommodity)
public class AddCommodityActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject>, AdapterInterface
{

	@ViewInject(R.id.edt_unit_amount)
	private EditText edt_unit_amount;// 请输入计量系数
	@ViewInject(R.id.edt_amount_number)
	private EditText edt_amount_number; //请输入数量

	@ViewInject(R.id.edt_amount_price)
	private EditText edt_amount_price; // 请输入单价
	@ViewInject(R.id.tv_amount)
	private EditText tv_amount; // 实际消费金额---能修改到两位小数的数字 因为是实际花钱的多少
	@ViewInject(R.id.tv_name)
	private TextView tv_name; // 品名---源数据带过来的



	@ViewInject(R.id.edt_amount_v0)
	private TextView edt_amount_v0; // 请输入数量-后面v0  默认-元
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2; // v2-默认-元

	@ViewInject(R.id.tv_top_v2)
	private TextView tv_top_v2; // 元/v2
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.tv_dw)
	private TextView tv_dw; //  (元/v0)
	@ViewInject(R.id.tv_unit)
	private TextView tv_unit;
	@ViewInject(R.id.image_v1)
	private ImageView image_v1; // v1-品牌-产品图片

	@ViewInject(R.id.ly_v1)
	private LinearLayout ly_v1; //规格-市斤都在这里

	@ViewInject(R.id.image_add_v1)
	private ImageView image_add_v1; // image_add_v1-V2-默认-市斤



	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.gridview_unit)
	private GridView gridview_unit;
	/**
	 * Starts at 0 and is replaced in showInitView by the average price, else the suggested price,
	 * when either compares above "0.01".
	 */
	private float price=0; // 单价也就是建议单价或者均价--用来计算消费金额的
	private float unit_amount=1; // 计量系数默认为1.0==第一个文本框的内容
	private float amount_number=1; // 数量默认为1==第二个文本框的内容
	private float amount=0;//消费输入==第三个文本框的内容
	private float runamount=0;

	/**
	 * Starts at 1, so nunit and standard are only sent after the user picks a grid unit whose type
	 * is "0".
	 */
	private int nunttype=1; // 判断是否是计量单位如果是=0 不是=1
	private GridAdapter gridAdapter;
	private List<CUnit> listUnit;
	/**
	 * Static, but the toggle recomputes it from the grid's visibility, so no state carries over
	 * between instances.
	 */
	private static boolean isview = false;
	private ShowDialog showDialog;

	/**
	 * These four flags mirror focus of their fields; watchers recompute only when their flag is
	 * true, so the setText calls made by the recompute methods do not start a chain of recomputes
	 * from unfocused fields.
	 */
	private boolean isinputamount_number = false;
	private boolean isinputnumber = false;
	private boolean isinputprice = false;
	private boolean isinputamount = false;

	private Foodsearch foodsearch; // 食材信息
	/**
	 * Empty string when the extra is missing or empty; it is still sent as params['purchasePlan'].
	 */
	private String purchaPlanid;



	/**
	 * Height accumulated by showhiht before it is applied to the unit grid.
	 */
	private int totalHeightCat = 0;

	private HttpRequest request;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run before any view field is touched, since the annotated fields stay null until
		// injection.
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			foodsearch = (Foodsearch) bundle.getSerializable("foodsearch");
		}
		purchaPlanid = getIntent().getStringExtra("purchaPlanid") != null && !getIntent().getStringExtra("purchaPlanid").toString().equals("") ? getIntent().getStringExtra("purchaPlanid").toString() : "";
		// Initial values are written before initView attaches the watchers, so filling the fields
		// does not trigger any recompute.
		showInitView();
		initView();
	}

	private void initView()
	{
		edt_unit_amount.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isinputamount_number = hasFocus;


			}
		});
		edt_unit_amount.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					String result = s.toString();
					// Cuts input to two decimals: "3.14159" has the dot at 1, 1+3 < 7, so it
					// becomes "3.14"; the setText re-enters this method with "3.14", where 4 < 4
					// is false, so it stops.
					if (result.contains(".")) {
						int ipos = result.indexOf(".");
						if (ipos + 3 < result.length()) {
							result = result.substring(0, ipos + 3);
							edt_unit_amount.setText(result);
							edt_unit_amount.setSelection(result.length());
						}
					}
					// Empty text resets the coefficient to 1; text that cannot be parsed, such as
					// ".", throws and the catch also resets it to 1.
					if (!edt_unit_amount.getText().toString().equals("")) {
						unit_amount = Float.valueOf(edt_unit_amount.getText()
								.toString());
						if (isinputamount_number) {
							runamountunit();
						}
					} else {
						unit_amount = 1;
					}
				} catch (Exception e) {
					unit_amount = 1;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edt_amount_price.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isinputprice = hasFocus;


			}
		});
		edt_amount_price.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					String result = s.toString();
					if (result.contains(".")) {
						int ipos = result.indexOf(".");
						if (ipos + 3 < result.length()) {
							result = result.substring(0, ipos + 3);
							edt_amount_price.setText(result);
							edt_amount_price.setSelection(result.length());
						}
					}
					// Empty text still reaches Float.valueOf, which throws, so the catch leaves
					// price at 0.
					if (!edt_amount_price.getText().toString().equals("") && !edt_amount_price.getText().toString().equals("0")||!edt_amount_price.getText().toString().equals("0.0")) {
						price = Float.valueOf(edt_amount_price.getText().toString());
						if (isinputprice) {
							runamountprice();
						}
					} else {
							price = 0;

					}
				} catch (Exception e) {
					price = 0;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edt_amount_number.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				isinputnumber = hasFocus;

			}
		});
		edt_amount_number.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					String result = s.toString();
					if (result.contains(".")) {
						int ipos = result.indexOf(".");
						if (ipos + 3 < result.length()) {
							result = result.substring(0, ipos + 3);
							edt_amount_number.setText(result);
							edt_amount_number.setSelection(result.length());
						}
					}
					if (!edt_amount_number.getText().toString().equals("")) {
						amount_number = Float.valueOf(edt_amount_number
								.getText().toString());
						// A count of zero or less only shows a warning; the value is kept in
						// amount_number but no recompute runs.
						if (amount_number<=0)
						{
							showToastMsgShort("购买数量不能为0");
						}
						else
						{
							if (isinputnumber)
							{
								runamountnumber();
							}
						}

					} else {
						amount_number=1;
					}
				} catch (Exception e) {
					amount_number=1;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_amount.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isinputamount = hasFocus;

			}
		});
		tv_amount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
				//	   s 为你得到的值
				try
				{
					String result = s.toString();
					if (result.contains("."))
					{
						int ipos = result.indexOf(".");
						if (ipos + 3 < result.length())
						{
							result = result.substring(0, ipos + 3);
							tv_amount.setText(result);
							tv_amount.setSelection(result.length());
						}
					}
					// Typing the total solves price from it through minusamountTs, which leaves
					// this field's text alone so the watcher is not re-entered.
					if (!tv_amount.getText().toString().equals("") && !tv_amount.getText().toString().equals("0") || !tv_amount.getText().toString().equals("0.0"))
					{
						amount = Float.valueOf(tv_amount.getText().toString());
						if (isinputamount) {
							minusamountTs();
						}
					} else {
						amount = 0;
					}
				}
				catch (Exception e)
				{
					amount = 0;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Used by the plus/minus buttons: recomputes the total and rewrites all three input fields.
	 * Example: coefficient 2, count 3, price 1.5 gives 9.0.
	 */
	private void runamount()
	{
		try
		{
			amount = unit_amount * amount_number * price;
			edt_unit_amount.setText(unit_amount + "");
			edt_amount_number.setText(amount_number + "");
			// Price can be infinite after a division by a zero count in minusamount; that value is
			// not written into the field.
			if (price != Float.POSITIVE_INFINITY)
			{
				edt_amount_price.setText(price + "");
			}
		}
		catch (Exception e)
		{
		}
		// Rounds to cents: 3.3325 × 100 = 333.25 rounds to 333, shown as 3.33.
		float sumamounts = Math.round(amount * 100) / 100f;
		tv_amount.setText(sumamounts+"");
	}


	/**
	 * Inverse of runamount for the total's plus/minus buttons: amount 10, coefficient 2, count 4
	 * gives price 1.25. Float division by a zero count gives infinity rather than throwing, so the
	 * catch is not reached.
	 */
	private void minusamount()
	{
		try
		{
			price = amount / unit_amount / amount_number;
			if (price != Float.POSITIVE_INFINITY)
			{
				edt_amount_price.setText(price + "");
			}
		}
		catch (Exception e)
		{
		}
		float sumamounts = Math.round(amount * 100) / 100f;
		tv_amount.setText(sumamounts+"");
	}
	/**
	 * Called from the coefficient watcher; it rewrites every field except the coefficient being
	 * typed, so the user's text and cursor stay put.
	 */
	private void runamountunit()
	{
		try
		{
			amount = unit_amount * amount_number * price;
			edt_amount_number.setText(amount_number + "");
			if (price != Float.POSITIVE_INFINITY) {
				edt_amount_price.setText(price + "");
			}
		}
		catch (Exception e)
		{
		}
		float sumamounts = Math.round(amount * 100) / 100f;
		tv_amount.setText(sumamounts+"");
	}


	/**
	 * Called from the price watcher; it leaves the price field untouched for the same reason.
	 */
	private void runamountprice()
	{

		try
		{
			amount = unit_amount * amount_number * price;
			edt_unit_amount.setText(unit_amount + "");
			edt_amount_number.setText(amount_number + "");
		}
		catch (Exception e)
		{
		}
		float sumamounts = Math.round(amount * 100) / 100f;
		tv_amount.setText(sumamounts+"");
	}

	/**
	 * Called from the count watcher; it leaves the count field untouched.
	 */
	private void runamountnumber()
	{
		try
		{
			amount = unit_amount * amount_number * price;
			edt_unit_amount.setText(unit_amount + "");
			if (price != Float.POSITIVE_INFINITY)
			{
				edt_amount_price.setText(price + "");
			}
		}
		catch (Exception e)
		{
		}
		float sumamounts = Math.round(amount * 100) / 100f;
		tv_amount.setText(sumamounts+"");
	}
	/**
	 * Same solve as minusamount but without rewriting the total, since the user is typing in it.
	 */
	private void minusamountTs()
	{
		try
		{
			price = amount / unit_amount / amount_number;
			if (price != Float.POSITIVE_INFINITY) {
				edt_amount_price.setText(price + "");
			}

		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Any exception, such as a non-integer count, silently skips the rest of the setup,
	 * leaving later fields at their layout defaults.
	 */
	private void showInitView()
	{
		if (foodsearch != null) {
			try {tv_name.setText(foodsearch.getMaterialName() != null && !foodsearch.getMaterialName().toString().equals("") ? foodsearch.getMaterialName().toString() : "");
				edt_amount_v0.setText(foodsearch.getUnitName() != null && !foodsearch.getUnitName().toString().equals("") ? foodsearch.getUnitName().toString() : "");
				tv_v2.setText(foodsearch.getUnitName() != null ? ("(" + foodsearch.getUnitName().toString() + ")") : "(斤)");
				// A missing count becomes 0, which AddData later rejects with a toast; a
				// non-integer count string throws here.
				amount_number = foodsearch.getCount() != null && !foodsearch.getCount().toString().equals("") ? Integer.valueOf(foodsearch.getCount().toString()) : 0;
				edt_amount_number.setText(amount_number + "");
				// compareTo is string ordering, not numeric: "12.5" beats "0.01" because '1' >
				// '0', while "0.005" does not because '0' < '1' at the fourth character.
				if (foodsearch.getAvgprice() != null && foodsearch.getAvgprice().compareTo("0.01") > 0) {
					price = Float.valueOf(foodsearch.getAvgprice().toString());
				} else if (foodsearch.getSuggestPrice() != null && foodsearch.getSuggestPrice().compareTo("0.01") > 0) {
					price = Float.valueOf(foodsearch.getSuggestPrice().toString());
				}
				edt_amount_price.setText(price + "");
				tv_num.setText(price + "");
				// unit_amount is still its default 1 here, so the total is count × price.
				float amounts = unit_amount * price * amount_number;
				// 保留两位小数
				float sumamounts = Math.round(amounts * 100) / 100f;
				amount = sumamounts;
				tv_amount.setText(sumamounts + "");
				if (foodsearch.getPhoto() != null) {
					ImageLoaders.loadImage(foodsearch.getPhoto().toString(), image_v1, R.drawable.default_image, R.drawable.default_image, null);
				}
				tv_top_v2.setText(foodsearch.getUnitName() != null ? ("元/" + foodsearch.getUnitName().toString()) : "元/斤");

				tv_dw.setText(foodsearch.getUnitName() != null ? ("(元/" + foodsearch.getUnitName().toString() + ")") : "(元/斤)");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds and posts the item. It needs a user id and a non-empty city (else a toast asks for a
	 * complete profile), and a non-zero count (else it closes any open confirm dialog and toasts).
	 * The reply goes to this activity's onResponse and onErrorResponse.
	 */
	private void AddData()
	{
		Map<String, String> param = new HashMap<String, String>();
		if (app.getUser_2().getId() != null)
		{
			param.put("params['userId']", app.getUser_2().getId());
			if (app.getUser_2().getCity() != null
					&& !app.getUser_2().getCity().toString().equals(""))
			{

				param.put("params['city']", app.getUser_2().getCity());
				if (amount_number ==0)
				{
					if (showDialog != null && showDialog.isShowing())
					{
						showDialog.dismiss();
					}
					showToastMsgShort("请选择添加数量");
				}
				else
				{
					// Unit code and coefficient are only sent when a metering unit (type 0) was
					// picked in the grid.
					if (nunit != null && !nunit.equals("") && nunttype == 0)
					{
						param.put("params['nunit']", nunit);
						param.put("params['standard']", unit_amount + "");
					}
					param.put("params['purchasePlan']", purchaPlanid);
					param.put("params['material']", foodsearch.getId());
					param.put("params['price']", price + "");
					param.put("params['unit']", foodsearch.getUnit());
					param.put("params['count']", amount_number + "");
					param.put("params['amount']", amount + "");
					showLoadingView(null, null, true);
					// The activity is passed as both listener and error listener.
					request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.PURCHASEPLANITEM, null, this, this, param, this);
					mRequestQueue.add(request);
				}
			}
			else
			{
				showToastMsgShort("请完善个人资料");
			}
		}
	}

	/**
	 * 返回
	 */
	@Override
	protected Context getContext() {
		return this;
	}

	/**
	 * 返回activity的name
	 */
	@Override
	protected String getActivityName() {
		return "添加计划商品";
	}

	@OnClick({ R.id.tv_out, R.id.tv_add, R.id.left_image,
			R.id.image_delete_unit, R.id.image_add_unit,
			R.id.image_delete_number,
			R.id.image_add_number, R.id.image_delete_amount_price,
			R.id.image_delete_priceamount,
			R.id.image_add_priceamount,
			R.id.image_add_amount_price, R.id.image_add_v1 })
	public void onClick(View view)
	{

		if (view != null)
		{
			switch (view.getId())
			{
				case R.id.tv_out:
					finish();
					break;
				case R.id.tv_add:
					// A total below 0.001 first asks for confirmation; confirming reaches AddData
					// through onCk.
					if(amount<0.001)
					{
						showDialog=new ShowDialog(this,this,0);
						showDialog.show();
						showDialog.setInitdate("你的金额小计为 0 \n确认加入计划吗?");
					}
					else
					{
						AddData();
					}
					break;
				case R.id.left_image:
					finish();
					break;
				case R.id.image_delete_unit: //计量系数
					// Coefficient and price are only lowered when above 1, so 1.5 drops to 0.5 and
					// then stops; the count is lowered while above 0 and so can reach 0.
					if (unit_amount > 1) {
						unit_amount = unit_amount - 1;
						this.runamount();
					}
					break;
				case R.id.image_add_unit: //计量系数
					unit_amount = unit_amount + 1;
					this.runamount();
					break;
				case R.id.image_delete_number:
					if (amount_number > 0)
					{
						amount_number = amount_number - 1;
						this.runamount();
					}
					break;
				case R.id.image_add_number: //数量系数
					amount_number = amount_number + 1;
					this.runamount();
					break;
				case R.id.image_delete_amount_price:
					if (price > 1) {
						price = price - 1;
						this.runamount();
					}
					break;
				case R.id.image_add_amount_price: //单价数量系数
					price = price + 1;
					this.runamount();
					break;
				case R.id.image_delete_priceamount:
					// Changing the total rederives price instead of recomputing the total.
					if (amount > 1) {
						amount = amount - 1;
						minusamount();
					}
					break;
				case R.id.image_add_priceamount:
					amount = amount + 1;
					minusamount();
					break;
				case R.id.image_add_v1: //规格--市斤
					// Once units are loaded the button only toggles the grid; before that it
					// fetches them.
					if (listUnit != null && listUnit.size() > 0)
					{
						isview = gridview_unit.getVisibility() != View.VISIBLE;
						gridview_unit.setVisibility(isview ? View.VISIBLE : View.GONE);
					}
					else
					{
						getUnitList();
					}
					break;
			}
		}
	}

	/**
	 * Unit code of the last grid item chosen; null until then.
	 */
	private String nunit;

	/**
	 * Fetches the material's units. On a positive code it parses data into listUnit, shows the
	 * grid, binds a new GridAdapter and sizes the grid through showhiht with R.dimen._40px per
	 * item. Failures only hide the loading view.
	 */
	private void getUnitList() // 获取规格列表
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("params['material']", foodsearch.getId());
		showLoadingView(null, null, false);
		request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.UNITLIST, null, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						hideLoadingView();
						try
						{
							Gson gson = new Gson();
							int recode = response.getInt("code");
							if (recode > 0)
							{
								listUnit = gson.fromJson(response.getString("data"),new TypeToken<ArrayList<CUnit>>()
								{
								}.getType());
								if (listUnit != null && listUnit.size() > 0)
								{
									gridview_unit.setVisibility(View.VISIBLE);
								}
								gridAdapter = new GridAdapter(listUnit);
								gridview_unit.setAdapter(gridAdapter);
								gridAdapter.notifyDataSetChanged();
								showhiht(gridAdapter, gridview_unit,
										R.dimen._40px);
							}
						}
						catch (Exception e)
						{
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						hideLoadingView();
					}
				}, param, this);
		mRequestQueue.add(request);
	}

	/**
	 * A positive code means the item was saved: the activity returns result 201 and closes. Any
	 * other code shows a failure toast; parse errors are swallowed after the loading view has
	 * already been hidden.
	 */
	@Override
	public void onResponse(JSONObject response)
	{
		try
		{
			hideLoadingView();
			Gson gson = new Gson();
			int recode = response.getInt("code");
			if (recode > 0)
			{
				showToastMsgShort("成功");
				setResult(201);
				finish();
			}
			else
			{
				showToastMsgShort("失败");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	/**
	 * A unit of type "0" shows the spec row with the coefficient. Any other type hides it, resets
	 * the coefficient to 1 and recomputes the total. Either way the unit labels, nunit and
	 * nunttype are updated and the grid is hidden.
	 */
	@OnItemClick(R.id.gridview_unit)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(listUnit.get(position).getUnitType().equals("0"))
		{
			tv_unit.setText(Html.fromHtml("规格("+ this.foodsearch.getUnitName() +"/<font color=#F5AC34>"+listUnit.get(position).getUnitName()+"</font>)"));
			ly_v1.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_v2.setText("");
			tv_unit.setText("无规格");
			ly_v1.setVisibility(View.GONE);
			unit_amount = 1;
			this.runamount();
		}
		tv_v2.setText("("+listUnit.get(position).getUnitName()+")");
		edt_amount_v0.setText(listUnit.get(position).getUnitName());
		nunit=listUnit.get(position).getUnit();
		// Integer.valueOf throws on a non-numeric unit type, leaving the following lines unrun.
		nunttype=Integer.valueOf(listUnit.get(position).getUnitType());//单位类型 0计量1非计量
		// The coefficient field is not focused here, so its watcher updates unit_amount without
		// recomputing.
		edt_unit_amount.setText(unit_amount+"");
		isview = false;
		gridview_unit.setVisibility(View.GONE);
	}


	/**
	 * Binds unit names into the grid; item ids are simply positions.
	 */
	class GridAdapter extends BaseAdapter
	{
		List<CUnit> list;

		public GridAdapter(List<CUnit> _list)
		{
			this.list = _list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Reuses recycled views, keeping the name view in a ViewHolder tag so it is not looked
			// up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.unit_gridview_view, null);
				viewHolder = new ViewHolder();

				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if(list!=null&&list.size()>0)
			{
				viewHolder.tv_name.setText(list.get(position).getUnitName()!=null?list.get(position).getUnitName().toString():"");
			}

			return convertView;
		}

		public class ViewHolder {
			private TextView tv_name;
		}
	}
	/**
	 * Callback from ShowDialog with the id of the clicked button: confirm submits, cancel closes
	 * the dialog.
	 */
	@Override
	public void onCk(int i, int id) {
		if (i == R.id.dialog_confirm)
		{
			AddData();
		}
		else if (i == R.id.dialog_out)
		{
			showDialog.dismiss();
		}
	}
	/**
	 * Sets the grid height to the measured heights of the first count/4 item views plus count ×
	 * the given dimension. Example: 10 units, 60px items and a 40px dimension give 2 × 60 + 10 ×
	 * 40 = 520.
	 */
	private void showhiht(Adapter mad, GridView lv, int i)
	{
		if (mad != null)
		{
			totalHeightCat = 0;
			int i_length = mad.getCount() / 4;
			for (int t = 0; t < i_length; t++)
			{
				View listItem = mad.getView(t, null, lv);
				listItem.measure(0, 0);
				totalHeightCat += listItem.getMeasuredHeight();
			}
			// The layout params must be MarginLayoutParams, or the cast below throws.
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			params.height = totalHeightCat
					+ mad.getCount()
					* (int) getResources().getDimension(i);
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lv.setLayoutParams(params);
		}
	}
}
