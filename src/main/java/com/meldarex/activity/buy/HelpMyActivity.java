/*
 * Collects delivery details for a list of foods handed over in the launching Intent, so that
 * another person can buy them, and then sends the buyer on to payment. onCreate reads the plan id,
 * the total and the food list from the extras, fills the grid, opens the time picker and asks for
 * the stored receiver info; onResponse copies that reply into the form and into the receiver
 * field. The add button runs ck, isDistance and userCK in that order, then submitData posts the
 * changed receiver fields. A successful reply sets isupdateUser and shows a dialog whose pay
 * button opens PayConfirmActivity with the time, amount, balance and notes. The receiver loaded by
 * onResponse is shared by isDistance, submitData and the pay step, so those steps depend on that
 * reply having arrived.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.ProvinceActivity;
import com.meldarex.adapter.MenuDetail_View_oneAdapter;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.interfaces.CancelableInterface;
import com.meldarex.interfaces.IOnItemRightClickListener;
import com.meldarex.interfaces.SelectStringListerning;
import com.meldarex.model.Food;
import com.meldarex.model.Receiver;
import com.meldarex.util.Constant;
import com.meldarex.util.DateUtils;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.CancelableDialog;
import com.meldarex.widget.ShowDialog;
import com.meldarex.widget.TimeSettingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找人帮买菜界面
 */
@ContentView(R.layout.activity_helpmy)
public class HelpMyActivity extends BaseActivity implements
        CancelableInterface, AdapterInterface, SelectStringListerning,
        Response.ErrorListener, Response.Listener<JSONObject>,
        AdapterView.OnItemClickListener, IOnItemRightClickListener {
    protected static final int SDK_CHECK_FLAG = 2;
    protected static final int SDK_PAY_FLAG = 1;
    /*********************** Widget Start ************************/
    @ViewInject(R.id.image_up_menu)
    private ImageView image_up_menu;
    /**
     * Toggle pair with image_up_menu: tapping this one hides itself and shows image_up_menu, ly_v3
     * and view_v2, and tapping image_up_menu reverses it.
     */
    @ViewInject(R.id.image_down_activity)
    private ImageView image_down_activity;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.img_userpoto)
    private ImageView img_userpoto;
    @ViewInject(R.id.item_adapter_small_ratingbar)
    private RatingBar item_adapter_small_ratingbar;
    @ViewInject(R.id.edt_notes)
    private EditText edt_notes;

    @ViewInject(R.id.tv_acceptor)
    private EditText tv_acceptor;
    @ViewInject(R.id.tv_acceptorphone)
    private EditText tv_acceptorphone;
    /**
     * Shows the chosen region text, set either from the ProvinceActivity result or from the loaded
     * receiver; userCK refuses to submit while it is blank.
     */
    @ViewInject(R.id.tv_v4)
    private TextView tv_v4;
    @ViewInject(R.id.edt_addree)
    private EditText edt_addree;
    @ViewInject(R.id.edt_addreexq)
    private EditText edt_addreexq;
    /**
     * Filled only through getSelectString from the time dialog; ck requires it, and onCkCancelable
     * turns it into the datetime extra.
     */
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    /**
     * Holds the two-decimal total, which is later forwarded unchanged as the "amount" extra.
     */
    @ViewInject(R.id.tv_count)
    private TextView tv_count;

    @ViewInject(R.id.menu_gridview)
    private GridView gridView;
    @ViewInject(R.id.ly_v3)
    private LinearLayout ly_v3;
    @ViewInject(R.id.view_v2)
    private View view_v2;
    private CancelableDialog cancelableDialog;
    /**
     * Starts at 0 and is summed by showHeiht, which only initview calls.
     */
    private int totalHeightCat = 0;
    private MenuDetail_View_oneAdapter adAdapter;
    /**
     * The same list object is handed to the adapter, so onItemClick positions index straight into
     * it.
     */
    private ArrayList<Food> listFoodSerializable;
    /**
     * Empty string rather than null when the extra is missing, which lets initData compare with
     * equals safely.
     */
    private String purchasePlan;
    private HttpRequest request;
    /**
     * Static, so it is shared by every instance of this screen; each onCreate overwrites it from
     * the Intent, defaulting to 0.
     */
    private static double nfinishTotal = 0;
    /**
     * Region ids returned by ProvinceActivity; they stay null until a region is picked, and then
     * submitData sends no province, city or district fields.
     */
    private String cityid, districtid, provinceid;
    /**
     * Becomes true only after the update request returns a positive code; showDialog does nothing
     * until then.
     */
    private boolean isupdateUser = false;
    /**
     * Null until onResponse parses a receiver; isDistance returns false while it is null.
     */
    private Receiver receiver;
    /**
     * Created once and reused by both initview and the tv_time click.
     */
    private TimeSettingDialog timeSettingDialog = null;
    /*********************** Widget End ************************/

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @OnClick handlers, so it must run before any widget
        // field is used.
        ViewUtils.inject(this);
        tv_title.setText(getActivityName());
        // Missing extra becomes "", so initData skips the info request.
        purchasePlan = getIntent().getStringExtra("purchasePlan") != null ? getIntent()
                .getStringExtra("purchasePlan").toString() : "";
        nfinishTotal = getIntent().getDoubleExtra("nfinishTotal", 0);
        // If "listFood" is absent, addAll(null) throws NullPointerException, and a wrong type
        // throws ClassCastException; the catch swallows both and leaves an empty list for the
        // grid.
        try {
            listFoodSerializable = new ArrayList<Food>();
            ArrayList<Food> serializableExtra = (ArrayList<Food>) getIntent()
                    .getSerializableExtra("listFood");
            listFoodSerializable.addAll(serializableExtra);
        } catch (Exception e) {
        }
        // initview needs the list and total read above; initData runs last, so the form exists
        // before any reply fills it.
        initview();
        initData();
    }

    private void initview() {
        // Always two decimals: 12.5 shows as "12.50" and 0 as "0.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        tv_count.setText(df.format(nfinishTotal));
        image_down_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_down_activity.setVisibility(View.GONE);
                image_up_menu.setVisibility(View.VISIBLE);
                ly_v3.setVisibility(View.VISIBLE);
                view_v2.setVisibility(View.VISIBLE);
            }
        });
        image_up_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_down_activity.setVisibility(View.VISIBLE);
                image_up_menu.setVisibility(View.GONE);
                ly_v3.setVisibility(View.GONE);
                view_v2.setVisibility(View.GONE);
            }
        });
        gridView.setOnItemClickListener(this);
        // The adapter gets the activity as its callback as well as the list; the item-click
        // listener is this activity.
        adAdapter = new MenuDetail_View_oneAdapter(this, listFoodSerializable,
                this);
        gridView.setAdapter(adAdapter);
        adAdapter.notifyDataSetChanged();
        // The time dialog opens as soon as the screen is built, so the first thing the user does
        // is pick a delivery time.
        if (timeSettingDialog == null) {
            timeSettingDialog = new TimeSettingDialog(this, this,
                    DateUtils.getSevendateweek(), 0);
        }
        timeSettingDialog.show();
        // Needs the adapter set above, since it measures the adapter's item views.
        showHeiht();
    }

    /**
     * Fixes the grid height by hand from measured item views, counting two items per row.
     */
    private void showHeiht() {
        if (adAdapter != null) {
            int i_length = 0;

            // Rows are count/2 rounded up: 4 items give 2 rows and 5 items give 3.
            if (adAdapter.getCount() % 2 == 0) {
                i_length = adAdapter.getCount() / 2;
            } else {
                i_length = adAdapter.getCount() / 2 + 1;
            }
            for (int i = 0; i < i_length; i++) {
                // Builds a throwaway view for each of the first i_length positions and measures it
                // with unspecified size (0, 0) to read its natural height.
                View listItem = adAdapter.getView(i, null, gridView);
                listItem.measure(0, 0);
                // With a single row, each measured height gets one extra _100px dimension added.
                if (i_length < 2) {
                    totalHeightCat += listItem.getMeasuredHeight()
                            + (int) getResources().getDimension(R.dimen._100px);
                } else {
                    totalHeightCat += listItem.getMeasuredHeight();
                }
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Adds _100px per full pair of items: 3 items each measuring 200 give rows=2, total
            // 400, plus 1×_100px.
            params.height = totalHeightCat
                    + ((adAdapter.getCount() / 2) * (int) getResources()
                            .getDimension(R.dimen._100px));
            // Casting assumes the grid's parent gives it MarginLayoutParams; any other type throws
            // ClassCastException here.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            mlp.setMargins(0, 0, 0, 0);
            gridView.setLayoutParams(params);
        }
    }

    private void initData() {
        Map<String, String> params = new HashMap<String, String>();
        // Fetches stored receiver info only when a plan id came in; otherwise the form starts
        // empty.
        if (!purchasePlan.equals("")) {
            params.put("params['purchasePlan']", purchasePlan);
            // The loading view is hidden again in onResponse or onErrorResponse.
            showLoadingView(null, null, true);
            // This activity is both listener and error listener, so the reply goes to onResponse
            // below.
            request = new HttpRequest(Method.POST,
                    Constant.InterfaceURL.UUSER_PREADRECEIVERINFO, null, this,
                    this, params, this);
            mRequestQueue.add(request);
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected String getActivityName() {
        return "找人帮买菜";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        intent.setClass(this, FoodDetailActivity.class);
        // The Food is put into the Intent as an extra for FoodDetailActivity.
        intent.putExtra("food", listFoodSerializable.get(position));
        startActivity(intent);
    }

    @Override
    public void onRightClick(View v, int position) {
    }

    /**
     * Bound by ViewUtils.inject through the annotation rather than setOnClickListener.
     */
    @OnClick({ R.id.tv_out, R.id.tv_add, R.id.tv_v4, R.id.tv_time,
            R.id.left_image })
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.left_image:
            case R.id.tv_out:
                finish();
                break;
            case R.id.tv_add:
                // Short-circuit order: isDistance, which may open the region dialog, runs only
                // when ck passes, and the network update runs only when both pass.
                if (ck() && isDistance()) {
                    userUpdate();
                }
                break;
            case R.id.tv_v4:
                Intent intent = new Intent(HelpMyActivity.this,
                        ProvinceActivity.class);
                // Request code 1000 is matched in onActivityResult together with result code 1001.
                startActivityForResult(intent, 1000);
                break;
            case R.id.tv_time:
                // Reuses the dialog created in initview.
                if (timeSettingDialog == null) {
                    timeSettingDialog = new TimeSettingDialog(this, this,
                            DateUtils.getSevendateweek(), 0);
                }
                timeSettingDialog.show();
                break;
            default:
                break;
            }
        }
    }

    public void showDialog() {
        // Opened only after a successful update; its "去支付" button reports back through
        // onCkCancelable with dialog_out.
        if (isupdateUser) {
            cancelableDialog = new CancelableDialog(this, this);
            cancelableDialog.show();
            cancelableDialog
                    .setInitdate("   订单将抛到市场上供卖家抢单,您可选择适合的卖家给您送菜。");
            cancelableDialog.setdialog_out("去支付");
        }
    }

    public void showcklatlngDialog() {
        // Created lazily and kept; onCk dismisses it and its confirm button leads to merchant
        // registration.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, this, R.id.bt_submit);
        }
        showDialog.show();
        showDialog
                .setInitdate("您所在的区域尚未开通送菜上门业务,如您有此方面的资源,欢迎加入我们."
                        + "客服" + getString(R.string.phone_kf));
        showDialog.setConfirm("注册成为卖家");
    }

    /**
     * Checks the time first, so only one toast appears per attempt.
     */
    private boolean ck() {
        boolean ck = false;
        if (tv_time.getText() == null || tv_time.getText().toString().equals("")) {
            showToastMsgShort("请输入收菜时间");
        } else if (!edt_notes.getText().toString().equals("")
                && edt_notes.getText().toString().length() > 512) {
            showToastMsgShort("备注信息只能输入512个字符");
        } else {
            ck = true;
        }
        return ck;
    }

    /**
     * Shared by showcklatlngDialog and onCk.
     */
    private ShowDialog showDialog;

    /**
     * Returns false without any message while receiver is null; a positive getIsDistance passes,
     * and zero or less opens the region dialog.
     */
    private boolean isDistance() {
        if (receiver != null) {
            if (receiver.getIsDistance() > 0) {
                return true;
            } else {
                showcklatlngDialog();
            }
        }
        return false;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The outer catch silently swallows anything other than JSON parse errors, such as a null
        // pointer from the reply.
        try {
            hideLoadingView();
            try {
                Gson gson = new Gson();
                // A positive code counts as success here, the same rule the update listener uses.
                int code = response.getInt("code");
                if (code > 0) {
                    // getString throws JSONException when "data" is absent, which goes to the
                    // parse-failure toast; the literal "{}" is treated as no data.
                    if (response.getString("data") != null
                            && !response.getString("data").equals("{}")) {
                        JSONObject dataJSON = new JSONObject(response
                                .getString("data"));
                        // The nested "receiver" string is parsed again with Gson and stored in the
                        // field even when it comes back null.
                        Receiver receiver = gson.fromJson(
                                dataJSON.getString("receiver"), Receiver.class);
                        this.receiver = receiver;
                        if (receiver != null) {
                            tv_nickname
                                    .setText(receiver.getNikeName() != null
                                            && !receiver.getNikeName().equals(
                                                    "") ? receiver
                                            .getNikeName() : "");
                            // Acceptor falls back to the nickname, and acceptor phone falls back
                            // to the account phone, so the form is pre-filled when either source
                            // exists.
                            if (receiver.getAcceptor() != null
                                    && !receiver.getAcceptor().equals("")) {
                                tv_acceptor.setText(receiver.getAcceptor());
                            } else if (receiver.getNikeName() != null
                                    && !receiver.getNikeName().equals("")) {
                                tv_acceptor.setText(receiver.getNikeName());
                            }
                            if (receiver.getAcceptorPhone() != null
                                    && !receiver.getAcceptorPhone().equals("")) {
                                tv_acceptorphone.setText(receiver
                                        .getAcceptorPhone());
                            } else if (receiver.getPhone() != null
                                    && !receiver.getPhone().equals("")) {
                                tv_acceptorphone.setText(receiver.getPhone());
                            }
                            // Uptown and address overwrite the fields only when non-empty, so text
                            // already entered survives an empty reply.
                            if (receiver.getUptown() != null
                                    && !receiver.getUptown().equals("")) {
                                edt_addreexq.setText(receiver.getUptown());
                            }
                            if (receiver.getAddress() != null
                                    && !receiver.getAddress().equals("")) {
                                edt_addree.setText(receiver.getAddress());
                            }
                            // Region names are joined with single spaces for display only;
                            // submitData sends the ids from onActivityResult, not this text.
                            tv_v4.setText(receiver.getProvince() + " "
                                    + receiver.getCity() + " "
                                    + receiver.getDistrict());
                            /***********************数据更新********************/
                            ImageLoaders.loadImage(receiver.getPhoto(),
                                    img_userpoto, R.drawable.ic_launcher,
                                    R.drawable.ic_launcher, null);
                            // The score is rounded to a whole number through the "0" pattern
                            // before rating, so "4.6" becomes 5.0.
                            item_adapter_small_ratingbar
                                    .setRating(Float
                                            .valueOf(new DecimalFormat("0")
                                                    .format(Float
                                                            .valueOf(receiver
                                                                    .getCommentScore()))));
                        }
                    }
                }
            } catch (JsonSyntaxException | JSONException e) {
                showToastMsgShort("数据解析失败");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only hides the loading view; no message is shown, and receiver keeps its previous value.
        hideLoadingView();
    }

    public void userUpdate() {
        // userCK gates the network call; on failure it has already shown its toast.
        if (userCK()) {
            submitData();
        }
    }

    /**
     * First re-queries the receiver info with the user id, which is handled by onResponse; then
     * builds the update, adding each field only when it is non-empty and, if the loaded receiver
     * already has a non-empty value, differs from it.
     */
    public void submitData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("params['userId']", app.getUser_2().getId());
        params.put("params['platform']", "Android");
        request = new HttpRequest(Method.POST,
                Constant.InterfaceURL.UUSER_PREADRECEIVERINFO, null, this,
                this, params, this);
        mRequestQueue.add(request);
        // Example: stored acceptor "A" with field "A" sends nothing, field "B" sends "B", and with
        // no stored acceptor any non-empty field is sent.
        if (receiver != null) {
            if (receiver.getAcceptor() != null
                    && !receiver.getAcceptor().equals("")) {
                if (tv_acceptor.getText().toString() != null
                        && !tv_acceptor.getText().toString().equals("")) {
                    if (!receiver.getAcceptor().equals(
                            tv_acceptor.getText().toString())) {
                        params.put("params['acceptor']", tv_acceptor.getText()
                                .toString());
                    }
                }
            } else {
                if (tv_acceptor.getText().toString() != null
                        && !tv_acceptor.getText().toString().equals("")) {
                    params.put("params['acceptor']", tv_acceptor.getText()
                            .toString());
                }
            }
        } else {
            if (tv_acceptor.getText().toString() != null
                    && !tv_acceptor.getText().toString().equals("")) {
                params.put("params['acceptor']", tv_acceptor.getText()
                        .toString());
            }
        }

        // Same rule for the phone, compared untrimmed.
        if (receiver != null) {
            if (receiver.getAcceptorPhone() != null
                    && !receiver.getAcceptorPhone().equals("")) {
                if (tv_acceptorphone.getText().toString() != null
                        && !tv_acceptorphone.getText().toString().equals("")) {
                    if (!receiver.getAcceptorPhone().equals(
                            tv_acceptorphone.getText().toString())) {
                        params.put("params['acceptorPhone']", tv_acceptorphone
                                .getText().toString());
                    }
                }
            } else {
                if (tv_acceptorphone.getText().toString() != null
                        && !tv_acceptorphone.getText().toString().equals("")) {
                    params.put("params['acceptorPhone']", tv_acceptorphone
                            .getText().toString());
                }
            }
        } else {
            if (tv_acceptorphone.getText().toString() != null
                    && !tv_acceptorphone.getText().toString().equals("")) {
                params.put("params['acceptorPhone']", tv_acceptorphone
                        .getText().toString());
            }
        }

        // Same rule for uptown, but the field is trimmed before both the emptiness check and the
        // comparison.
        if (receiver != null) {
            if (receiver.getUptown() != null
                    && !receiver.getUptown().equals("")) {
                if (edt_addreexq.getText().toString() != null
                        && !edt_addreexq.getText().toString().trim().equals("")) {
                    if (!receiver.getUptown().equals(
                            edt_addreexq.getText().toString().trim())) {
                        params.put("params['uptown']", edt_addreexq.getText()
                                .toString().trim());
                    }
                }
            } else {
                if (edt_addreexq.getText().toString() != null
                        && !edt_addreexq.getText().toString().trim().equals("")) {
                    params.put("params['uptown']", edt_addreexq.getText()
                            .toString().trim());
                }
            }
        } else {
            if (edt_addreexq.getText().toString() != null
                    && !edt_addreexq.getText().toString().trim().equals("")) {
                params.put("params['uptown']", edt_addreexq.getText()
                        .toString().trim());
            }
        }

        // Compares the stored province with provinceid; provinceid is set only by a
        // ProvinceActivity result, so an untouched region adds nothing.
        if (receiver != null) {
            if (receiver.getProvince() != null
                    && !receiver.getProvince().equals("")) {
                if (provinceid != null && !provinceid.equals("")) {
                    if (!receiver.getProvince().equals(provinceid)) {
                        params.put("params['province']", provinceid);
                    }
                }
            } else {
                if (provinceid != null && !provinceid.equals("")) {
                    params.put("params['province']", provinceid);
                }
            }
        } else {
            if (provinceid != null && !provinceid.equals("")) {
                params.put("params['province']", provinceid);
            }
        }

        if (receiver != null) {
            if (receiver.getCity() != null && !receiver.getCity().equals("")) {
                if (cityid != null && !cityid.equals("")) {
                    if (!receiver.getCity().equals(cityid)) {
                        params.put("params['city']", cityid);
                    }
                }
            } else {
                if (cityid != null && !cityid.equals("")) {
                    params.put("params['city']", cityid);
                }
            }
        } else {
            if (cityid != null && !cityid.equals("")) {
                params.put("params['city']", cityid);
            }
        }

        // Same rule for the district.
        if (receiver != null) {
            if (receiver.getDistrict() != null
                    && !receiver.getDistrict().equals("")) {
                if (districtid != null && !districtid.equals("")) {
                    if (!receiver.getDistrict().equals(districtid)) {
                        params.put("params['district']", districtid);
                    }
                }
            } else {
                if (districtid != null && !districtid.equals("")) {
                    params.put("params['district']", districtid);
                }
            }
        } else {
            if (districtid != null && !districtid.equals("")) {
                params.put("params['district']", districtid);
            }
        }

        // Same rule for the address, trimmed like uptown.
        if (receiver != null) {
            if (receiver.getAddress() != null
                    && !receiver.getAddress().equals("")) {
                if (edt_addree.getText().toString() != null
                        && !edt_addree.getText().toString().trim().equals("")) {
                    if (!receiver.getAddress().equals(
                            edt_addree.getText().toString().trim())) {
                        params.put("params['address']", edt_addree.getText()
                                .toString().trim());
                    }
                }
            } else {
                if (edt_addree.getText().toString() != null
                        && !edt_addree.getText().toString().trim().equals("")) {
                    params.put("params['address']", edt_addree.getText()
                            .toString().trim());
                }
            }
        } else {
            if (edt_addree.getText().toString() != null
                    && !edt_addree.getText().toString().trim().equals("")) {
                params.put("params['address']", edt_addree.getText().toString()
                        .trim());
            }
        }

        // Sends the user id as "id" whenever it is non-empty.
        if (app.getUser_2().getId() != null
                && !app.getUser_2().getId().equals("")) {
            params.put("params['id']", app.getUser_2().getId());
        } else if (app.getUser_2().getId() != null
                && !app.getUser_2().getId().equals("")) {
            params.put("params['id']", app.getUser_2().getId());
        }
        // The update goes to PSETUSERINFO; its success is handled by the anonymous listener below,
        // while failures go to this activity's onErrorResponse.
        request = new HttpRequest(Method.POST,
                Constant.InterfaceURL.PSETUSERINFO, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A positive code marks the update done and opens the pay dialog; any
                            // other code, or a reply without "code", shows a failure toast.
                            if (response.getInt("code") > 0) {
                                isupdateUser = true;
                                showDialog();
                            } else {
                                showToastMsgShort("提交失败");
                            }
                        } catch (Exception e) {
                            showToastMsgShort("提交失败,请重新提交");
                        }

                    }
                }, this, params, this);
        mRequestQueue.add(request);
    }

    /**
     * Checks fields in screen order and stops at the first blank one; trim means whitespace-only
     * input counts as blank.
     */
    public boolean userCK() {
        boolean ck = false;
        if (tv_acceptor.getText().toString() == null
                || tv_acceptor.getText().toString().trim().equals("")) {
            showToastMsgShort("请输入收菜人姓名");
        } else if (tv_acceptorphone.getText().toString() == null
                || tv_acceptorphone.getText().toString().trim().equals("")) {
            showToastMsgShort("请输入收菜人电话");
        } else if (tv_v4.getText().toString() == null
                || tv_v4.getText().toString().trim().equals("")) {
            showToastMsgShort("请输入收菜地区");
        } else if (edt_addree.getText().toString() == null
                || edt_addree.getText().toString().trim().equals("")) {
            showToastMsgShort("请输入收菜人详细地址");
        } else if (edt_addreexq.getText().toString() == null
                || edt_addreexq.getText().toString().trim().equals("")) {
            showToastMsgShort("请输入收菜人小区");
        } else {
            ck = true;
        }
        return ck;
    }

    /**
     * Callback from TimeSettingDialog; the type argument is not used, and the text is set only
     * when the dialog exists.
     */
    @Override
    public void getSelectString(String selct, int type) {
        if (timeSettingDialog != null) {
            tv_time.setText(selct);
        }
    }

    /**
     * Callback from ShowDialog; the dialog is always dismissed, and only the confirm button opens
     * merchant registration and closes this screen.
     */
    @Override
    public void onCk(int id, int position) {
        showDialog.dismiss();
        if (id == R.id.dialog_confirm) {
            Intent intent = new Intent(this, RegisterMerchantActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the ProvinceActivity request with result 1001; the text is for display and
        // the three ids feed submitData.
        if (requestCode == 1000 && resultCode == 1001) {
            String result_value = data.getStringExtra("result");
            provinceid = data.getStringExtra("provinceid");
            cityid = data.getStringExtra("cityid");
            districtid = data.getStringExtra("districtid");
            tv_v4.setText(result_value);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Object o) {
        super.onEventMainThread(o);
        // On the "1003" event this screen posts "1004" and closes itself.
        if (o.equals(Constant.CollectDetailCode.HELPMY)) {
            EventBus.getDefault().post(Constant.CollectDetailCode.SHOPDETAIL);
            finish();
        }
    }

    @Override
    public void onCkCancelable(int id, int position) {
        // Ignores non-positive ids; any positive id dismisses the dialog, but only dialog_out
        // starts payment.
        if (id > 0) {
            if (id == R.id.dialog_out) {
                // Strips "-", spaces and ":" and appends "00" as seconds, so "08:30" becomes
                // "0830" and then "083000".
                String datetime = tv_time.getText().toString()
                        .replace("-", "").replace(" ", "").replace(":", "");
                datetime += "00";
                Intent intent = new Intent(this, PayConfirmActivity.class);
                intent.putExtra("amount", tv_count.getText().toString());
                intent.putExtra("datetime", datetime);
                // Reads the balance from receiver, which is set when the info reply arrives.
                intent.putExtra("balance", receiver.getBalance());
                intent.putExtra("msg", edt_notes.getText().toString());
                // purchasePlan is forwarded as received, so PayConfirmActivity gets "" when the
                // extra was absent.
                intent.putExtra("purchasePlan", purchasePlan);
                startActivity(intent);
            }
            cancelableDialog.dismiss();
        }
    }
}
