/*
 * Holds process-wide static settings and the endpoint strings for the server API, most of them
 * filled in at runtime by init. A caller passes a Context to init, which stores it, picks cache
 * and photo folders from the storage state, reads the screen size and the installed version name,
 * and sets the API base address. The nested InterfaceURL holder builds every endpoint by prefixing
 * Interface.BASE_URL when that class is first loaded, so init, or at least initinterfaceURL, has
 * to run before any code reads InterfaceURL. Every field is static, so all callers share one copy.
 */
package com.meldarex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.learnncode.mediachooser.MediaChooser;

public class Constant {

	/**
	 * Global debug switch; being final, it cannot be turned on at runtime.
	 */
	public static final boolean isdebug = false;

	/**
	 * 文件地址
	 */
	public static class FilePath {
		/**
		 * Set by initFilePath and null until init runs; each value ends in a slash, so a file name
		 * can be appended directly.
		 */
		public static String APK_CACHE_DIR;
		public static String IMAGE_CACHE_DIR;
		/**
		 * Under the shared storage root plus path when external storage is mounted and the
		 * external cache lookup succeeds; otherwise under the app's internal cache dir with its own
		 * folder suffix.
		 */
		public static String PICTURE_CACHE_DIR;
	}

	/**
	 * Appended to the shared storage root to form PICTURE_CACHE_DIR; the trailing slash keeps that
	 * result joinable.
	 */
	private static String path = "/DCIM/Meldarex/";// 相机拍照文件夹

	/**
	 * 程序信息
	 */
	public static class Appinfo {
		/**
		 * Pixel size of the default display, written by initAppinInfo; zero until init runs.
		 */
		public static int width;
		public static int height;
		/**
		 * Replaced by the installed package versionName during init; this literal only holds until
		 * then and is written again as the fallback when the package lookup fails.
		 */
		public static String INTERFACE_VERSION = "3.3.9";
		public static final int INTERFACE_CLIENT_TYPE = 1; // 1安卓
		/**
		 * Not touched by init, so it keeps this literal unless other code assigns it.
		 */
		public static String NEW_VERSION = "3.3.9";
	}

	/**
	 * Fixed string codes; since they are Strings, callers must compare them with equals rather
	 * than ==.
	 */
	public static class CollectDetailCode {
		public static final String MAIN_UPATE = "101";
		public static final String TWO_UPATE = "201";
		public static final String THREE_UPATE = "301";
		public static final String FOUR_UPATE = "401";
		public static final String SETTING = "402";
		public static final String SETTING_FINSH = "403";
		public static final String MTWO_UPATE = "2011";
		public static final String REGISTER = "1001";
		/**
		 * Same value as MAIN_UPATE, so a comparison against one of them also matches the other.
		 */
		public static final String SELL_DETAIL = "101";
		public static final String USER_DATA = "501";
		public static final String ORDERDETAIL = "1002";
		public static final String HELPMY = "1003";
		public static final String SHOPDETAIL = "1004";
		public static final String CODEREGISTER = "9000";
	}

	/**
	 * 返回解析的json数据的解析字段name的描述
	 */
	public static class AttributeName {
		/** 返回的业务数据key */
		public static final String DATA = "data";
		/** 返回的业务列表数据key */
		public static final String DATAS = "datas";
		/** 返回的业务消息status的描述字段 */
		public static final String MSG = "msg";
		/** 返回的业务消息status */
		public static final String CODE = "code";
		public static final String TOTAL = "total";

	}

	public static class Interface {

		/**
		 * Prefix for every InterfaceURL entry; null until initinterfaceURL sets it, and it must
		 * end in a slash because the entries add no separator.
		 */
		public static String BASE_URL;

	}

	/**
	 * Each field is computed once, when this class is first initialized, by joining the current
	 * Interface.BASE_URL with a path. If that happens while BASE_URL is still null, Java string
	 * concatenation gives entries that start with the text "null". Later changes to BASE_URL do
	 * not reach these fields, because each holds the already-joined string; they are not final, so
	 * they can be reassigned one by one if needed.
	 */
	public static class InterfaceURL {
		/**
		 * Example: with BASE_URL set to a root ending in a slash, LOGIN becomes that root followed
		 * directly by cook/p_user/p_user_plogin.
		 */
		public static String LOGIN = Interface.BASE_URL + "cook/p_user/p_user_plogin";
		public static String USER_INFO = Interface.BASE_URL + "cook/p_user/p_user_preadMyInfo";
		public static String USER_MSG = Interface.BASE_URL + "cook/p_user/p_user_preadMyFirstPage";
		public static String SYSTEM_VERSION = Interface.BASE_URL + "cook/p_version/p_version_preadVersion";
		public static String UPDATEPHONE = Interface.BASE_URL + "cook/p_user/p_user_pchangePhoneOnly";
		public static String PHONE_CODE = Interface.BASE_URL + "cook/p_checknum/p_checknum_pcreate";
		public static String PHONE_CHECKNUM = Interface.BASE_URL + "cook/p_user/p_user_pchangePhoneCheckNum";
		public static String PHONE_OLDCHECKNUM = Interface.BASE_URL + "cook/p_user/p_user_pcheckOldPhoneAndCheckNum";
		public static String PHONE_CHECKNUM_PASSWD = Interface.BASE_URL
				+ "cook/p_user/p_user_pCheckNumForChangePasswd";
		public static String PREGISTER = Interface.BASE_URL + "cook/p_user/p_user_pregister";
		public static String PRESERPASSWD = Interface.BASE_URL + "cook/p_user/p_user_presetPasswd";
		public static String UPDATEPAYPASSWD = Interface.BASE_URL + "cook/p_user/p_user_presetPayPasswd";
		public static String UPDATEPAYNAME = Interface.BASE_URL + "cook/p_user/p_user_presetPayAccount";
		public static String PSETUSERINFO = Interface.BASE_URL + "cook/p_user/p_user_psetUserInfo";
		public static String PREADPROVINCELIST = Interface.BASE_URL + "cook/p_user/p_user_preadProvinceList";
		public static String PREADCITYLIST = Interface.BASE_URL + "cook/p_user/p_user_preadCityList";
		public static String PREADDISTRICTLIST = Interface.BASE_URL + "cook/p_user/p_user_preadDistrictList";
		public static String PSUGGESTION = Interface.BASE_URL + "cook/p_user/p_user_psuggestion";
		public static String HELPINFO = Interface.BASE_URL + "p_helpinfo/p_helpinfo_preadByPage";
		public static String MATERIAL = Interface.BASE_URL + "cook/p_material/p_material_preadByPage";
		public static String PCREATE = Interface.BASE_URL + "cook/p_presetplan/p_presetplan_pcreate";
		public static String PRESETPLANITEM = Interface.BASE_URL + "cook/p_presetplanitem/p_presetplanitem_pcreate";
		public static String DELETEPRESETPLANITEM = Interface.BASE_URL
				+ "cook/p_presetplanitem/p_presetplanitem_pdeleteById";
		public static String ADDNEW_MATERIAL = Interface.BASE_URL + "cook/p_material/p_material_pcreate";
		public static String PLIKEMETERIAL = Interface.BASE_URL + "cook/p_user/p_user_plikematerial";
		public static String PUNLIKEMETERIAL = Interface.BASE_URL + "cook/p_user/p_user_punlikematerial";
		public static String PRESERPLAN = Interface.BASE_URL + "cook/p_presetplan/p_presetplan_preadByPage";
		public static String READPRESER = Interface.BASE_URL + "cook/p_presetplan/p_presetplan_readPresetPlanInfoById";
		public static String PURCHASEPLAN = Interface.BASE_URL + "cook/p_purchaseplan/p_purchaseplan_pcreate";
		public static String PURCHASEPLAN_BYPAGE = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadByPage";
		public static String PURCHASEPLANITEM = Interface.BASE_URL
				+ "cook/p_purchaseplanitem/p_purchaseplanitem_pcreate";
		public static String UPDATEPLANTITEM = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_pupdatePlanItem";
		public static String FINISHPLANTITEM = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_pfinishPlanItem";
		public static String DELETEPLANTITEM = Interface.BASE_URL
				+ "cook/p_purchaseplanitem/p_purchaseplanitem_pdeleteById";
		public static String PIMPORTPRESETPLAN = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_pimportPresetPlan";
		public static String PREADPURCHASEPLANINFO = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadPurchasePlanInfo";
		public static String MYPREADPURCHASEPLANINFO = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadPurchaseInfo";
		public static String PREADLATESTUSEBYPAGE = Interface.BASE_URL
				+ "cook/p_material/p_material_preadLatestUseByPage";
		public static String PREADLATESTBUYBYPAGE = Interface.BASE_URL
				+ "cook/p_material/p_material_preadLatestBuyByPage";
		public static String PREADLIKEBYPAGE = Interface.BASE_URL + "cook/p_material/p_material_preadLikeByPage";
		public static String PREADMATERIALBYTYPEBYPAGE = Interface.BASE_URL
				+ "cook/p_material/p_material_preadMaterialByTypeByPage";
		public static String PREADMATERIALTYPELIST = Interface.BASE_URL
				+ "cook/p_materialtype/p_materialtype_preadMaterialFirstTypeList";
		public static String MENU_PREADBYPAGE = Interface.BASE_URL + "cook/p_menu/p_menu_preadByPage";
		public static String MENU_LIKE = Interface.BASE_URL + "cook/p_menu/p_menu_preadLikeByPage";
		public static String MENU_BUY = Interface.BASE_URL + "cook/p_menu/p_menu_preadBuyByPage";
		public static String MENU_NEW = Interface.BASE_URL + "cook/p_menu/p_menu_preadNewByPage";
		public static String MENU_MYLIKE = Interface.BASE_URL + "cook/p_menu/p_menu_preadMyLikeByPage";
		public static String MENU_SPECIAMENUFIRST = Interface.BASE_URL
				+ "cook/p_menu/p_menu_preadSpecialMenuFirstPageByPage";
		public static String MENU_DERAILBYID = Interface.BASE_URL + "cook/p_menu/p_menu_preadMenuDetailById";
		public static String MENU_USER_PLIKE = Interface.BASE_URL + "cook/p_user/p_user_plikemenu";
		public static String MENU_USER_PUNLIKE = Interface.BASE_URL + "cook/p_user/p_user_punlikemenu";
		public static String MENU_TODAY = Interface.BASE_URL + "cook/p_menu/p_menu_preadTodayMenu";
		public static String MENU_PIMPORT = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_pimportMenus";
		public static String MATERIALRECOMMEND = Interface.BASE_URL
				+ "cook/p_materialrecommend/p_materialrecommend_preadByPage";
		public static String MATERIALRECOMMENDID = Interface.BASE_URL
				+ "cook/p_materialrecommend/p_materialrecommend_preadById";
		public static String FIRSTPAGE = Interface.BASE_URL + "cook/p_firstpage/p_firstpage_preadFirstPage";
		public static String DELETEPRESERPLAN = Interface.BASE_URL
				+ "cook/p_presetplan/p_presetplan_pdeleteById";
		public static String DELETEPURCHASEPLAN = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_pdeleteById";
		public static String P_IMPORT = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_pimportPresetPlanFromPresetPlan";
		public static String FINISHPLANITEMS = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_pfinishPlanItems";
		public static String ONE_MONTH = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadThisMonthPurchasePlan";
		public static String UNITLIST = Interface.BASE_URL + "cook/p_material/p_material_preadMaterialUnitList";
		public static String CEARCHCOOK = Interface.BASE_URL + "cook/p_menu/p_menu_preadByMenuName";
		public static String SHARE = Interface.BASE_URL
				+ "cook/p_thirdplatform/p_thirdplatform_preadShareInfo";
		public static String SEMENU = Interface.BASE_URL + "cook/p_menu/p_menu_preadMenuFromPurchase";
		public static String HELP = Interface.BASE_URL + "cook/p_helpinfo/p_helpinfo_preadByPage";
		public static String USER_PREGNUM = Interface.BASE_URL + "cook/p_user/p_user_pregNum";
		/**
		 * ALIPAY, PAYORDER_PCREATE, SELL_PAYORDER and PAYOEDER_CREATE all hold the same path, so
		 * they reach the same endpoint.
		 */
		public static String ALIPAY = Interface.BASE_URL + "cook/p_payorder/p_payorder_pcreate";
		public static String PPAYSUCCES = Interface.BASE_URL + "cook/p_user/p_user_ppaySuccess";
		public static String SUCESSITEMDETAIL = Interface.BASE_URL
				+ "cook/p_purchaseplanitem/p_purchaseplanitem_preadPurchasePlanItemDetail";
		public static String INITDATA = Interface.BASE_URL + "cook/p_user/p_user_pinitData";
		public static String MENUFIRSTPAGEIMG = Interface.BASE_URL
				+ "cook/p_menufirstpageimg/p_menufirstpageimg_preadImg";
		public static String PREADSALERINFO = Interface.BASE_URL + "cook/p_user/p_user_preadSalerInfo";
		public static String UUSER_PTOBESALER = Interface.BASE_URL + "cook/p_user/p_user_ptoBeSaler";
		public static String UUSER_PREADRECEIVERINFO = Interface.BASE_URL
				+ "cook/p_user/p_user_preadReceiverInfo";
		/**
		 * Same path as UUSER_PREADRECEIVERINFO.
		 */
		public static String SELL_USERLATLNG = Interface.BASE_URL + "cook/p_user/p_user_preadReceiverInfo";
		public static String PAYORDER_PCREATE = Interface.BASE_URL + "cook/p_payorder/p_payorder_pcreate";
		public static String PAYORDER_BALANCE = Interface.BASE_URL + "cook/p_payorder/p_payorder_pPdUseBalance";
		public static String PAYORDER_ORDERINFO = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadOrderInfo";
		public static String PAYORDER_PCREATEDETAIL = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadOrderDetail";
		public static String PAYORDER_PSELECTBIDDER = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_pselectBidder";
		/**
		 * P_PACCEPT and BUY_PACCEPT hold the same path.
		 */
		public static String P_PACCEPT = Interface.BASE_URL + "cook/p_purchaseplan/p_purchaseplan_paccept";
		public static String COMMENT = Interface.BASE_URL + "cook/p_purchaseplan/p_purchaseplan_pcomments";
		public static String BUY_PACCEPT = Interface.BASE_URL + "cook/p_purchaseplan/p_purchaseplan_paccept";
		public static String U_PLIKEUSER = Interface.BASE_URL + "cook/p_user/p_user_plikeUser";
		public static String U_PUNLIKEUSER = Interface.BASE_URL + "cook/p_user/p_user_punlikeUser";
		public static String U_PLIKEUSERLIST = Interface.BASE_URL + "cook/p_user/p_user_preadLikeUserList";
		public static String SELL_ORDERLIST = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadOrderList";
		public static String SELL_HONORLIST = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadHonorList";
		public static String SELL_PBID = Interface.BASE_URL + "cook/p_purchaseplan/p_purchaseplan_pbid";
		public static String SELL_OUTPBID = Interface.BASE_URL + "cook/p_purchaseplan/p_purchaseplan_poutbid";
		public static String SELL_LEVEL = Interface.BASE_URL + "cook/p_user/p_user_preadUserLevel";
		public static String SELL_PAYORDER = Interface.BASE_URL + "cook/p_payorder/p_payorder_pcreate";
		public static String SELL_ECPENSES = Interface.BASE_URL + "cook/p_payorder/p_payorder_preadExpenses";
		public static String BUY_PREFUND = Interface.BASE_URL + "cook/p_payorder/p_payorder_prefund";
		public static String SELL_ONE_MONTH = Interface.BASE_URL
				+ "cook/p_purchaseplan/p_purchaseplan_preadThisMonthSalesSlip";
		public static String PAYOEDER_PCASH = Interface.BASE_URL + "cook/p_payorder/p_payorder_pCash";
		public static String PAYOEDER_CREATE = Interface.BASE_URL + "cook/p_payorder/p_payorder_pcreate";
		public static String MYSALERINFO = Interface.BASE_URL + "cook/p_user/p_user_preadMySalerInfo";
		public static String MYCOMMENT = Interface.BASE_URL + "cook/p_user/p_user_preadMyComments";

	}
	
	/**
	 * Page size: the rowEnd that each paged list request sends.
	 */
	public static final int rowEnd = 10;

	/**
	 * Context handed to init; the private init helpers call through it, so they throw a
	 * NullPointerException if run before init stores it. Being static, it stays referenced for the
	 * life of the process.
	 */
	private static Context context;

	/**
	 * 初始化常用资源路径信息
	 */
	public static void init(Context ctx) {
		// Stored first because initFilePath and initAppinInfo both use it.
		context = ctx;
		initFilePath();
		initAppinInfo();
		// Independent of the earlier steps; its timing matters only relative to the first use of
		// InterfaceURL.
		initinterfaceURL();
	}

	/**
	 * Fills Appinfo from the window service and the package manager; relies on context already
	 * being set.
	 */
	private static void initAppinInfo() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Appinfo.width = wm.getDefaultDisplay().getWidth();
		Appinfo.height = wm.getDefaultDisplay().getHeight();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			// Flags of 0 ask only for the basic package fields, which include versionName.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// pi is still null when the lookup threw, so the fallback literal keeps INTERFACE_VERSION
		// set.
		if (pi != null) {
			Appinfo.INTERFACE_VERSION = pi.versionName;
		} else {
			Appinfo.INTERFACE_VERSION = "3.3.9";
		}

	}

	/**
	 * Public, so the base address can be set without the rest of init; it must still run before
	 * InterfaceURL is first touched for the endpoints to pick it up. The system property
	 * meldarex.api points the app at another server, such as the stand-in on this machine.
	 */
	public static void initinterfaceURL() {
		Interface.BASE_URL = System.getProperty("meldarex.api", "https://api.qmc123.com:443/");
	}

	/**
	 * 初始化文件夹路径
	 */
	private static void initFilePath() {

		// External folders are tried only when storage reports MEDIA_MOUNTED, the read-write
		// state.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

			// getExternalCacheDir can return null even while mounted; the resulting
			// NullPointerException from getAbsolutePath lands in the catch below, which moves the
			// APK and image caches to internal storage.
			try {
				FilePath.APK_CACHE_DIR = context.getExternalCacheDir().getAbsolutePath() + "/";
				FilePath.IMAGE_CACHE_DIR = context.getExternalCacheDir().getAbsolutePath() + "/";
				// The storage root File is turned into text by concatenation, then path adds the
				// camera folder with its trailing slash.
				FilePath.PICTURE_CACHE_DIR = Environment.getExternalStorageDirectory() + path;
			} catch (Exception e) {
				FilePath.APK_CACHE_DIR = context.getCacheDir().getAbsolutePath() + "/";
				FilePath.IMAGE_CACHE_DIR = context.getCacheDir().getAbsolutePath() + "/";
				FilePath.PICTURE_CACHE_DIR = context.getCacheDir().getAbsolutePath() + "/Meldarex/";
			}

		} else {

			// Without mounted external storage, APK and image caches go to the app's internal
			// cache dir.
			FilePath.APK_CACHE_DIR = context.getCacheDir().getAbsolutePath() + "/";
			FilePath.IMAGE_CACHE_DIR = context.getCacheDir().getAbsolutePath() + "/";
			FilePath.PICTURE_CACHE_DIR = context.getCacheDir().getAbsolutePath() + "/Meldarex/";

		}
		// Passes the folder name to the MediaChooser library, once per init, whichever branch ran
		// above.
		MediaChooser.setFolderName("Meldarex");
		// Logs only the APK cache path, after one of the branches has set it.
		Log.d("Constant", FilePath.APK_CACHE_DIR);
	}

}
