/*
 * Shows the booking details of one purchase plan. The first time the view is built, it posts the
 * plan id held in OrderDetailActivity.purchasePlan, and onResponse parses the reply into a
 * receiver, a food list, category names with their totals, and a bidder list. The bidders are
 * handed to OrderDetailActivity.mDFragment2, and the receiver and bidders are also kept in static
 * fields that other screens read. ListAdapter draws one row per category, each holding a
 * GrigViewAdapter grid of that category's foods, and the list's height is then set by measuring
 * every row. Tapping a food opens FoodDetailActivity, the arrow icons show or hide the detail
 * block, and the refund view opens StepActivity.
 */
package com.meldarex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.FoodDetailActivity;
import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.activity.buy.StepActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.IOnItemRightClickListener;
import com.meldarex.model.Bidder;
import com.meldarex.model.Food;
import com.meldarex.model.Receiver;
import com.meldarex.model.TypenFinishTypes;
import com.meldarex.util.Constant;
import com.meldarex.view.InnerGridView;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出售 菜单详情 预定信息
 */
public class MDFragment1 extends BaseFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject>, IOnItemRightClickListener {

    /**
     * Inflated once and then reused, so the request in initData is sent only on the first
     * onCreateView.
     */
    private View view;
    /**
     * Filled by onResponse; ListAdapter filters it by type name and onGrigItemClick searches it by
     * id.
     */
    private List<Food> foodList;
    /**
     * Sum of all category totals, rounded to two decimals. ListAdapter divides each category
     * subtotal by it to get a percentage, so onResponse sets it before attaching the adapter.
     */
    private float sumamounts = 0;
    private HttpRequest request;
    /**
     * Static so other classes can read the last parsed receiver; each successful response
     * overwrites it.
     */
    public static Receiver receiver;
    /**
     * Static copy of the parsed bidders, also passed to MDFragment2.showData; each response
     * overwrites it.
     */
    public static List<Bidder> bidderlist;
    /**
     * Holds comma-separated type names and total amounts, which onResponse splits as two parallel
     * arrays.
     */
    private TypenFinishTypes listtype;
    @ViewInject(R.id.tv_addresspgs)
    private TextView tv_addresspgs;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.tv_acceptor)
    private static TextView tv_acceptor;
    @ViewInject(R.id.tv_acceptorphone)
    private TextView tv_acceptorphone;
    /*** 详细地址***/
    @ViewInject(R.id.edt_addree)
    private TextView edt_addree;
    /***地址小区***/
    @ViewInject(R.id.edt_addreexq)
    private TextView edt_addreexq;
    @ViewInject(R.id.listivew_v1)
    private ListView listivew_v1;
    private ListAdapter listAdapter;
    /*** 备注信息 ***/
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    /***点击显示/隐藏详细布局 ly_v2***/
    @ViewInject(R.id.ly_v2)
    private LinearLayout ly_v2;
    @ViewInject(R.id.view_v2)
    public  View view_v2;
    @ViewInject(R.id.imageView1)
    public static ImageView imageView1;
    @ViewInject(R.id.image_up_menu)
    public ImageView image_up_menu;
    @ViewInject(R.id.image_down_activity)
    public static ImageView image_down_activity;
    @ViewInject(R.id.item_adapter_small_ratingbar)
    private RatingBar item_adapter_small_ratingbar;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    /**
     * Static so StepActivity's intent here and MDFragment2.onItemClick can read the planned amount
     * that onResponse writes into it.
     */
    @ViewInject(R.id.tv_count)	
    public static TextView tv_count;
    /**
     * Written first by MDFragment2.showData and then by onResponse from the receiver, so a
     * non-null receiver amount replaces the bid amount.
     */
    @ViewInject(R.id.tv_counts)
    public static TextView tv_counts;//也由 MDFragment2 更新
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    /**
     * Shows the number of bidders; it is made visible only when at least one bidder is parsed.
     */
    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    /**
     * Refund action; it is made visible only when the response's isRefund flag is true.
     */
    @ViewInject(R.id.tv_outmoney)
    private TextView tv_outmoney;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Guards the inflate, the injection and the load so they run once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_md, null);
            // Fills the @ViewInject fields and binds the @OnClick handlers to onClick before any
            // response can write to those views.
            ViewUtils.inject(this, view);
            initData();
        }
        return view;
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        // The request is sent only for a non-empty plan id; otherwise no loading view appears and
        // every field keeps its layout value. purchasePlan must already be non-null here.
        if(!OrderDetailActivity.purchasePlan.equals("")) {
        	params.put("params['purchasePlan']", OrderDetailActivity.purchasePlan);
        	showLoadingView(null,null,true);	
        	// This fragment is both the success and the error listener, and both callbacks hide
        	// the loading view.
        	request = new HttpRequest(Request.Method.POST,Constant.InterfaceURL.PAYORDER_PCREATEDETAIL,null,this, this, params,getActivity());
        	mRequestQueue.add(request);
        }
    }

    /**
     * Finds the tapped food by id and passes it to FoodDetailActivity; if no id matches, a new
     * empty Food is sent instead.
     */
    private void onGrigItemClick(String id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FoodDetailActivity.class);
        Food food = new Food();
        // The loop does not stop at the first match, so with duplicate ids the last matching food
        // is used.
        for (Food f : foodList) {
        	if (f.getId().equals(id)){
        		food = f;
        	}
		}
        intent.putExtra("food", food);
        startActivity(intent);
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
        if (request != null) request.cancel();
        if (imageView1 == view.findViewById(R.id.imageView1)) imageView1 = null;
        super.onDestroy();
    }

    @Override
    protected String getFragmentName() {
        return "采购详情";
    }

    @OnClick({R.id.image_down_activity,R.id.image_up_menu,R.id.tv_outmoney})
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Expanding swaps the arrow icons and shows ly_v2 and view_v2; the up-arrow case
                // below reverses all four changes.
                case R.id.image_down_activity:
                    image_down_activity.setVisibility(View.GONE);
                    image_up_menu.setVisibility(View.VISIBLE);
                	ly_v2.setVisibility(View.VISIBLE);
                	view_v2.setVisibility(View.VISIBLE);
                break;
                
                case R.id.image_up_menu:
                	image_down_activity.setVisibility(View.VISIBLE);
                    image_up_menu.setVisibility(View.GONE);
                	ly_v2.setVisibility(View.GONE);
                	view_v2.setVisibility(View.GONE);
                break;
                
                case R.id.tv_outmoney:	//退款
                	// Passes the plan id and the current text of tv_count, which onResponse set to
                	// the receiver's planned amount.
                	Intent intent = new Intent(getActivity(), StepActivity.class);
                	intent.putExtra("purchasePlan", OrderDetailActivity.purchasePlan);
                	intent.putExtra("amount",tv_count.getText().toString());
                	startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void lazyLoad() {

    }
  //******************************ListAdapter开始********************************************
    class ListAdapter extends BaseAdapter {
		String[] listmenu;
		
		 public ListAdapter(String[] lists) {
			listmenu = lists;
		}
		@Override
		public int getCount() {
			return listmenu.length;
		}

		@Override
		public Object getItem(int position) {
			return listmenu[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_gridview_one_item_type, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_typename);
				viewHolder.tv_menuamount = (TextView) convertView.findViewById(R.id.tv_menuamount);
				viewHolder.innerGridView = (InnerGridView) convertView.findViewById(R.id.menu_gridview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if ( listmenu!=null && listmenu.length > 0) {
				final List<Food>  listh = new ArrayList<Food>();
				if (foodList!=null && foodList.size() > 0) {
					for (int i = 0; i < foodList.size(); i++) {
						// Only exact string matches are grouped, so a food whose type name is not
						// among the listed names appears in no row.
						if ( listmenu[position].equals(foodList.get(i).getTypeName())) {
							listh.add(foodList.get(i));
						}
					}
				}
				float menuamout = 0;
				if (listh!=null && listh.size() > 0) {
					for (int i = 0; i < listh.size(); i++) {
						// Each amount must parse as a float; Float.valueOf throws on text that is
						// not numeric.
						menuamout = menuamout + Float.valueOf(listh.get(i).getAmount()); 
					}
				}
				// 创建一个数值格式化对象
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(0);
				// Shows the name plus the share of the total with no decimals; for example, a
				// subtotal of 25 against sumamounts 100 gives the name followed by "25%".
				viewHolder.tv_name.setText(listmenu[position]!=null ? listmenu[position].toString()+ numberFormat.format(sumamounts != 0 ? ((menuamout/sumamounts)*100) : 0) + "%":"");
				// Rounds the subtotal to two decimals, for example 12.3456 × 100 = 1234.56,
				// rounded to 1235, then ÷ 100 = 12.35.
				float sumamountv = Math.round(menuamout*100)/100.0f;
				viewHolder.tv_menuamount.setText(Html.fromHtml("小计: <font color=#ED5668>"+sumamountv +"</font> 元"));
				// Each row gets a fresh grid adapter over its own filtered list. listh is final so
				// the click listener can map a grid position back to that food's id.
				viewHolder.innerGridView.setAdapter(new GrigViewAdapter(listh));
				viewHolder.innerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						onGrigItemClick(((listh.get(position)).getId()));
				
					}
				});
			}
			return convertView;

		}

		public class ViewHolder {
			public TextView tv_name;
			public TextView tv_menuamount;
			public InnerGridView innerGridView;

		}
	}
  //****************************** ListAdapter结束 ********************************************

    //*******************************GrigViewAdapter开始*************************************
  class GrigViewAdapter  extends BaseAdapter {
	  List<Food> list;
	    public GrigViewAdapter(List<Food> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_gridview_purchase_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if ( list!=null && list.size() > 0) {
            	viewHolder.tv_name.setText(list.get(position).getMaterialName()!=null ? list.get(position).getMaterialName().toString():"");
            	viewHolder.tv_price.setText(list.get(position).getPrice()!=null ? list.get(position).getPrice().toString():"");
            	String unitName ="";
            	// The unit comes from nunitName if it is non-empty, otherwise from unitName,
            	// otherwise it is empty.
            	if(list.get(position).getNunitName()!=null && !list.get(position).getNunitName().equals("")){
            		unitName = list.get(position).getNunitName().toString();
                }
            	if(unitName.equals("") && list.get(position).getUnitName()!=null && !list.get(position).getUnitName().equals("")){
            		unitName = list.get(position).getUnitName().toString();
                }
            	// For example, a count of 3 with unit kg shows "*3kg"; a null or empty count shows
            	// "*0" and drops the unit.
            	viewHolder.tv_number.setText(list.get(position).getCount()!=null && !list.get(position).getCount().toString().equals("") ? "*"+list.get(position).getCount().toString()+unitName :"*0");
            	// default_image is passed for both drawable arguments of the loader.
            	ImageLoaders.loadImage(list.get(position).getPhoto(), viewHolder.imageView1,R.drawable.default_image, R.drawable.default_image, null);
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
    //**************************GrigViewAdapter结束******************************************
    
    //*********************************解析数据*****************************************
    @Override
    public void onResponse(JSONObject response) {
        try {
            hideLoadingView();
            try {
                Gson gson = new Gson();
                int code = response.getInt("code");
                // Any positive code counts as success; otherwise the server's msg is shown as a
                // toast.
                if (code > 0) {
                    // An empty "{}" data object changes nothing, so views and fields keep their
                    // earlier values.
                    if(response.getString("data")==null||response.getString("data").equals("{}")){
                    	
                    }else{
                    	  // data arrives as a JSON string and is parsed again. receiver,
                    	  // nfinish.items, nfinish.types and bidders are all read from it.
                    	  JSONObject json = new JSONObject(response.getString("data"));
                    	  receiver= gson.fromJson(json.getString("receiver"),Receiver.class);
                    	  JSONObject nfinish = new JSONObject(json.getString("nfinish"));
                    	  foodList = gson.fromJson(nfinish.getString("items"), new TypeToken<ArrayList<Food>>() {}.getType());
                          listtype = gson.fromJson(nfinish.getString("types"), TypenFinishTypes.class);
                          bidderlist = gson.fromJson(json.getString("bidders"), new TypeToken<ArrayList<Bidder>>() {}.getType());
                         //退款按钮
                          if(json.getBoolean("isRefund")){
                        	  tv_outmoney.setVisibility(View.VISIBLE);
                          }
                          // mDFragment2 must already have run initView, because showData uses its
                          // list, adapter and rl_v1.
                          OrderDetailActivity.mDFragment2.showData(bidderlist);//传值给下个界面
                          if (bidderlist!=null && bidderlist.size() > 0 ) {
                        	tv_num.setVisibility(View.VISIBLE);
                        	tv_num.setText(bidderlist.size()+"");
						}
                          float count = 0;
                          if (listtype!=null) {
                        	  // Names and amounts are split by comma and assumed to be in the same
                        	  // order. The types object must be present for this branch to run.
                        	  String[] type = (listtype.getTypeNames()).split(",");
                              String[] typeamouns = (listtype.getTotalAmounts()).split(",");
                              if (typeamouns!=null && typeamouns.length > 0) {
                                  for (int i = 0; i < typeamouns.length; i++) {
                                	// For example, "10.5,20.25" sums to 30.75, which becomes
                                	// sumamounts.
                                	count = count + Float.valueOf(typeamouns[i]);
                                   }
                              }
                              sumamounts = Math.round(Float.valueOf(count) * 100) / 100.0f;
                              listAdapter =  new ListAdapter(type);
                              listivew_v1.setAdapter(listAdapter);
                              listAdapter.notifyDataSetChanged();
                        }
						// 按内容计算列表高度
						try {
							// This local shadows the field and reads the adapter currently set on
							// the ListView.
							android.widget.ListAdapter listAdapter = listivew_v1.getAdapter();  
							// If no adapter was ever set, the height is left as it is and the
							// receiver views below are still filled.
							if (listAdapter != null) {  
							int totalHeight = 0;  
							int i_length = listivew_v1.getCount();
						    for (int i = 0; i < i_length; i++) {  
						        // Every row is built fresh and measured with unspecified sizes, so
						        // the ListView is given enough height for all of its rows.
						        View listItem = listAdapter.getView(i, null, listivew_v1);  
						        listItem.measure(0, 0);  
						        totalHeight += listItem.getMeasuredHeight();  
						    }  
						    ViewGroup.LayoutParams params = listivew_v1.getLayoutParams();  
						    // With more than one row, the _30px dimension is added once per row;
						    // with one or no rows, a single _100px is added.
						    if (i_length > 1) {
								params.height = totalHeight + (listivew_v1.getCount() * ((int) getResources().getDimension(R.dimen._30px)));
							}else{
								params.height = totalHeight + ((int) getResources().getDimension(R.dimen._100px));
							}
			 				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
							listivew_v1.setLayoutParams(params);
							}
						} catch (Exception e) {
						}
							if (receiver!=null) {
						    	  tv_acceptor.setText(receiver.getAcceptor());
								  tv_nickname.setText(receiver.getNikeName());
								  tv_addresspgs.setText(receiver.getAddress());
				                  edt_addreexq.setText(receiver.getUptown());
				                  // The score is formatted with the pattern "0" to a whole number
				                  // before rating; for example, "4.6" becomes 5.
				                  if (receiver.getCommentScore()!=null) {
				                	  item_adapter_small_ratingbar.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(receiver.getCommentScore()))));
				                  }
				                  if (receiver.getReceiveTime()!=null && !receiver.getReceiveTime().equals("")) {
				                	  tv_time.setText(receiver.getReceiveTime());
								  }
				                  if (receiver.getMessage()!=null && !receiver.getMessage().equals("")) {
				                	  tv_message.setText(receiver.getMessage());
								  }
				                  // The acceptor's phone is preferred, and the general phone is
				                  // the fallback when it is empty.
				                  if (receiver.getAcceptorPhone()!=null && !receiver.getAcceptorPhone().equals("")) {
				                	  tv_acceptorphone.setText(receiver.getAcceptorPhone());
				                  }else{
				                	  tv_acceptorphone.setText(receiver.getPhone());
				                  }
				                  tv_count.setText(receiver.getPlanamount());
								  if (receiver.getInfactamount()!=null) {
									  // This status text is the same literal MDFragment2 writes
									  // when a bidder has no amount, and it is shown without the 元
									  // suffix.
									  if (receiver.getInfactamount().toString().equals("正在交易中")) {
										  tv_counts.setText(receiver.getInfactamount());
									  }else{
										  tv_counts.setText(receiver.getInfactamount()+"元"); 
									  }
								}
				                  edt_addree.setText(receiver.getAddress());
				                  tv_city.setText(receiver.getProvince()+" "+receiver.getCity()+" "+receiver.getDistrict());
				               	 ImageLoaders.loadImage(receiver.getPhoto(), imageView1,R.drawable.default_image, R.drawable.default_image, null);
							}
                          
                    }
                }else{
                    showToastMsgShort(response.getString("msg"));
                }
            } catch (JsonSyntaxException e) {
                showToastMsgShort("数据解析失败");
            } catch (JSONException e) {
                showToastMsgShort("数据解析失败");
            }
        } catch (Exception e) {
            showToastMsgShort("未知错误");
        }
    }

  //*********************************结束解析数据*****************************************
    
    @Override
    public void onErrorResponse(VolleyError error) {
        // A network error only hides the loading view; no message is shown and the views keep
        // their state.
        hideLoadingView();
    }

    @Override
    public void onRightClick(View v, int position) {

    }
}
