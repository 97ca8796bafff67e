/*
 * Splash screen that shows one native ad from the TTAdSdk as a full-screen image with a countdown,
 * then hands over to the main activity. onCreate fixes orientation and full screen, binds views,
 * wires the countdown's end and the skip click, checks the ids and initialises the SDK. It then
 * binds a cached ad and bitmap stored for this ad id, or calls loadAD, which fetches the first
 * image and binds it through the two addAD methods. Each exit reports the result on mADParam as
 * openSuccess or openFail followed by setStatusClosed. isAdOpen picks success or failure, and
 * isFinishing() keeps the countdown and load-failure exits from reporting twice.
 */
package com.norneVio.ADAgents;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.adhost.R;
import com.norneVio.ADManager;
import com.norneVio.BaseSplashAgent;
import com.norneVio.HeadlineNativeAD.TTCountDownView;
import com.norneVio.SplashManager;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.List;
import java.util.Map;

public class HeadlineNativeSplashActivity extends BaseSplashAgent {
    /**
     * Set true once an ad has loaded or been bound; decides whether the countdown's end and a skip
     * report success or failure.
     */
    private boolean isAdOpen = false;
    private boolean isIn = false;
    /**
     * Read once in onCreate; picks the requested orientation, the image size asked of the SDK, the
     * image view used, and whether the app icon, name and check button appear.
     */
    private boolean screenPortrait;

    // UI
    private TTCountDownView count_down_view;
    private RelativeLayout tt_native_splash_bg, rootContainer;
    private ImageView imgLandscape, imgVertical, imgCheck, imgAppIcon;
    private TextView appName;

    // 倒计时
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            count_down_view.start();
            count_down_view.bringToFront();
        }
    };

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Hides the navigation bar; with sticky immersive mode a swipe shows it only briefly.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().setAttributes(params);

        super.onCreate(savedInstanceState);

        // Orientation follows the host's screen setting, not the device's.
        screenPortrait = VigameLoader.isScreenPortrait();
        if (screenPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.tt_native_splash);

        // init_ui
        tt_native_splash_bg = findViewById(R.id.tt_native_splash_bg);
        rootContainer = findViewById(R.id.tt_root_view);
        count_down_view = findViewById(R.id.countDownView);
        imgLandscape = findViewById(R.id.img_landscape_big);
        imgVertical = findViewById(R.id.img_vertical_big);
        imgCheck = findViewById(R.id.img_check_immediately);
        imgAppIcon = findViewById(R.id.img_app_icon);
        appName = findViewById(R.id.tv_app_name);
        count_down_view.setCountDownTimerListener(new TTCountDownView.CountDownTimerListener() {
            @Override
            public void onStartCount() {
                VigameLog.d(TAG, "Start time Count");
            }

            @Override
            public void onFinishCount() {
                VigameLog.d(TAG, "Countdown time finish");
                // A screen that has already left has reported its result.
                if (isFinishing()) {
                    return;
                }
                // With no mADParam nothing is reported, but the screen still ends through
                // timeOver.
                if (null != mADParam) {
                    if (isAdOpen) {
                        mADParam.openSuccess();
                    } else {
                        mADParam.openFail();
                    }
                    mADParam.setStatusClosed();
                }
                timeOver(mADParam);
            }
        });
        // The skip handler is attached before any loading, so the user can leave even if no ad
        // ever arrives.
        clickEvent();

        // load_ad
        VigameLog.i(TAG, "appId=" + mAppId + " codeId=" + mCodeId);
        // With invalid ids the open fails and the activity leaves for the main activity at once.
        if (!checkIDValid()) {
            loadError(mADParam);
            return;
        }
        //init
        ADHeadLineAPI.getInstance().init(this, mAppId);

        // A prefetched ad for this id skips the network load; each map entry is bound through
        // addAD, so with several entries the last bitmap bound stays in the image view.
        if(null != mADParam && null !=  ADHeadLineAPI.getInstance().getNativeSplashAD(mADParam.getId())) {
            Map<TTNativeAd,Bitmap> currNativeSplashAd =  ADHeadLineAPI.getInstance().getNativeSplashAD(mADParam.getId());
            for(Map.Entry<TTNativeAd,Bitmap> entry : currNativeSplashAd.entrySet()){
                addAD(entry.getKey(),entry.getValue());
            }
        } else {
            loadAD();
        }

        // start the countdown after one second
        handler.sendEmptyMessageDelayed(0, 1000);
        VigameLoader.hideVirtualButton(this);
    }

    /**
     * 加载广告
     */
    private void loadAD() {
        AdSlot.Builder adSlotBuilder = null;
        // Portrait asks for a 690×690 image, landscape for 690×388, to match the big image view
        // each orientation uses.
        if (screenPortrait) {
            adSlotBuilder = new AdSlot.Builder().setCodeId(mCodeId)
                    .setSupportDeepLink(true).setImageAcceptedSize(690, 690)
                    .setNativeAdType(2);
        } else {
            adSlotBuilder = new AdSlot.Builder().setCodeId(mCodeId)
                    .setSupportDeepLink(true).setImageAcceptedSize(690, 388)
                    .setNativeAdType(2);
        }
        AdSlot adSlot = adSlotBuilder.build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                VigameLog.e(TAG, "load natvie splash Ad error.Msg=" + msg);
                loadError(mADParam);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // A null or empty list, or a null first entry, gives nothing to show, so the
                // screen leaves and reports failure.
                if (null == ads || ads.isEmpty()  || null == ads.get(0)) {
                    VigameLog.e(TAG, "Ad data is null");
                    enterMainActivity(false);
                    return;
                } else {
                    // Set before the picture is fetched, so a countdown ending during the download
                    // reports success.
                    isAdOpen = true;
                    VigameLog.i(TAG, "natvie splash Ad load success");
                    // adTj
                    ADManager.getInstance().onADTJ(mADParam, 0, 1);

                    TTNativeAd ad = ads.get(0);
                    // Without a usable first image URL nothing can be shown: the open fails and
                    // the activity leaves.
                    if (null != ad.getImageList() && ad.getImageList().size() > 0
                            && ad.getImageList().get(0).getImageUrl() != null) {
                        addAD(ad);
                    } else {
                        enterMainActivity(false);
                    }
                }
            }
        });
    }

    /**
     * Downloads the first image URL, which loadAD has already checked is present; a successful
     * download binds the ad, and a failed one leaves as a failed open.
     */
    private void addAD( final TTNativeAd ttNativeAd) {
        // 加载Ad
        NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue(this);
        String imageUrl = ttNativeAd.getImageList().get(0).getImageUrl();
        normalLoadPictrue.getPicture(imageUrl,
                new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        addAD(ttNativeAd,bitmap);
                    }

                    @Override
                    public void onFail() {
                        VigameLog.e(TAG, "Ad picture is null");
                        enterMainActivity(false);
                    }
                });
    }

    /**
     * Both the cached path and the network path end here. Portrait fills the vertical image, the
     * check button, and this app's icon and name; landscape fills only the wide image.
     */
    private void addAD(TTNativeAd ttNativeAd, Bitmap bitmap) {
        if (screenPortrait) {
            imgVertical.setImageBitmap(bitmap);
            imgCheck.setVisibility(View.VISIBLE);

        } else {
            imgLandscape.setImageBitmap(bitmap);
        }
        if (screenPortrait) {
            imgAppIcon.setImageBitmap(getAppIconBitmap());
            appName.setText(getAppName());
        }
        isAdOpen = true;
        // Hiding the plain background lets the bound ad image show through.
        tt_native_splash_bg.setVisibility(View.INVISIBLE);
        // The root view is passed as both container and clickable view, so a tap anywhere counts
        // as an ad click. Shows go to showAD and both click kinds go to clickedAD.
        ttNativeAd.registerViewForInteraction(rootContainer, rootContainer,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        clickedAD(mADParam);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        clickedAD(mADParam);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        showAD(mADParam);
                    }
                });
    }

    /**
     * 进入主Activity
     */
    private void enterMainActivity(boolean isOpen) {
        // A screen that has already left, at the countdown's end or on a skip, has reported.
        if (isFinishing()) {
            return;
        }
        if (null != mADParam) {
            if (isOpen) {
                mADParam.openSuccess();
            } else {
                mADParam.openFail();
            }
            mADParam.setStatusClosed();
        }
        SplashManager.getInstance().onEnterMainActivity(this);
        this.finish();
    }

    /**
     * A tap on the countdown view is the skip; it reports the result the same way as the
     * countdown's end, then leaves through skipAD.
     */
    public void clickEvent() {
        count_down_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mADParam) {
                    if (isAdOpen) {
                        mADParam.openSuccess();
                    } else {
                        mADParam.openFail();
                    }
                    mADParam.setStatusClosed();
                }
                skipAD(mADParam);
            }
        });
    }

    // 获取应用图标信息
    private Bitmap getAppIconBitmap() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // An adaptive or vector icon is no BitmapDrawable: it is drawn into a bitmap of its size.
        Drawable icon = packageManager.getApplicationIcon(applicationInfo);
        if (!(icon instanceof BitmapDrawable)) {
            Bitmap drawn = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
            icon.draw(new Canvas(drawn));
            return drawn;
        }
        return ((BitmapDrawable) icon).getBitmap();
    }

    // 应用名称信息
    private String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }
}
