/*
 * Runs the splash screen before the game starts. onCreate configures the shared OkHttp client and
 * the privacy preference, then shows a privacy dialog unless there is no privacy text or the user
 * has already agreed. After consent it initializes the SDK, measures storage, shows the splash
 * image and schedules the jump to the game. In "sub_pack_stream" mode it also asks the server how
 * to start. The jump then waits until both the 4-second delay and the server reply are done, and
 * chooses between the cloud MainActivity and the subclass's toMainActivity.
 */
package com.lordalia.ysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lordalia.ysdk.business.SdkHelper;
import com.lordalia.ysdk.business.SplashLoader;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.ApiContext;
import com.lordalia.ysdk.model.Start;
import com.lordalia.ysdk.model.StartResp;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.CloudUtil;
import com.lordalia.ysdk.utils.DeviceInfoManager;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.lordalia.ysdk.window.YTSTipsDialog;
import com.lordalia.ysdk.window.privacy.UserInformationDialog;
import com.xy51.box.plugin.activity.PluginActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 闪屏页
 */
public abstract class SplashScreen2Activity extends PluginActivity {

	/**
	 * Splash delay in milliseconds before toMain is attempted.
	 */
	private static final int DURATION = 4000;
	private Start start;
	private boolean isCountDownFinish;// 是否倒计时结束
	private boolean hasIntent;// 页面是否已经跳转
	private boolean hasServerResponse;// 启动方式接口是否已返回
	private long availableSpace;/* 剩余存储空间(MB) */
	private long totalSpace;/* 总存储空间(MB) */
	/**
	 * Set from the server reply; when it is 1, startType decides the launch directly. It is also
	 * set to 1 when the start type has changed since the last launch.
	 */
	private int isForced;
	/**
	 * Start type from the server; when forced, a value of 1 selects the cloud MainActivity.
	 */
	private int startType;
	private String mChannel;
	private String[] readChannels = {"migu_xiaoy"};
	private String readSpFileName = "com.agame.tj";
	String readName = "privacy";
	/**
	 * Value that setRead writes under readName on every launch.
	 */
	boolean readValue = false;

	private ImageView iv_splash_view ;
	private String mAppId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_splash_screen"));
		mAppId = ApiConstant.getAppid(this);
		mChannel = ChannelUtils.getXiaoYSDKChannel(this);
		// The client must be configured before any request, including the start-type request sent
		// later from toLoadingGame.
		initOkhttp3();
		setRead();
		initSplashImageView();
	}

  //初始化闪屏页
	private void initSplashImageView() {			
		// Everything after privacy consent runs in this listener, either at once or when the
		// dialog's positive button is pressed.
		showXiaoyPrivacy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SDK setup and device measurement happen only after consent.
				SdkHelper.init(getApplication());
				// Fills availableSpace and totalSpace before getPowerByServer sends them; if
				// measuring fails, both stay 0.
				initDeviceInfo();
				//初始化闪屏图片
				iv_splash_view = findViewById(ResourceUtil.getId(SplashScreen2Activity.this, "iv_splash_view"));				
				// The image path joins storage, channel and app id (see getSpViewExtPath).
				SplashLoader splashLoader = SplashLoader.getInstance(SplashScreen2Activity.this, getSpViewExtPath(SplashScreen2Activity.this));
				splashLoader.setImage(iv_splash_view,mAppId,mChannel);	
				if(!CloudUtil.isCloud()){ //非云游戏时显示闪屏
					iv_splash_view.setVisibility(View.VISIBLE);
				}			
				// iv_splash_view must already be found at this point, because the non-cloud branch
				// posts the delay on it.
				toLoadingGame();
			}
		});
	}

	private void toLoadingGame() {
		if(CloudUtil.isCloud()){ //云游戏直接跳转
			toMain();
		}else{ //其他情况下，4s后跳转
			 // Posted on the view, so it runs on the main thread after 4 s. In fusion mode it
			 // launches only if the server has already replied; otherwise onServerResponse
			 // launches when the reply arrives.
			 iv_splash_view.postDelayed(new Runnable() {
				 @Override
				 public void run() {
					 isCountDownFinish = true;
					 if (isFusion()) {
						 if (hasServerResponse) {
							 toMain();
						 }
					 } else {
						 toMain();
					 }
				 }
			 }, DURATION);
		 }
		try {
			// The start-type request runs alongside the countdown; exceptions while sending it are
			// ignored.
			if (isFusion()) {
				getPowerByServer();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Counterpart of the countdown: whichever of the two finishes last calls toMain.
	 */
	private void onServerResponse() {
		hasServerResponse = true;
		if (isCountDownFinish) {
			toMain();
		}
	}

	private boolean isFusion() {
		return "sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType());
	}

	public boolean useInteriorStorage() {
		// Internal storage is used when external storage is not mounted or the channel is
		// "tianhua".
		return !Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ||mChannel.equals("tianhua");
	}

	public String getSpViewExtPath(Context context) {
		String defStoragePath;

		if (useInteriorStorage()) {
			defStoragePath = context.getFilesDir().getAbsolutePath();
		} else {
			defStoragePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		// Channel and app id are joined without a separator: channel c1 and app 42 give
		// "<dir>/c142".
		return defStoragePath + File.separator + mChannel + mAppId;
	}

	private void toMain() {

		// hasIntent makes the launch happen only once, even if both the countdown and the server
		// reply reach toMain.
		if (hasIntent) {
			return;
		}
		hasIntent = true;
		launchByStartType();
		// The splash activity finishes after launching either target.
		finish();
	}
/**
 * 是否设置了游戏启动失败不再提醒
 */
	public boolean isNoRemind() {
		// Read in the server reply to decide whether a changed start type forces the new one.
		return PreferenceUitl.getInstance(this).getBoolean("game_launch_fail_no_remind", false);
	}

	public String getLocalStartType() {
		return PreferenceUitl.getInstance(this).getString("local_start_type", "");
	}

	private void launchByStartType() {
		// Outside fusion mode the server reply is not consulted, and the native entry is used.
		if (!"sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType())) {
			PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
			toMainActivity();
		}else if (isForced == 1) {
			//强制的
			if (startType ==1) {
				// Cloud start: opens com.lordalia.MainActivity by class name with showSplash set
				// to false, and records runType "cloud".
				Intent homeIntent = new Intent();
				homeIntent.putExtra("showSplash", false);
				homeIntent.setClassName(this, "com.lordalia.MainActivity");
				startActivity(homeIntent);
				PreferenceUitl.getInstance(this).saveString("runType", "cloud");

			}else {
				PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
				toMainActivity();
			}
		}
		else {
			//不强制，低配机走云游戏
			if ("sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType()) && isLowPower() ) {
				// When not forced, only a device flagged as low power goes to the cloud start.
				Intent homeIntent = new Intent();
				homeIntent.putExtra("showSplash", false);
				homeIntent.setClassName(this, "com.lordalia.MainActivity");
				startActivity(homeIntent);
				PreferenceUitl.getInstance(this).saveString("runType", "cloud");
			} else {
				PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
				toMainActivity();
			}
		}
	}

	private boolean isLowPower() {
		// Copies the cached low-power flag into "isLowPower" and reads it back, so the result
		// equals the cached flag, or false if it was never stored.
		boolean isLowPower = PreferenceUitl.getInstance(this).getBoolean("isLowPowerCache", false);
		PreferenceUitl.getInstance(this).saveBoolean("isLowPower", isLowPower);
		boolean isLowPowerFinal = PreferenceUitl.getInstance(this).getBoolean("isLowPower", false);
		LOG.i("wj", "isLowPower:" + isLowPowerFinal);
		return isLowPowerFinal;
	}

	private void getPowerByServer() {
		// The stored download flag, or 0 if none was stored, is sent to the server.
		int isDownload = PreferenceUitl.getInstance(this).getInt("isDownload", 0);

		final long startTime = System.currentTimeMillis();
		String url = ApiConstant.GET_START_TYPE;
		Map<String, String> params = new HashMap<>();
		params.put("gameId", ApiConstant.getAppid(this));
		params.put("channelId", ChannelUtils.getXiaoYSDKChannel(this));
		params.put("machineUuid", Global.getUUID(this));
		// Memory figures are divided by 1024 twice here. The disk figures are already in MB from
		// initSpace.
		params.put("availableMemory", String.valueOf(DeviceInfoManager.getFreeMemoryLong(this) / 1024 / 1024));
		params.put("memory", String.valueOf(DeviceInfoManager.getTotalMemoryByConfig() / 1024 / 1024));
		params.put("availableDiskSpace", String.valueOf(availableSpace));
		params.put("diskSpace", String.valueOf(totalSpace));
		params.put("machineTypeName", DeviceInfoManager.getPhoneModel());
		params.put("cpuType", DeviceInfoManager.getCpuString());
		params.put("gpuType", DeviceInfoManager.getMaxOpenGlVersion(this));
		params.put("androidVersion", String.valueOf(getAndroidVersion()));
		params.put("androidRelease", DeviceInfoManager.getPhoneRelease());
		params.put("sdkVersion", DeviceInfoManager.getPhoneSDK());
		params.put("fps", getFps());
		params.put("packType", CloudUtil.getCloudType());
		params.put("breakDownRate", getBreakDownRate());
		params.put("isDownload", String.valueOf(isDownload));
		params.put("packageVersion", String.valueOf(DeviceState.getVersionCode(this)));

		LOG.i("startInfo", "准备参数时长：" + (System.currentTimeMillis() - startTime) + " " + params.toString());
		OkHttpUtils.post()
				.url(url)
				.headers(ApiContext.getHeaders(this))
				.params(params)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// On a network error the launch stays blocked: onServerResponse is not
						// called, and the retry dialog either re-sends the request or exits.
						LOG.i("wj", "GET_START_TYPE error:" + e.getMessage());
						onErrorRetry();
					}

					@Override
					public void onResponse(String response, int id) {
						LOG.i("wj", "getPowerByServer:" + response);
						LOG.i("wj", "返回结果时长：" + (System.currentTimeMillis() - startTime));
						try {
							// On a first reply that fails to parse or has no data, isForced stays
							// 0, so launchByStartType falls through to the low-power check.
							StartResp startResp = GsonUtil.json2Bean(response, StartResp.class);
							start = startResp.getData();
							if (start != null) {
								PreferenceUitl.getInstance(getApplication()).saveString("startSessionId", start.getStartSessionId());

								startType = start.getStartType();
								isForced = start.getForced();

								//读取上一次的startType并保存本次的
								int lastHostStartType = PreferenceUitl.getInstance(getApplication()).getInt("host_start_type", 0);
								// The previous start type (0 if none was saved) is read before
								// this one overwrites it.
								PreferenceUitl.getInstance(getApplication()).saveInt("host_start_type", startType);
								PreferenceUitl.getInstance(getApplication()).saveInt("host_is_forced", isForced);


								// A changed start type is forced when no local start type is set
								// and the user has not turned off the failure reminder. For
								// example, last 0 and new 1 give isForced 1 and
								// host_start_type_change true, while host_is_forced keeps the
								// server's value.
								if(TextUtils.isEmpty(getLocalStartType()) && !isNoRemind() && lastHostStartType!=startType){
									isForced = 1;
									PreferenceUitl.getInstance(getApplication()).saveBoolean("host_start_type_change", true);
								}else{
									PreferenceUitl.getInstance(getApplication()).saveBoolean("host_start_type_change", false);
								}

							}
						} catch (Exception e) {
							LOG.i("wj", "onResponse e: StartResp 转换不了");
						}
						// Called even when parsing fails, so the countdown can still launch.
						onServerResponse();
					}
				});
	}

	private int getAndroidVersion() {
		// Takes the major version from the release string: "8.1.0" gives 8 and "10" gives 10.
		// Anything that cannot be parsed leaves 0.
		int version = 0;
		try {
			String release = DeviceInfoManager.getPhoneRelease();
			int index = release.indexOf(".");
			if (index != -1) {
				version = Integer.valueOf(release.substring(0, index));
			} else {
				version = Integer.valueOf(release);
			}

		} catch (Exception e) {}
		return version;
	}

	private String getFps() {
		return PreferenceUitl.getInstance(this).getString("gameFps", "");
	}

	private String getBreakDownRate() {
		return PreferenceUitl.getInstance(this).getString("breakDownRatet", "");
	}


	private void initDeviceInfo() {
		// Measuring errors are ignored; both sizes then stay 0 in the request.
		try {
			initSpace();
		} catch (Exception e) {
		}

	}

	private void initSpace() {
		String path = Environment.getDataDirectory().getPath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();
		// Converts bytes to MB: 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1024 / 1024 =
		// 3906 MB.
		availableSpace = (availableBlocks * blockSize) / 1024 / 1024;
		totalSpace = (totalBlocks * blockSize) / 1024 / 1024;
	}

	/**
	 * The empty override keeps the back key from leaving the splash screen.
	 */
	@Override
	public void onBackPressed() {
		//闪屏页屏蔽返回键
	}

	/**
	 * 跳转到游戏主界面
	 */
	public abstract void toMainActivity();

	private void initOkhttp3() {
		// Timeouts are 15 s to connect, 30 s to read and 10 s to write; any exception while
		// setting them is ignored.
		try {
			//设置Okhttp3的链接超时时间
			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(15000L, TimeUnit.MILLISECONDS)
					.readTimeout(30000L, TimeUnit.MILLISECONDS)
					.writeTimeout(10000L, TimeUnit.MILLISECONDS)
					.build();
			OkHttpUtils.initClient(okHttpClient);
		} catch (Exception e) {

		}
	}

	/**
	 * 访问接口失败后的处理
	 */
	private void onErrorRetry() {
		final YTSTipsDialog ytsTipsDialog = new YTSTipsDialog(this);
		ytsTipsDialog.setTitle("游戏启动失败，请点击重试或退出");
		ytsTipsDialog.setLeftBtn("点击重试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-sends the request before dismissing; a later success still reaches
				// onServerResponse.
				getPowerByServer();
				ytsTipsDialog.dismiss();
			}
		});
		ytsTipsDialog.setRightBtn("退出游戏", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ytsTipsDialog.dismiss();
				finish();
				// Exit finishes the activity and then ends the process.
				System.exit(0);
			}
		});
		ytsTipsDialog.show();
	}

	/**
	 * 小y隐私政策
	 */
	private void showXiaoyPrivacy(View.OnClickListener listener) {
		String privacy = ChannelUtils.getPrivacyWithAsset(this);

		//如果未获得厂商隐私政策 或者 用户已同意,则直接启动游戏
		if (TextUtils.isEmpty(privacy) || UserInformationDialog.informationAgree(this)) {
			// The listener is called here with a null view.
			listener.onClick(null);
			return;
		}
		final UserInformationDialog userInformationDialog = new UserInformationDialog(this);
		userInformationDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userInformationDialog.dismiss();
				// Saves the agreement, then continues the launch.
				UserInformationDialog.saveUserInformation(SplashScreen2Activity.this, true);
				listener.onClick(v);
			}
		});

		userInformationDialog.show();
	}

	private void setReadForYouzu(){
		//指定渠道标记隐私政策已读
		if(Arrays.asList(readChannels).contains(mChannel)){
			SharedPreferences sp = getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
			SharedPreferences.Editor ItemEd = sp.edit();
			ItemEd.putBoolean("isRead", true);
			ItemEd.commit();
		}
	}

	private void setReadForHHW(){
		//标记隐私政策已同意
		SharedPreferences sp = getSharedPreferences("SuperSDK", Context.MODE_PRIVATE);
		SharedPreferences.Editor ItemEd = sp.edit();
		ItemEd.putBoolean("privacyAgree", true);
		ItemEd.commit();
	}

	private void setRead() {
		// Runs on every onCreate and overwrites "privacy" in the "com.agame.tj" file with
		// readValue, which is false as declared.
		SharedPreferences sp = getSharedPreferences(readSpFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor itemEd = sp.edit();
		itemEd.putBoolean(readName, readValue);
		itemEd.commit();
	}
}
