/*
 * Lists the current user's preset purchase plans and lets the user add, delete or open one. Every
 * onResume posts the user id, and onResponse parses data.total and data.datas, rebuilds the
 * adapter, stretches the ListView to its full height and updates the add label. Adding names the
 * new plan from the last loaded total, and deleting goes from a row's delete icon to a confirm
 * dialog to delete(setid). Both of these reload the list on success, so counum and list always
 * come from the latest load. A "finish" broadcast closes the screen.
 */
package com.meldarex.activity.buy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.Setoutplan;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.ShowDialog;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预设计划列表
 * 
 * @ClassName: SetoutplanActivity
 */
@ContentView(R.layout.activity_setoutplan)
public class SetoutplanActivity extends BaseActivity implements Response.ErrorListener,
		Response.Listener<JSONObject>, AdapterInterface {
	

	@ViewInject(R.id.tv_title)
	private TextView tv_title;//标题
	@ViewInject(R.id.listview_v1)
	private ListView listview;// Listview
	

	
	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;//新增
	
	private SetoutplanAdapter adapter;
	
	/**
	 * Holds the "total" from the last successful load and stays 0 before one. AddData and the add
	 * label both use it plus one.
	 */
	private int counum =0;
	
	private HttpRequest request;
	
	/**
	 * Sum of measured row heights, reset at the start of every showhiht call.
	 */
	private int totalHeightCat =0;
	
	/**
	 * Replaced by each successful load. The adapter holds this same reference, and onItemClick
	 * indexes into it.
	 */
	private List<Setoutplan> list;

	/**
	 * On a "finish" broadcast it unregisters itself, drops this activity from the app's activity
	 * list, and finishes the activity passed as the context.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(broadcastReceiver);
			app.removeActivity(SetoutplanActivity.this);
			((Activity) context).finish();
		}
	};
	
	/**
	 * Set by onRightClick and read by onCk when the dialog's confirm button is pressed.
	 */
	private String setid;//设置ID
	
	private String purchaPlanid;//采购计划ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// Falls back to an empty string when the extra is absent, so onItemClick never forwards
		// null.
		purchaPlanid=(getIntent().getStringExtra("purchaPlanid"))==null?"":getIntent().getStringExtra("purchaPlanid").toString();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * 获取预设计划列表
	*/
	private void getData(){
		Map<String, String> params = new HashMap<String, String>();
		// With no user id, no request is sent and no loading view is shown.
		if(app.getUser_2().getId()!=null){
			params.put("params['userId']", app.getUser_2().getId());
			showLoadingView(null,null,true);
			// This activity is both listener and error listener, so results arrive at onResponse
			// and onErrorResponse below.
			request=new HttpRequest(Method.POST, Constant.InterfaceURL.PRESERPLAN, null, this, this, params, this);
			mRequestQueue.add(request);
		}
	}
	
  @Override
  protected void onResume() {
	  // Loading here refreshes the list on first show and again after returning from
	  // AddSetoutplanActivity.
	  getData();
	  super.onResume();
  }

  /**
   * 增加计划
  */
  private void AddData(){
	
	Map<String, String> params = new HashMap<String, String>();
		if(app.getUser_2().getId()!=null){
			params.put("params['userId']", app.getUser_2().getId());
			showLoadingView(null, null, true);
			// Example: counum 2 gives the name "预设计划 3 号". With counum 0 the else branch produces
			// the same counum+1 name.
			if(counum>0){
				params.put("params['planName']", "预设计划 "+(counum+1)+" 号");
			}else{
				params.put("params['planName']", "预设计划 1 号");
			}
			request=new HttpRequest(Method.POST, Constant.InterfaceURL.PCREATE, null, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					hideLoadingView();
					try {
						int code=0;
				     // A code above zero means success. The reload then brings in the new plan and
				     // advances counum.
				     if((code=response.getInt("code"))>0){
				    	  showToastMsgShort("添加成功"); 
				    	  getData();//增加设置方案后,获取最新数据
				     }else{
				    	 showToastMsgShort("添加失败");  
				     }
					} catch (Exception e) {
						
					}
					
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoadingView();
				}
			}, params, this);
			mRequestQueue.add(request);
		}
  }
  private ShowDialog showDialog;//dialog
  /**
   * 弹出删除预设计划的确认框
  */
  private void onRightClick(String id , int vid)
  {
	  setid=id;
	  // The dialog reports its button presses back through onCk on this activity.
	  showDialog=new ShowDialog(this, this , vid);
	  showDialog.show();
	  showDialog.setInitdate("确定删除预设计划列表吗?");
  }
	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		try {
			try {
					Gson gson = new Gson();
					int code=0;
					// The list is only replaced when code is above zero; otherwise the server's
					// "msg" is shown and the old rows stay.
					if((code=response.getInt("code"))>0){
						if(list!=null&&list.size()>0){list.clear();}
					 // Reading "data" with getString and parsing it again works whether it arrives
					 // as a nested object or as JSON text.
					 JSONObject responses=new JSONObject(response.getString("data"));
					 // Example: total 4 makes the label read "设定第5个计划采购菜单".
					 counum=responses.getInt("total");
					  list=gson.fromJson(responses.getString("datas"),new TypeToken<ArrayList<Setoutplan>>(){}.getType());
					         // Every load builds a fresh adapter around the newly parsed list.
					         adapter = new SetoutplanAdapter(list);
							 listview.setAdapter(adapter);
							 adapter.notifyDataSetChanged();
							try {
							    // Sizes the list to fit every row; any failure here is ignored so
							    // the label below still updates.
							    showhiht(adapter, listview, R.dimen._20px);//重设listview的Height
							} catch (Exception e) {
							  
							}
							 tv_v1.setText("设定第"+(counum+1)+"个计划采购菜单");
					}else{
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
            e.printStackTrace();
		}
	
	}
	/**
	* 自定义重设listview的Height
	* @param mad 列表适配器
	* @param lv 列表
	* @param id 每项附加间距的dimen资源ID
	*/
	private  void showhiht(Adapter mad , ListView lv , int id){
		if (mad == null) { 
		return; 
		}  
		try {
			 totalHeightCat = 0; 
			 int i_length=mad.getCount();
			 for (int i = 0; i < i_length; i++) { 
			 // Passing a null convertView inflates a new row for every item. measure(0, 0)
			 // measures it with no size limits.
			 View listItem = mad.getView(i, null, lv); 
			 listItem.measure(0, 0); 
			 totalHeightCat+= listItem.getMeasuredHeight(); 
			 } 
			 ViewGroup.LayoutParams params = lv.getLayoutParams(); 
			 // Example: three rows of 100px with a 20px dimen give 300 + 3×20 = 360px. The margin
			 // cast needs the parent to supply MarginLayoutParams; otherwise the catch leaves the
			 // height unchanged.
			 params.height = totalHeightCat + mad.getCount()*(int) getResources().getDimension(id) ;
			 ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);   
			 lv.setLayoutParams(params); 
		} catch (Exception e) {
			
		} 
	 
	}
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			// Already unregistered by the "finish" broadcast.
		}
		super.onDestroy();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "预设计划列表";
	}
	/**
	* 自定义adapter适配器
	*/
 class SetoutplanAdapter extends BaseAdapter{
		private List<Setoutplan> list;
		
		/**
		 * Shares the caller's list rather than copying it.
		 */
		public SetoutplanAdapter(List<Setoutplan> list){
			this.list=list;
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
				// Inflated without a parent, so the row's root layout parameters from XML are not
				// applied.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_setoutplan_listview_item, null);
				
				viewHolder = new ViewHolder();
			    viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);//标题
				viewHolder.tv_xm = (TextView) convertView.findViewById(R.id.tv_xm);//规格
				viewHolder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);//删除按钮
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		    if(list!=null&&list.size()>0){
		    	viewHolder.title.setText("预设计划   "+list.get(position).getCreateTime());
		    	String [] strCount=null;//防止空指针
		    	// materialCount and typeName are comma-separated and paired by index.
		    	if(list.get(position).getMaterialCount()!=null&&!list.get(position).getMaterialCount().toString().equals("")){
		    		strCount=list.get(position).getMaterialCount().toString().split(",");
		    	}
		    	// Copied to a final local so the click listener can capture it.
		    	final int positions=position;
		    	viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					       // The id is looked up at click time from the list the adapter currently
					       // holds.
					       onRightClick(list.get(positions).getId(),v.getId());
					}
				});
		    	String [] strname=null;//防止空指针
		    	if(list.get(position).getTypeName()!=null&&!list.get(position).getTypeName().toString().equals("")){
		    		strname=list.get(position).getTypeName().toString().split(",");
		    	}
		    	String tvname="";
		    	// Example: typeName "A,B" with materialCount "3,5" gives "A3项      B5项      ". If
		    	// there are fewer names than counts, the caught index error keeps only the pairs
		    	// built so far. The text is set only when both strings are present.
		    	if (strCount != null&&strCount.length>0&&strname!=null&&strname.length>0) {
					try {
						for (int i = 0; i < strCount.length; i++) {
							tvname+=strname[i]+strCount[i]+"项      ";
						}
					} catch (Exception e) {		
					}

		    	viewHolder.tv_xm.setText(tvname);//规格
		    }
		  }
		    return convertView;
	  }
			   public class ViewHolder {
					private TextView title;//标题
					private TextView tv_xm;//规格
					public ImageView image_delete;//删除icon
				}
			   
		   }
	 /**
	 * listview  点击事件
	*/
	@OnItemClick(R.id.listview_v1)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		 Intent intent=new Intent();
		 intent.setClass(this, AddSetoutplanActivity.class);
		 // The key is spelled "palnid" as the receiving screen reads it. The list refresh after
		 // returning comes from onResume, not onActivityResult.
		 intent.putExtra("palnid", list.get(position).getId());
		 intent.putExtra("purchaPlanid", purchaPlanid);
			startActivityForResult(intent, 200);
	}

	/**
	* 返回值
	*/
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	 }
		
	/**
	 * 控件点击监听
	*/
	@OnClick({R.id.ly_v1,R.id.left_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// The back arrow closes the screen, and ly_v1 creates a new plan.
			case R.id.left_image:
				finish();
				break;
			case R.id.ly_v1:
				AddData();
				break;
		
			default:
				break;
			}
		}
	}
	
	/**
	 * 删除预设计划
	*/
	private void delete(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['id']", id);
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST,
				Constant.InterfaceURL.DELETEPRESERPLAN, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							hideLoadingView();
							// The dialog is closed on both success and network error, so it never
							// outlives the request.
							showDialog.dismiss();
							int code = response.getInt("code");
							if (code > 0) {
								showToastMsgShort("删除成功");
								getData();
							} else {
								// On failure the message is read from "data", not "msg".
								showToastMsgShort(response.getString("data"));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
						showDialog.dismiss();
					}
				}, params, this);
		mRequestQueue.add(request);
	}
	/**
	*dialog按钮设置
	*/
	@Override
	public void onCk(int id , int vid) {
		// Confirm deletes the plan stored by onRightClick; cancel only closes the dialog.
		if (id == R.id.dialog_confirm) {
			delete(setid);
		} else if (id == R.id.dialog_out) {
			showDialog.dismiss();
		}
	}
}
