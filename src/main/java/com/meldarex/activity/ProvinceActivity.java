/*
 * Walks the user through a three-level province, city and district choice. It loads the province
 * list on start. Each tap stores the chosen entry's id and short name and requests that entry's
 * children, which replace the list on screen. The field isnull records how many levels have been
 * loaded, so the same tap handler can tell whether a province, city or district was chosen. After
 * a district is tapped, the three names and ids go back to the caller with result code 1001 and
 * the screen closes.
 */
package com.meldarex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.model.City;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市区选择
 */
@ContentView(R.layout.activity_province)
public class ProvinceActivity extends BaseActivity implements Response.ErrorListener,
		Response.Listener<JSONObject>, android.view.View.OnClickListener {

	/**
	 * One list view serves all three levels; each successful load gives it a new adapter.
	 */
	@ViewInject(R.id.city_listivew)
	private ListView city_listivew;
	/**
	 * Entries of the level now on screen, replaced by each successful load and read by position in
	 * onItemClick.
	 */
	private ArrayList<City> list;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private HttpUtils httpUtils;

	private ListAdapter listAdapter;

	// 下一次加载的层级: 0=省份 1=市 2=区, 3=区已加载
	private int isnull;

	/**
	 * Ids of the chosen entries, sent as parentId for the next level and returned to the caller in
	 * the result intent.
	 */
	private String provinceid;
	private String cityid;
	private String district;

	/**
	 * Short names of the chosen entries, joined with single spaces for the title and the result
	 * string.
	 */
	private String provincestr;
	private String citystr;
	private String districtstr;

	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Must be 0 before the first load so the province list is requested, with no parentId
		// parameter.
		isnull = 0;
		tv_title.setText(getActivityName());
		getData(isnull);
	}

	/**
	 * 加载数据，层级由 isnull 决定 (0=省份 1=市 2=区)
	 */
	private void getData(int isnull2) {
		// The loading view is hidden again in both onSuccess and onFailure.
		showLoadingView(null, null,false);

		String url = "";
		RequestParams params = new RequestParams();
		// The level is read from the field isnull, not from the argument. At level 3 no branch
		// matches and url stays empty, but showcity never calls getData at that level.
		if (isnull == 0) {
			url = Constant.InterfaceURL.PREADPROVINCELIST;
		} else if (isnull == 1) {
			url = Constant.InterfaceURL.PREADCITYLIST;
			params.addBodyParameter("params['parentId']", provinceid);
		} else if (isnull == 2) {
			url = Constant.InterfaceURL.PREADDISTRICTLIST;
			params.addBodyParameter("params['parentId']", cityid);
		}
		httpUtils = new HttpUtils();
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						hideLoadingView();
						JSONObject jsonArray = null;
						try {
							jsonArray = new JSONObject(response.result);
							try {
								Gson gson = new Gson();
								int status = jsonArray.getInt("code");
								// A positive code means success; any other code only shows the
								// server's msg text.
								if (status > 0) {
									ArrayList<City> data = gson.fromJson(
											jsonArray.getString("data"),
											new TypeToken<ArrayList<City>>() {
											}.getType());
									// An empty result keeps the previous rows on screen and the
									// level unchanged. Example: after a province tap isnull is 1,
									// a non-empty city list arrives, isnull becomes 2, and the
									// next tap is stored as a city.
									if (data != null && data.size() > 0) {
										if (list != null && list.size() > 0) {
											list.clear();
										}
										// The parsed list replaces the field, so onItemClick reads
										// this new list.
										list = data;
										if (isnull == 0) {
											isnull = 1;
										} else if (isnull == 1) {
											isnull = 2;
										} else if (isnull == 2) {
											isnull = 3;
										}

										// A fresh adapter starts with no row marked.
										listAdapter = new ListAdapter(list);
										city_listivew.setAdapter(listAdapter);
										listAdapter.notifyDataSetChanged();
									}

								} else {
									showToastMsgShort(jsonArray
											.getString("msg"));
								}

							} catch (JsonSyntaxException e) {
								// On a parse failure the server's msg is shown. If msg itself is
								// missing, that exception reaches the outer catch, which drops it
								// silently.
								showToastMsgShort(jsonArray.getString("msg"));
								e.printStackTrace();
							} catch (JSONException e) {
								showToastMsgShort(jsonArray.getString("msg"));
								e.printStackTrace();
							}
						} catch (Exception e) {
					 

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideLoadingView();
						error.printStackTrace();
					}
				});
	
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "选择省/直辖市";
	}

	/**
	 * Shows each City's short name and marks at most one row, the one at parentPosition, with the
	 * check image.
	 */
	static class ListAdapter extends BaseAdapter {

		ArrayList<City> list;

		/**
		 * -1 means no row is marked.
		 */
		private int parentPosition = -1;

		public ListAdapter(ArrayList<City> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_province_listview_item, null);

				viewHolder = new ViewHolder();

				viewHolder.tv_city = (TextView) convertView
						.findViewById(R.id.tv_city);

				viewHolder.image_ck = (ImageView) convertView
						.findViewById(R.id.image_ck);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {
				viewHolder.tv_city.setText(list.get(position).getShortName() != null ? list
						.get(position).getShortName().toString() : "");

				// The image is hidden first so a recycled row does not keep a mark from another
				// position.
				viewHolder.image_ck.setVisibility(View.GONE);
				if (parentPosition == position) {
					viewHolder.image_ck.setVisibility(View.VISIBLE);
				}

			}
			return convertView;
		}

		public class ViewHolder {
			private TextView tv_city;
			private ImageView image_ck;
		}

		/**
		 * Tapping the marked row again clears the mark; tapping another row moves it there.
		 */
		public void setSelectedItem(int groupPosition) {
			if (parentPosition != groupPosition) {
				parentPosition = groupPosition;
			} else {
				parentPosition = -1;
			}
		}
	}

	@OnItemClick(R.id.city_listivew)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The level loaded decides which pair is set. With isnull 2 the city list is on screen, so
		// the tap fills cityid and citystr.
		if (isnull == 1) {
			provinceid = list != null ? list.get(position).getId() : "";
			provincestr = list.get(position).getShortName();
		}
		if (isnull == 2) {
			cityid = list != null ? list.get(position).getId() : "";
			citystr = list.get(position).getShortName();
		}
		if (isnull == 3) {
			district = list != null ? list.get(position).getId() : "";
			districtstr = list.get(position).getShortName();
		}

		// The tapped row is marked before the next load replaces the adapter.
		listAdapter.setSelectedItem(position);
		listAdapter.notifyDataSetChanged();

		// Either starts the next load or returns the full selection.
		showcity();

	}

	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		try {
			try {
				Gson gson = new Gson();
				int status = response.getInt("code");
				if (status > 0) {
					ArrayList<City> data = gson.fromJson(response.getString("data"),
							new TypeToken<ArrayList<City>>() {
							}.getType());
					if (data != null && data.size() > 0) {
						if (list != null && list.size() > 0) {
							list.clear();
						}
						list = data;
						if (isnull == 0) {
							isnull = 1;
						} else if (isnull == 1) {
							isnull = 2;
						} else if (isnull == 2) {
							isnull = 3;
						}

						listAdapter = new ListAdapter(list);
						city_listivew.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					}

				} else {
					showToastMsgShort(response.getString("msg"));
				}

			} catch (JsonSyntaxException e) {
				showToastMsgShort(response.getString("msg"));
				e.printStackTrace();
			} catch (JSONException e) {
				showToastMsgShort(response.getString("msg"));
				e.printStackTrace();
			}
		} catch (Exception e) {
	 
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A Volley error only removes the loading view; the level and list stay as they were.
		hideLoadingView();
	}

	@OnClick({ R.id.left_image })
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {

			case R.id.left_image:
				finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Acts only when the id for the current level is non-empty, so an entry without an id leaves
	 * the screen unchanged.
	 */
	private void showcity() {
		if (isnull == 1 && provinceid != null && !provinceid.equals("")) {
			getData(isnull);
			tv_title.setText(provincestr);
		} else if (isnull == 2 && cityid != null && !cityid.equals("")) {
			getData(isnull);
			tv_title.setText(provincestr + " " + citystr);
		} else if (isnull == 3 && district != null && !district.equals("")) {
			// At level 3 the result carries the joined names under "result" and the three ids
			// under provinceid, cityid and districtid.
			Intent intent = new Intent();
			intent.putExtra("result", provincestr + " " + citystr + " "
					+ districtstr);
			intent.putExtra("provinceid", provinceid);
			intent.putExtra("cityid", cityid);
			intent.putExtra("districtid", district);
			tv_title.setText(provincestr + " " + citystr + " " + districtstr);
			// The caller must check for result code 1001 to read the selection.
			setResult(1001, intent);
			finish();

		}

	}
}
