/*
 * Lets the user rate a bidder on a purchase plan with three star bars and a text comment, and add
 * that bidder to or remove it from favourites. onCreate reads the "bidder" and "purchasePlan"
 * extras before initView, because initView fills the header from bidder and wires the rating bars.
 * Submitting runs ck and then smData, whose reply comes back to onResponse; on success an EventBus
 * event is posted and the screen closes. The heart icon runs likeData, which flips bidder's
 * likeUser flag locally once the server accepts, so the next tap picks the opposite endpoint.
 */
package com.meldarex.activity.buy;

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
import com.meldarex.model.Bidder;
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

@ContentView(R.layout.activity_commentuser)
public class CommentUserActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject> {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	private HttpRequest request;
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	/**
	 * Sent as the purchasePlan parameter; an empty string when the extra is missing.
	 */
	private String purchasePlan;
	/**
	 * Deserialized from the intent; when it is null the header stays blank and smData sends
	 * nothing.
	 */
	private Bidder bidder;
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;
	@ViewInject(R.id.item_adapter_small_ratingbar)
	private RatingBar item_adapter_small_ratingbar;
	@ViewInject(R.id.tv_acceptorphone)
	private TextView tv_acceptorphone;
	@ViewInject(R.id.right_image)
	private ImageView right_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// An absent extra becomes an empty string rather than null, so smData always has a value
		// to send.
		purchasePlan = getIntent().getStringExtra("purchasePlan") != null ? getIntent()
				.getStringExtra("purchasePlan").toString() : "";

		bidder = (Bidder) getIntent().getSerializableExtra("bidder");
		tv_title.setText(getActivityName());
		initView();
	}

	@ViewInject(R.id.imageView1)
	private ImageView imageView1;
	@ViewInject(R.id.raing_v1)
	private RatingBar raing_v1;
	@ViewInject(R.id.raing_v2)
	private RatingBar raing_v2;
	@ViewInject(R.id.raing_v3)
	private RatingBar raing_v3;
	@ViewInject(R.id.tv_addree)
	private TextView tv_addree;
	@ViewInject(R.id.edt_comment)
	private EditText edt_comment;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;
	@ViewInject(R.id.tv_v6)
	private TextView tv_v6;
	@ViewInject(R.id.tv_v8)
	private TextView tv_v8;

	/**
	 * 控件初始化
	 */
	private void initView() {

		// Each bar's listener writes the integer part of the rating plus a fixed suffix to its
		// label, so 3.5 stars shows as 3.
		raing_v1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				raing_v1.setRating(rating);
				tv_v4.setText(((int) rating) + "\u5206");
			}
		});
		raing_v2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				raing_v2.setRating(rating);
				tv_v6.setText(((int) rating) + "\u5206");
			}
		});
		raing_v3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				raing_v3.setRating(rating);
				tv_v8.setText(((int) rating) + "\u5206");
			}
		});

		if (bidder != null) {
			tv_nickname
					.setText(bidder.getNikeName() != null ? bidder
							.getNikeName() : "");// 昵称
			if (bidder.getCommentScore() != null) {
				item_adapter_small_ratingbar.setRating(Float.valueOf(bidder
						.getCommentScore()));// 评分
			}

			// An empty or null acceptor phone falls back to the bidder's plain phone.
			if (bidder.getAcceptorPhone() != null
					&& !bidder.getAcceptorPhone().equals("")) {
				tv_acceptorphone.setText(bidder.getAcceptorPhone());
			} else {
				tv_acceptorphone.setText(bidder.getPhone());
			}
			// 1关注
			if (bidder.getLikeUser() != null) {
				if (bidder.getLikeUser().equals("1")) {
					right_image.setImageResource(R.drawable.hreat_lock);
				} else {
					right_image.setImageResource(R.drawable.heart_collection);
				}

			}
			// The pattern forces two decimals and at least one integer digit, so a distance of
			// "1.5" shows as "1.50km".
			DecimalFormat df = new DecimalFormat("######0.00");

			if (bidder.getDistance() != null && !bidder.getDistance().equals("")) {
				tv_addree.setText(df.format(Double.parseDouble(bidder
						.getDistance())) + "km");
			}

			ImageLoaders.loadImage(bidder.getPhoto(), imageView1,
					R.drawable.default_image, R.drawable.default_image, null);
		}
	}

	/**
	 * 提交评价内容
	 */
	private void smData() {

		// Without a bidder id no request is made and nothing is shown, even though ck has already
		// passed.
		if (bidder != null
				&& (bidder.getBidderId() != null && !bidder.getBidderId()
						.equals(""))) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['purchasePlan']", purchasePlan);
			params.put("params['toUser']", bidder.getBidderId());
			params.put("params['message']", edt_comment.getText().toString());
			// Scores are truncated to int, so 4.5 stars is sent as "4".
			params.put("params['commentScore1']", "" + (int) raing_v1.getRating());
			params.put("params['commentScore2']", "" + (int) raing_v2.getRating());
			params.put("params['commentScore3']", "" + (int) raing_v3.getRating());

			showLoadingView(null, null, false);
			request = new HttpRequest(Method.POST,
					Constant.InterfaceURL.COMMENT, null, this, this, params,
					this);
			mRequestQueue.add(request);
		}
	}

	@Override
	protected Context getContext() {

		return this;
	}

	@Override
	protected String getActivityName() {

		return "\u8bc4\u4ef7";
	}

	@OnClick({ R.id.left_image, R.id.bt_submit, R.id.right_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.bt_submit:
				// ck must pass first, so an empty comment never reaches smData.
				if (ck()) {
					smData();
				}
				break;
			case R.id.right_image:
				// The current flag picks the endpoint: "1" removes the favourite, and anything
				// else, including null, adds it.
				if (bidder.getLikeUser() != null
						&& bidder.getLikeUser().equals("1")) {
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
	 * 收藏或取消收藏该用户
	 */
	private void likeData(String URL) {
		Map<String, String> params = new HashMap<String, String>();
		// The target is bidderId, else likeUserId; with neither, the method returns before any
		// loading view or request.
		if (bidder.getBidderId() != null && !bidder.getBidderId().equals("")) {
			params.put("params['likeUser']", bidder.getBidderId());
		} else if (bidder.getLikeUserId() != null
				&& !bidder.getLikeUserId().equals("")) {
			params.put("params['likeUser']", bidder.getLikeUserId());// 被关注用户id
		} else {
			return;
		}
		showLoadingView(null, null, true);
		// Success goes to the inline listener, but failures go to this activity's onErrorResponse,
		// which only hides the loading view.
		request = new HttpRequest(Method.POST, URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							hideLoadingView();
							int code = response.getInt("code");

							// On a positive code the local flag and icon are flipped to match the
							// server; a non-positive code changes nothing and shows no message.
							if (code > 0) {
								if (bidder.getLikeUser() != null
										&& bidder.getLikeUser().equals("1")) {
									bidder.setLikeUser("0");
									right_image
											.setImageResource(R.drawable.heart_collection);
									showToastMsgShort("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
								} else {
									bidder.setLikeUser("1");
									right_image
											.setImageResource(R.drawable.hreat_lock);
									showToastMsgShort("\u6536\u85cf\u6210\u529f");
								}

							}

						} catch (Exception e) {

						}

					}

				}, this, params, this);
		mRequestQueue.add(request);

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			try {

				int code = response.getInt("code");
				if (code > 0) { // success
					showToastMsgShort("\u8bc4\u4ef7\u6210\u529f");
					// The plain string "1002" is posted on the default EventBus before finish, so
					// subscribers for String events receive it while this screen closes.
					EventBus.getDefault().post(Constant.CollectDetailCode.ORDERDETAIL);
					finish();
				} else {

					showToastMsgShort(response.getString("msg"));
				}

			} catch (JsonSyntaxException e) {
				showToastMsgShort("\u6570\u636e\u89e3\u6790\u5931\u8d25");
			} catch (JSONException e) {
				showToastMsgShort("\u6570\u636e\u89e3\u6790\u5931\u8d25");
			}
		} catch (Exception e) {
			showToastMsgShort("\u672a\u77e5\u9519\u8bef");
		}
	}

	/**
	 * 检查评价内容
	 */
	private boolean ck() {

		boolean b = false;

		// Only the empty string is rejected; text made only of spaces passes.
		if (edt_comment.getText().toString() != null
				&& !edt_comment.getText().toString().equals("")) {
			b = true;
		} else {
			showToastMsgShort("\u8bf7\u8bf4\u51e0\u53e5\u8bdd");
		}

		return b;
	}
}
