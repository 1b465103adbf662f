/*
 * Runs the ordinary user's home screen: a bottom bar of three tabs (tab_index, tab_store, tab_my)
 * whose clicks go through onClick into showInterface. showInterface creates one fragment per tab
 * on first use, puts it into main_fragment and restyles the bar through setTabSelection. Tab
 * widgets and fragment slots live in static fields and in BottomViewItem's shared instance, so
 * onCreate must run initView before tabinitViews, and both before the first showInterface.
 * onResume checks the login and the auth flag, and may show a payment dialog whose buttons come
 * back through onCk. A receiver registered in initView and released in onDestroy switches to the
 * store tab when a matching broadcast arrives.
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
import com.meldarex.fragment.FourFragment;
import com.meldarex.fragment.OneFragment;
import com.meldarex.fragment.TwoFragment;
import com.meldarex.helper.UpdateHelper;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.util.BottomViewItem;
import com.meldarex.util.DateUtils;
import com.meldarex.util.StringUtil;
import com.meldarex.widget.ShowDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@SuppressLint("NewApi")
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener,
                                                  AdapterInterface {
      /**
       * Set to true at the end of onCreate. onResume clears it after sending a logged-out user to
       * LoginActivity, so the next resume finishes this screen instead of showing it.
       */
      private boolean                  islogin;
      /**
       * Static, so it outlives this instance. showInterface compares against it to skip a replace
       * when the chosen fragment is already the one shown.
       */
      private static Fragment          fragment;
      /**
       * Three slots indexed 0 = tab_index, 1 = tab_store, 2 = tab_my. initView allocates a new
       * array on every onCreate, which drops fragments cached by an earlier instance.
       */
      private static Fragment[]        fragments;
      private static BottomViewItem    item;
      private OneFragment              oneFragment;
      private TwoFragment              twoFragment;
      private RelativeLayout           rl_main;
      @ViewInject(R.id.home_dateout)
      private FrameLayout              home_dateout;
      /**
       * Public static flag that other classes can read. Nothing in this class writes it.
       */
      public static boolean            isForeground = false;
      public static final String       MESSAGE_RECEIVED_ACTION = "com.meldarex.app.MESSAGE_RECEIVED_ACTION";
      public static final String       KEY_TITLE = "title";
      public static final String       KEY_MESSAGE = "message";
      public static final String       KEY_EXTRAS = "extras";
      private ShowDialog               showDialog;
      /**
       * Written only through strBundle. Being static, one value is shared by every instance.
       */
      public static String             menu_str ;
      private MessageReceiver          mMessageReceiver;
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Hiding the action bar is guarded because getSupportActionBar returns null when the
            // theme has none.
            if(getSupportActionBar() != null){
                  getSupportActionBar().hide();
            }
            // Fills the @ViewInject fields such as home_dateout. It must run before onResume reads
            // home_dateout.
            ViewUtils.inject(this);
            getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            initView();
            tabinitViews();
            // A positive menu_id is treated as a tab view id for showInterface. A missing extra
            // yields 0 and picks tab_index. An unknown positive id falls to showInterface's
            // default case, which also shows tab_index.
            final int menu_id = getIntent().getIntExtra("menu_id", 0);
            if(menu_id >  0){
                  showInterface(menu_id);
            }else{
                  showInterface(R.id.tab_index);
            }
            islogin = true;
            // Checks for an update with its message turned off, started after the first tab is
            // already on screen.
            new UpdateHelper(MainActivity.this).setShowMessage(false).checkUpdate();
           
      }
      /**
       * Does nothing when authDate is null or empty. Otherwise it compares the stored string with
       * today's date string from DateUtils.getDateToString. Because String.compareTo is used, the
       * comparison is lexicographic: a negative result means the stored value sorts before today's
       * string. In that case it shows home_dateout and an expiry dialog whose buttons lead to
       * onCk.
       */
      public void isAuthDate(){
          if(app.getUser_2().getAuthDate()!=null &&!(app.getUser_2().getAuthDate().equals(""))){
                
              if(app.getUser_2().getAuthDate().toString().compareTo(DateUtils.getDateToString(System.currentTimeMillis())) < 0 ){
                      if(home_dateout!=null&&home_dateout.getVisibility()==View.GONE)
                              home_dateout.setVisibility(View.VISIBLE);
                      showDialog = new ShowDialog(this, MainActivity.this, 0);
                      showDialog.show();
                      showDialog.setInitdate("您的使用已经到期,请您付费再使用");
                      showDialog.setConfirm("去支付");
                      showDialog.setOff_diss("重新登录");
                }
        }
      }
    
      @SuppressLint("InflateParams")
      private void initView() {
            
            findViewById(R.id.tab_index).setOnClickListener(this);// 首页订单
            findViewById(R.id.tab_store).setOnClickListener(this);// 商店扫码
            findViewById(R.id.tab_my).setOnClickListener(this);// 我的设置
            rl_main = (RelativeLayout) findViewById(R.id.home_main);
            // Must happen before showInterface, which reads and fills these slots.
            fragments = new Fragment[3];
            // The shared BottomViewItem instance holds the tab widget arrays that tabinitViews
            // fills and that setTabSelection and clearSelection later read.
            item = BottomViewItem.getInstance();
            
            // Registered here and unregistered in onDestroy, so the receiver lives exactly as long
            // as this instance.
            registerMessageReceiver();  // used for receive msg
      }
      /**
       * 设置底部栏
       */
      private void tabinitViews() {
            // Loops viewNum times over the id arrays and stores the found views back into the
            // shared item. The later styling calls read item.images and item.texts, so this must
            // run before them.
            for (int i = 0; i < item.viewNum; i++) {
                  item.linears[i] = (LinearLayout) findViewById(item.linears_id[i]);
                  item.images[i] = (ImageView) findViewById(item.images_id[i]);
                  item.texts[i] = (TextView) findViewById(item.texts_id[i]);
            }
      }
      @Override
      protected void onResume() {
            super.onResume();
            // The first resume after onCreate takes this branch. The else branch runs only after a
            // logged-out user was sent to LoginActivity, so coming back here closes the screen.
            if(islogin){
                  if (!app.isLogined()) {
                        
                        startActivity(new Intent(MainActivity.this,
                              LoginActivity.class));
                        islogin = false;
                  } else {
                        // An isAuth value of "1" shows home_dateout and a payment dialog. Any
                        // other value, including null, hides both, so the dialog clears once the
                        // flag changes and the screen resumes.
                        if(app.getUser_2().getIsAuth()!=null && (app.getUser_2().getIsAuth().equals("1")) ){
                              if(home_dateout!=null&&home_dateout.getVisibility()==View.GONE)
                                    home_dateout.setVisibility(View.VISIBLE);
                                showDialog = new ShowDialog(this, MainActivity.this, 0);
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
       * Stores the text in the static menu_str, so it is visible to every instance and survives
       * this one.
       */
      public static void strBundle(String menus){
            menu_str = menus;
      }
      /**
       * 底部显示fragment试图
       * 
       * @param res
       */
      public void showInterface(final int res) {
            // Every case sets f and selects the matching bar entry. Unknown ids take the default
            // case, which behaves like tab_index.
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
            case R.id.tab_my:
                  if (fragments[2] == null) {

                        FourFragment fourFragment = new FourFragment();
                        fragments[2] = fourFragment;       
                  }
                  f = fragments[2];
                  setTabSelection(2);
                  break;
            case R.id.tab_store:
                  if (fragments[1] == null) {
                        twoFragment = new TwoFragment();
                        fragments[1] = twoFragment;
                  }
                  f = fragments[1];
                  setTabSelection(1);
                  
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
            // Skips the transaction when the fragment is already the current one. This keeps a
            // repeat tap on the active tab from replacing the view again.
            if (f != null && fragment != f) {
                  FragmentManager fragmentManager = getSupportFragmentManager();
                  FragmentTransaction ft = fragmentManager.beginTransaction();
                  ft.replace(R.id.main_fragment, f);
                  fragment = f;
                  // commitAllowingStateLoss does not throw when called after the state has been
                  // saved, for example from the message receiver. The change may then be lost if
                  // the activity is restored.
                  ft.commitAllowingStateLoss();
            }

      }
      /**
       * 设置底部栏点击后的样式,折叠其他项
       * 
       * @param index
       */
      private void setTabSelection(final int index) {
            // clearSelection first resets every tab to images_selected with public_colors_tv_v1.
            // Then only the chosen index gets the images_unselected drawable and public_colors.
            // The index must be below viewNum.
            clearSelection();
            item.images[index].setImageResource(item.images_unselected[index]);
            item.texts[index].setTextColor(getResources().getColor(
                        R.color.public_colors));
      }
      private void clearSelection() {
            for (int i = 0; i < item.viewNum; i++) {
                  item.images[i].setImageResource(item.images_selected[i]);
                  item.texts[i].setTextColor(getResources().getColor(
                              R.color.public_colors_tv_v1));
            }
      }
      @Override
      public void onClick(final View v) {
            // Only the three tab ids pass through to showInterface. Clicks on any other view are
            // ignored.
            if (v!= null) {
                  switch (v.getId()) {
                  case R.id.tab_store:
                  case R.id.tab_index:
                  case R.id.tab_my:
                        showInterface(v.getId());
                        break;
                  default:
                        break;
                  }
            }
      }
      @Override
      protected void onDestroy() {
            // The receiver is nulled after unregistering, because unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            if(mMessageReceiver != null){
                  unregisterReceiver(mMessageReceiver);
                  mMessageReceiver = null;
            }
            super.onDestroy();
            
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
                  // Times are whole seconds. For example, with outTime = 0, a press at t = 100
                  // gives 100 > 2, so it shows the toast and stores 100. A press at t = 101 gives
                  // 1, so the app exits. A press at t = 103 gives 3, so the toast shows again.
                  if (nowTime - outTime > 2) {
                        // 两次点击间隔大于两秒，提示再次点击
                        showToastMsgShort("再次点击,退出程序");
                        outTime = nowTime;
                  } else {
                        // exitAll runs before finish, so the app's other activities close along
                        // with this one.
                        app.exitAll();
                        finish();
                        return true;
                  }
                  return true;
            default:
                  return super.onKeyUp(keyCode, event);
            }
      }
      @Override
      public void onCk(int id, int vid) {
            // The confirm button opens CodeRegisterActivity with the user's id and removes this
            // screen from the app's activity list before finishing it. The dialog_out button logs
            // out and goes to login.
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
      
      public void registerMessageReceiver() {
            mMessageReceiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            // Priority 1000 places this receiver ahead of lower-priority receivers when the action
            // is sent as an ordered broadcast.
            filter.setPriority(1000);
            filter.addAction(MESSAGE_RECEIVED_ACTION);
            registerReceiver(mMessageReceiver, filter);
        }
      
      public class MessageReceiver extends BroadcastReceiver {
          @Override
          public void onReceive(Context context, Intent intent) {
              // Other actions are ignored. The extras line is appended only when
              // StringUtil.isEmpty says extras has content.
              if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                  String messge = intent.getStringExtra(KEY_MESSAGE);
                  String extras = intent.getStringExtra(KEY_EXTRAS);
                  StringBuilder showMsg = new StringBuilder();
                  showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                  if (!StringUtil.isEmpty(extras)) {
                      showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                  }
                setCostomMsg(showMsg.toString());
              }
          }
      }
      /**
       * Whatever the message says, the result is a switch to the tab_store page.
       */
      private void setCostomMsg(String msg){
        showInterface(R.id.tab_store);
      }
     
}
