/*
 * Downloads an update package on a background thread, shows its progress in an ongoing
 * notification, and opens the system installer when the download finishes. onCreate builds the
 * notification and fixes the target path. onStart launches the download thread unless one is
 * already alive. The thread reports each stage by posting a code to the main-thread handler, which
 * then edits the notification or starts installation. The thread and the handler share maxlen,
 * total and time, while isCancle, set by onDestroy, ends the copy loop early. If a file already on
 * disk matches the server's content length, the download is skipped and that file is installed.
 */
package com.meldarex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.meldarex.activity.CancleUpdate;
import com.meldarex.app.R;
import com.meldarex.util.Constant;
import com.meldarex.util.SharePreferencesManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 
 * 更新下载服务，下载完之后自动安装
 * 
 * 
 */
public class UpdateVersionService extends Service {
	private final String TAG = "UpdateVersionService";
	public static final String UPDATE_SETTING = "update_url";
	/**
	 * Rebuilt from the new version number in onCreate and startDownload, so version X gives
	 * /Meldarex_android_X.apk. Because it is static, every instance shares it.
	 */
	private static String APK_NAME = "/Meldarex.apk";
	/**
	 * Set in onCreate. The download thread and the handler both read it to find the file.
	 */
	String fileFullPathString = "";
	private NotificationManager notificationManager = null;
	// 定义通知
	private Notification notification = null;
	/**
	 * Never assigned in this class, so onBind returns null.
	 */
	private Binder updateBinder = null;
	private boolean isCancle = false;
	/**
	 * Content length reported by the server. It serves as the progress bar maximum and is compared
	 * against the size of an existing file.
	 */
	private int maxlen = 0;
	/**
	 * Bytes written so far. The download thread adds to it and refreshProgress reads it.
	 */
	private int total = 0;
	/**
	 * Time of the last progress message, used to send at most one message every 500 ms.
	 */
	private long time = 0;
	private Thread downloadThread = null;
	
	/**
	 * Every stage re-posts under this same id, so each update replaces the previous notification.
	 */
	public static final int NOTICE_ID = 1002;
	/**
	 * Stage codes; sendMessage carries them in Message.arg1.
	 */
	public static final int UPDATE_IS_EXITS = 15;
	public static final int NOTIFY_MESSAGE = 10;
	public static final int NOTIFY_PROGRESS = 12;
	public static final int INSTALL = 13;
	public static final int FAILED = 14;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Switches on arg1 because that is where sendMessage stores the code; what stays at
			// its default.
			switch (msg.arg1) {
			case NOTIFY_MESSAGE:
				startDownload();
				break;
			case NOTIFY_PROGRESS:
				refreshProgress();
				break;
			case INSTALL:
				complete();
				break;
			case FAILED:
				downLoadFailed();
				break;
			// Reached when the existing file's size equals the content length, so the file is
			// installed without downloading.
			case UPDATE_IS_EXITS: {
				File file = new File(fileFullPathString);
				startInstall(file);
				
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 开始下载
	 */
	private void startDownload() {
		APK_NAME ="/Meldarex_android_"+ Constant.Appinfo.NEW_VERSION+".apk";
		// While the download runs, tapping the notification opens CancleUpdate.
		Intent intent = new Intent(this,CancleUpdate.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.contentIntent = contentIntent;
		notification.contentView.setTextViewText(R.id.titleText, "新版本正在下载中...0%");
		Log.d(TAG, "max:" + maxlen);
		time = System.currentTimeMillis();
		// Starts the bar at 0 of maxlen. Resetting time just before this delays the first progress
		// message by up to 500 ms.
		notification.contentView.setProgressBar(R.id.updateBar, maxlen, 0,false);
		notificationManager.notify(NOTICE_ID, notification);
		
	}

	/**
	 * 刷新下载进度
	 */
	private void refreshProgress() {
		// For example, total 512000 of maxlen 2048000 gives 0.25 * 100 = 25. The float cast stops
		// integer division from truncating the ratio to 0.
		int precent = (int) (((float) total / maxlen) * 100);
		Log.d(TAG, "当前下载:" + total);
		Log.d(TAG, "下载百分比:" + precent);
		notification.contentView.setTextViewText(R.id.titleText,
				"新版本正在下载中..." + precent + "%");
		notification.contentView.setProgressBar(R.id.updateBar, maxlen, total,false);
		notificationManager.notify(NOTICE_ID, notification);
	}
	
	/**
	 * 下载失败
	 */
	private void downLoadFailed() {
		try {
			// Turns the running notification into a failure message whose tap intent is empty,
			// then stops the service. Any exception is ignored.
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.setLatestEventInfo(this.getApplicationContext(), "去买菜",
					"下载失败，请重试。", PendingIntent.getActivity(
							this.getApplicationContext(), 0, new Intent(), 0));
			notificationManager.notify(NOTICE_ID, notification);
			stopSelf();
		} catch (Exception e) {
		}
	}


	/**
	 * 下载完成，提示并开始安装
	 */
	private void complete() {
		try {
			PendingIntent contentIntent;
			File file = new File(fileFullPathString);
			// Only an existing file gets an install intent on tap. If building that intent throws,
			// the method returns without notifying or stopping.
			if (file.exists()) {
				Intent intent = new Intent();
				try {
					intent.setAction("android.intent.action.VIEW");
					intent.setDataAndType(
						Uri.fromFile(file),
						"application/vnd.android.package-archive");
					contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
						intent, 0);
				} catch (Exception e) {
					return;
				}
			}else{
				contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, null, 0);
			}
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.setLatestEventInfo(this.getApplicationContext(), "去买菜",
					"下载完成,点击可进行安装更新", contentIntent);
			notificationManager.notify(NOTICE_ID, notification);
			// startInstall cancels the notification just posted and calls stopSelf itself. If it
			// throws, the catch below still stops the service.
			startInstall(file);
			stopSelf();
		} catch (Exception e) {
			Log.e(TAG, "complete failed", e);
			stopSelf();
		}
	}


	/**
	 * 安装
	 */
	private void startInstall(File file){
		Intent intent = new Intent();  
		intent.setAction("android.intent.action.VIEW");  
		Uri uri = Uri.fromFile(file);  
		intent.setDataAndType(uri, "application/vnd.android.package-archive");  
		// NEW_TASK is required to start an activity from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		startActivity(intent);  
		notificationManager.cancel(NOTICE_ID);
		stopSelf();
	}
	/**
	 * 线程下载
	 */
	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			String strUrl;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			try {
				// Reads the URL saved in preferences under update_url, falling back to the
				// update_app_url resource. If the read throws, the resource value alone is used.
				strUrl = (String) SharePreferencesManager
						.loadFromSharedPreferences(
								UpdateVersionService.this,
								UPDATE_SETTING,
								getResources().getString(R.string.update_app_url));
			} catch (Exception e) {
				e.printStackTrace();
				strUrl = getResources().getString(R.string.update_app_url);
			}

			try {
				createFolder();
				File file = new File(fileFullPathString);
				URL url = new URL(strUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				
				// HttpURLConnection returns -1 here when the server sends no length.
				maxlen = conn.getContentLength();
                
				if (file.exists()) {
					// Equal sizes are treated as a finished earlier download: the connection is
					// closed and UPDATE_IS_EXITS installs the file as it is.
					if (maxlen == file.length()) {
						conn.disconnect();
						sendMessage(UPDATE_IS_EXITS);
						return;
					}
					Log.i(TAG, file.length() + "");
				}
				
				// Posted before reading so the notification resets to 0% and the bar gets its
				// maximum first.
				sendMessage(NOTIFY_MESSAGE);
				is = conn.getInputStream();
				// Writes from the start, replacing any earlier file at this path.
				fos = new FileOutputStream(file);
				bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				
				while ((len = bis.read(buffer)) != -1) {
					// onDestroy sets this flag. The loop then stops, and the code below returns
					// without sending INSTALL, leaving the partial file on disk.
					if (isCancle) {
						break;
					}
					fos.write(buffer, 0, len);
					total += len;

					// Throttles progress messages to about one per 500 ms, so the notification is
					// not rebuilt for every 1024-byte chunk.
					if (System.currentTimeMillis() - time > 500) {
						time = System.currentTimeMillis();
						sendMessage(NOTIFY_PROGRESS);

					}
				}
                fos.close();
				bis.close();
				is.close();
				conn.disconnect();
				if (isCancle) {
					return;
				}
				sendMessage(INSTALL);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, from a malformed URL to a read error, shows the failure
				// notification, which also stops the service.
				sendMessage(FAILED);
			}finally{
				// Closes whatever is still open; exceptions from closing a second time after the
				// normal path are ignored.
				try { if (fos != null) fos.close(); } catch (Exception e) { }
				try { if (bis != null) bis.close(); } catch (Exception e) { }
				try { if (is != null) is.close(); } catch (Exception e) { }
				if(conn!=null)conn.disconnect();
			}
		}
	};

	/**
	 * 不允许url中有中文
	 * 
	 * @param url
	 * @param encode
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeURL(String url, String encode)
			throws UnsupportedEncodingException {
		// Copies each character up to 255 unchanged and URL-encodes each run of characters above
		// 255 with the given charset. For example, "a中中b" becomes "a" + encode("中中") + "b". A run
		// at the very end is flushed after the loop.
		StringBuilder sb = new StringBuilder(); // 保存最后编码结果
		StringBuilder no_ascii = new StringBuilder(); // 保存临时非ASCII码字符
		// 循环取出字符进行判断
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// 如果遇到非ASCII码字符先保存到缓存 no_ascii 中
			if (c > 255) {
				no_ascii.append(c);
			} else {
				// 遇到ASCII码，检查缓存是否为空，如不为空进行编码
				if (no_ascii.length() != 0) {
					sb.append(URLEncoder.encode(no_ascii.toString(), encode));
					no_ascii.delete(0, no_ascii.length());
				}

				sb.append(c); // 保留当前ASCII码字符
			}
		}
		// 编码结尾处剩余的非ASCII码字符
		if (no_ascii.length() != 0) {
			sb.append(URLEncoder.encode(no_ascii.toString(), encode));
		}

		return sb.toString();
	}

	/**
	 * 创建目录
	 */
	public static void createFolder() {
		File dirFile = new File(Constant.FilePath.APK_CACHE_DIR);
		try {
			if (!dirFile.exists()) {
				// mkdirs also creates missing parent directories. Its result, and any exception,
				// are ignored.
				dirFile.mkdirs();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return updateBinder;
	}

	@Override
	public void onCreate() {
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Built once per service instance; every later stage edits and re-posts this same object.
		notification = new Notification(android.R.drawable.stat_sys_download, "更新下载中", System.currentTimeMillis());
		//设置通知的事件消息
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.m_update_notificaton); 
		notification.contentView = contentView;
		//设置点击通知之后的操作
		Intent intent = new Intent(this, TabActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.contentIntent = contentIntent;
		notificationManager.notify(NOTICE_ID, notification);
		APK_NAME ="/Meldarex_android_"+ Constant.Appinfo.NEW_VERSION+".apk";
		// Fixes the download path for this instance from the version known at creation.
		fileFullPathString = Constant.FilePath.APK_CACHE_DIR + APK_NAME;
		isCancle = false;
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Repeated start requests while the thread is alive do not begin a second download.
		if (downloadThread == null || !downloadThread.isAlive()) {
			downloadThread = new Thread(downloadRunnable);
			downloadThread.start();
		}
	}

	@Override
	public void onDestroy() {
		// Only signals the copy loop. The thread is not interrupted, so a blocked read continues
		// until it returns.
		isCancle = true;
		super.onDestroy();
	}

	private void sendMessage(int what) {
		// obtainMessage takes a pooled message bound to this handler. The code goes in arg1, which
		// is where handleMessage reads it.
		Message message = handler.obtainMessage();
		message.arg1 = what;
		handler.sendMessage(message);
	}
}
