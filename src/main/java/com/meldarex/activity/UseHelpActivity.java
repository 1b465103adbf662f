/*
 * Fetches help topics from the HELP endpoint on creation, lists their titles through ListAdapter,
 * and opens UseHelpDetailActivity with the chosen topic's title and URL. The response is nested
 * twice: the outer "data" string is parsed as an object whose own "data" holds the array, which
 * Gson turns into UserHelp objects. listHelp is shared by the adapter and the item-click handler,
 * so row positions index the same list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用帮助
 * 
 */
@ContentView(R.layout.activity_usehelp)
public class UseHelpActivity extends BaseActivity implements AdapterView.OnItemClickListener, Response.ErrorListener, Response.Listener<JSONObject> {
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.view_content)
	private ListView view_content;
	
	private List<UserHelp> listHelp; 
	private HttpRequest request;
    private ListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// A cache color hint of 0 is transparent, so the list keeps its background while
		// scrolling.
		view_content.setCacheColorHint(0);
		getData();
	}
	
	private void getData(){
		// Both response callbacks hide this loading view.
		showLoadingView(null, null, true);
		// The request carries an empty parameter map.
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.HELP, null, this, this, new HashMap<String, String>(),this);
	    mRequestQueue.add(request);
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
		return "使用帮助";
	}

	@Override
	public void onResponse(JSONObject response) {
		JSONObject responses = null;
		Gson gson = new Gson();
		try{
			hideLoadingView();
			try {
				int code = response.getInt("code");
				if (code > 0) {
					// The outer data is read as a string and parsed again, so it may arrive either
					// as a nested object or as its JSON text.
					responses =new JSONObject(response.getString("data")); 
					// An empty inner object is not parsed. A missing inner data key makes
					// getString throw a JSONException, which becomes a toast below.
					if (responses.toString() != null && !responses.toString().equals("{}") && responses.getString("data").toString() != null && !responses.getString("data").toString().equals("{}")) {
						listHelp = gson.fromJson(responses.getString("data"), new TypeToken<ArrayList<UserHelp>>() {
						}.getType());
					}
					
					// The adapter is built even when listHelp is still null. getCount then returns
					// 0 and the list shows empty.
					adapter = new ListAdapter(listHelp);
					view_content.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					showToastMsgShort(response.getString("msg"));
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
		hideLoadingView();
	}

	@OnClick({R.id.left_image})
	public void onClick(View v) {
	
		if (null == v)
			return;
		
		switch (v.getId()) {
		
			case R.id.left_image:
				finish();
				break;
		
			default:
				break;
		}
	}
	@OnItemClick({R.id.view_content})
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		intent.setClass(this, UseHelpDetailActivity.class);
		// position indexes listHelp directly. This matches the adapter's rows because the adapter
		// holds the same list.
		intent.putExtra("title", listHelp.get(position).getHelpTitle());
		intent.putExtra("url", listHelp.get(position).getHelpUrl());
		startActivity(intent);
	}
    
    class ListAdapter extends BaseAdapter {
        List<UserHelp> list;

        public ListAdapter(List<UserHelp> list) {
            this.list = list;
        }

        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A row is inflated only when no recycled view is offered. Its title TextView is
            // cached in a ViewHolder stored as the tag, so recycled views skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_usehelp_listview_item,
                		null);
                vh = new ViewHolder();
                vh.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(vh);
            }else{
            	vh = (ViewHolder) convertView.getTag();
			}
           
            if (list != null && list.size() > 0) {
				// A null title is shown as empty text, so a recycled row does not keep the
				// previous title.
				vh.title.setText(list.get(position).getHelpTitle()!=null? list.get(position).getHelpTitle().toString():"");
            }
            return convertView;
        }

        class ViewHolder {
    		private TextView title, helpContent;
        }
    }
    
    /**
     * Target type for Gson. Field names must match the JSON keys id, helpTitle and helpUrl.
     */
    class UserHelp {
		private String id, helpTitle, helpUrl;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getHelpTitle() {
			return helpTitle;
		}

		public void setHelpTitle(String helpTitle) {
			this.helpTitle = helpTitle;
		}

		public String getHelpUrl() {
			return helpUrl;
		}

		public void setHelpUrl(String helpUrl) {
			this.helpUrl = helpUrl;
		}
    	
    }
}
