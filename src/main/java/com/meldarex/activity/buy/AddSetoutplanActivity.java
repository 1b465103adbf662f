/*
 * Shows the items of one preset purchase plan grouped by category, and lets the user delete single
 * items, add items through search, and import the whole preset into a purchase plan. getData posts
 * the preset id, user id and city, and the activity's own onResponse parses the reply into
 * listtype (categories) and listFood (items). It then builds a ListAdapter whose rows each hold a
 * GrigViewAdapter filtered from listFood by type id. Deleting goes through ShowDialog, whose
 * confirm callback onCk calls delete, and delete reloads the data on success. getData runs in
 * onCreate and again in every onResume, so the list is refetched when returning from
 * SearchGoodsActivity.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.application.MeldarexApplication;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.Foodsearch;
import com.meldarex.model.TypeMenu;
import com.meldarex.util.Constant;
import com.meldarex.view.InnerGridView;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.ShowDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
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

@ContentView(R.layout.activity_addsetoutplan)
public class AddSetoutplanActivity extends BaseActivity implements Response.ErrorListener,
        Response.Listener<JSONObject>, AdapterInterface {

    /**
     * One row per category from listtype; each row holds a grid of that category's items.
     */
    @ViewInject(R.id.listivew_v1)
    private ListView listivew_v1;

    /**
     * Made visible in onCreate; opens SearchGoodsActivity to add items to this preset.
     */
    @ViewInject(R.id.right_image)
    private ImageView right_image;

    @ViewInject(R.id.ly_v2)
    private LinearLayout ly_v2;// 预设计划为空的时候显示

    @ViewInject(R.id.tv_title)
    private TextView tv_title;// 标题

    @ViewInject(R.id.tv_number)
    private TextView tv_number;// 本预设单共多少项

    @ViewInject(R.id.tv_add)
    private TextView tv_add;// 导入预设计划

    /**
     * Set to listFood.size() after each successful load and passed to SearchGoodsActivity as the
     * "number" extra.
     */
    private int number = 0;// 预设商品数量

    /**
     * Target purchase plan; in Add an empty value selects P_IMPORT instead of PIMPORTPRESETPLAN
     * and omits the purchasePlan parameter.
     */
    private String purchaPlanid;

    /**
     * Preset plan id; when empty, both getData and Add return without sending anything.
     */
    private String palnid;

    /**
     * All items of the preset, replaced on every successful load; ListAdapter.getView reads it
     * directly to build each category's grid.
     */
    private ArrayList<Foodsearch> listFood;

    private List<TypeMenu> listtype;

    private HttpRequest request;

    private ShowDialog showDialog;

    /**
     * Server-reported "total" shown in tv_number; it is taken as sent and not recounted from
     * listFood.
     */
    private int counum;

    private ListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        right_image.setVisibility(View.VISIBLE);
        tv_title.setText(getActivityName());
        // Missing extras are normalised to "" so the later checks only need to test for emptiness.
        purchaPlanid = getIntent().getStringExtra("purchaPlanid") != null ? getIntent().getStringExtra("purchaPlanid").toString()
                : "";
        palnid = getIntent().getStringExtra("palnid") != null ? getIntent().getStringExtra("palnid").toString() : "";
        listivew_v1.setCacheColorHint(0);
        getData();
    }

    /**
     * Each required value (preset id, user id, city) that is missing makes the method return
     * silently, before the loading view is shown, so no spinner is left open; the activity itself
     * handles both the response and the error.
     */
    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        if (palnid != null && !palnid.equals("")) {
            params.put("params['id']", palnid);
        } else {
            return;
        }
        if (app.getUser_2() != null) {
            params.put("params['puser']", app.getUser_2().getId());
        } else {
            return;
        }
        if (app.getUser_2() != null && app.getUser_2().getCity() != null && !app.getUser_2().getCity().equals("")) {
            params.put("params['city']", app.getUser_2().getCity());
        } else {
            return;
        }
        // The loading view is hidden again in onResponse or onErrorResponse.
        showLoadingView(null, null, true);
        request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.READPRESER, null, this,
                this, params, this);
        mRequestQueue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected String getActivityName() {
        return "导入预设计划";
    }

    /**
     * vid is the item id as a string; Integer.valueOf throws on a non-numeric id. The dialog keeps
     * the id and hands it back as vid in onCk.
     */
    private void onRightClick(String vid) {
        showDialog = new ShowDialog(this, this, Integer.valueOf(vid));
        showDialog.show();
        showDialog.setInitdate("确定删除预设商品?");
    }

    /**
     * Posts one item id for deletion; on a positive code it calls getData so the lists, counts and
     * empty view reflect the server state, otherwise it shows the server's "data" text.
     */
    private void delete(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("params['id']", id);
        showLoadingView(null, null, false);
        request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.DELETEPRESETPLANITEM, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                hideLoadingView();
                try {
                    // Dismissed before the code is read, so the dialog closes even when the reply
                    // cannot be parsed; parse exceptions are swallowed.
                    showDialog.dismiss();
                    int statudCode = json.getInt("code");// 状态码
                    if (statudCode > 0) {
                        showToastMsgShort("删除成功");
                        getData();
                    } else {
                        showToastMsgShort(json.getString("data"));
                    }

                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingView();
                showDialog.dismiss();
            }
        }, params, this);
        mRequestQueue.add(request);
    }

    /**
     * Validates the user id, city, a non-empty item list and the preset id in that order, then
     * picks the endpoint; only the city and empty-list cases tell the user why nothing happened.
     */
    private void Add() {
        String URI = "";
        Map<String, String> params = new HashMap<String, String>();
        if (app.getUser_2() != null && !app.getUser_2().getId().equals("")) {
            params.put("params['puser']", app.getUser_2().getId());
        } else {
            return;
        }
        if (app.getUser_2() != null && app.getUser_2().getCity() != null && !app.getUser_2().getCity().equals("")) {
            params.put("params['city']", app.getUser_2().getCity());
        } else {
            showToastMsgShort("请完善个人资料");
            return;
        }
        // Uses the items from the last load, so importing is refused until at least one item has
        // come back from the server.
        if (listFood == null || listFood.size() < 1) {
            showToastMsgShort("请添加预设计划");
            return;
        }
        if (palnid != null && !palnid.equals("")) {
            params.put("params['presetPlan']", palnid);
        } else {
            return;
        }
        // With a purchase plan id the preset is imported into that plan; without one the P_IMPORT
        // endpoint gets only the user, city and preset.
        if (purchaPlanid != null && !purchaPlanid.equals("")) {
            URI = Constant.InterfaceURL.PIMPORTPRESETPLAN;
            params.put("params['purchasePlan']", purchaPlanid);
        } else {
            URI = Constant.InterfaceURL.P_IMPORT;
        }
        showLoadingView(null, null, false);
        request = new HttpRequest(Request.Method.POST, URI, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                try {
                    hideLoadingView();
                    int statudCode = json.getInt("code");// 状态码
                    if (statudCode > 0) {
                        showToastMsgShort("导入成功");
                        // Sends a broadcast with action "finish" to any receivers registered for
                        // it.
                        sendBroadcast(new Intent().setAction("finish"));
                        // Returns to the first activity in the application's list. The index
                        // starts at the list size and drops by one per pass, and the loop ends
                        // only when activities shrinks to one entry. If only one activity is
                        // present, none of this runs and this screen stays open.
                        int topIndex = MeldarexApplication.getApplication().activities.size();// 获取当前界面的index
                        if (MeldarexApplication.getApplication().activities.size() > 1) {// 判断当前界面剩余的activity
                            try {
                                topIndex = MeldarexApplication.getApplication().activities.size();
                                while (MeldarexApplication.getApplication().activities.size() > 1) {
                                    MeldarexApplication.getApplication().removeTopActivity(topIndex);
                                    topIndex--;
                                }
                                MainActivity mainActivity = null;
                                // The remaining activity is cast to MainActivity and switched to
                                // the store tab; any exception here, such as a failed cast, just
                                // finishes this screen.
                                mainActivity = (MainActivity) MeldarexApplication.getApplication().activities.get(0);
                                mainActivity.showInterface(R.id.tab_store);
                                finish();
                            } catch (Exception e) {
                                finish();
                            }
                        }
                    } else {
                        showToastMsgShort(json.getString("data"));
                    }

                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingView();
            }
        }, params, this);
        mRequestQueue.add(request);
    }

    /**
     * Back finishes, tv_add imports, and right_image opens search with both plan ids and the
     * current item count.
     */
    @OnClick({R.id.left_image, R.id.right_image, R.id.tv_add})
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.left_image:
                    finish();
                    break;
                case R.id.tv_add:
                    Add();
                    break;
                case R.id.right_image:
                    Intent intent = new Intent();
                    intent.setClass(this, SearchGoodsActivity.class);
                    intent.putExtra("palnid", palnid);
                    intent.putExtra("purchaPlanid", purchaPlanid);
                    intent.putExtra("number", number);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The "data" field is a JSON string that is parsed a second time for "total", "typeList" and
     * "itemList". On a non-positive code the server's "msg" is shown (delete and Add read "data"
     * instead). Gson and JSON parse errors give one toast, and any other exception gives "未知错误".
     */
    @Override
    public void onResponse(JSONObject json) {
        try {
            hideLoadingView();
            try {
                Gson gson = new Gson();
                int statudCode = json.getInt("code");// 状态码
                if (statudCode > 0) {
                    if (listFood != null && listFood.size() > 0) {
                        listFood.clear();
                    }
                    JSONObject json1 = new JSONObject(json.getString("data"));
                    counum = json1.getInt("total");
                    listtype = gson.fromJson(json1.getString("typeList"),
                            new TypeToken<ArrayList<TypeMenu>>() {
                            }.getType());
                    listFood = gson.fromJson(json1.getString("itemList"),
                            new TypeToken<ArrayList<Foodsearch>>() {
                            }.getType());
                    number = listFood.size();
                    // ly_v2 is the empty-preset placeholder, shown only when no items came back.
                    if (number > 0) {
                        ly_v2.setVisibility(View.GONE);
                    } else {
                        ly_v2.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built on each load, so rows never mix data from an older
                    // reply.
                    listAdapter = new ListAdapter(listtype);
                    listivew_v1.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // Html.fromHtml colours only the count inside the sentence.
                    tv_number.setText(Html
                            .fromHtml("本预设单共 <font color=#ED5668>" + counum + "</font> 项"));
                } else {
                    showToastMsgShort(json.getString("msg"));
                }
            } catch (JsonSyntaxException e1) {
                showToastMsgShort("数据解析失败");
                e1.printStackTrace();
            } catch (JSONException e1) {
                showToastMsgShort("数据解析失败");
                e1.printStackTrace();
            }
        } catch (Exception e) {
            showToastMsgShort("未知错误");
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        hideLoadingView();
    }

    /**
     * Callback from ShowDialog: confirm deletes the item whose id the dialog carried, dialog_out
     * closes the dialog, and any other id is ignored.
     */
    @Override
    public void onCk(int id, int vid) {
        if (id == R.id.dialog_confirm) {
            delete(vid + "");
        } else if (id == R.id.dialog_out) {
            showDialog.dismiss();
        }
    }

    /**
     * One row per category; each row's grid is refilled with a fresh GrigViewAdapter on every
     * bind, so recycled rows never keep another category's items.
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.menu_gridview_one_item_type, null);// 关联布局文件
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_typename);
                viewHolder.innerGridView = (InnerGridView) convertView
                        .findViewById(R.id.menu_gridview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Linear scan of listFood per row, skipping items when either type id is null or
            // empty. For example, category typeId "3" with items typed "3", "5", "3" yields a grid
            // of two items.
            if (listmenu != null && listmenu.size() > 0) {
                List<Foodsearch> listh = new ArrayList<Foodsearch>();
                for (int i = 0; i < listFood.size(); i++) {
                    if (listmenu.get(position).getTypeId() != null
                            && !listmenu.get(position).getTypeId().toString().equals("")) {

                    } else {
                        continue;
                    }
                    if (listFood.get(i).getTypeId() != null
                            && !listFood.get(i).getTypeId().toString().equals("")) {
                    } else {
                        continue;
                    }
                    if (listmenu.get(position).getTypeId().equals(listFood.get(i).getTypeId())) {
                        listh.add(listFood.get(i));
                    }
                }
                try {
                    viewHolder.innerGridView.setAdapter(new GrigViewAdapter(listh));
                } catch (Exception e) {

                }
                // The "项" count comes from the server's itemTotal, not from the size of the
                // filtered list.
                viewHolder.tv_name.setText(listmenu.get(position).getTypeName() + " "
                        + listmenu.get(position).getItemTotal() + "项");
            } else {
                return convertView;
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView tv_name;// 分类名字

            public InnerGridView innerGridView;// 分类商品 布局
        }

    }

    /**
     * One grid cell per item of a single category, with name, price, quantity, photo and a delete
     * button.
     */
    class GrigViewAdapter extends BaseAdapter {
        List<Foodsearch> list;

        public GrigViewAdapter(List<Foodsearch> list) {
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
        public View getView(final int positions, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.menu_gridview_one_item, null);// 关联布局文件
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                viewHolder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);
                viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (list != null && list.size() > 0) {
                viewHolder.tv_name
                        .setText(list.get(positions).getMaterialName() != null ? list.get(positions)
                                .getMaterialName().toString() : "");// 名称
                // Price falls back from avgprice to suggestPrice, and then to "0" when both are
                // null or empty.
                String price = "0";

                if (list.get(positions).getAvgprice() != null
                        && !list.get(positions).getAvgprice().toString().equals("")) {
                    price = list.get(positions).getAvgprice().toString();
                } else if (list.get(positions).getSuggestPrice() != null
                        && !list.get(positions).getSuggestPrice().toString().equals("")) {
                    price = list.get(positions).getSuggestPrice().toString();
                }
                viewHolder.tv_price.setText(price);

                // The unit prefers nunitName and falls back to unitName, else "".
                String unitName = "";
                if (list.get(positions).getNunitName() != null
                        && !list.get(positions).getNunitName().equals("")) {
                    unitName = list.get(positions).getNunitName().toString();
                }
                if (unitName.equals("")
                        && list.get(positions).getUnitName() != null
                        && !list.get(positions).getUnitName().equals("")) {
                    unitName = list.get(positions).getUnitName().toString();
                }

                // For example, count 5 with nunitName "斤" shows "*5斤"; a missing count shows "*0"
                // with no unit.
                viewHolder.tv_number.setText((list.get(positions).getCount() != null && !list.get(
                        positions).getCount().toString().equals("")) ? "*"
                        + list.get(positions).getCount().toString() + unitName : "*0");// 数量

                // default_image is passed for both fallback drawable slots.
                ImageLoaders.loadImage(list.get(positions).getPhoto() != null ? list.get(positions).getPhoto().toString() : "",
                        viewHolder.imageView1, R.drawable.default_image, R.drawable.default_image,
                        null);

                // The listener is set on every bind, so a recycled cell always deletes the item at
                // its current position.
                viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onRightClick(list.get(positions).getId());
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image_delete;// 删除

            public ImageView imageView1;// 图标

            public TextView tv_name;// 名称

            public TextView tv_number;// 数量

            public TextView tv_price;// 价格
        }
    }

}
