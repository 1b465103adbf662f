/*
 * Shows a paged list of purchase orders with pull-to-refresh, load-more and a popup menu for
 * choosing the sort order. The fields rowStart, orderType and isRefresh hold the query state. The
 * menu, lodata, onRefresh and onLoadMore set them and then call getData. onResponse reads
 * isRefresh to decide whether to replace or extend the list and then keeps it set only while on
 * the first page. lodata, called
 * from onResume, lazyLoad, pull-to-refresh and the "2011" event, resets to the first page with
 * orderType 3. ListAdapter keeps one row view per position and rebinds it from the shared order
 * list on every getView.
 */
package com.meldarex.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.sell.SellDetailActivity;
import com.meldarex.adapter.GroupAdapter;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Order;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.PullToRefreshLayout;
import com.meldarex.widget.PullableListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerTwoFragment extends BaseFragment implements  Response.ErrorListener,Response.Listener<JSONObject>,PullToRefreshLayout.OnRefreshListener {
    private View view = null;
    private HttpRequest request;
    /**
     * The same list instance is shared with ListAdapter, so callers clear and fill it in place and
     * then call notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<Order> list;
    private ListAdapter listAdapter;
    @ViewInject(R.id.tv_view1)
    private TextView tv_view1;
    private String searchstr;

    @ViewInject(R.id.two_item_listview)
    private PullableListView listview;

    /**
     * This is the offset of the next page: 0 for the first page, then raised by 10 on each
     * load-more.
     */
    private int rowStart = 0;
    /**
     * 3 is the value lodata sends; the popup menu switches it to 0, 1 or 2.
     */
    private int orderType = 3 ;
    /**
     * When true, the next response replaces the list and updates the empty-view; when false, it is
     * appended as a further page.
     */
    private boolean isRefresh;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refresh_view;
    @ViewInject(R.id.right_image)
    private ImageView right_image;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    private View menuPopupView;
    private PopupWindow mPopupWindow;
    private ListView selectListView;
    private List<String> groups;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mertwo, null);
            ViewUtils.inject(this, view);
            tv_title.setText(getFragmentName());
            initView(view);
            // The popup is built once along with the cached view, so onClick can show it without
            // building it again.
            showWindow();
        }

        return view;
    }

    private void initView(View view) {
        refresh_view.setOnRefreshListener(this);
        list = new ArrayList<>();
        listAdapter = new ListAdapter(list);
        listview.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    private void showWindow() {
        menuPopupView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_menu, null);
        // The popup's width comes from a dimension resource and its height wraps the menu; the
        // last argument makes it focusable.
        mPopupWindow = new PopupWindow(menuPopupView,(int) getResources().getDimension(R.dimen._212px),ActionBar.LayoutParams.WRAP_CONTENT,true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_bg));
        selectListView = (ListView)menuPopupView.findViewById(R.id.meun_list);
        groups = new ArrayList<>();
        groups.add("好评优先");
        groups.add("金额最高");
        groups.add("我的收藏");
        selectListView.setAdapter(new GroupAdapter(getActivity(), groups));
        // Each menu choice sets orderType (0 for the first entry, 1 for the second, 2 for the
        // third), resets to the first page, clears the list, fetches again and dismisses the
        // popup. The switch matches on the label text, so the labels in groups and the case
        // strings must stay identical.
        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String group = groups.get(position);
                switch (group){
                    case "我的收藏":
                        isRefresh =true;
                        orderType = 2;
                        rowStart= 0;
                        if( list!=null && list.size()>0) list.clear();
                        getData();
                        break;
                   case "好评优先":
                       isRefresh =true;
                       orderType = 0;
                       rowStart= 0;
                       if( list!=null && list.size()>0) list.clear();
                       getData();
                       break;
                   case "金额最高":
                       isRefresh =true;
                       orderType = 1;
                       rowStart= 0;
                       if( list!=null && list.size()>0) list.clear();
                       getData();
                       break;
                }
                listAdapter.notifyDataSetChanged();
                mPopupWindow.dismiss();
            }
        });
    }
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("params['orderStatus']", "0");
        // rowStart moves by 10 per page while rowEnd is always sent as "10"; for example, after
        // two load-mores the request carries rowStart 20 and rowEnd 10.
        params.put("params['rowStart']", rowStart + "");
        params.put("params['rowEnd']", Constant.rowEnd + "");
        params.put("params['orderType']", orderType+"");
        showLoadingView(null, null, true);
        request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.SELL_ORDERLIST, null, this, this, params, getActivity());
        mRequestQueue.add(request);
    }
    @Override
    public void onResume() {
        // Resuming always reloads the first page with orderType 3, so a sort chosen from the menu
        // is replaced when the screen comes back.
        lodata();
        super.onResume();
    }

    @OnItemClick(R.id.two_item_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),SellDetailActivity.class);
        // The detail screen receives the order's id as "purchasePlan", its status, and its status
        // name as the title.
        intent.putExtra("purchasePlan",list.get(position).getId());
        intent.putExtra("status",list.get(position).getStatus());
        intent.putExtra("title",list.get(position).getStatusName());
        startActivity(intent);

    }

    @OnClick({R.id.right_image})
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.right_image:
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The popup's right edge is placed 4px left of the icon's right edge, just
                    // below the icon. For example, an icon at x 600 with width 80 and a popup
                    // width of 212 gives x = 600 + 80 - 212 - 4 = 464.
                    mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() - mPopupWindow.getWidth() - 4, location[1] + v.getHeight());
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        super.onDestroy();
    }

    @Override
    protected String getFragmentName() {
        return "采购单市场";
    }

    @Override
    protected void lazyLoad() {
        lodata();
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            hideLoadingView();
            // Both indicators are finished as soon as any response arrives, before parsing, so a
            // parse error still stops the spinner.
            refreshOrloadmore(0);
            try {
                Gson gson = new Gson();
                int code = response.getInt("code");
                if (code > 0) {
                    // The reply's data field is itself a JSON string whose own data field holds
                    // the order array, so it is parsed twice.
                    JSONObject jsonObject = new JSONObject(response.getString("data"));
                    List<Order> lists = gson.fromJson(jsonObject.getString("data"), new TypeToken<ArrayList<Order>>() {
                    }.getType());
                    // On a refresh, the empty-view tv_view1 is shown only when the first page
                    // comes back with no orders.
                    if (isRefresh) {
                        if (lists.size() > 0) {
                            tv_view1.setVisibility(View.GONE);
                        } else {
                            tv_view1.setVisibility(View.VISIBLE);
                        }
                        if (list != null && list.size() > 0) {
                            list.clear();
                        }
                        list.addAll(lists);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // A load-more page is appended only when it holds between 1 and 10 orders;
                        // an empty page shows the "no more data" toast, and rowStart is moved
                        // back to the page it was on.
                        if (lists != null && lists.size() > 0 && lists.size() <= 10) {
                            list.addAll(lists);
                            listAdapter.notifyDataSetChanged();
                        }else {
                            rowStart = rowStart - 10;
                            showToastMsgShort("已经没有更多数据了");
                        }
                    }
                } else {
                    this.showToastMsgShort(response.getString("msg"));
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
        // The flag stays set while the first page is shown, so another first-page response
        // replaces the list too; onLoadMore clears it before fetching.
        isRefresh = rowStart == 0;

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
       lodata();
    }
   /**
    * Resets the query to the first page with orderType 3, marks the fetch as a refresh and clears
    * the list before requesting.
    */
   public void lodata(){
       rowStart = 0;
       isRefresh = true;
       orderType = 3;
       if( list!=null && list.size()>0) list.clear();
       // The list shows the cleared rows at once, so no layout pass finds it out of step.
       listAdapter.notifyDataSetChanged();
       getData();
   }
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // A load-more keeps the current orderType, so paging continues in the sort chosen from the
        // menu.
        isRefresh = false;
        rowStart = rowStart + 10;
        getData();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!isRefresh) rowStart = rowStart - 10;
        hideLoadingView();
        refreshOrloadmore(1);
    }

    /**
     * 刷新-加载更多
     *
     * @param status
     */
    protected final void refreshOrloadmore(int status) {
        if (status == 0) {
            refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        } else {
            refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
            refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
    }

    @Override
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        // On "2011" the list is reloaded, and when more than one activity is tracked, each tracked
        // MerchantMainActivity is started again with menu_id set to tab_padnote.
        if (event.equals(Constant.CollectDetailCode.MTWO_UPATE)) {
            lodata();
            if (app.activities.size() >1) {
                for (Activity activity : app.activities) {
                    if (activity instanceof MerchantMainActivity) {
                        Intent intent = new Intent(getActivity(), activity.getClass());
                        intent.putExtra("menu_id", R.id.tab_padnote);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Adapter over the fragment's order list. It ignores convertView and keeps its own view cache
     * keyed by position.
     */
    class ListAdapter extends BaseAdapter {

        /**
         * 数据源
         */
        ArrayList<Order> list;

        /**
         * Holds one inflated row per position that has ever been shown; entries are never removed,
         * even when the list is cleared.
         */
        private SparseArray<View> viewArray = null;

        public ListAdapter(ArrayList<Order> items) {
            super();
            this.list = items;
            viewArray = new SparseArray<View>();
        }

        /**
         * 获取ListView列表的数量
         *
         * @return
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public class ViewHolder {
            private TextView tv_nimename;
            private TextView tv_statename;
            private TextView tv_type;
            private TextView tv_num;
            private TextView tv_price;
            private ImageView image_ptoho;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View mview;
            final ViewHolder viewHolder;

            // A cached view is reused only for the same position. Binding below runs on every
            // call, so a reused row shows whatever order now sits at that position.
            if (viewArray.get(position, null) == null) {
                //缓存中不存在View

                mview = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_mertwo_item, null);

                viewHolder = new ViewHolder();
                viewHolder.tv_nimename = (TextView) mview
                        .findViewById(R.id.tv_nimename);
                viewHolder.tv_statename = (TextView) mview
                        .findViewById(R.id.tv_statename);
                viewHolder.tv_type = (TextView) mview
                        .findViewById(R.id.tv_type);
                viewHolder.tv_price = (TextView) mview
                        .findViewById(R.id.tv_price);
                viewHolder.tv_num = (TextView) mview
                        .findViewById(R.id.tv_num);
                viewHolder.image_ptoho = (ImageView) mview
                        .findViewById(R.id.image_ptoho);
                mview.setTag(viewHolder);
                //将View存入缓存
                viewArray.put(position, mview);
            } else {
                //缓存中已存在View，直接使用
                mview = viewArray.get(position);
                viewHolder = (ViewHolder) mview.getTag();
            }

            if (list.get(position) != null) {
                viewHolder.tv_nimename.setText(list.get(position).getNikeName() != null ? list.get(position).getNikeName().toString() : "");
                viewHolder.tv_statename.setText("");
                if (list.get(position).getStatusName() != null) {
                    // Statuses 5, 6 and 7 use colour v2, statuses 2, 3 and 4 use v3, statuses 0
                    // and 1 use v4, and any other status falls back to v2.
                    if (list.get(position).getStatus().equals("5") || list.get(position).getStatus().equals("6") || list.get(position).getStatus().equals("7")) {
                        viewHolder.tv_statename.setText(list.get(position).getStatusName().toString());
                        viewHolder.tv_statename.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v2));
                    } else {
                        if (list.get(position).getStatus().equals("2") || list.get(position).getStatus().equals("3") || list.get(position).getStatus().equals("4")) {
                            viewHolder.tv_statename.setText(list.get(position).getStatusName().toString());
                            viewHolder.tv_statename.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v3));
                        } else {
                            if (list.get(position).getStatus().equals("0") || list.get(position).getStatus().equals("1")) {
                                viewHolder.tv_statename.setText(list.get(position).getStatusName().toString());
                                viewHolder.tv_statename.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v4));
                            } else {
                                viewHolder.tv_statename.setText(list.get(position).getStatusName().toString());
                                viewHolder.tv_statename.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v2));

                            }
                        }
                    }
                }

                // A missing sum shows as "0.0元".
                viewHolder.tv_price.setText(list.get(position).getSumamount() != null ? list.get(position).getSumamount().toString() + "元" : "0.0元");
                // The bidder badge is hidden when the count is missing, empty or "0". Otherwise
                // its background is oval1 for status 4, oval2 for status 3 or 6, and oval3 for
                // every other status.
                if (list.get(position).getBidderCount() != null && !list.get(position).getBidderCount().equals("")) {
                    if (!list.get(position).getBidderCount().equals("0")) {
                        viewHolder.tv_num.setText(list.get(position).getBidderCount() + "");
                        viewHolder.tv_num.setVisibility(View.VISIBLE);
                        viewHolder.tv_num.setBackgroundResource(list.get(position).getStatus().equals("4") ? R.drawable.oval1 : list.get(position).getStatus().equals("3") || list.get(position).getStatus().equals("6") ? R.drawable.oval2 : R.drawable.oval3);
                    } else {
                        viewHolder.tv_num.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.tv_num.setVisibility(View.GONE);
                }

                viewHolder.tv_type.setText("");
                if (list.get(position).getItemamount() != null && !list.get(position).getItemamount().toString().equals("")) {
                    // itemamount and typeName are parallel comma-separated lists, and typeName
                    // must not have more entries than itemamount. Each type's share is its amount
                    // divided by the total of all amounts.
                    String[] itemamount = list.get(position).getItemamount().toString().split(",");
                    float sum_quote = 0;
                    for (int i = 0; i < itemamount.length; i++) {
                        sum_quote = sum_quote + Float.valueOf(itemamount[i]);
                    }
                    String[] typeName = list.get(position).getTypeName().toString().split(",");
                    String sumContent = "";
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    // 百分比
                    for (int i = 0; i < typeName.length; i++) {
                        // This is a string comparison, not a numeric one: "5" sorts after "0.01"
                        // and is kept, while "0.005" sorts before it and is skipped.
                        if (itemamount[i].toString().compareTo("0.01") > 0) {
                            // Shares are formatted with no fraction digits. For example, amounts
                            // "30,10" with types "A,B" give a total of 40 and the text "A75%
                            // B25%     ".
                            String result = numberFormat.format(Float.valueOf(itemamount[i]) / sum_quote * 100);
                            sumContent += typeName[i] + result + "%     ";
                        }
                    }
                    viewHolder.tv_type.setText(sumContent);
                }
                // The photo is loaded inside the null check, using the item at this position.
                ImageLoaders.loadImage(list.get(position).getPhoto(), viewHolder.image_ptoho, R.drawable.default_image, R.drawable.default_image, null);
            }
            return mview;
        }


    }

    /**
     * Sorts the list in place by status, compared as an integer, ascending, by swapping adjacent
     * items. Any exception, such as a non-numeric status, ends the sort silently and leaves the
     * list partly sorted.
     */
    public void bubbleSort(List<Order> list) {
        try {
            for (int i = 0; i < list.size() - 1; i++) {

                for (int j = 0; j < list.size() - 1 - i; j++) {
                    if (Integer.valueOf(list.get(j).getStatus()) > Integer.valueOf(list.get(j + 1).getStatus())) {
                        Order temp = list.get(j);

                        list.set(j, list.get(j + 1));

                        list.set(j + 1, temp);

                    }


                }

            }
        } catch (Exception e) {
        }
    }
}
