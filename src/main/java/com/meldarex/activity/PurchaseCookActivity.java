/*
 * Loads one purchase plan and shows its items grouped by type, with a grand total, a subtotal for
 * each type and each type's share of the total. onCreate reads the "id", "title" and "queryDate"
 * extras and calls getData, which posts the plan id, the query date and the user's city through
 * Volley. onResponse parses typeList and itemList with Gson, sums every type's sumamount into
 * sumamounts and installs a ListAdapter. Each list row filters listFood by its typeId and nests a
 * GrigViewAdapter grid; tapping a grid item opens GoodsDetailActivity. The rows read listFood and
 * sumamounts from the activity, so onResponse must set both before it attaches the adapter.
 */
package com.meldarex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.GoodsDetailActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Food;
import com.meldarex.model.TypeMenu;
import com.meldarex.util.Constant;
import com.meldarex.view.InnerGridView;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购单
 */
@ContentView(R.layout.activity_purchecook)
public class PurchaseCookActivity extends BaseActivity implements  Response.ErrorListener,Response.Listener<JSONObject> {
	
	@ViewInject(R.id.listivew_v1)
	private ListView listivew_v1;
    private float amount=0;//合计
    /**
     * Sum of every type's sumamount, rounded to two decimals; it is the divisor for each row's
     * percentage and stays 0 until a successful response.
     */
    private float sumamounts=0;//合计
    private HttpRequest request;

    private ListAdapter listAdapter;
	private int counum;
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	private String id;
	private String title;
	private String queryDate;
	/**
	 * Only ever written by the onRightClick constructor.
	 */
	private String setid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// A missing extra becomes an empty string, so getData can stop on "" instead of on null.
		id=(getIntent().getStringExtra("id")!=null?getIntent().getStringExtra("id").toString():"");
		title=(getIntent().getStringExtra("title")!=null?getIntent().getStringExtra("title").toString():"");
		tv_title.setText(title.equals("")?getActivityName():title);
		queryDate=(getIntent().getStringExtra("queryDate")!=null?getIntent().getStringExtra("queryDate").toString():"");//入参
		
		getData();
	}
	/**
	 * 获取数据
	 */
	private void getData(){
		Map<String, String> params = new HashMap<String, String>();
		 // Returns before anything is shown or sent, so an empty id or queryDate leaves the list
		 // blank with no loading view.
		 if(id==null||id.equals("")){
			return;
		}
		params.put("params['purchasePlan']",id);//采购计划id
        if(queryDate==null||queryDate.equals("")){
			return;
		}
		params.put("params['queryDate']",queryDate);//入参
        // Without a user, or with an empty city, a toast asks the user to complete their profile
        // and no request is made.
        if(app.getUser_2()==null||app.getUser_2().getCity()==null||app.getUser_2().getCity().equals("")){
        	showToastMsgShort("请完善个人资料");
			return;
		}
		params.put("params['city']",app.getUser_2().getCity());//地市
		// The loading view shown here is hidden again in both onResponse and onErrorResponse.
		showLoadingView(null, null, true);
		// The activity is passed as both listeners, so the reply arrives in onResponse on success
		// or in onErrorResponse on failure.
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.MYPREADPURCHASEPLANINFO, null,
				   this, this, params, this);
	     mRequestQueue.add(request);
	}
	
	/**
	 * Replaced on each successful response; ListAdapter reads listFood from here at draw time, not
	 * from a copy.
	 */
	private List<TypeMenu> listtype;
	private ArrayList<Food> listFood;
	/**
	 * 点击子view
	 * @param id
	 */
	private void onGrigItemClick(String id){
		  Intent intent = new Intent();     
		  intent.setClass(this, GoodsDetailActivity.class);
		  intent.putExtra("id",id);
		  startActivity(intent);
	}
	
	@OnClick({ R.id.left_image })
	public void onClick(View v) {

		if (v != null)
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			default:
				break;
			}

	}
	
	class onRightClick implements View.OnClickListener {
		onRightClick(String id){
			setid=id;
		}

		@Override
		public void onClick(View v) {
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "自己的采购单";
	}

	
	/**
	 * 类型列表适配器
	 */
	class ListAdapter extends BaseAdapter {
		List<TypeMenu> listmenu;
		public ListAdapter(List<TypeMenu> lists) {
            listmenu=lists;
		}

		@Override
		public int getCount() {
			return listmenu.size();
		}

		@Override
		public Object getItem(int position) {
			return listmenu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder viewHolder;

			// Views are inflated and looked up once per new row and kept in the tag, so recycled
			// rows reuse the cached holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.menu_gridview_one_item_type, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_typename);
              //类型所需金额（单位元）
				viewHolder.tv_menuamount=(TextView) convertView.findViewById(R.id.tv_menuamount);
				
				viewHolder.innerGridView =  (InnerGridView)convertView.findViewById(R.id.menu_gridview);//子   
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			if (listmenu != null&&listmenu.size()>0) {
				//类型列表
				final List<Food> listh=new ArrayList<Food>();
				// Collects the foods whose typeId equals this row's typeId, skipping nulls on
				// either side; the list is rebuilt on every getView call.
				if(listFood!=null&&listFood.size()>0){
					for (int i = 0; i < listFood.size(); i++) {
						if(listmenu.get(position).getTypeId()!=null&&listFood.get(i).getTypeId()!=null&&listmenu.get(position).getTypeId().equals(listFood.get(i).getTypeId())){
							listh.add(listFood.get(i));
						}
					}
				}
                

				//类型名称
				if(listmenu.get(position).getTypeName()!=null&&!listmenu.get(position).getTypeName().equals("")){
				    listmenu.get(position).getTypeName().split(",");
				}
            //所需金额（单位元）
				float menuamout=0;
			 // Subtotal is the sum of Float.valueOf(amount) over the matched foods; null amounts
			 // are skipped, and a non-numeric amount throws NumberFormatException.
			 if(listh!=null&&listh.size()>0){
                   for (int i = 0; i < listh.size(); i++) {
                    	if(listh.get(i).getAmount()!=null){
                    		menuamout+=Float.valueOf(listh.get(i).getAmount());
                    	}
				}
			 }
			
		    // With zero fraction digits the percentage is rounded to a whole number: a subtotal of
		    // 25 against a total of 80 gives 31.25, shown as "31%". A sumamounts of 0 shows
		    // "0%".
		    NumberFormat numberFormat = NumberFormat.getInstance();
		    numberFormat.setMaximumFractionDigits(0);
			viewHolder.tv_name.setText(listmenu.get(position).getTypeName()!=null?listmenu.get(position).getTypeName().toString()+numberFormat.format(sumamounts != 0 ? (menuamout/sumamounts)*100 : 0)+"%":"");
			
		   // Rounds to two decimals: 12.345 becomes 1234.5, which Math.round turns into 1235,
		   // shown as 12.35.
		   float sumamountv=Math.round(menuamout * 100) / 100.0F;
			viewHolder.tv_menuamount.setText(Html.fromHtml("小计: "  + (  "<font color=#ED5668>" + sumamountv + "</font> 元")));
			// Each bind creates a new grid adapter and listener that capture this row's listh, so
			// a grid position maps to the food in this row.
			viewHolder.innerGridView.setAdapter(new GrigViewAdapter(listh));
			viewHolder.innerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	 			@Override
	 			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {
	 				onGrigItemClick(listh.get(itemPosition).getId());
	 			}
	 		});
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name;//类型
			public TextView tv_menuamount;//类型所需金额（单位元）
			public InnerGridView innerGridView;
		}
	}
	
	/**
	 * GrigViewAdapter
	 */
	class GrigViewAdapter extends BaseAdapter {

		 List<Food> list;

		/**
		 * Holds the given list by reference; each call from ListAdapter passes a freshly filtered
		 * list.
		 */
		public GrigViewAdapter( List<Food> list) {
			this.list = list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.menu_gridview_purchase_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);//名称
                viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);//价格
                viewHolder.tv_number=(TextView) convertView.findViewById(R.id.tv_number);//数量
				viewHolder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (list != null&&list.size()>0) {
				viewHolder.tv_name.setText(list.get(position).getMaterialName()!=null?list.get(position).getMaterialName().toString():"");
				viewHolder.tv_price.setText(list.get(position).getPrice()!=null?list.get(position).getPrice().toString():"");

				String unitName="";
				// The unit comes from nunitName when it is non-empty, otherwise from unitName,
				// otherwise it is empty.
				if(list.get(position).getNunitName()!=null&&!list.get(position).getNunitName().equals(""))
					unitName= list.get(position).getNunitName().toString();
				if(unitName.equals("")&&list.get(position).getUnitName()!=null&&!list.get(position).getUnitName().equals(""))
				unitName= list.get(position).getUnitName().toString();
				
				// A count of 2 with unit "kg" shows "*2kg"; a null or empty count shows "*0" with
				// no unit.
				viewHolder.tv_number.setText(list.get(position).getCount()!=null&&!list.get(position).getCount().toString().equals("")?"*"+list.get(position).getCount().toString()+unitName:"*0");
				// default_image is passed for both drawable arguments, so rows with no photo or a
				// failed load show the same fallback.
				ImageLoaders.loadImage(list.get(position).getPhoto(),
						viewHolder.imageView1, R.drawable.default_image,
						R.drawable.default_image, null);
				
			}
			
			return convertView;
		}

		public class ViewHolder {
			
			public TextView tv_name;
			public TextView tv_price;
			public TextView tv_number;
			public ImageView imageView1;
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// This outer catch handles anything the inner catches miss, such as a non-numeric
		// sumamount, and shows a generic error toast.
		try {
			
		hideLoadingView();
      	try {
    		Gson gson = new Gson();
    		int code = response.getInt("code");
    		// Any code above 0 counts as success; otherwise the server's msg is shown and the
    		// current list is left unchanged.
    		if (code > 0) {
    		      if(listFood!=null&&listFood.size()>0){
                       listFood.clear();
                  }
    			 // "data" is read as a string and parsed again; its "typeList" and "itemList"
    			 // fields are then given to Gson as raw JSON strings.
    			 JSONObject responses=new JSONObject(response.getString("data")); 
    		      listtype =gson.fromJson(responses.getString("typeList"),new TypeToken<ArrayList<TypeMenu>>(){}.getType());
    		      listFood =gson.fromJson(responses.getString("itemList"),new TypeToken<ArrayList<Food>>(){}.getType());
    		     
    		     //各类型金额合计
    		      float count=0;
    		      if(listtype!=null&&listtype.size()>0){
                       for (int i = 0; i < listtype.size(); i++) {
                    	   // Adds up each type's sumamount; for types "10.5" and "4.25", count
                    	   // becomes 14.75.
                    	   count+=Float.valueOf( listtype.get(i).getSumamount());
    					} 
                 }
    		      // The total is rounded before the adapter is created, because every row divides
    		      // its subtotal by sumamounts.
    		      sumamounts=Math.round(Float.valueOf( count) * 100) / 100.0F;
  				    listAdapter=new ListAdapter(listtype);
  					listivew_v1.setAdapter(listAdapter);
  					// Rows are drawn from listtype and from the listFood parsed just above.
  					listAdapter.notifyDataSetChanged();
  					tv_amount.setText(Html.fromHtml("合计: " + ("<font color=#ED5668>" + sumamounts + "</font> 元")));
    		} else {
				showToastMsgShort(response.getString("msg"));
    		}
		} catch (JsonSyntaxException e) {
			showToastMsgShort("数据解析失败");
			e.printStackTrace();
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
			e.printStackTrace();
		}
      
			}catch (Exception e) {
				showToastMsgShort("未知错误");
				
			}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On failure only the loading view is removed; the list keeps its previous rows and no
		// message is shown.
		hideLoadingView();
	}
}
