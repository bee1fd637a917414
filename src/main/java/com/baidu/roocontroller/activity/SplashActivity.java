/*
 * Launch screen that shows either the app logo for two seconds or a splash image set by remote
 * config, with a skip button that counts down, and then opens the main screen. onCreate registers
 * USE_LOGO as the default for the config URL, attaches MyExtraAction, and passes the cached value
 * to settleSplash. settleSplash either takes the logo path or parses the JSON and hands its
 * payload to useData. Every timed step runs on uiHandler and is cleared in onDestroy.
 */
package com.baidu.roocontroller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.SplashData;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.CachedConfig;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;

public final class SplashActivity extends AppCompatActivity {

	/**
	 * Also serves as the key under which CachedConfig and AppConfig store the splash config.
	 */
	private static final String url = "https://daishuapi.baidu.com/api/sundry?subject=boot_screen&version=2.6";
	/**
	 * Marker value meaning there is no usable splash config, so the logo is shown.
	 */
	static final String USE_LOGO = "uselogo";

	private final Handler uiHandler = new Handler();
	private final Runnable showMain = new Runnable() {
		@Override
		public void run() {
			showNextActivity();
		}
	};

	View logo;
	ImageView splashImg;
	Button directIn;

	void showNextActivity() {
		MainActivity.enterMain(SplashActivity.this);
		// Finishing keeps the splash screen out of the back stack.
		finish();
	}

	void settleSplash(String data) {
		if (data.equals(USE_LOGO)) {
			// 进入默认app logo
			logo.setVisibility(View.VISIBLE);
			directIn.setVisibility(View.INVISIBLE);
			splashImg.setVisibility(View.INVISIBLE);
			uiHandler.postDelayed(showMain, 2000);
		} else {
			logo.setVisibility(View.INVISIBLE);
			// Any other value is parsed as JSON in the Data<SplashData> shape, and only its
			// payload t is used.
			Data<SplashData> d = GsonIns.INS.getGson().fromJson(data, new TypeToken<Data<SplashData>>(){}.getType());
			// ready for splash
			useData(d.t);
		}
	}

	private void reportSetting() {
		ReportHelper.reportSetting("voice", AppConfig.INSTANCE.getValue(AppConfig.Type.KeyVoice, true));
		ReportHelper.reportSetting("shock", AppConfig.INSTANCE.getValue(AppConfig.Type.KeyVibrate, true));
		ReportHelper.reportSetting("lokenscreen_control", AppConfig.INSTANCE.getValue(AppConfig.Type.LockScreenCtrl, true));
		ReportHelper.reportSetting("awaken", AppConfig.INSTANCE.getValue(AppConfig.Type.HandsUpWakeup, true));
		ReportHelper.reportSetting("quick control", AppConfig.INSTANCE.getValue(AppConfig.Type.QuickCtrl, true));
		ReportHelper.reportSetting("push", AppConfig.INSTANCE.getValue(AppConfig.Type.BDYPushService, true));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
				.LayoutParams
				.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		logo = findViewById(R.id.logo_icon);
		splashImg = (ImageView) findViewById(R.id.splash_img);
		directIn = (Button) findViewById(R.id.direct_in);
		directIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextActivity();
			}
		});
		// USE_LOGO is registered as the default before getValue, so a missing cached value leads
		// to the logo path.
		CachedConfig.INSTANCE.setDefault(url, USE_LOGO);
		CachedConfig.INSTANCE.addAppendOperation(url, new MyExtraAction());
		settleSplash(CachedConfig.INSTANCE.getValue(url));
		NetStatus.INSTANCE.init();

		reportSetting();
	}

	void useData(final SplashData data) {
		// if too large? dangerous. no more than 30s
		if (data.duration > 30) {
			data.duration = 30;
		}
		ReportHelper.reportSplashUsage(ReportHelper.SplashUsageType.SHOW, data.name);
		// The main screen opens once the full duration has passed unless a click gets there first.
		uiHandler.postDelayed(showMain, data.duration * 1000);
		splashImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportHelper.reportSplashUsage(ReportHelper.SplashUsageType.CLICK, data.name);
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				// The jump URL travels to MainActivity in the start_with extra.
				intent.putExtra("start_with", data.jumpUrl);
				startActivity(intent);
				finish();
			}
		});
		// Posts one label update per second; for a duration of 3 the button reads 3 at 0 ms, 2 at
		// 1000 ms and 1 at 2000 ms, and showMain fires at 3000 ms.
		for (int i = 0; i < data.duration; ++i) {
			SkipRunnable runnable = new SkipRunnable(directIn);
			runnable.setRest(data.duration - i);
			uiHandler.postDelayed(runnable, i * 1000);
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				GlideApp
						.with(getApplicationContext())
						.load(data.picUrl)
						.centerCrop()
						.into(splashImg);
			}
		};
		uiHandler.post(r);
	}

	/**
	 * Registered with CachedConfig for url; a value with errno 0 has its picture fetched into
	 * Glide's disk cache for a later launch, and otherwise the stored value for url is reset to
	 * USE_LOGO.
	 */
	private static class MyExtraAction implements CachedConfig.ExtraAction {

		@Override
		public void moreWork(String value) {
			// pre-download for cache
			Data<SplashData> d = GsonIns.INS.getGson().fromJson(value, new TypeToken<Data<SplashData>>(){}.getType());
			if (d != null && d.errno == 0) {
				String pic = d.t.picUrl;
				GlideApp
						.with(RooControllerApp.getAppContext())
						.load(pic)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
			} else {
				// not valid, use logo
				AppConfig.INSTANCE.setString(url, USE_LOGO);
			}
		}
	}

	/**
	 * Holds the button weakly so a queued countdown step does not keep the view alive; setRest
	 * must be called before posting.
	 */
	private static class SkipRunnable implements Runnable {

		WeakReference<Button> directIn;
		int rest;

		SkipRunnable(Button b) {
			directIn = new WeakReference<Button>(b);
		}

		void setRest(int r) {
			rest = r;
		}

		@Override
		public void run() {
			if (directIn.get() != null) {
				directIn.get().setText(rest + " 跳过");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops showMain and any pending countdown steps so none of them fires after the screen is
		// gone.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// do nothnig
	}
}
