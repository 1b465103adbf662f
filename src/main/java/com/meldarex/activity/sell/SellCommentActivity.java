/*
 * Lets the seller score a receiver on three star bars, add a written comment and post it, and also
 * mark or unmark that receiver as liked. onCreate reads a purchase plan id and a serialized
 * Receiver from the launching intent, then initView fills the header and wires the bars. Submit
 * runs ck and then smData, whose POST answer arrives in this activity's onResponse. The heart
 * button goes through likeData, which has its own inline listener but shares onErrorResponse. The
 * receiver's likeUser field chooses both the heart icon and the endpoint, and it is flipped
 * locally once the server accepts.
 */
package com.meldarex.activity.sell;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Receiver;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_sellcomment)
public class SellCommentActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject> {

	/**
	 * The whole-number value of each bar is sent as commentScore1 to commentScore3, and each bar
	 * mirrors its value into tv_v4, tv_v6 or tv_v8.
	 */
	@ViewInject(R.id.raing_v1) private RatingBar raing_v1;
	@ViewInject(R.id.raing_v2) private RatingBar raing_v2;
	@ViewInject(R.id.raing_v3) private RatingBar raing_v3;
	@ViewInject(R.id.tv_v4) private TextView tv_v4;
	@ViewInject(R.id.tv_v6) private TextView tv_v6;
	@ViewInject(R.id.tv_v8) private TextView tv_v8;
	@ViewInject(R.id.bt_submit) private Button bt_submit;
	@ViewInject(R.id.tv_title) private TextView tv_title;
	@ViewInject(R.id.item_adapter_small_ratingbar) private RatingBar item_adapter_small_ratingbar;

	@ViewInject(R.id.tv_nickname) private TextView tv_nickname;
	@ViewInject(R.id.tv_acceptorphone) private TextView tv_acceptorphone;
	@ViewInject(R.id.tv_addree) private TextView tv_addree;
	@ViewInject(R.id.imageView1) private ImageView imageView1;
	@ViewInject(R.id.edt_comment) private EditText edt_comment;

	/**
	 * Null when the intent had no "receiver" extra; initView then leaves the header blank and
	 * smData sends nothing.
	 */
	private Receiver receiver;
	private String purchasePlan;
	private HttpRequest request;
	@ViewInject(R.id.right_image) private ImageView right_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, because every annotated view field is null until
		// this call.
		ViewUtils.inject(this);
		// Defaults to an empty string so that smData never puts a null value into the request
		// parameters.
		purchasePlan = getIntent().getStringExtra("purchasePlan") != null ? getIntent().getStringExtra("purchasePlan").toString() : "";
		receiver = (Receiver) getIntent().getSerializableExtra("receiver");
		tv_title.setText(getActivityName());
		initView();
	}

	private void initView() {
		raing_v1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				raing_v1.setRating(rating);
				// The cast drops any fraction, so a rating of 3.5 is shown as 3 followed by the
				// fixed suffix.
				tv_v4.setText((int) rating + "分");
			}
		});
		raing_v2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				raing_v2.setRating(rating);
				tv_v6.setText((int) rating + "分");
			}
		});
		raing_v3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				raing_v3.setRating(rating);
				tv_v8.setText((int) rating + "分");
			}
		});
		if (receiver != null) {
			tv_nickname.setText(receiver.getNikeName() != null ? receiver.getNikeName() : "");
			if (receiver.getCommentScore() != null) {
				item_adapter_small_ratingbar.setRating(Float.valueOf(receiver.getCommentScore()));
			}
			// The acceptor phone is preferred, and the general phone is used when it is null or
			// empty.
			if (receiver.getAcceptorPhone() != null && !receiver.getAcceptorPhone().equals("")) {
				tv_acceptorphone.setText(receiver.getAcceptorPhone());
			} else {
				tv_acceptorphone.setText(receiver.getPhone());
			}
			// "1" shows the hreat_lock icon and any other value shows heart_collection; null
			// leaves the icon from the layout.
			if (receiver.getLikeUser() != null) {
				if (receiver.getLikeUser().equals("1")) {
					right_image.setImageResource(R.drawable.hreat_lock);
				} else {
					right_image.setImageResource(R.drawable.heart_collection);
				}
			}
			// The pattern always prints two decimals and at least one integer digit, so "0.5"
			// becomes "0.50km" and "3.14159" becomes "3.14km".
			DecimalFormat df = new DecimalFormat("######0.00");
			if (receiver.getDistance() != null && !receiver.getDistance().equals("")) {
				tv_addree.setText(df.format(Double.parseDouble(receiver.getDistance())) + "km");
			}
			ImageLoaders.loadImage(receiver.getPhoto(), imageView1,R.drawable.default_image,R.drawable.default_image, null);
		}
	}

	private void smData() {
		// Nothing is sent, and no loading view appears, unless the receiver has a non-empty id.
		if (receiver != null && (receiver.getId() != null && !receiver.getId().equals(""))) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['purchasePlan']", purchasePlan);
			params.put("params['toUser']", receiver.getId());
			params.put("params['message']", edt_comment.getText().toString());
			// Half stars are truncated here as well, so 4.5 is posted as "4".
			params.put("params['commentScore1']", "" + (int) raing_v1.getRating());
			params.put("params['commentScore2']", "" + (int) raing_v2.getRating());
			params.put("params['commentScore3']", "" + (int) raing_v3.getRating());
			// The loading view is hidden again in either onResponse or onErrorResponse, depending
			// on how the request ends.
			showLoadingView(null, null, false);
			request = new HttpRequest(Method.POST, Constant.InterfaceURL.COMMENT, null, this, this, params, this);
			mRequestQueue.add(request);
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	private boolean ck() {
		// Only a truly empty comment is rejected, so a comment made only of spaces still passes.
		if (edt_comment.getText().toString() == null || edt_comment.getText().toString().equals("")) {
			showToastMsgShort("请说几句话");
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected String getActivityName() {
		return "评价";
	}

	@OnClick({ R.id.bt_submit, R.id.left_image, R.id.right_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.bt_submit:
				if (ck()) {
					smData();
				}
				break;
			case R.id.left_image:
				finish();
				break;
			case R.id.right_image:
				// When the receiver is currently liked ("1") the unlike endpoint is called;
				// otherwise the like endpoint is called.
				if (receiver.getLikeUser() != null && receiver.getLikeUser().equals("1")) {
					likeData(Constant.InterfaceURL.U_PUNLIKEUSER);
				} else {
					likeData(Constant.InterfaceURL.U_PLIKEUSER);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The url alone decides whether the receiver is liked or unliked, and no request is made when
	 * the receiver id is empty.
	 */
	private void likeData(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (receiver.getId() != null && !receiver.getId().equals("")) {
			params.put("params['likeUser']", receiver.getId());
			showLoadingView(null, null, true);
			request = new HttpRequest(Method.POST, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						hideLoadingView();
						int code = response.getInt("code");
						// Only a positive code flips likeUser and swaps the icon, so a rejected
						// request leaves the local state as it was.
						if (code > 0) {
							// Toggle the favourite state locally after the server accepted it
							if (receiver.getLikeUser() != null && receiver.getLikeUser().equals("1")) {
								receiver.setLikeUser("0");
								right_image.setImageResource(R.drawable.heart_collection);
								showToastMsgShort("取消收藏成功");
							} else {
								receiver.setLikeUser("1");
								right_image.setImageResource(R.drawable.hreat_lock);
								showToastMsgShort("收藏成功");
							}
						}
					} catch (Exception e) {
					}
				}
			}, this, params, this);
			mRequestQueue.add(request);
		}
	}

	/**
	 * Shared by the comment and like requests; it only hides the loading view and shows no
	 * message.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	@Override
	public void onResponse(JSONObject data) {
		try {
			hideLoadingView();
			try {
				int code = data.getInt("code");
				// A positive code means the comment was stored; otherwise the server's "msg" is
				// shown and the screen stays open.
				if (code > 0) {
					showToastMsgShort("评价成功");
					// SellDetailActivity finishes itself when it receives "101", so a successful
					// comment closes both screens.
					EventBus.getDefault().post("101");
					EventBus.getDefault().post(Constant.CollectDetailCode.THREE_UPATE);
					finish();
				} else {
					showToastMsgShort(data.getString("msg"));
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

}
