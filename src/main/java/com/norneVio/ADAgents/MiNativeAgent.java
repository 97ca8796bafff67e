/*
 * Adapts a native news-feed ad SDK (MimoSdk's NewsFeedAd) to the BaseADAgent contract for three
 * slots: interstitial ("plaque"), banner and message ads. loadAdSource starts the SDK through
 * MiInitUtil and, on success, loads any interstitial already asked for. Each slot follows a
 * load-then-open order: the load methods fetch an ad and keep its rendered view, and the open
 * methods place that view in a Dialog or in a container laid over the activity. Outcomes go back
 * through ADParam status setters and ADManager.onADTJ. The canAddBanner flag is shared by the
 * banner and message paths and decides whether their views may be added.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.libVigame.VigameLog;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.NewsFeedAd;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;

import java.util.HashMap;

public class MiNativeAgent extends BaseADAgent implements Runnable{
	private static final String TAG = "MiNativeAgent";

    /**
     * Returned by getAgentName so the manager can match this agent to its ad sources.
     */
    public static final String AGENTNAME = "MiNative";
    //是否初始化sdk
	private boolean sdkInitPending = true;

	/**
	 * Posts the one-second retries used while the SDK is not ready; the posted task is this
	 * object's run().
	 */
	private Handler mHandler = new Handler();

	//插屏广告参数
	private ADParam plaqueParam = null;
	/**
	 * One NewsFeedAd per ADParam id. An entry is put after load() is called, and removed when the
	 * ad is dismissed or its close button is tapped; openIntersitial shows nothing without one.
	 */
	private HashMap<Integer, NewsFeedAd> plaqueWorker = new HashMap<Integer, NewsFeedAd>();
	/**
	 * View rendered in onAdLoaded, keyed by ADParam id, read by openIntersitial.
	 */
	private HashMap<Integer, View> plaqueMap = new HashMap<Integer, View>();
	/**
	 * Separate handler for the ten-second reload after a failed interstitial, so it can be
	 * cancelled with removeCallbacks without touching the not-ready retries.
	 */
	private Handler handler = new Handler();
	/**
	 * Reloads whatever param loadIntersitial last stored, not necessarily the one that failed.
	 */
	private Runnable plaqueReloadRunnable = new Runnable() {
		@Override
		public void run() {
			if(plaqueParam != null){
				loadIntersitial(plaqueParam);
			}
		}
	};
	
	/**
	 * Rebuilt on every load that reaches the SDK, so openIntersitial always fills the container
	 * from the most recent load.
	 */
	private FrameLayout mInterstitialAdContainer;
	
	// banner广告
	private FrameLayout mBannerAdContainer = null;
	/**
	 * Created once, by the first openBanner, and reused. Its listener reads bannerParam, so
	 * callbacks report against the most recently opened param.
	 */
	NewsFeedAd mBannerAd;
	/**
	 * Non-null only while a not-ready retry is posted; this keeps several calls from stacking up
	 * several retries.
	 */
	private ADParam mReloadParam;
	private ADParam bannerParam;
	//控制是否显示banner广告
	private boolean canAddBanner = true;

	/**
	 * Replaced by a new Dialog on every openIntersitial; the dismiss callback and the close button
	 * both act on the current one.
	 */
	private Dialog nativeExpressDialog;

	/**
	 * Rendered message views keyed by ADParam id, filled by loadMsg's listener and read by
	 * openMsg.
	 */
	private HashMap<Integer, View> msgViewMap = new HashMap<Integer, View>();

	private NewsFeedAd msgAd;
	private FrameLayout msgContainer;

	@Override
	public String getAgentName() {
		return AGENTNAME;
	}

	@Override
	public boolean init(Activity activity) {
		super.init(activity);
		// Reports readiness at once; the SDK itself is started later, per source, in loadAdSource.
		onInitFinish();
		return true;
	}

	@Override
	public void loadAdSource(final ADSourceParam adSourceParam) {
		MiInitUtil.initMiSdk(adSourceParam, mActivity, new MiInitListener() {
			@Override
			public void initSuccess() {
				// Once the SDK is up, an interstitial requested earlier is loaded again with its
				// stored param.
				sdkInitPending = false;
				VigameLog.d(TAG, "init success");
				if (plaqueParam != null) {
					loadIntersitial(plaqueParam);
				} else {
					VigameLog.d(TAG, "plaqueParam=null");
				}

			}

			@Override
			public void initFail(String error) {
				VigameLog.e(TAG, error);
				// An "initing" error means an init is still under way, so the same source is
				// retried at once with a new listener; other errors are only logged.
				if(error.contains("initing")){
					loadAdSource(adSourceParam);
				}
			}
		});
	}




	@Override
	public void loadSplash(ADParam adParam) {
		VigameLog.d(TAG, "loadSplash adParam.getId:" + adParam.getId());
	}

	@Override
	public void openSplash(ADParam adParam) {
	}


	@Override
	public void run() {
		// Runs the retry posted by loadIntersitial. mReloadParam is cleared before the call, so a
		// still-unready SDK inside that call posts the next retry.
		ADParam reloadParam = mReloadParam;
		mReloadParam = null;
		loadIntersitial(reloadParam);
	}

	@Override
	public void loadIntersitial(final ADParam adParam) {
		// Stored first so that SDK init success, the ten-second reload and the retry can all reuse
		// it.
		plaqueParam = adParam;
		VigameLog.d(TAG, "loadIntersitial");

		// While the SDK is not ready the slot reports failure and a retry runs after one second.
		// Example: two calls before the SDK is ready; the first posts a retry, the second only
		// updates plaqueParam, and the retry loads the first call's param.
		if (!MimoSdk.isSdkReady()) {
			adParam.setStatusLoadFail();
			if (mReloadParam == null) {
				mReloadParam = adParam;
				mHandler.postDelayed(this, 1000);
			}
			return;
		}

		try {
			// Cancels any pending ten-second reload, so this load is not followed by a duplicate
			// one.
			handler.removeCallbacks(plaqueReloadRunnable);

			mInterstitialAdContainer = new FrameLayout(mActivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mInterstitialAdContainer.setLayoutParams(params);

			NewsFeedAd newsFeedAd = new NewsFeedAd(new MimoAdListener() {
				@Override
				public void onAdPresent() {
					VigameLog.i(TAG, "native plaque onAdPresent");
					adParam.setStatusOpened();
					ADManager.getInstance().onADTJ(adParam, 1, 1);
				}

				@Override
				public void onAdClick() {
					VigameLog.i(TAG, "native plaque click");
					adParam.onClicked();
					ADManager.getInstance().onADTJ(adParam, 2, 1);
				}

				@Override
				public void onAdDismissed() {
					VigameLog.i(TAG, "native plaque closed");
					adParam.openSuccess();
					adParam.setStatusClosed();

					if (nativeExpressDialog != null){
						nativeExpressDialog.dismiss();
						nativeExpressDialog.cancel();
					}

					// Dropping the worker keeps openIntersitial from showing an ad the user
					// already dismissed.
					NewsFeedAd newsFeedAd = plaqueWorker.get(adParam.getId());
					if (newsFeedAd != null) {
						plaqueWorker.remove(adParam.getId());
					}
				}

				@Override
				public void onAdFailed(String error) {
					VigameLog.e(TAG, "native plaque onAdFailed : " + error);
					// Schedules plaqueReloadRunnable ten seconds later; a new loadIntersitial in
					// the meantime cancels it.
					handler.postDelayed(plaqueReloadRunnable, 10 * 1000);

					adParam.setStatusLoadFail();
					/*
					 ** @param type 广告上报类型 0.表示广告请求,1.表示广告展示,2.表示广告点击
					 ** @param result 是否上报成功,0表示失败，1表示成功
					 */
					ADManager.getInstance().onADTJ(adParam, 0, 0);
				}

				@Override
				public void onAdLoaded(int size) {
					try {
						ADManager.getInstance().onADTJ(adParam, 0, 1);

						View adView = null;
						try {
							// The ad is read from plaqueWorker, not from the local variable, so
							// this relies on the put after load() having run. Any exception here
							// returns without setting a status.
							adView = plaqueWorker.get(adParam.getId()).updateAdView(null, 0);
						} catch (Exception e1) {
							e1.printStackTrace();
							return;
						}
						if (adView != null) {
							VigameLog.i(TAG, "native plaque load success");
							plaqueMap.put(adParam.getId(), adView);
							adParam.setStatusLoadSuccess();
						} else {

							VigameLog.e(TAG, "adView is null");
							VigameLog.i(TAG, "native plaque load failed");
							adParam.setStatusLoadFail();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onStimulateSuccess() {
					VigameLog.i(TAG, "native plaque onStimulateSuccess");
				}
			});

			newsFeedAd.recycle();
			// Asks for a single ad with the slot's code.
			newsFeedAd.load(adParam.getCode(), 1);
			// Keyed by id, so a later load with the same id replaces the earlier worker.
			plaqueWorker.put(adParam.getId(), newsFeedAd);
		} catch (Exception e) {
			e.printStackTrace();
			adParam.setStatusLoadFail();
		}
	}


	@Override
	public void openIntersitial(final ADParam adParam) {
		VigameLog.d(TAG, "open native intersitial adParam.getId:" + adParam.getId());
		try {
			NewsFeedAd newsFeedAd = plaqueWorker.get(adParam.getId());
			View adView = plaqueMap.get(adParam.getId());
			if (newsFeedAd == null) {
				VigameLog.d(TAG, "native interstitialAd == null");
			} else {
				// A fresh dialog is built before the content is attached.
				createDialog();
				if (adView != null) {
					mInterstitialAdContainer
							.setBackgroundResource(R.drawable.native_border);
					mInterstitialAdContainer.removeAllViews();
					mInterstitialAdContainer.addView(adView);

					ImageView bt_close = new ImageView(
							mActivity.getApplicationContext());
					bt_close.setImageResource(R.drawable.mi_close);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					// The close button sits at the bottom right, 34dp up and 84dp in; at a density
					// of 3.0 that is 102px and 252px.
					params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					params.bottomMargin = dpToPx(34);
					params.rightMargin = dpToPx(84);
					mInterstitialAdContainer.addView(bt_close, params);

					bt_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							VigameLog.d(TAG, "close is clicked");
							// Recycling and removing the worker means a later open logs a null ad
							// until the slot is loaded again.
							adParam.setStatusClosed();
							if (nativeExpressDialog != null) {
								nativeExpressDialog.cancel();
							}
							try {
								NewsFeedAd newsFeedAd = plaqueWorker.get(adParam.getId());
								if (newsFeedAd != null) {
									newsFeedAd.recycle();
									plaqueWorker.remove(adParam.getId());
								}
							} catch (Exception e) {
								VigameLog.d(TAG,
										"close plaque error=" + e.getMessage());
							}
						}
					});
					nativeExpressDialog.setContentView(mInterstitialAdContainer);
				}
				nativeExpressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void closeIntersitial(ADParam adParam) {
	}

	private void createDialog() {
		VigameLog.d(TAG, "loadIntersitial2");
		// The theme is looked up by name at run time; if the style is absent, getIdentifier
		// returns 0 and the Dialog falls back to the default dialog theme.
		int dialogTheme = mActivity
				.getResources()
				.getIdentifier("Mi_NativeExpressDialog", "style", mActivity.getPackageName());
		// 对话框属性
		nativeExpressDialog = new Dialog(mActivity,
				dialogTheme);
		// With back disabled, the close button or the SDK's dismissal are the only ways out.
		nativeExpressDialog.setCancelable(false);// 控制是否可以点击back关闭窗口
	}


	@Override
	public void closeVideo(ADParam adParam) {
	}
	@Override
	public void loadVideo(ADParam adParam) {
	}
	@Override
	public void openVideo(ADParam adParam) {
	}

	@Override
	public void loadBanner(final ADParam adParam) {
		VigameLog.d(TAG, "loadBanner adParam.getId:" + adParam.getId());

		// The full-screen overlay container is created once and added over the activity's content;
		// openBanner draws into it.
		if (mBannerAdContainer == null) {
			mBannerAdContainer = new FrameLayout(mActivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			mActivity.addContentView(mBannerAdContainer, params);
		}
		// Reports success without fetching anything; the real request happens in openBanner.
		adParam.setStatusLoadSuccess();
	}

	@Override
	public void closeBanner(ADParam adParam) {
		if (mBannerAdContainer != null) {
			mBannerAdContainer.removeAllViews();
		}
		// Clearing the flag also blocks openMsg and makes a later onAdPresent recycle the banner.
		canAddBanner = false;
	}
	
	@Override
	public void openBanner(ADParam adParam) {
		VigameLog.d(TAG, "Open Banner adParam.getId:" + adParam.getId());

		bannerParam = adParam;
		// Re-enables both banner and message display after closeBanner or a tap on the banner's
		// close button.
		canAddBanner = true;
		try {
			mBannerAdContainer.removeAllViews();

			if (mBannerAd == null) {
				mBannerAd = new NewsFeedAd(new MimoAdListener() {
					@Override
					public void onAdPresent() {
						VigameLog.d(TAG, "native banner: showed!");
						bannerParam.openSuccess();
						ADManager.getInstance().onADTJ(bannerParam, 1, 1);

						try {
							// If the banner was closed before the SDK reported it as shown, the ad
							// is recycled right away.
							if (!canAddBanner)
								mBannerAd.recycle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAdClick() {
						VigameLog.d(TAG, "native banner: clicked!");
						bannerParam.onClicked();
						ADManager.getInstance().onADTJ(bannerParam, 2, 1);
					}

					@Override
					public void onAdDismissed() {
						VigameLog.d(TAG, "native banner: onAdDismissed!");
					}


					@Override
					public void onAdFailed(String error) {
						VigameLog.e(TAG, "native banner onAdFailed ");
						if (error != null) {
							VigameLog.e(TAG, "native banner onAdFailed " + error);
						}
						ADManager.getInstance().onADTJ(bannerParam, 0, 0);
					}

					@Override
					public void onStimulateSuccess() {

					}

					@Override
					public void onAdLoaded(int size) {
						VigameLog.d(TAG, "native banner onAdLoaded size = " + size);
						ADManager.getInstance().onADTJ(bannerParam, 0, 1);
						try {
							FrameLayout.LayoutParams mesParams = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);

							// x, y, width and height arrive as strings; a missing or non-numeric
							// value throws, the catch below logs it, and no view is added.
							int x = Integer.valueOf(bannerParam.getValue("x"));
							int y = Integer.valueOf(bannerParam.getValue("y"));
							// Margins are left, top, right, bottom in pixels. Example: x=-1, y=-1,
							// width=-1, height=-1 gives a bottom-centred banner at full width,
							// 150px tall at a density of 3.0.
							mesParams.setMargins(x, y, -1, -1);
							if (x == -1 && y == -1) {
								mesParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
							}
							int width = Integer.valueOf(bannerParam
									.getValue("width"));
							int height = Integer.valueOf(bannerParam
									.getValue("height"));
							mesParams.width = width;
							mesParams.height = height;
							// MATCH_PARENT by MATCH_PARENT (-1 by -1) means full width at a default
							// height of 50dp.
							if(mesParams.width == ViewGroup.LayoutParams.MATCH_PARENT
									&& mesParams.height == ViewGroup.LayoutParams.MATCH_PARENT){
								mesParams.height = dpToPx(50);
							}
							VigameLog.i(TAG, "x=" + x + " y=" + y + " width="
									+ width + " height" + height);

							// Checked again here because closeBanner may have run while the ad was
							// loading.
							if (canAddBanner){
								if (mBannerAdContainer != null) {
									mBannerAdContainer.removeAllViews();
									mBannerAdContainer.addView(mBannerAd.updateAdView(null, 0), mesParams);
									/*
									 ** 添加小米banner关闭按钮
									 */
									if (x == -1 && y == -1) {
										ImageView banner_close = new ImageView(mActivity);
										banner_close.setImageResource(R.drawable.mi_banner_close);
										// A 20dp square close icon at the bottom left, 25dp up.
										// dip2px truncates after adding 0.5: 25dp at a density of
										// 2.75 is 68.75 + 0.5, which gives 69px.
										FrameLayout.LayoutParams btn_close_params = new FrameLayout.LayoutParams(dpToPx(20), dpToPx(20));
										btn_close_params.gravity = Gravity.BOTTOM | Gravity.LEFT;
										btn_close_params.setMargins(0, 0, 0, dip2px(25));
										mBannerAdContainer.addView(banner_close, btn_close_params);
										banner_close.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// Clears the banner and blocks further banner and
												// message views until openBanner runs again.
												mBannerAdContainer.removeAllViews();
												canAddBanner = false;
											}
										});
									}
								}
							}
						} catch (Exception e) {
							VigameLog.d(TAG, "banner error=" + e.getMessage());
							e.printStackTrace();
						}
					}
				});
			}

			if (mBannerAd != null) {
				// Every openBanner recycles the shared ad and requests a new one, so each open
				// shows a fresh ad.
				mBannerAd.recycle();
				mBannerAd.load(adParam.getCode());
			} else {
				VigameLog.e(TAG, "mBannerAd is null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadMsg(final ADParam adParam) {
		// Created once and laid over the activity's content, like the banner container.
		if (msgContainer == null) {
			msgContainer = new FrameLayout(mActivity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mActivity.addContentView(msgContainer, params);
		}
		try {
			// Message ads go into their own container; loading a message clears the one showing.
			msgContainer.removeAllViews();

			// The listener answers for the ad it was built with, even once a later loadMsg has
			// replaced msgAd.
			final NewsFeedAd[] loadingAd = new NewsFeedAd[1];
			msgAd = loadingAd[0] = new NewsFeedAd(new MimoAdListener() {
				@Override
				public void onAdPresent() {
					VigameLog.d(TAG, "native banner: showed!");
					adParam.openSuccess();
					ADManager.getInstance().onADTJ(adParam, 1, 1);
				}

				@Override
				public void onAdClick() {
					VigameLog.d(TAG, "native banner: clicked!");
					adParam.onClicked();
					ADManager.getInstance().onADTJ(adParam, 2, 1);
				}

				@Override
				public void onAdDismissed() {
					VigameLog.d(TAG, "native banner: onAdDismissed!");
					adParam.setStatusClosed();
				}


				@Override
				public void onAdFailed(String error) {
					VigameLog.e(TAG, "native banner onAdFailed ");
					if (error != null) {
						VigameLog.e(TAG, "native banner onAdFailed " + error);
					}
					adParam.setStatusLoadFail();
					ADManager.getInstance().onADTJ(adParam, 0, 0);
				}

				@Override
				public void onStimulateSuccess() {

				}

				@Override
				public void onAdLoaded(int size) {
					VigameLog.d(TAG, "native banner onAdLoaded size = " + size);

					FrameLayout mesLayout = new FrameLayout(mActivity);
					try {
						// Renders into a new FrameLayout for each load; the view is kept by id for
						// openMsg.
						View view = loadingAd[0].updateAdView(mesLayout, 0);
						msgViewMap.put(adParam.getId(), view);
						adParam.setStatusLoadSuccess();
					} catch (Exception e) {
						e.printStackTrace();
						adParam.setStatusLoadFail();
					}
				}
			});

			msgAd.recycle();
			// The request is sent with the slot's code; the listener above records the result.
			msgAd.load(adParam.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openMsg(final ADParam adParam) {
		FrameLayout.LayoutParams mesParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Same layout rules as the banner, without the 50dp default height. There is no catch
		// here, so a parse failure leaves this method with the exception.
		int x = Integer.valueOf(adParam.getValue("x"));
		int y = Integer.valueOf(adParam.getValue("y"));
		mesParams.setMargins(x, y, -1, -1);
		if (x == -1 && y == -1) {
			mesParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}
		int width = Integer.valueOf(adParam.getValue("width"));
		int height = Integer.valueOf(adParam.getValue("height"));
		mesParams.width = width;
		mesParams.height = height;
		VigameLog.i(TAG, "x=" + x + " y=" + y + " width=" + width + " height" + height);

		View view = msgViewMap.get(adParam.getId());
		// Gated by the banner flag, so after closeBanner messages are not shown until openBanner
		// runs.
		if (canAddBanner) {
			if (msgContainer != null && view != null) {
				msgContainer.addView(view, mesParams);
			}
		}
	}

	@Override
	public void closeMsg(ADParam adParam) {
		// Expects the container that loadMsg creates.
		msgContainer.removeAllViews();
	}

	@Override
	public void openOfferWall(ADParam adParam) {
		
	}

	@Override
	public void loadOfferWall(ADParam adParam) {
		
	}

	private static int dpToPx(float dp)
	{
		// Uses the system display density, where dip2px uses the activity's resources.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	private int dip2px( float dpValue) {
		final float scale = mActivity.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The listener applies the flags again on every visibility change, so bars brought back by the
	 * user hide again. requestFeature has to run before the window's content is set.
	 */
	private void hiddenNavigationBar(final Window window) {// 设置全屏并自动隐藏底部虚拟按键
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawable(null);
		window.setDimAmount(0);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE);
		window.getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						window.getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
												| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
												| View.SYSTEM_UI_FLAG_IMMERSIVE);
					}
				});
	}
}
