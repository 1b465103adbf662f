/*
 * Fetches the list of users the current user has liked, with U_PLIKEUSERLIST and the user's type,
 * and shows them in a grid titled from the "title" extra or, by default, "店铺收藏". The request is
 * sent from onResume, so the grid reloads each time the screen comes back to the front. onResponse
 * parses "likeUsers" into receiverlist for a new CollectionAdapter and "comments" into
 * commentlist. Tapping a cell opens PurchaserActivity with that Receiver and fixed status "5" and
 * count "0".
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.sell.PurchaserActivity;
import com.meldarex.adapter.CollectionAdapter;
import com.meldarex.app.R;
import com.meldarex.model.Comment;
import com.meldarex.model.Receiver;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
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

@ContentView(R.layout.activity_collection)
public class CollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        Response.ErrorListener, Response.Listener<JSONObject> {
    @ViewInject(R.id.two_item_gview)
    private GridView two_item_gview;

    /**
     * Empty-state text; this class only ever hides it, once a non-empty list is held or arrives.
     */
    @ViewInject(R.id.tv_collention)
    private TextView tv_collention;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;// 标题

    private HttpRequest request;

    private String title;// 标题

    private CollectionAdapter collectionAdapter;

    private List<Receiver> receiverlist;

    private List<Comment> commentlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // A missing title extra becomes "" so the title falls back to getActivityName().
        title = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title")
                : "";
        tv_title.setText(title.equals("") ? getActivityName() : title);
    }

    private void initData() {
        Map<String, String> params = new HashMap<String, String>();
        // The user type is read from the logged-in user, which must be set before this screen
        // resumes.
        params.put("params['userType']", app.getUser_2().getUserType());
        showLoadingView(null, null, true);
        request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.U_PLIKEUSERLIST, null, this,
                this, params, this);
        mRequestQueue.add(request);
    }

    @OnClick(R.id.left_image)
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.left_image:
                    finish();
                    break;

            }
        }
    }

    /**
     * The data is loaded here rather than in onCreate, so the grid refreshes after returning from
     * PurchaserActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected String getActivityName() {
        return "店铺收藏";
    }

    @OnItemClick(R.id.two_item_gview)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PurchaserActivity.class);
        intent.putExtra("receiver", receiverlist.get(position));
        intent.putExtra("status", "5");
        intent.putExtra("count", "0");
        startActivity(intent);
    }

    @Override
    public void onResponse(JSONObject json) {
        try {
            hideLoadingView();
            Gson gson = new Gson();
            int statudCode = json.getInt("code");// 状态码
            if (statudCode > 0) {
                // A "data" of "{}" means nothing to show; the method returns and keeps whatever
                // grid and empty text were already there.
                if (json.getString("data") == null || json.getString("data").equals("{}")) {
                    return;
                }
                JSONObject json1 = new JSONObject(json.getString("data"));
                // The old list is cleared and replaced by a freshly parsed one, and a new adapter
                // is built on each load; a non-positive code is ignored without a message.
                if (receiverlist != null && receiverlist.size() > 0) {
                    receiverlist.clear();
                    tv_collention.setVisibility(View.GONE);
                }
                receiverlist = gson.fromJson(json1.getString("likeUsers"),
                        new TypeToken<ArrayList<Receiver>>() {
                        }.getType());
                commentlist = gson.fromJson(json1.getString("comments"),
                        new TypeToken<ArrayList<Comment>>() {
                        }.getType());
                if (receiverlist != null && receiverlist.size() > 0) {
                    tv_collention.setVisibility(View.GONE);
                }
                collectionAdapter = new CollectionAdapter(this, receiverlist);
                two_item_gview.setAdapter(collectionAdapter);
                collectionAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            showToastMsgShort("未知错误");
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingView();
    }

}
