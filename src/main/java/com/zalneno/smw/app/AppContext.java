/*
 * Sets up process-wide services when the application starts and exposes them through static fields
 * and instance methods. onCreate installs this class as the default uncaught-exception handler and
 * initializes the preference and resource helpers. It then records the UI thread, registers with
 * the WeChat API and starts the location client, whose listener writes each new fix into public
 * fields. Last, it configures the image loader, loads city data and initializes push. Activities
 * are tracked in a list through pushContext and popContext so that killContext can finish them
 * all. Network checks and observers go through a receiver created in onCreate, so those methods
 * depend on onCreate having run.
 */
package com.zalneno.smw.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalneno.smw.receiver.NetworkStateReceiver;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.utils.CityListCache;
import com.zalneno.smw.utils.LogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class AppContext extends Application implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "AppContext";
	/**
	 * Assigned in onCreate, so it is null for any code that reads it before the application has
	 * been created.
	 */
	public static AppContext appContext;
	public static boolean haveNewVersion = false;// 有无新版本
	public static boolean isNewVersionClicked = false; // 判断是否点击新版本提示
	public static boolean isTHirdLogin = false; // 判断是否是第三方登陆

	public static String registName;//注册的手机号
	public static String registPsw;// 注册的密码
	public static String vcode; // 验证码 注册的时候需要
	public static String updatePhoneNum; // 更改绑定手机号码
	public static boolean isPhoneRegist = false; // 是否手机号码注册

	/* 微信API */
	public static IWXAPI api;
	/**
	 * Set to the thread running onCreate, which is the main thread; until then isUIThread returns
	 * false on every thread.
	 */
	private static Thread uiThread;

	/* 百度定位相关 */
	public LocationClient mLocationClient;
	/**
	 * Latitude through mlocation stay null until the first location callback arrives, which is
	 * also when isLocationed becomes true.
	 */
	public Double Latitude;// 纬度
	public Double Longitude;// 经度
	public String address;// 地址信息
	public String locationCity; // 当前城市
	public BDLocation mlocation;// BDLocation
	public boolean isLocationed = false; // 是否已经定位
	private MyLocationListener mMyLocationListener;// 地理定位获取自身位置及地址信息

	private ArrayList<BaseActivity> stackActivity;

	private NetworkStateReceiver mNetworkStateReceiver;

	/**
	 * The default handler that was in place before this class replaced it; it may be null.
	 */
	private Thread.UncaughtExceptionHandler platformHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before the rest of startup so exceptions thrown on any thread from here on
		// reach uncaughtException below, which hands them on to the platform's handler.
		platformHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		SpUtils.init(this);
		ResUtil.init(this);
		uiThread = Thread.currentThread();
		stackActivity = new ArrayList<BaseActivity>();
		appContext = this;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, null);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		mLocationClient = new LocationClient(this);

		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// Any exception in this block is only printed, so startup continues with a client that may
		// not be started; requestLocation then logs instead of requesting.
		try {
			LocationClientOption option = new LocationClientOption();
			// 各选项设置请参照API文档!!!!
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll"); // 设置百度坐标轴
			option.setIsNeedAddress(true);// 设置是否需要地址信息，默认为无地址
			option.setNeedDeviceDirect(false);// 设置是否需要设备方向结果
			mLocationClient.setLocOption(option);
			mLocationClient.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Creating the receiver here does not register it; registration happens on the first
		// registerNetworkObserver call.
		mNetworkStateReceiver = new NetworkStateReceiver(this);

		initImageLoader(getApplicationContext());

		// 初始化所有城市数据
		CityListCache.init(this);

		
		Log.i(TAG, "PackageName: "+getPackageName());
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

	}

	public static boolean isUIThread() {
		return Thread.currentThread() == uiThread;
	}

	/**
	 * Uses 3 worker threads at priority NORM_PRIORITY - 2 (5 - 2 = 3) and a weak-reference memory
	 * cache that keeps one size per image. The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes,
	 * with files named by MD5, and the newest queued request is served first (LIFO).
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may
		// tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config =
				new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
						.threadPoolSize(3).memoryCache(new WeakMemoryCache())
						.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
						.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
						.writeDebugLogs() // Remove for release app
						.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/** activity栈中压入一个新的BaseActivity */
	public void pushContext(BaseActivity context) {
		// Creates the list if this is called before onCreate has built it.
		if (stackActivity == null) {
			stackActivity = new ArrayList<BaseActivity>();
		}
		stackActivity.add(context);
	}

	/** 将销毁的activity从栈中移除 */
	public void popContext(BaseActivity context) {
		// Removes the first matching entry; nothing happens if the activity was never pushed.
		stackActivity.remove(context);
	}

	/** 将activity栈中所有activity取出finish掉 */
	public void killContext() {

		// Finishes in push order; an activity leaves the list when it is destroyed.
		for (BaseActivity activity : stackActivity) {
			activity.finish();
		}
	}

	public void requestLocation() {
		// Asks for a fresh fix only when the client was started in onCreate; the result arrives
		// later through MyLocationListener, not as a return value.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			LogUtil.log("LocSDK3", "locClient is null or not started");
		}
	}

	public class MyLocationListener implements BDLocationListener // 获取地位信息
	{
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every callback overwrites all of the location fields with the newest fix, so readers
			// always see the latest location rather than a history.
			Latitude = location.getLatitude();
			Longitude = location.getLongitude();
			address = location.getAddrStr();
			locationCity = location.getCity();
			isLocationed = true;
			mlocation = location;
			LogUtil.logE(TAG,"Latitude : ("+Latitude+") Longitude :("+Longitude+")");
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// The stack trace is printed first and the exception is then passed to the previous
		// handler; if there was none, nothing further happens here.
		if (platformHandler != null) {
			platformHandler.uncaughtException(thread, ex);
		}
	}

	public boolean getNetworkAvailable() {
		int networkStatus = mNetworkStateReceiver.getNetworkType();
		// 0 表示无网络
		if (networkStatus == NetworkStateReceiver.NETWORK_NONE) {
			return false;
		}
		return true;
	}

	public void registerNetworkObserver(NetworkStateReceiver.NetworkObserver watcher) {
		// Adds the observer and then registers the receiver; unregisterNetworkObserver removes the
		// observer and then unregisters the receiver.
		mNetworkStateReceiver.registerNetworkObserver(watcher);
		mNetworkStateReceiver.registerReceiver();
	}

	public void unregisterNetworkObserver(NetworkStateReceiver.NetworkObserver observer) {
		mNetworkStateReceiver.unregisterNetworkObserver(observer);
		mNetworkStateReceiver.unRegisterReceiver();
	}
}
