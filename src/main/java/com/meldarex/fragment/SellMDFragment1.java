/*
 * Loads one purchase plan's order details with a single POST and shows the receiver, the budget
 * and final price, and the plan's materials grouped by category. onCreateView inflates and injects
 * the layout once, then initData sends the request with this fragment as both listeners.
 * onResponse parses receiver, materials, types, bidders and comments, then fills the header views
 * and builds ListAdapter, whose rows each hold a GrigViewAdapter grid. It shares state through
 * static fields of SellDetailActivity (plan number, status, submit button, second fragment) and
 * its own static views, receiver and comment list, and hands the bidders to
 * SellDetailActivity.mDFragment2.
 */
package com.meldarex.fragment;

import android.content.Intent;
import android.net.Uri;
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.FoodDetailActivity;
import com.meldarex.activity.sell.PurchaserActivity;
import com.meldarex.activity.sell.SellDetailActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.IOnItemRightClickListener;
import com.meldarex.model.Bidder;
import com.meldarex.model.Comment;
import com.meldarex.model.Food;
import com.meldarex.model.Receiver;
import com.meldarex.model.TypeMenu;
import com.meldarex.util.Constant;
import com.meldarex.view.InnerGridView;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐单
 */
public class SellMDFragment1 extends BaseFragment implements View.OnClickListener,
        Response.ErrorListener,Response.Listener<JSONObject>,IOnItemRightClickListener {
    @ViewInject(R.id.tv_acceptorphone)
    private TextView tv_acceptorphone; /* 电话 */
    @ViewInject(R.id.listivew_v1)
    private ListView listivew_v1;
   
    /**
     * Every material in the latest response; ListAdapter groups it by type name per row, and
     * onGrigItemClick searches it by id.
     */
    private List<Food> foodList;
    /**
     * One entry per category row; the sum of their amounts becomes sumamounts, the base for each
     * row's percentage.
     */
    private List<TypeMenu> typelist;
    private List<Bidder> bidderlist;
    /**
     * Static, so it holds the latest response's comments across instances; onClick passes it to
     * PurchaserActivity under "commentlist".
     */
    private static List<Comment> commentlist;
    private ListAdapter listAdapter;
    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    @ViewInject(R.id.ly_v2)
    private LinearLayout ly_v2;
    private HttpRequest request;

    @ViewInject(R.id.edt_addree)
    private TextView edt_addree;
    /**
     * Static injected views are shared by every instance of this fragment, so the most recently
     * injected instance's view is the one that gets updated.
     */
    @ViewInject(R.id.edt_addreexq)
    private static TextView edt_addreexq;
    @ViewInject(R.id.imageView1)
    public static ImageView imageView1;

    @ViewInject(R.id.tv_city)
    private TextView tv_city;

    /**
     * Set by each successful response (null if the "receiver" value is null) and read by onClick
     * when opening PurchaserActivity.
     */
    public static Receiver receiver;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;

    @ViewInject(R.id.tv_acceptor)
    private static TextView tv_acceptor; /* 联系人 */

    @ViewInject(R.id.item_adapter_small_ratingbar)
    private RatingBar item_adapter_small_ratingbar;
    
    @ViewInject(R.id.image_down_activity)
    public static ImageView image_down_activity;
    
    @ViewInject(R.id.image_up_menu)
    public ImageView image_up_menu;
    
    @ViewInject(R.id.tv_addresspgs)
    private TextView tv_addresspgs;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    /**
     * 预算
     */
    @ViewInject(R.id.tv_count)
    public static TextView tv_count;

    /**
     * 成交价
     */
    @ViewInject(R.id.tv_counts)
    private TextView tv_counts;

    /**
     * 留言
     */
    @ViewInject(R.id.tv_message)
    private TextView tv_message;

    /**
     * 所有分类合计金额
     */
    private float sumamounts = 0.0f;
    /**
     * Toggled together with ly_v2 by the expand and collapse arrows.
     */
    @ViewInject(R.id.view_v2)
    public View view_v2;
    /**
     * Cached root view; keeping it makes onCreateView inflate, inject and request only once per
     * fragment instance.
     */
    private View view;

    /**
     * On the first call the view is inflated, injected and the request sent; later calls return
     * the same view without reloading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.menu_view_one_item, null);
            ViewUtils.inject(this, view);
            initData();
        }
        return view;
    }

    private void initData() {
        //发布的采购单号
        Map<String, String> params = new HashMap<String, String>();
        // With an empty plan number no request is made, so no loading view appears and onResponse
        // never runs.
        if (!SellDetailActivity.purchasePlan.equals("")) {
            params.put("params['purchasePlan']", SellDetailActivity.purchasePlan);
            showLoadingView(null, null, true);
            // This fragment is both the success and the error listener, and each callback hides
            // the loading view shown just above.
            request = new HttpRequest(Method.POST,
                    Constant.InterfaceURL.PAYORDER_ORDERINFO, null, this, this, params,
                    getActivity());
            mRequestQueue.add(request);
        }
    }
	/**点击图片*/
    private void onGrigItemClick(String id) {
		Intent intent=new Intent();
		intent.setClass(getActivity(), FoodDetailActivity.class);
		// This fresh Food is sent when no id matches; the loop does not break, so with duplicate
		// ids the last match wins.
		Food food=new Food();
		for (Food f : foodList) {
			if (f.getId().equals(id)) {
				food=f;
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

    /**
     * The cached root view is detached from its parent before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        if (request != null) request.cancel();
        if (edt_addreexq == view.findViewById(R.id.edt_addreexq)) edt_addreexq = null;
        if (imageView1 == view.findViewById(R.id.imageView1)) imageView1 = null;
        super.onDestroy();
    }

    @OnClick({ R.id.image_down_activity, R.id.ly_phone ,R.id.ly_vv2,R.id.image_up_menu})
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            // Bundles the receiver, the comments, the status, the budget text currently shown in
            // tv_count and the plan number for PurchaserActivity; the Serializable cast holds
            // because onResponse parses comments into an ArrayList.
            case R.id.ly_vv2: 
            	Intent intent=new Intent(getActivity(),PurchaserActivity.class);
            	Bundle b=new Bundle();
            	b.putSerializable("receiver", receiver);
            	b.putSerializable("commentlist", (Serializable) commentlist);
            	b.putString("status", SellDetailActivity.status);
            	b.putString("count", tv_count.getText().toString());
            	b.putString("purchasePlan", SellDetailActivity.purchasePlan);
            	intent.putExtras(b);
            	startActivity(intent);
            	break;
            // Expanding swaps the down arrow for the up arrow and shows ly_v2 and view_v2; the
            // collapse case below reverses all four, so only one arrow is ever visible.
            case R.id.image_down_activity: //展开
            	image_down_activity.setVisibility(View.GONE);
            	image_up_menu.setVisibility(View.VISIBLE);
            	ly_v2.setVisibility(View.VISIBLE);
            	view_v2.setVisibility(View.VISIBLE);
            	break;
            case R.id.image_up_menu:   //收起
            	image_down_activity.setVisibility(View.VISIBLE);
            	image_up_menu.setVisibility(View.GONE);
            	ly_v2.setVisibility(View.GONE);
            	view_v2.setVisibility(View.GONE);
            	break;
            case R.id.ly_phone:  //打电话
                // An empty phone text does nothing; otherwise the number is shown in the dialer
                // through ACTION_DIAL, which places no call by itself.
                if (tv_acceptorphone.getText() != null
                        && !tv_acceptorphone.getText().toString().equals("")) {
                    Uri uri = Uri.parse("tel:"
                            + tv_acceptorphone.getText().toString());
                    Intent intenturi = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intenturi);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * One row per TypeMenu; each row filters foodList by the row's type name, shows that
     * category's share of sumamounts and its subtotal, and hosts an inner grid of those foods.
     */
    class ListAdapter extends BaseAdapter {
        List<TypeMenu> listmenu;

        public ListAdapter(List<TypeMenu> lists) {
            listmenu = lists;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder stored as the view's tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.menu_gridview_one_item_type, null);
                viewHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_typename);
                viewHolder.tv_menuamount = (TextView) convertView
                        .findViewById(R.id.tv_menuamount);
                viewHolder.innerGridView = (InnerGridView) convertView
                        .findViewById(R.id.menu_gridview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (listmenu != null && listmenu.size() > 0) {
            	// Final so the item-click listener below can index it; rebuilt on every bind by
            	// matching type names, so a food whose type name matches no row appears nowhere.
            	final List<Food> listh = new ArrayList<Food>();
                if (foodList != null && foodList.size() > 0) {
                    for (int i = 0; i < foodList.size(); i++) {
                        if (listmenu.get(position).getTypeName()
                                .equals(foodList.get(i).getTypeName())) {
                            listh.add(foodList.get(i));
                        }
                    }
                }
                // Each amount string is parsed with Float.valueOf, so a non-numeric amount throws
                // NumberFormatException out of getView.
                float menuamout = 0.0f;
                if (listh != null && listh.size() > 0) {
                    for (int i = 0; i < listh.size(); i++) {
                        menuamout += Float.valueOf(listh.get(i).getAmount());
                    }
                }   
                // Percent text uses the default locale with no fraction digits, e.g. 30 of a
                // sumamounts of 120 gives 25 and shows "25%", and 10 of 30 gives 33.33 and shows
                // "33%".
                java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
                // 设置精确到小数点后0位
                numberFormat.setMaximumFractionDigits(0);
                
                // sumamounts must already hold the total of all types when rows are drawn;
                // onResponse sets it before creating this adapter.
                viewHolder.tv_name
                        .setText(listmenu.get(position).getTypeName() != null ? listmenu
                                .get(position).getTypeName().toString()
                                +numberFormat.format(sumamounts != 0 ? menuamout/sumamounts*100 : 0)+"%"
                                : "");
                // Rounds the subtotal to two decimals, e.g. 12.3456 becomes 1234.56, rounds to
                // 1235, and shows as 12.35.
                float sumamountv = Math
                        .round(menuamout * 100) / 100f;
                viewHolder.tv_menuamount.setText(Html
                        .fromHtml("小计: <font color=#ED5668>" + sumamountv
                                + "</font> 元"));
                //GridView点击图片跳转
                viewHolder.innerGridView.setAdapter(new GrigViewAdapter(listh));
                // A new grid adapter and listener are set on every bind, so a recycled row's
                // clicks always index the listh of its current category.
                viewHolder.innerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onGrigItemClick(listh.get(position).getId());
						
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

    /**
     * One grid cell per food in the list it was given, showing name, price, quantity with unit,
     * and photo.
     */
    class GrigViewAdapter extends BaseAdapter {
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.menu_gridview_purchase_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                viewHolder.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_price);
                viewHolder.tv_number = (TextView) convertView
                        .findViewById(R.id.tv_number);
                viewHolder.imageView1 = (ImageView) convertView
                        .findViewById(R.id.imageView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (list != null && list.size() > 0) {
                viewHolder.tv_name
                        .setText(list.get(position).getMaterialName() != null ? list
                                .get(position).getMaterialName().toString()
                                : "");
                viewHolder.tv_price
                        .setText(list.get(position).getPrice() != null ? list
                                .get(position).getPrice().toString() : "");
                // The unit prefers nunitName and falls back to unitName; if both are null or empty
                // no unit is appended.
                String unitName = "";
                if (list.get(position).getNunitName() != null
                        && !list.get(position).getNunitName().equals("")) {
                    unitName = list.get(position).getNunitName().toString();
                }
                if (unitName.equals("")) {
                    if (list.get(position).getUnitName() != null
                            && !list.get(position).getUnitName().equals("")) {
                        unitName = list.get(position).getUnitName().toString();
                    }
                }
                // Quantity text is a star, the count and the unit, e.g. count 2 with unit "kg"
                // shows "*2kg"; a null or empty count shows "*0".
                viewHolder.tv_number
                        .setText(list.get(position).getCount() != null
                                && !list.get(position).getCount().toString()
                                        .equals("") ? "*"
                                + list.get(position).getCount().toString()
                                + unitName : "*0");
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
    protected String getFragmentName() {
        return "采购详情";
    }

    /**
     * Left empty because loading already happens in onCreateView through initData.
     */
    @Override
    protected void lazyLoad() {
        
    }

    /**
     * An inner handler turns JSON and Gson parse errors into a parse-failure toast, and the outer
     * handler turns any other exception, such as a null or non-numeric number string, into an
     * unknown-error toast.
     */
    @Override
    public void onResponse(JSONObject response) {
        try {
            hideLoadingView();
            try {
                Gson gson = new Gson();

                // A positive code means success; zero or negative shows the server's "msg" text
                // instead.
                int code = response.getInt("code");
                if (code > 0) {
                    // A "data" value of "{}" leaves every view unchanged, with only the loading
                    // view hidden.
                    if (response.getString("data") != null
                            && !response.getString("data").equals("{}")) {
                        final JSONObject json = new JSONObject(
                                response.getString("data"));
                        // Each key read from json with getString must exist, otherwise
                        // JSONException ends processing here with the parse-failure toast.
                        receiver = gson.fromJson(json.getString("receiver"),
                                Receiver.class);
                        foodList = gson.fromJson(json.getString("materials"),
                                new TypeToken<ArrayList<Food>>() {
                                }.getType());
                        typelist = gson.fromJson(json.getString("types"),
                                new TypeToken<ArrayList<TypeMenu>>() {
                                }.getType());
                        bidderlist = gson.fromJson(json.getString("bidders"),
                                new TypeToken<ArrayList<Bidder>>() {
                                }.getType());
                        commentlist = gson.fromJson(json.getString("comments"),
                                new TypeToken<ArrayList<Comment>>() {
                                }.getType());
                        // The "isCanBid" object is parsed into the public canBid field.
                        canBid = gson.fromJson(json.getString("isCanBid"), CanBid.class);
                        
                        // Hands the bidders to the second fragment through SellDetailActivity's
                        // static field; that fragment's view must already have been created,
                        // because showData uses the list and views set up in its initView.
                        SellDetailActivity.mDFragment2.showData(bidderlist);
                        
                        // The bidder count badge is only made visible here; with no bidders its
                        // visibility is left unchanged.
                        if (bidderlist != null && bidderlist.size() > 0) {
                            tv_num.setVisibility(View.VISIBLE);
                            tv_num.setText(bidderlist.size() + "");
                        }
                        // getBoolean throws JSONException if "isOutBid" is missing; its value only
                        // changes the submit button when the status is "3".
                        boolean isRefund = json.getBoolean("isOutBid");//是否显示底下退款按钮 true显示 false 隐藏
                        if (SellDetailActivity.status.equals("3")) {
                            SellDetailActivity.bt_submit
                            .setVisibility(isRefund ? View.VISIBLE: View.GONE);
                        }
                              
                        // Totals every category's amount and rounds it to two decimals before the
                        // adapter is built, so every row's percentage divides by the same total.
                        float count = 0;
                        if (typelist != null && typelist.size() > 0) {
                            for (int i = 0; i < typelist.size(); i++) {
                                count += Float.valueOf(typelist.get(i).getSumamount());
                            }
                            sumamounts = Math.round(count * 100) / 100f;
                            listAdapter = new ListAdapter(typelist);
                            listivew_v1.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                        }
                        //解决scrollview中listview只显示一条
                        measureList: try{  
                            // The local adapter variable shadows the field; every row is measured
                            // so the list can be given its full height.
                            android.widget.ListAdapter listAdapter = listivew_v1.getAdapter();   
                            // Without an adapter only the measuring below is skipped; the receiver
                            // fields further down are still filled.
                            if (listAdapter == null) {  
                                // pre-condition  
                                break measureList;  
                            }  
                            int totalHeight = 0;  
                            int i_length = listivew_v1.getCount();
                            for (int i = 0; i < i_length; i++) {  
                                View listItem = listAdapter.getView(i, null, listivew_v1);  
                                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each
                                // row reports its natural height.
                                listItem.measure(0, 0);  
                                totalHeight += listItem.getMeasuredHeight();  
                            }   
                            ViewGroup.LayoutParams params = listivew_v1.getLayoutParams();  
                            // With more than one row, _30px is added per row, e.g. three 150px
                            // rows give 450 plus three times _30px; a single row instead gets its
                            // height plus one _100px.
                            if(i_length>1){
                            params.height = totalHeight  
                                    + (listivew_v1.getCount() * (int)getResources().getDimension(R.dimen._30px));}
                            else{
                              params.height = totalHeight   
                                        + (int)getResources().getDimension(R.dimen._100px);  
                            }
                            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);  
                            // Any exception while measuring, casting the params or applying them
                            // is swallowed, leaving the list's previous height.
                            listivew_v1.setLayoutParams(params);
                        }catch(Exception e){
                            
                        }   

                                              
                        // Header fields are filled only when the response contained a receiver.
                        if (receiver != null) {
                            tv_acceptor.setText(receiver.getAcceptor());
                            tv_nickname.setText(receiver.getNikeName());
                            //保留两位小数
                            java.text.DecimalFormat df=new java.text.DecimalFormat("######0.00");
                            // Distance is shown with two decimals, e.g. "3.14159" becomes
                            // "3.14km"; a null or empty distance leaves it unset, and a
                            // non-numeric one reaches the outer handler.
                            if (receiver.getDistance() != null && !receiver.getDistance().equals("")) {
                                tv_addresspgs.setText(df.format(Double
                                        .parseDouble(receiver.getDistance()))+"km");
                            }

                            // The budget text is shown as sent; onClick later reads it back from
                            // tv_count.
                            tv_count.setText(receiver.getPlanamount());
                            // The fixed in-trade status text and any text containing "退款" are
                            // shown unchanged; any other value is treated as an amount and gets
                            // the "元" suffix.
                            if (receiver.getInfactamount() != null) {
                                if (receiver
                                        .getInfactamount().toString()
                                        .equals("正在交易中")) {
                                    tv_counts.setText(receiver
                                            .getInfactamount());
                                } else if (receiver
                                        .getInfactamount().toString()
                                        .indexOf("退款") != -1) {
                                    tv_counts.setText( receiver
                                                    .getInfactamount());
                                } else {
                                    tv_counts.setText(receiver
                                            .getInfactamount() + "元");
                                }
                            }
                            if (receiver.getMessage() != null
                                    && !receiver.getMessage().equals("")) {
                                tv_message.setText(receiver.getMessage());
                            }
                            // The score is rounded to a whole number with DecimalFormat's default
                            // half-even rule before rating, e.g. 3.6 shows 4 stars and 4.5 also
                            // shows 4.
                            if (receiver.getCommentScore() != null) {
                                item_adapter_small_ratingbar
                                        .setRating(Float.valueOf(new DecimalFormat(
                                                "0").format(Float
                                                .valueOf(receiver.getCommentScore()))));
                            }
                            tv_time.setText(receiver.getReceiveTime());
                            
                            // The acceptor's phone is preferred, falling back to the receiver's
                            // general phone when it is null or empty.
                            if (receiver.getAcceptorPhone() != null && !receiver.getAcceptorPhone().equals("")) {
                                tv_acceptorphone.setText(receiver
                                        .getAcceptorPhone());
                            }else{
                                tv_acceptorphone.setText(receiver
                                        .getPhone());
                            }
                            edt_addreexq.setText(receiver.getUptown());
                            edt_addree.setText(receiver.getAddress());
                            tv_city.setText(receiver.getProvince() + " "
                                    + receiver.getCity() + " "
                                    + receiver.getDistrict());
                            ImageLoaders.loadImage(receiver.getPhoto(),
                                    imageView1, R.drawable.default_image,
                                    R.drawable.default_image, null);
                        }
                    }
                } else {
                    showToastMsgShort(response.getString("msg"));
                }
            } catch (JsonSyntaxException e) {
                // Gson and org.json parse failures share this toast.
                showToastMsgShort("数据解析失败");
            } catch (JSONException e) {
                showToastMsgShort("数据解析失败");
            }
        } catch (Exception e) {
            showToastMsgShort("未知错误");
        }
    }

    /**
     * A network or server error only hides the loading view; no message is shown and the views
     * keep their previous contents.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingView();
    }
    
    @Override
    public void onRightClick(View v, int position) {

    }
    
    /**
     * Holds the "isCanBid" object from the latest successful response; null until then.
     */
    public CanBid canBid = null;
    
    /**
     * Gson fills canBid and msg by field name from the "isCanBid" JSON object.
     */
    public class CanBid {
        /**
         * 返回餐单是否 可以竞标 true 可以竞标 false 不能竞标
         */
        boolean canBid;
        /**
         * 返回错误信息说明
         */
        String msg;
        public boolean isCanBid() {
            return canBid;
        }
        public void setCanBid(boolean canBid) {
            this.canBid = canBid;
        }
        public String getMsg() {
            return msg;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
        
    }
}
