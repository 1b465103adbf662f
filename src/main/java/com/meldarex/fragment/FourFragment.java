/*
 * Builds the personal centre screen: a set of entries that open other screens, plus the user's
 * avatar, masked phone, nickname and rating fetched from the server. getData posts the signed-in
 * user's id to USER_INFO on every resume, on lazyLoad and when a "401" event arrives. The fragment
 * itself is the Volley success and error listener. onResponse parses the returned User into the
 * user field, copies its city into the app's user, then calls showView, which needs that field
 * set.
 */
package com.meldarex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.PersonalScoreActivity;
import com.meldarex.activity.PurchaseActivity;
import com.meldarex.activity.SettingActivity;
import com.meldarex.activity.buy.CollectionActivity;
import com.meldarex.activity.buy.FoodcostActivity;
import com.meldarex.activity.buy.ObtainActivity;
import com.meldarex.activity.buy.RegisterMerchantActivity;
import com.meldarex.activity.buy.SetoutplanActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.util.StringReplace;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FourFragment extends BaseFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Cached after the first inflate, so the listeners in initView are attached only once.
     */
    private View view;
    private TextView main_title;
    private TextView tv_username, tv_phone;
    private ImageView imageView1;
    private RatingBar item_adapter_small_ratingbar;
    private User user;
    private HttpRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_four, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.main_setting).setOnClickListener(this);
        view.findViewById(R.id.ly_v1).setOnClickListener(this);
        view.findViewById(R.id.ly_v2).setOnClickListener(this);
        view.findViewById(R.id.ly_v3).setOnClickListener(this);
        view.findViewById(R.id.ly_v4).setOnClickListener(this);
        view.findViewById(R.id.ly_v5).setOnClickListener(this);
        view.findViewById(R.id.ly_v6).setOnClickListener(this);
        view.findViewById(R.id.ly_v7).setOnClickListener(this);
        main_title = (TextView) view.findViewById(R.id.main_title);
        main_title.setText("个人中心");
        item_adapter_small_ratingbar = (RatingBar) view.findViewById(R.id.item_adapter_small_ratingbar);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        imageView1 = (ImageView) view.findViewById(R.id.imageView1);
        imageView1.setOnClickListener(this);
        // Placeholder avatar from the server's default image path until showView loads the real
        // photo.
        ImageLoaders.loadImage(Constant.Interface.BASE_URL + "cook/assets/up/default_image.jpg", imageView1,
                R.drawable.default_image, R.drawable.default_image, null);
    }

    /**
     * Must run only after onResponse has set user, since it reads nickname, score and photo from
     * it. The phone comes from the app's stored user instead and is masked by StringReplace.
     */
    private void showView() {
        if (app.getUser_2().getPhone() != null && !app.getUser_2().getPhone().equals("")) {
            tv_phone.setText(StringReplace.getStrReplace(app.getUser_2().getPhone().toString()));
        }
        tv_username.setText(user.getNikeName() != null && !user.getNikeName().equals("") ? user.getNikeName().toString() : "");
        // The score string is rounded to a whole number by DecimalFormat "0" so the bar shows
        // whole stars. The rounding is half-even, so "3.5" and "4.5" both give 4.
        item_adapter_small_ratingbar.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(user.getCommentScore()))));
        ImageLoaders.loadImage(user.getPhoto(), imageView1, R.drawable.default_image, R.drawable.default_image, null);
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        // When the app's user has no id, no request is sent and no loading view is shown.
        if (app.getUser_2().getId() != null) {
            params.put("params['puser']", app.getUser_2().getId());
            showLoadingView(null, null, true);
            // The same fragment handles both the response and the error; the params map carries
            // the id under the key params['puser'].
            request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.USER_INFO, null, this, this, params, getActivity());
            mRequestQueue.add(request);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Fetches the profile again each time the screen comes back to the foreground.
        getData();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The cached view is detached for a later onCreateView, unless its container has already let it go.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Stays null for ids not listed, so an unknown click starts nothing.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.ly_v1:// 采购
                    intent = new Intent(getActivity(), PurchaseActivity.class);
                    break;
                case R.id.ly_v2:// 收藏
                    intent = new Intent(getActivity(), CollectionActivity.class);
                    break;
                case R.id.ly_v5:// 采购计划
                    intent = new Intent(getActivity(), SetoutplanActivity.class);
                    break;
                case R.id.ly_v3:// 食材费用
                    intent = new Intent(getActivity(), FoodcostActivity.class);
                    break;
                case R.id.ly_v4:// 我要供货
                    intent = new Intent(getActivity(), RegisterMerchantActivity.class);
                    break;
                case R.id.main_setting:// 设置
                    intent = new Intent(getActivity(), SettingActivity.class);
                    break;
                case R.id.ly_v6:
                    intent = new Intent(getActivity(), ObtainActivity.class);
                    break;
                case R.id.ly_v7:// 联系客服
                    // ACTION_DIAL opens the dialer with the service number from phone_kf filled
                    // in; it does not place the call itself.
                    Uri uri = Uri.parse("tel:" + getString(R.string.phone_kf));
                    intent = new Intent(Intent.ACTION_DIAL, uri);
                    break;
                case R.id.imageView1:// 评分
                    intent = new Intent(getActivity(), PersonalScoreActivity.class);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected String getFragmentName() {
        return "我的";
    }

    @Override
    protected void lazyLoad() {
        getData();
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            hideLoadingView();
            try {
                Gson gson = new Gson();
                int code = response.getInt("code");
                // A positive code means success, and data holds the User JSON; any other code
                // shows the server's msg.
                if (code > 0) {
                    user = gson.fromJson(response.getString("data"), new TypeToken<User>() {
                    }.getType());
                    if (user != null) {
                        if (user.getCity() != null && !user.getCity().equals("")) {
                            // Only a non-empty city overwrites the one in the app's user; its
                            // other fields are left as they were.
                            app.getUser_2().setCity(user.getCity());
                        }
                        showView();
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
        // Network errors only close the loading view; the screen keeps whatever it last showed.
        hideLoadingView();
    }

    @Override
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        // 收到 "401" 事件时重新加载数据
        if (event.equals(Constant.CollectDetailCode.FOUR_UPATE)) {
            getData();
        }
    }
}
