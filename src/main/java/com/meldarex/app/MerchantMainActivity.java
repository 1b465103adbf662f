/*
 * Runs the merchant's home screen: a four-tab bottom bar (tab_index, tab_timer, tab_padnote,
 * tab_my) routed through onClick into showInterface. showInterface creates each tab's fragment on
 * first use, swaps it into main_fragment and styles the bar from BottomViewItem's mer_ arrays.
 * onCreate wires the views, opens the tab named by menu_id and registers broadcastReceiver for the
 * "update" action, which lets other code switch tabs through a "detail" extra. onResume checks the
 * login and the auth flag and may show a payment dialog whose buttons come back through onCk.
 */
package com.meldarex.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.CodeRegisterActivity;
import com.meldarex.activity.LoginActivity;
import com.meldarex.fragment.MerFourFragment;
import com.meldarex.fragment.MerTwoFragment;
import com.meldarex.fragment.OneFragment;
import com.meldarex.fragment.ThreeFragment;
import com.meldarex.helper.UpdateHelper;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.util.BottomViewItem;
import com.meldarex.widget.ShowDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@SuppressLint("NewApi")
@ContentView(R.layout.activity_merchantmain)
public class MerchantMainActivity extends BaseActivity implements View.OnClickListener,
                                                  AdapterInterface {
      /**
       * Set to true in onCreate and cleared after sending a logged-out user to LoginActivity, so
       * the next onResume finishes this screen.
       */
      private boolean                  islogin;
      private static Fragment          fragment;
      private static Fragment[]        fragments;
      /**
       * The same shared BottomViewItem instance that MainActivity uses, but this class only reads
       * and writes its mer_ arrays and merNum.
       */
      private static BottomViewItem    meritem;
      private OneFragment              oneFragment;
      private MerTwoFragment              twoFragment;
      /**
       * Public static, so other classes can reach the instance built for tab_padnote. It stays
       * null until that tab is first shown.
       */
      public static ThreeFragment      threeFragment;
      private MerFourFragment              fourFragment;
      private RelativeLayout           rl_main;
      @ViewInject(R.id.home_dateout)
      private FrameLayout              home_dateout;
      private ShowDialog               showDialog;
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if(getSupportActionBar() != null){
                  getSupportActionBar().hide();
            }
            ViewUtils.inject(this);
            getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            initView();
            tabinitViews();
            // A positive menu_id is used as a tab view id. A missing extra yields 0, and an
            // unknown id reaches showInterface's default case; both show tab_index.
            final int menu_id = getIntent().getIntExtra("menu_id", 0);
            if(menu_id >  0){
                  showInterface(menu_id);
            }else{
                  showInterface(R.id.tab_index);
            }
            islogin = true;
            new UpdateHelper(MerchantMainActivity.this).setShowMessage(false).checkUpdate();
            // Receiver registration happens after the first tab is shown. A broadcast received
            // later can therefore call showInterface safely, since fragments and meritem are
            // already set up.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("update");
            registerReceiver(this.broadcastReceiver, intentFilter);
      }
     
      @SuppressLint("InflateParams")
      private void initView() {
            findViewById(R.id.tab_index).setOnClickListener(this);// 首页订单
            findViewById(R.id.tab_timer).setOnClickListener(this);// 计时列表
            findViewById(R.id.tab_padnote).setOnClickListener(this);// 时光屏风
            findViewById(R.id.tab_my).setOnClickListener(this);// 我的设置
            rl_main = (RelativeLayout) findViewById(R.id.home_main);
            // Four slots indexed 0 = tab_index, 1 = tab_timer, 2 = tab_padnote, 3 = tab_my,
            // matching the indexes passed to setTabSelection.
            fragments = new Fragment[4];
            meritem = BottomViewItem.getInstance();
      }
      /**
       * 设置底部栏
       */
      private void tabinitViews() {
            // Loops merNum times and fills the mer_ view arrays that setTabSelection and
            // clearSelection later index. It must run before the first showInterface.
            for (int i = 0; i < meritem.merNum; i++) {
                  meritem.mer_linears[i] = (LinearLayout) findViewById(meritem.mer_linears_id[i]);
                  meritem.mer_images[i] = (ImageView) findViewById(meritem.mer_images_id[i]);
                  meritem.mer_texts[i] = (TextView) findViewById(meritem.mer_texts_id[i]);
            }
      }
      @Override
      protected void onResume() {
            super.onResume();
            if(islogin){
                  if (!app.isLogined()) {
                        
                        startActivity(new Intent(MerchantMainActivity.this,
                              LoginActivity.class));
                        islogin = false;
                  } else {
                        // An isAuth value of "1" shows home_dateout and a payment dialog. Any
                        // other value hides them and dismisses a dialog left open from an earlier
                        // resume.
                        if(app.getUser_2().getIsAuth()!=null && (app.getUser_2().getIsAuth().equals("1")) ){
                              if(home_dateout!=null&&home_dateout.getVisibility()==View.GONE)
                                    home_dateout.setVisibility(View.VISIBLE);
                                showDialog = new ShowDialog(this, MerchantMainActivity.this, 0);
                                showDialog.show();
                                showDialog.setInitdate("本功能仅对付费用户开放");
                                showDialog.setConfirm("去支付");
                                showDialog.setOff_diss("重新登录");
                        }else{
                              if(home_dateout!=null&&home_dateout.getVisibility()==View.VISIBLE)
                                    home_dateout.setVisibility(View.GONE);
                              if(showDialog!=null&&showDialog.isShowing()){
                                    showDialog.dismiss();
                              }
                        }
                
                  }
                  
            }else{
                  finish();
            }
      }
     
      /**
       * 底部显示fragment试图
       * 
       * @param res
       */
      public void showInterface(final int res) {
            // Each case fills its slot on first use and reuses the cached fragment afterwards. Any
            // unrecognised id falls back to tab_index.
            Fragment f;
            switch (res) {
            case R.id.tab_index:
                  if (fragments[0] == null) {
                        oneFragment = new OneFragment();
                        fragments[0] = oneFragment;
                  }
                  f = fragments[0];
                  setTabSelection(0);
                  break;
            case R.id.tab_timer:
                  if (fragments[1] == null) {

                        twoFragment = new MerTwoFragment();
                        fragments[1] = twoFragment;       
                  }
                  f = fragments[1];
                  setTabSelection(1);
                  break;
            case R.id.tab_padnote:
                  if (fragments[2] == null) {
                        threeFragment = new ThreeFragment();
                        fragments[2] = threeFragment;
                  }
                  f = fragments[2];
                  setTabSelection(2);
                  
                  break;
            case R.id.tab_my:
                  if (fragments[3] == null) {
                        fourFragment = new MerFourFragment();
                        fragments[3] = fourFragment;
                  }
                  f = fragments[3];
                  setTabSelection(3);
                  
                  break;
            default:
                  if (fragments[0] == null) {
                        oneFragment = new OneFragment();
                        fragments[0] = oneFragment;
                  }
                  f = fragments[0];
                  setTabSelection(0);
                  break;
            }
            // Skips the replace when the chosen fragment is already on screen, so tapping the
            // active tab costs nothing.
            if (f != null && fragment != f) {
                  FragmentManager fragmentManager = getSupportFragmentManager();
                  FragmentTransaction ft = fragmentManager.beginTransaction();
                  ft.replace(R.id.main_fragment, f);
                  fragment = f;
                  // commitAllowingStateLoss does not throw if it runs after the activity has saved
                  // its state. That applies to calls coming in through broadcastReceiver as well
                  // as to clicks.
                  ft.commitAllowingStateLoss();
            }

      }
      /**
       * 设置底部栏点击后的样式,折叠其他项
       * 
       * @param index
       */
      private void setTabSelection(final int index) {
            // Resets all merNum tabs to mer_images_selected with public_colors_tv_v1. Then only
            // the chosen index gets mer_images_unselected and public_colors.
            clearSelection();
            meritem.mer_images[index].setImageResource(meritem.mer_images_unselected[index]);
            meritem.mer_texts[index].setTextColor(getResources().getColor(
                        R.color.public_colors));
      }
      private void clearSelection() {
            for (int i = 0; i < meritem.merNum; i++) {
                  meritem.mer_images[i].setImageResource(meritem.mer_images_selected[i]);
                  meritem.mer_texts[i].setTextColor(getResources().getColor(
                              R.color.public_colors_tv_v1));
            }
      }
      @Override
      public void onClick(final View v) {
            if (v!= null) {
                  switch (v.getId()) {
                  case R.id.tab_index:
                  case R.id.tab_timer:
                  case R.id.tab_padnote:
                  case R.id.tab_my:
                        showInterface(v.getId());
                        break;
                  default:
                        break;
                  }
            }
      }
      
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "首页";
	}
	private long outTime = 0;//退出时间
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {


		case KeyEvent.KEYCODE_BACK: 
			// 获取当前系统时间(秒)
			long nowTime = System.currentTimeMillis() / 1000;
			// Seconds are whole numbers. With outTime = 0, a press at t = 100 shows the toast and
			// stores 100; a press at t = 102 gives 2, which is not above 2, so the app exits.
			// Presses more than two seconds apart only show the toast again.
			if (nowTime - outTime > 2) {
				// 两次点击间隔大于两秒，提示再次点击
				showToastMsgShort("再次点击,退出程序");
				outTime = nowTime;
			} else {
				app.exitAll();
				finish();
				return true;
			}
			return true;
			
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
	 /**
	  * Created when the instance is built, so it is never null. It maps the int extra "detail" to
	  * a tab: 1 = tab_timer, 2 = tab_padnote, 3 = tab_my. A missing extra reads as 0 and, like any
	  * other value, changes nothing.
	  */
	 public BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
	        
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if(intent!=null){
	                  int num = intent.getIntExtra("detail", 0);
	                  switch (num) {
                        case 1:
                              showInterface(R.id.tab_timer);
                              break;
                        case 2:
                              showInterface(R.id.tab_padnote);
                              break;
                        case 3:
                              showInterface(R.id.tab_my);
                              break;
                        default:
                              break;
                        }
	               
	            }
	        }
	    };
      @Override
      protected void onDestroy() {
            // Runs before super.onDestroy so the receiver registered in onCreate is released while
            // the activity is still valid.
            if(broadcastReceiver !=null){
                  unregisterReceiver(broadcastReceiver);
            }
          super.onDestroy();
      }
     
      @Override
      public void onCk(int id, int vid) {
            // The confirm button opens CodeRegisterActivity with the user's id, then removes this
            // screen from the app's activity list and finishes it. The dialog_out button logs out,
            // goes to login and closes the dialog.
            if(id == R.id.dialog_confirm){
                  Intent intent = new Intent(this ,CodeRegisterActivity.class);
                  intent.putExtra("userid", app.getUser_2().getId());
                  startActivity(intent);
                  app.removeActivity(this);
                  finish();
            }else if(id == R.id.dialog_out){
                  app.logout();
                  app.gotoLogin();
                  if(showDialog!=null&&showDialog.isShowing()){
                        showDialog.dismiss();
                  } 
                  
            }
      }
     @Override
    public void onEventMainThread(Object object) {
       // Every event object is first forwarded to the superclass handler.
       super.onEventMainThread(object);
    	   if(object.equals("101")){
    	   }
    }
    
}
