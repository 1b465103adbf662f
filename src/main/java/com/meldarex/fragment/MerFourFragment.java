/*
 * Shows the merchant's personal-center page: a title, the phone number, an alias name, a star
 * rating and an avatar, plus rows that open other screens. The view is built and injected once and
 * then reused. Every onResume posts the current user's id to the user-info endpoint, and a "401"
 * event does the same. onResponse parses the reply into the user field, copies a non-empty city
 * into the app's user, and calls showView to fill the widgets. onClick turns each tapped row into
 * an Intent and starts it.
 */
package com.meldarex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.meldarex.activity.sell.MyMarginActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.util.StringReplace;
import com.meldarex.view.CircleImageView;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerFourFragment extends BaseFragment implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject> {
    private View view;
    private HttpRequest request;
    private int orderType = 3 ;

    @ViewInject(R.id.ly_vi)
    private FrameLayout ly_vi;

    @ViewInject(R.id.main_title)
    private TextView main_title;

    @ViewInject(R.id.imageView1)
    private CircleImageView imageView1;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;//名字
    @ViewInject(R.id.item_adapter_small_ratingbar)
    private RatingBar item_adapter_small_ratingbar;
    private User user;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so inflation and xUtils injection run only on the
        // first call, and later calls return the same view object.
        if(view == null){
            // It is inflated with a null parent, so the fragment's container is only used when the
            // framework attaches the returned view.
            view =inflater.inflate(R.layout.fragment_merfour, null);
            ViewUtils.inject(this,view);
            initView(view);
        }

        return view;
    }

    private void initView(View view) {
        main_title.setText("个人中心");
        // The server's default image is loaded as a placeholder, and showView later replaces it
        // with the user's own photo.
        ImageLoaders.loadImage(Constant.Interface.BASE_URL+"cook/assets/up/default_image.jpg", imageView1, R.drawable.default_image, R.drawable.default_image, null);
    }
   private void showView(){
       // The phone is only written when it is non-null and non-empty, so an empty phone leaves
       // whatever text the view already holds; it is passed through StringReplace before display.
       if(app.getUser_2().getPhone()!=null  && !app.getUser_2().getPhone().equals(""))
            tv_phone.setText(StringReplace.getStrReplace(app.getUser_2().getPhone().toString()));
       // A missing or empty alias is written as an empty string, so the field never keeps a stale
       // name.
       tv_username.setText(user.getBusinessAliasName()!=null  && !user.getBusinessAliasName().equals("")?user.getBusinessAliasName().toString():"" );
       // With pattern "0", the score is rounded to a whole number using DecimalFormat's default
       // half-even rounding, so a score of 3.6 becomes "4", 2.5 becomes "2" and 3.5 becomes "4".
       // The RatingBar therefore only ever shows whole stars.
       DecimalFormat decimalFormat=new DecimalFormat("0");
       item_adapter_small_ratingbar.setRating(Float.valueOf(decimalFormat.format(Float.valueOf(user.getCommentScore()))));
       // The photo load is posted to the UI thread because it touches imageView1.
       getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               ImageLoaders.loadImage(user.getPhoto(), imageView1, R.drawable.default_image, R.drawable.default_image, null);
           }
       });
   }
    private void getData(){
        Map<String,String> params = new HashMap<>();
        // No request is sent when the app's user has no id, and in that case the loading view is
        // never shown, so there is nothing for the callbacks to hide.
        if(app.getUser_2().getId()!=null){
            params.put("params['puser']", app.getUser_2().getId());
            showLoadingView(null,null,true);
            request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.USER_INFO,null,this, this, params, getActivity());
            mRequestQueue.add(request);
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is fetched on every resume, so changes made in the screens opened from
        // onClick show up when the user returns.
        getData();
    }
    /**
     * The cached view is removed from its parent so that a later onCreateView can return it again;
     * a view that still has a parent cannot be added to a new container.
     */
    @Override
    public void onDestroy() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        super.onDestroy();
    }

    @OnClick({R.id.ly_v1, R.id.ly_v5, R.id.ly_v2, R.id.imageView1,R.id.ly_v3, R.id.ly_v4,R.id.main_setting})
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent intent = null;
            // Ids that match no case leave intent null, and the check after the switch then skips
            // startActivity.
            switch (v.getId()) {

                case R.id.ly_v1: //已采购
                    intent = new Intent(getActivity(),PurchaseActivity.class);
                    break;
                case R.id.ly_v2: //客户收藏
                    intent = new Intent(getActivity(),CollectionActivity.class);
                    intent.putExtra("title","客户收藏");
                    break;
                case R.id.ly_v5: //客服
                    // ACTION_DIAL with a tel: Uri built from the phone_kf string resource opens
                    // the dialer with the number filled in; it does not place the call.
                    Uri uri = Uri.parse("tel:"+getString(R.string.phone_kf));
                    intent = new Intent(Intent.ACTION_DIAL,uri);
                    break;
                case R.id.imageView1: //详情
                    intent = new Intent(getActivity(),PersonalScoreActivity.class);
                    break;
                case R.id.ly_v3: //菜品成本
                    intent = new Intent(getActivity(),FoodcostActivity.class);
                    break;
                case R.id.ly_v4: //我的保证金
                    intent = new Intent(getActivity(), MyMarginActivity.class);
                    break;
               case R.id.main_setting:
                   intent = new Intent(getActivity(),SettingActivity.class);
                   break;

            }
            if (intent != null)
                startActivity(intent);
        }
    }

    @Override
    protected String getFragmentName() {
        return "我的";
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            hideLoadingView();
            try {
                Gson gson = new Gson();
                int code = response.getInt("code");
                // A positive code marks success; zero or a negative code shows the server's msg
                // text instead.
                if (code>0) {
                    user = gson.fromJson(response.getString("data"), new TypeToken<User>() {}.getType());
                    if(user != null){
                        // Only a non-empty city is copied into the app's user, so a reply without
                        // a city never clears the stored one.
                        if(user.getCity()!=null && !user.getCity().equals("")){
                            app.getUser_2().setCity(user.getCity());
                        }
                        showView();
                    }
                }else{
                    this.showToastMsgShort(response.getString("msg"));
                }
            } catch (JsonSyntaxException e) {
                showToastMsgShort("数据解析失败");
                e.printStackTrace();
            }catch (JSONException e) {
                showToastMsgShort("数据解析失败");
                e.printStackTrace();
            }
        } catch (Exception e) {
            showToastMsgShort("未知错误");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network failure only hides the loading view; the widgets keep their previous values
        // and no message is shown.
        hideLoadingView();
    }
    @Override
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        // The event is compared as a string, so only the event "401" triggers a reload and any
        // other object is ignored.
        if(event.equals(Constant.CollectDetailCode.FOUR_UPATE)){
            getData();
        }
    }

}
