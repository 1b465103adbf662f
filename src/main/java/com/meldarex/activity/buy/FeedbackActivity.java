/*
 * Sends a user's suggestion to the server. onCreate injects the views and sets the title, and the
 * submit button runs ckView. ckView checks both fields, then POSTs the current user's id with the
 * two texts. onResponse shows the result and closes the screen on success, while onErrorResponse
 * only hides the loading view.
 */
package com.meldarex.activity.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.util.Constant.InterfaceURL;
import com.meldarex.volley.HttpRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity
        implements Response.Listener<JSONObject>, Response.ErrorListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.edt_title)
    private EditText edt_title;

    @ViewInject(R.id.edt_content)
    private EditText edt_content;
    private HttpRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        tv_title.setText(getActivityName());

    }

    @SuppressLint("NewApi")
    private void ckView() {
        // The checks run in order, so only the first empty field is reported and no request is
        // sent.
        if (edt_title.getText().toString().isEmpty()) {
            showToastMsgShort("请输入标题");
        } else if (edt_content.getText().toString().isEmpty()) {
            showToastMsgShort("请输入建议内容");
        } else {
            showLoadingView(null, null, false);
            Map<String, String> params = new HashMap<String, String>();
            // The user id comes from app.getUser_2(); the text of edt_title is sent as
            // phoneOrEmail.
            params.put("params['puser']", app.getUser_2().getId());
            params.put("params['phoneOrEmail']", edt_title.getText().toString().trim());
            params.put("params['suggestion']", edt_content.getText().toString().trim());
            // This activity receives both the success and the error callback.
            request = new HttpRequest(Method.POST, InterfaceURL.PSUGGESTION, null, this, this, params, this);
            mRequestQueue.add(request);
        }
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
        return "意见反馈";
    }

    /**
     * xUtils binds both view ids to this method.
     */
    @OnClick({R.id.left_image, R.id.bt_submit})
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.left_image:
                    finish();
                    break;

                case R.id.bt_submit:
                    ckView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        hideLoadingView();
        try {
            int code = response.getInt("code");
            // A code above 0 means success: toast, then close. Otherwise the server's "msg" is
            // shown and the form stays open.
            if (code > 0) {
                showToastMsgShort("提交成功");
                finish();
            } else {
                showToastMsgShort(response.getString("msg"));
            }

        } catch (JSONException e) {

            // If "code" can't be read, the server's "msg" is tried instead; if that is missing
            // too, the error is only logged.
            try {
                showToastMsgShort(response.getString("msg"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure gives a generic error toast.
            showToastMsgShort("获取数据错误");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network failure only hides the loading view; the form stays filled so the user can
        // submit again.
        hideLoadingView();
    }


}
