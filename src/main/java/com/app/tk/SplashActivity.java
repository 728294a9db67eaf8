/*
 * Builds a splash screen entirely in code, shows a splash ad in it, and then opens the app's main
 * activity. onCreate lays out a white root with the app icon pinned to the bottom. Above the icon
 * it stacks an ad container, a placeholder image and a hidden skip label. After the permission
 * check, loadSplashAd hands the container and label to PSplashAd with this activity as the
 * listener. Load, countdown, fail and close callbacks drive the views and call tryFinish.
 * tryFinish works with onResume and onPause through the shared resumed flag, so the main activity
 * is only launched while the splash is in the foreground.
 */
package com.app.tk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ssp.sdk.adInterface.SplashAdListener;
import com.ssp.sdk.platform.ui.PSplashAd;

public class SplashActivity extends Activity implements SplashAdListener {
	
	public static String adPlacementIdOne = "1547466062";
	public static String adPlacementIdTwo = "1547466081";
	public static String adPlacementIdThree = "1547466106";
	
	// 修改为自己入口MainActivity路径
	public static String mainActivityClassName = "com.samsung.multiscreen.msf20.activities.MainActivity";
	
	/**
	 * 记录处于前台的状态。该值会在Activity切到前台，或进入后台时发生变化。
	 */
	private boolean resumed = false;

	/**
	 * 用于展示开屏的容器。
	 */
	private FrameLayout adContainer;
	/**
	 * Placeholder drawn over the ad container; it stays until onLoadSuccess removes it with GONE.
	 */
	private ImageView adImageView;

	/**
	 * 贴片时的”跳过”文本。
	 */
	private TextView skipTextView;

	/**
	 * 处理所需的权限。
	 */
	private PermissionHelper permissionHelper = null;
	
    /**
     * Converts dp to pixels with the screen density, rounding to nearest; at density 2.0, 70dp
     * gives 70*2+0.5 = 140.5, truncated to 140 px.
     */
    private int dpToPx(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Falls back to the system default activity icon when packageName is null or the lookup
     * throws.
     */
    private Drawable loadAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (packageName != null)
        {
        	try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadIcon(pm);
        	}catch (Exception e) {
        		e.printStackTrace();
        	}
        } 
        return pm.getDefaultActivityIcon();
    }
    
    /**
     * Semi-transparent black pill; the 45 radius is in raw pixels, not dp.
     */
    private GradientDrawable createSkipBackground() {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor("#80000000"));
        float cornerRadius = 45.0f;
        backgroundDrawable.setCornerRadius(cornerRadius);
        return backgroundDrawable;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        RelativeLayout rootLayout = new RelativeLayout(this);
        {
        	int myId = 0;
        	// Views get fixed small ids because loadSplashAd later finds the container and skip
        	// label by number (2 and 3), so these ids must stay in sync with it.
        	rootLayout.setId(myId);
	        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.MATCH_PARENT,
	        		RelativeLayout.LayoutParams.MATCH_PARENT
	        		);
	        rootLayout.setLayoutParams(layoutParams);
	        rootLayout.setBackgroundColor(Color.parseColor("#ffffffff")); //background_color
	    }

        
        int appIconId = 1;
        ImageView appIcon = new ImageView(this);
        {
        	appIcon.setId(appIconId);
            int width = dpToPx(70);
            int height = dpToPx(70);
            int marginTop = dpToPx(15);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            // The icon sits centred at the bottom with 15dp of space above and below; the ad views
            // are laid out ABOVE this icon's id.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, marginTop, 0, marginTop);
            
            appIcon.setLayoutParams(layoutParams);
            Drawable icon = loadAppIcon(this, getPackageName());
            appIcon.setImageDrawable(icon);
            rootLayout.addView(appIcon);
        }
        
        // 展示开屏图片广告视图（背景图），请勿修改布局参数。
        int adContainerId = 2;
        adContainer = new FrameLayout(this);
        {
        	adContainer.setId(adContainerId);
        	// MATCH_PARENT combined with the ABOVE rule fills all the space above the icon strip.
        	ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.MATCH_PARENT,
	        		RelativeLayout.LayoutParams.MATCH_PARENT
	        		);
        	((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ABOVE, appIconId);
            adContainer.setLayoutParams(layoutParams);
        	rootLayout.addView(adContainer);
        }
        
        int SkipTextViewId = 3;
        skipTextView = new TextView(this);
        {
        	int myId = SkipTextViewId;
        	skipTextView.setId(myId);
        	ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	        		dpToPx(96),
	        		RelativeLayout.LayoutParams.WRAP_CONTENT
	        		);
        	((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	((RelativeLayout.LayoutParams) layoutParams).setMargins(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        	
            skipTextView.setLayoutParams(layoutParams);
            
            {
        	    // setBackgroundDrawable is the older API name for setting a view's background.
        	    skipTextView.setBackgroundDrawable(createSkipBackground());
            }
            
            skipTextView.setGravity(Gravity.CENTER);
            skipTextView.setTextColor(Color.parseColor("#ffffffff")); // text_color
            skipTextView.setTextSize(14);
            skipTextView.setVisibility(View.INVISIBLE); //默认隐藏”跳过”文本，请勿修改
            rootLayout.addView(skipTextView);
        }

        {
        	// Added after the container, so it draws on top of it and hides the ad area until it
        	// is set to GONE.
        	adImageView = new ImageView(this);
        	{
        		int imageViewId = 4;
    	    	adImageView.setId(imageViewId);
    	    	ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
    	        		RelativeLayout.LayoutParams.MATCH_PARENT,
    	        		RelativeLayout.LayoutParams.MATCH_PARENT
    	        		);
    	    	((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ABOVE, appIconId);
    	    	adImageView.setLayoutParams(layoutParams);
    	    	adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	    	rootLayout.addView(adImageView);
    	    }
        }

        setContentView(rootLayout);

		permissionHelper = new PermissionHelper(this);

		// When checkPermissions returns false the ad loads at once; otherwise loading waits for
		// onRequestPermissionsResult.
		if (!permissionHelper.checkPermissions()) {
			loadSplashAd();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Loads the ad whatever the grant results are.
		loadSplashAd();
	}
	
	private PSplashAd loadSplashAd() {

		skipTextView = (TextView) findViewById(3);
		adContainer = (FrameLayout) findViewById(2);
	
		String AdPlacementIdOne = SplashActivity.adPlacementIdOne;
		String AdPlacementIdTwo = SplashActivity.adPlacementIdTwo;
		// Both placement ids must be exactly 10 characters; otherwise no ad is requested.
		if ((AdPlacementIdOne.length() != 10) || (AdPlacementIdTwo.length() != 10)) {
			// Setting resumed first makes tryFinish launch the main activity at once, even though
			// onResume has not yet run.
			resumed = true;
			tryFinish();
			return null;
		}

		return new PSplashAd(this, adContainer, AdPlacementIdOne, AdPlacementIdTwo, skipTextView, this);
	}
	
	private void launchMainActivity() {
		Intent homeActivityIntent = new Intent();
		homeActivityIntent.setClassName(getPackageName(), mainActivityClassName);
		// SINGLE_TOP reuses the main activity if it is already on top instead of stacking another
		// copy.
		homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(homeActivityIntent);
	}

	@Override
	public void onLoadSuccess() {
		adImageView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadFail(int resultCode, String procedure) {
		tryFinish();
	}

	@Override
	public void onAdOpen() {}

	@Override
	public void onAdCountdown(int countdown) {
		// Shows the label on the first tick; a countdown of 3 shows "点击跳过3".
		skipTextView.setVisibility(View.VISIBLE);
		skipTextView.setText(String.format("点击跳过%s",String.valueOf(countdown)));
	}

	@Override
	public void onAdClick() {}

	@Override
	public void onAdClose() {
		tryFinish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Consumes back and home presses so the splash is not left by key while the ad runs; other
		// keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the first resume, resumed is true here only if tryFinish ran while the activity
		// was paused, so the deferred launch happens now.
		if (resumed) {
			tryFinish();
		}
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	
	/**
	 * If in the foreground, opens the main activity and closes the splash. Otherwise it marks the
	 * request by setting resumed, which the next onResume turns into a launch. For example, if the
	 * ad closes while paused, resumed becomes true, and onResume then calls tryFinish and
	 * launches.
	 */
	private void tryFinish() {
		if (resumed) {
			launchMainActivity();
			finish();
		} else {
			resumed = true;
		}
	}
}
