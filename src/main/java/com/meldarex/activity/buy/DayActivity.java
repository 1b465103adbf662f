/*
 * Loads today's menu with one POST request and splits it into three tabs by each item's property
 * value ("1", "0" or "2"). The user ticks dishes into a second list. onCreate injects the views,
 * initView wires the listeners and the sliding cursor, and getData sends the request. onResponse
 * fills listdayfood and calls setSelectTab(0), which copies the matching items into listdayfood1
 * for MyAdapter. Row clicks keep the static listdayCook in step with the checkboxes and redraw the
 * lower list through ListAdapter. The add button joins the chosen ids, unwinds the activity stack
 * to MainActivity and hands the string over.
 */
package com.meldarex.activity.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.DayFood;
import com.meldarex.util.Constant.InterfaceURL;
import com.meldarex.volley.HttpRequest;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日菜谱
 */
@ContentView(R.layout.activity_day)
@SuppressLint("UseSparseArrays")
public class DayActivity extends BaseActivity
        implements AdapterView.OnItemClickListener,
        View.OnClickListener, Response.ErrorListener,
        Response.Listener<JSONObject> {
    /**
     * Upper list: the current tab's dishes with checkboxes, read by MyAdapter from listdayfood1
     * and stretched to its full content height by showhiht.
     */
    @ViewInject(R.id.listivew_menus)
    private ListView listivew_menus;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private Bitmap cursor;// 动画图片
    /**
     * One third of the measured tab bar width; the cursor animation moves the image by index *
     * offSet, so with a 900px bar tab 2 sits 600px along.
     */
    private int offSet;// 动画图片偏移量
    /**
     * Selected tab, 0 to 2; also the start position of the next cursor animation.
     */
    private int currIndex = 0;// 当前页卡编号
    private int width;
    private TextView textView1, textView2, textView3;
    private int checkNum;
    /**
     * Lower list of the dishes picked so far (listdayCook), shown by ListAdapter; clicking a row
     * opens WeekActivity.
     */
    private ListView listivew_menu;
    private LinearLayout ly_v1;
    private ImageView imageView;
    private Animation animation;
    private View view1, view2, view3;
    private HttpRequest request;
    /**
     * Scratch sum of row heights, reset at the start of every showhiht call.
     */
    private int totalHeightCat = 0;
    /**
     * Holds the "total" value from the response; it is only stored.
     */
    private int counum;
    /**
     * listdayfood holds the whole parsed response; listdayfood1 is the current tab's subset and
     * the same list object MyAdapter reads, so click positions index straight into it.
     */
    private List<DayFood> listdayfood, listdayfood1;
    private ListAdapter listAdapter;
    private MyAdapter mad;

    /**
     * Static, so it is shared by every instance of this activity; initView replaces it with an
     * empty list on each creation. It holds chosen dishes in tick order, each object at most once.
     */
    private static List<DayFood> listdayCook;
    /**
     * Used once by initeCursor to shift the cursor image by offSet.
     */
    private Matrix matrix = new Matrix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which uses the injected tv_title and listivew_menus.
        ViewUtils.inject(this);
        initView();
        getData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_title.setText(getActivityName());
        listdayfood = new ArrayList<DayFood>();
        listdayfood1 = new ArrayList<DayFood>();
        listdayCook = new ArrayList<DayFood>();
        // This list has no @ViewInject, so it is looked up by hand here.
        listivew_menu = (ListView) findViewById(R.id.listivew_menu);
        listivew_menu.setOnItemClickListener(this);
        listivew_menus.setOnItemClickListener(this);
        findViewById(R.id.bt_add_cook).setOnClickListener(this);
        textView1 = (TextView) findViewById(R.id.tv_v1);
        textView1.setOnClickListener(this);
        textView2 = (TextView) findViewById(R.id.tv_v2);
        textView2.setOnClickListener(this);
        textView3 = (TextView) findViewById(R.id.tv_v3);
        textView3.setOnClickListener(this);
        ly_v1 = (LinearLayout) findViewById(R.id.ly_v1);
        imageView = (ImageView) findViewById(R.id.cursor);// 动画图片
        view1 = getLayoutInflater().inflate(R.layout.listview_v1, null);
        view2 = getLayoutInflater().inflate(R.layout.listview_v1, null);
        view3 = getLayoutInflater().inflate(R.layout.listview_v1, null);
        // Must come before setSelectTab, which reads offSet for the cursor animation.
        initeCursor();
        // listdayfood is still empty here, so tab 0 starts with an empty adapter until onResponse
        // arrives.
        setSelectTab(currIndex);
    }

    // 按条目高度撑开列表
    private void showhiht(Adapter mad, ListView lv, int id) {
        // A null adapter leaves lv unchanged; otherwise lv gets the sum of all row heights plus
        // count times the given dimension, so every row shows without scrolling inside the parent.
        if (mad != null) {
            totalHeightCat = 0;
            int i_length = mad.getCount();
            for (int i = 0; i < i_length; i++) {
                // Each row is built fresh without a recycled view and measured with measure(0, 0),
                // an UNSPECIFIED spec, so its height reflects its own content.
                View listItem = mad.getView(i, null, lv);
                listItem.measure(0, 0);
                totalHeightCat += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            // Example: 3 rows of 120px with the dimension resolving to 2 gives 360 + 3 * 2 =
            // 366px.
            params.height = totalHeightCat + (mad.getCount() * (int) getResources().getDimension(id));
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            lv.setLayoutParams(params);
        }
    }

    /**
     * 初始化标题动画
     */
    private void initeCursor() {
        // Both specs are UNSPECIFIED, so ly_v1 can report its content width in onCreate, before
        // any layout pass has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ly_v1.measure(w, h);
        width = ly_v1.getMeasuredWidth();
        cursor = BitmapFactory.decodeResource(getResources(), R.drawable.activity_shopuserdata_cursor);
        // Integer division: a 901px bar also gives 300.
        offSet = (width / 3);
        matrix.setTranslate(offSet, 0);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Colours the chosen tab, refills listdayfood1 with the items whose property string equals
     * that tab's code, builds a new MyAdapter, resizes the list and then animates the cursor. Any
     * index outside 0 to 2 skips the list work and only runs the animation.
     */
    private void setSelectTab(int index) {
        if (index == 0) {
            textView1.setTextColor(getResources().getColor(R.color.public_colors));
            textView2.setTextColor(getResources().getColor(R.color.black));
            textView3.setTextColor(getResources().getColor(R.color.black));
            // If listdayfood is empty, listdayfood1 is kept as it is and shown again; otherwise it
            // is cleared first, so the previous tab's items don't linger.
            if (listdayfood != null && listdayfood.size() > 0) {
                if (listdayfood1 != null && listdayfood1.size() > 0) {
                    listdayfood1.clear();
                }
                for (int i = 0; i < listdayfood.size(); i++) {
                    // The property is compared through toString, and items with a null property
                    // never appear in any tab. Tab 0 shows code "1".
                    if (listdayfood.get(i).getProperty() != null && listdayfood.get(i).getProperty().toString().equals("1")) {
                        DayFood dayFood = new DayFood();
                        // The freshly built DayFood is replaced at once, so listdayfood1 holds the
                        // same objects as listdayfood; the == checks in onItemClick rely on this.
                        dayFood = listdayfood.get(i);
                        listdayfood1.add(dayFood);
                    }
                }
            }
            // Each new adapter resets MyAdapter's static selection map to all false, so after a
            // tab switch the boxes show unticked while listdayCook keeps its entries.
            mad = new MyAdapter(this, listdayfood1);
            listivew_menus.setAdapter(mad);
            mad.notifyDataSetChanged();
            showhiht(mad, listivew_menus, R.dimen._2px);
        } else if (index == 1) {
            textView1.setTextColor(getResources().getColor(R.color.black));
            textView2.setTextColor(getResources().getColor(R.color.public_colors));
            textView3.setTextColor(getResources().getColor(R.color.black));
            if (listdayfood != null && listdayfood.size() > 0) {
                if (listdayfood1 != null && listdayfood1.size() > 0) {
                    listdayfood1.clear();
                }
                for (int i = 0; i < listdayfood.size(); i++) {
                    // Tab 1 shows code "0".
                    if (listdayfood.get(i).getProperty() != null && listdayfood.get(i).getProperty().toString().equals("0")) {
                        DayFood dayFood = new DayFood();
                        dayFood = listdayfood.get(i);
                        listdayfood1.add(dayFood);
                    }
                }
            }
            mad = new MyAdapter(this, listdayfood1);
            listivew_menus.setAdapter(mad);
            mad.notifyDataSetChanged();
            showhiht(mad, listivew_menus, R.dimen._2px);
        } else if (index == 2) {
            textView1.setTextColor(getResources().getColor(R.color.black));
            textView2.setTextColor(getResources().getColor(R.color.black));
            textView3.setTextColor(getResources().getColor(R.color.public_colors));
            if (listdayfood != null && listdayfood.size() > 0) {
                if (listdayfood1 != null && listdayfood1.size() > 0) {
                    listdayfood1.clear();
                }
                for (int i = 0; i < listdayfood.size(); i++) {
                    // Tab 2 shows code "2".
                    if (listdayfood.get(i).getProperty() != null && listdayfood.get(i).getProperty().toString().equals("2")) {
                        DayFood dayFood = new DayFood();
                        dayFood = listdayfood.get(i);
                        listdayfood1.add(dayFood);
                    }
                }
            }
            mad = new MyAdapter(this, listdayfood1);
            listivew_menus.setAdapter(mad);
            mad.notifyDataSetChanged();
            showhiht(mad, listivew_menus, R.dimen._2px);
        }
        // Slides from the old tab's position to the new one: with offSet 300, going from 0 to 2
        // moves from 0 to 600. currIndex is updated afterwards so the next move starts here, and
        // setFillAfter keeps the cursor at its end point.
        animation = new TranslateAnimation(currIndex * offSet, offSet * index, 0, 0);
        currIndex = index;
        animation.setDuration(200);
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }

    private void getData() {
        // The loading view stays up until onResponse or onErrorResponse hides it.
        showLoadingView(null, null, true);
        // This activity serves as both listener and error listener; the parameter map is empty.
        request = new HttpRequest(Method.POST, InterfaceURL.MENU_TODAY, null, this, this,
                new HashMap<String, String>(), this);
        mRequestQueue.add(request);
    }


    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected String getActivityName() {
        return "每日菜谱";
    }

    @OnClick(R.id.left_image)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        // The tab cases only recolour and pick the new index. Every branch then reaches the shared
        // setSelectTab(index) call after the switch, which refills the list and runs the
        // animation.
        if (v != null) {
            int index = currIndex;
            switch (v.getId()) {
                case R.id.left_image:
                    finish();
                    break;
                case R.id.tv_v1:
                    textView1.setTextColor(getResources().getColor(R.color.public_colors));
                    textView2.setTextColor(getResources().getColor(R.color.black));
                    textView3.setTextColor(getResources().getColor(R.color.black));
                    index = 0;
                    break;
                case R.id.tv_v2:
                    textView1.setTextColor(getResources().getColor(R.color.black));
                    textView2.setTextColor(getResources().getColor(R.color.public_colors));
                    textView3.setTextColor(getResources().getColor(R.color.black));
                    index = 1;
                    break;
                case R.id.tv_v3:
                    textView1.setTextColor(getResources().getColor(R.color.black));
                    textView2.setTextColor(getResources().getColor(R.color.black));
                    textView3.setTextColor(getResources().getColor(R.color.public_colors));

                    index = 2;
                    break;
                case R.id.bt_add_cook:
                    try {
                        if (listdayCook != null && listdayCook.size() > 0) {
                            String menustr = "";
                            for (int i = 0; i < listdayCook.size(); i++) {
                                // Example: ids 5 and 9 give "5,9,", and the substring below drops
                                // the last comma to give "5,9".
                                menustr += listdayCook.get(i).getId() + ",";
                            }
                            menustr = menustr.substring(0, menustr.length() - 1);
                            // Calls removeTopActivity with a counter that starts at the stack size
                            // and counts down until one entry is left. Entry 0 is then cast to
                            // MainActivity, switched to the store tab and given the id string.
                            int i = app.activities.size();
                            while (app.activities.size() > 1) {
                                app.removeTopActivity(i);
                                i--;

                            }
                            MainActivity mainActivity = (MainActivity) app.activities.get(0);
                            mainActivity.showInterface(R.id.tab_store);
                            MainActivity.strBundle(menustr);
                            finish();
                        } else {
                            // With nothing chosen, only a toast is shown and the screen stays.
                            showToastMsgShort("请选择菜谱");
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            setSelectTab(index);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            hideLoadingView();
            try {
                Gson gson = new Gson();
                // A code above 0 means success; otherwise the server's "msg" is shown.
                int code = response.getInt("code");
                if (code > 0) {
                    if (listdayfood != null && listdayfood.size() > 0)
                        listdayfood.clear();
                    // "data" holds a JSON string with "total" and "datas"; Gson turns "datas" into
                    // a new list that replaces the listdayfood reference.
                    JSONObject responses = new JSONObject(response.getString("data"));
                    counum = responses.getInt("total");
                    listdayfood = gson.fromJson(responses.getString("datas"), new TypeToken<ArrayList<DayFood>>() {
                    }.getType());
                    // A null or empty "datas" skips setSelectTab, so the old display stays. The
                    // loop fills listdayfood1 with tab-0 items, and setSelectTab(0) then clears
                    // and refills it the same way.
                    if (listdayfood != null && listdayfood.size() > 0) {
                        for (int i = 0; i < listdayfood.size(); i++) {
                            if (listdayfood.get(i).getProperty() != null && listdayfood.get(i).getProperty().toString().equals("1")) {
                                DayFood dayFood = new DayFood();
                                dayFood = listdayfood.get(i);
                                listdayfood1.add(dayFood);
                            }
                        }
                        setSelectTab(0);
                    }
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
        } catch (Exception e) {
            showToastMsgShort("未知错误");
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed request only hides the loading view; no message is shown and nothing is
        // retried.
        hideLoadingView();
    }


    //listView 适配器
    static class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<DayFood> listd;
        /**
         * One map shared by all MyAdapter instances, keyed by position. Every constructor replaces
         * it, so only the newest adapter's states exist; onItemClick writes to it through the
         * static getter.
         */
        private static HashMap<Integer, Boolean> isSelected;

        public MyAdapter(Context context, List<DayFood> listd) {
            this.mInflater = LayoutInflater.from(context);
            this.listd = listd;
            isSelected = new HashMap<Integer, Boolean>();
            // 初始化数据
            init();
        }

        private void init() {
            // Every position gets an entry because getView unboxes get(position), and a missing
            // key would yield null.
            for (int i = 0; i < listd.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        @Override
        public int getCount() {
            return listd.size();
        }

        @Override
        public Object getItem(int position) {
            return listd.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated once and its holder kept in the tag; onItemClick reads this tag
            // to reach the CheckBox.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_day_listview_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.cBox = (CheckBox) convertView.findViewById(R.id.cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (listd != null && listd.size() > 0) {
                holder.title.setText(listd.get(position).getMenuName() != null ? listd.get(position).getMenuName() : "");
                // The box state comes from the map, so a recycled row shows its own position's
                // state.
                holder.cBox.setChecked(getIsSelected().get(position));
                ImageLoaders.loadImage(listd.get(position).getPhoto(), holder.img, R.drawable.default_image,
                        R.drawable.default_image, null);
            }
            return convertView;
        }

        public static HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        /**
         * Replaces the static map for every instance, not just this one.
         */
        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            MyAdapter.isSelected = isSelected;
        }

        public final class ViewHolder {
            public ImageView img;
            public TextView title;
            public CheckBox cBox;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ticking a dish in the upper list toggles its box, records the state and keeps
        // listdayCook in step.
        if (parent == listivew_menus) {
            MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
            // 改变CheckBox的状态
            holder.cBox.toggle();
            MyAdapter.getIsSelected().put(position, holder.cBox.isChecked());
            DayFood df = new DayFood();
            // The position indexes listdayfood1 because that is the list MyAdapter shows.
            df = listdayfood1.get(position);
            if (holder.cBox.isChecked()) {
                // Every entry that is the same object is removed before the add, so a dish appears
                // once; unticking removes all copies. Stepping i back after a removal rechecks the
                // element that shifted into that slot.
                if (listdayCook != null && listdayCook.size() > 0) {
                    for (int i = 0; i < listdayCook.size(); i++) {
                        if (listdayCook.get(i) == df) {
                            listdayCook.remove(i);
                            i = i - 1;
                        }
                    }
                }
                listdayCook.add(df);
            } else {
                for (int i = 0; i < listdayCook.size(); i++) {
                    if (listdayCook.get(i) == df) {
                        listdayCook.remove(i);
                        i = i - 1;
                    }
                }
            }
            // The lower list is rebuilt and resized after every change.
            showlistView(listdayCook);
        }
        // Lower list positions index listdayCook, which ListAdapter reads; the chosen dish's id
        // goes to WeekActivity under the "id" extra.
        if(parent == listivew_menu){
            Intent intent = new Intent(this, WeekActivity.class);
            intent.putExtra("id", listdayCook.get(position).getId());
            startActivity(intent);
        }
    }

    private void showlistView(List<DayFood> list) {
        // A new adapter is built each time, then the list is resized with the _10px dimension
        // added per row.
        listAdapter = new ListAdapter(this, list);
        listivew_menu.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        showhiht(listAdapter, listivew_menu, R.dimen._10px);
    }

    // listView 适配器
    static class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<DayFood> listd;

        public ListAdapter(Context context, List<DayFood> listd) {
            this.mInflater = LayoutInflater.from(context);
            this.listd = listd;
        }

        @Override
        public int getCount() {
            return listd.size();
        }

        @Override
        public Object getItem(int position) {
            return listd.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_day_item, null);
                holder.tv_menuname = (TextView) convertView.findViewById(R.id.tv_menuname);
                holder.tv_eye = (TextView) convertView.findViewById(R.id.tv_eye);
                holder.tv_star = (TextView) convertView.findViewById(R.id.tv_star);
                holder.tv_bag = (TextView) convertView.findViewById(R.id.tv_bag);
                holder.image_poto = (ImageView) convertView.findViewById(R.id.image_poto);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each null field falls back to an empty string rather than the text "null".
            holder.tv_menuname.setText(listd.get(position).getMenuName() != null ? listd.get(position).getMenuName().toString() : "");
            holder.tv_eye.setText(listd.get(position).getView() != null ? listd.get(position).getView().toString() : "");
            holder.tv_star.setText(listd.get(position).getLove() != null ? listd.get(position).getLove().toString() : "");
            holder.tv_bag.setText(listd.get(position).getBuy() != null ? listd.get(position).getBuy().toString() : "");
            ImageLoaders.loadImage(listd.get(position).getDetailPhoto(), holder.image_poto, R.drawable.default_image,
                    R.drawable.default_image, null);
            return convertView;
        }

        public final class ViewHolder {
            public TextView tv_menuname;
            public TextView tv_eye;
            public TextView tv_star;
            public TextView tv_bag;
            private ImageView image_poto;
        }

    }
}
