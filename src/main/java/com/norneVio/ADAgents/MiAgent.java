/*
 * Connects the Mimo ad SDK to the BaseADAgent interface for interstitial, banner and rewarded
 * video ads; the splash and offer wall calls do nothing. loadAdSource starts SDK setup through
 * MiInitUtil, and on success it replays the banner, video and interstitial params remembered from
 * earlier calls. Interstitial and video workers are kept per ad id in two maps: a load replaces
 * and recycles the worker for that id, and an open looks the worker up by id and shows it only
 * when it reports ready. Banners draw into one container that loadBanner adds over the activity
 * content, so openBanner relies on loadBanner having run first. Each SDK callback updates the
 * ADParam status and reports to ADManager.onADTJ.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.libVigame.VigameLog;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;

/** Mi：闪屏，插屏，banner，视屏 */
public class MiAgent extends BaseADAgent implements Runnable {
    /**
     * Returned by getAgentName.
     */
    public static final String AGENTNAME = "MiAd";
    private static final String TAG = "MiAgent";
    private FrameLayout mBannerAdContainer = null;
    private IAdWorker mBannerAd;
    /**
     * Maps ad id to the newest interstitial worker built for it; openIntersitial reads from here.
     */
    private HashMap<Integer, IAdWorker> mInterstitialAdMap = new HashMap<Integer, IAdWorker>(); //插屏
    /**
     * Maps ad id to the newest rewarded video worker; filled by loadVideo and read by openVideo
     * and closeVideo.
     */
    private HashMap<Integer, IRewardVideoAdWorker> videoMap = new HashMap<Integer, IRewardVideoAdWorker>();
    /**
     * Stays true until the init success callback runs; while it is true, loadVideo only stores its
     * param.
     */
    private boolean sdkInitPending = true; //sdk是否初始化
    /**
     * Cleared by closeBanner and set again by openBanner; it decides whether a new banner worker
     * gets shown.
     */
    private boolean canAddBanner = true;
    private String appId = "";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the agent; used for the one-second interstitial retry.
     */
    private Handler mHandler = new Handler();

    IAdWorker mInterstitialAdWorker;
    /**
     * Non-null while a delayed interstitial retry is pending; while it is set, no second retry is
     * scheduled.
     */
    private ADParam mReloadParam;               //加载广告失败重新加载参数
    /**
     * plaqueParam, bannerParam and videoParam hold the last request of each kind so initSuccess
     * can replay it.
     */
    private ADParam plaqueParam = null;
    private ADParam bannerParam;               //banner参数
    private ADParam videoParam = null;
    /**
     * Music stream volume read in openVideo and written back when the video is dismissed.
     */
    private int currentVol = 0;

    @Override
    public boolean init( Activity activity )
    {
        // The agent reports itself ready at once; the SDK itself is set up later in loadAdSource.
        super.init( activity );
        onInitFinish();
        return true;
    }

    @Override
    public String getAgentName()
    {
       return AGENTNAME;
    }

    @Override
    public void loadAdSource( ADSourceParam sourceParam )
    {
        VigameLog.d( TAG, "loadAdSource" );
        // The listener may run at once, if the SDK is already up, or later on the UI thread.
        MiInitUtil.initMiSdk( sourceParam, mActivity, new MiInitListener() {

            /**
             * 初始化成功，加载 banner，视频，激励，插屏。。。
             */
            @Override
            public void initSuccess() {
                // Cleared before the replays below so that loadVideo does not return early.
                sdkInitPending = false;
                VigameLog.d( TAG, "init success" );
                // Only params stored by earlier open or load calls are replayed; null means none
                // was requested.
                if( null != bannerParam )
                    openBanner( bannerParam );
                if( null != videoParam )
                    loadVideo( videoParam );
                else VigameLog.d( TAG, "videoParam=null" );
                if( null != plaqueParam )
                    loadIntersitial( plaqueParam );
                else VigameLog.d( TAG, "plaqueParam=null" );
            }

            @Override
            public void initFail( String msg ) {
                VigameLog.e( TAG, msg );
                // Only the in-progress message from MiInitUtil contains this text, so this call
                // repeats about once a second until setup ends; other failures are only logged.
                if( msg.contains( "initing" ) )
                    loadAdSource( sourceParam );
            }
        } );
    }

    @Override
    public void loadSplash( ADParam adParam )
    {
        // Splash is not supported: this only logs, and openSplash is empty.
        VigameLog.d( TAG, "loadSplash adParam.getId:" + adParam.getId() );

    }
    @Override
    public void openSplash( ADParam adParam )
    {

    }

    @Override
    public void run()
    {
        // Runs from the handler post in loadIntersitial and retries with the saved param; the
        // field is cleared afterward so a later failure can schedule a new retry.
        loadIntersitial( mReloadParam );
        mReloadParam = null;
    }

    @Override
    public void loadIntersitial( final ADParam adParam )
    {
        // Saved even when the SDK is not ready, so initSuccess can load it later.
        plaqueParam = adParam;
        VigameLog.d( TAG, "loadIntersitial adParam.getId:" + adParam.getId() );
        // When the SDK is not ready, the param is marked failed now and a single retry is queued
        // for one second later.
        if( !MimoSdk.isSdkReady()  )
        {
            adParam.setStatusLoadFail();
            if( mReloadParam == null )
            {
                mReloadParam = adParam;
                mHandler.postDelayed( this, 1000 );
            }
            return;
        }

        try {
            // Each call builds a new worker and replaces, and recycles, the previous entry for the
            // same id in mInterstitialAdMap. The listener reads the mInterstitialAdWorker field,
            // which may by then point to a newer worker.
            mInterstitialAdWorker = AdWorkerFactory.getAdWorker(
                    mActivity.getApplicationContext(),
                    (ViewGroup) mActivity.getWindow().getDecorView(),
                    new MimoAdListener () {
                        @Override
                        public void onAdLoaded(int viewCode){
                            try {
                                VigameLog.d(TAG, "loadIntersitial onAdLoaded: ad is ready : " + mInterstitialAdWorker.isReady());
                                adParam.setStatusLoadSuccess();
                                ADManager.getInstance().onADTJ(adParam, 0, 1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailed(String error) {
                            VigameLog.e(TAG, "loadIntersitial onAdFailed : " + error);
                            adParam.setStatusLoadFail();
                            ADManager.getInstance().onADTJ(adParam, 0, 0);
                        }
                        // 展示开始
                        @Override
                        public void onAdPresent() {
                            adParam.setStatusOpened();
                            ADManager.getInstance().onADTJ(adParam, 1, 1);
                        }
                        @Override
                        // 展示结束
                        public void onAdDismissed() {
                            VigameLog.e(TAG, "loadIntersitial onAdDismissed");
                            adParam.setStatusClosed();
                            // Hides the system bars again after the ad closes. For API levels 12
                            // to 18 it writes a fixed flag value; from 19 on it uses
                            // hide-navigation, fullscreen and sticky immersive.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                                View v = mActivity.getWindow().getDecorView();
                                v.setSystemUiVisibility(8);
                            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //for new api versions.
                                View decorView = mActivity.getWindow().getDecorView();
                                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                decorView.setSystemUiVisibility(uiOptions);
                            }
                        }
                        // 监测到点击事件
                        @Override
                        public void onAdClick() {
                            adParam.onClicked();
                            ADManager.getInstance().onADTJ(adParam, 2, 1);
                        }
                        @Override
                        public void onStimulateSuccess() {
                        }
                    },
                    AdType.AD_INTERSTITIAL);
            // A worker that is already ready counts as loaded at once; otherwise loading starts
            // with the param's code, and success comes later through onAdLoaded.
            if(mInterstitialAdWorker.isReady()) {
                adParam.setStatusLoadSuccess();
            }
            else{
                mInterstitialAdWorker.load( adParam.getCode() );
            }
            // put returns the worker that was stored for this id before, which is recycled so that
            // only the newest worker per id stays alive.
            IAdWorker previousAdWorker = mInterstitialAdMap.put( adParam.getId(), mInterstitialAdWorker );
            if( null != previousAdWorker )
                previousAdWorker.recycle();
        }
        catch( Exception e ) {
            // Any failure while building or loading the worker marks the load as failed.
            e.printStackTrace();
            adParam.setStatusLoadFail();
        }
    }

    @Override
    public void openIntersitial( ADParam adParam )
    {
        VigameLog.d( TAG, "openIntersitial adParam.getId:" + adParam.getId() );

        try {
            // A missing worker or one that is not ready both end in openFail and a report; only a
            // ready worker is shown.
            IAdWorker interstitialAd = mInterstitialAdMap.get(adParam.getId() );
            if(interstitialAd == null){
                VigameLog.d( TAG, "openIntersitial : mInterstitialAd == null");
                adParam.openFail();
                ADManager.getInstance().onADTJ( adParam, 1, 0 );
            }
            else if( !interstitialAd.isReady() ){
                VigameLog.d( TAG, "openIntersitial : ad is not ready!");
                adParam.openFail();
                ADManager.getInstance().onADTJ( adParam, 1, 0 );
            }
            else {
                interstitialAd.show();
                VigameLog.d( TAG, "openIntersitial : interstitialAd.show");
                adParam.openSuccess();
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        // Runs after every open attempt, shown or not, and starts a video load that uses this
        // interstitial's param.
        loadVideo(adParam);//open时同时加载视频
    }


    @Override
    public void closeIntersitial( ADParam adParam )
    {

    }


    @Override
    public void loadBanner(ADParam adParam) {
        VigameLog.d( TAG, "loadBanner adParam.getId:" + adParam.getId() );
        // The container is built only once. It is a full-screen RelativeLayout overlay holding a
        // strip the full width of the screen and 50 dp high, pinned to the bottom.
        if( null == mBannerAdContainer )
        {
            RelativeLayout rootLayout = new RelativeLayout( mActivity );
            RelativeLayout.LayoutParams rootLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT );

            mBannerAdContainer = new FrameLayout( mActivity );
            RelativeLayout.LayoutParams adContainerLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx( 50 ) );
            adContainerLP.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            adContainerLP.addRule( RelativeLayout.CENTER_HORIZONTAL );
            rootLayout.addView( mBannerAdContainer, adContainerLP );

            mActivity.addContentView( rootLayout, rootLP );
        }

        // Marked loaded as soon as the container exists; no ad request is made here.
        adParam.setStatusLoadSuccess();
    }

    /**
     * Uses the system display density, for example 50 dp at density 2.75 is 137.5, which rounds to
     * 138 px.
     */
    private static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void openBanner(final ADParam adParam) {
        // Only the first banner param is kept for the replay after SDK init.
        if( null == bannerParam )
            bannerParam = adParam;
        VigameLog.d( TAG, "openBanner adParam.getId:" + adParam.getId() );
        // Reset here. The canAddBanner check below sees this value unless something changes it in
        // between.
        canAddBanner = true;
        try{
            // The old worker is kept until the new one is built, so it can be recycled just before
            // the new banner loads.
            IAdWorker previousBannerAd = mBannerAd;
            mBannerAd = AdWorkerFactory.getAdWorker(
                    mActivity.getApplicationContext(),
                    mBannerAdContainer,
                    new MimoAdListener(){
                        @Override
                        public void onAdFailed(String error) {
                            VigameLog.e( TAG, "Banner onAdFailed ");
                            if( null != error )
                                 VigameLog.e( TAG, "Banner onAdFailed " + error );
                            adParam.openFail();
                            ADManager.getInstance().onADTJ(adParam, 0, 0);
                        }

                        @Override
                        public void onAdLoaded(int viewCode){

                            VigameLog.i( TAG, "Banner onAdLoaded size = " + viewCode );
                            ADManager.getInstance().onADTJ(adParam, 0, 1);
                            // A loaded banner counts as opened, since loadAndShow loads and
                            // displays it in one step.
                            adParam.openSuccess();
                        }

                        @Override
                        public void onAdDismissed(){
                            VigameLog.i( TAG, "Banner: onAdDismissed!" );
                            adParam.setStatusClosed();
                        }

                        // 显示banner
                        @Override
                        public void onAdPresent() {
                            VigameLog.i( TAG, "Banner: showed!" );
                            adParam.openSuccess();
                            ADManager.getInstance().onADTJ(adParam, 1, 1);
                        }

                        @Override
                        public void onAdClick() {
                            VigameLog.i( TAG, "Banner: clicked!" );
                            adParam.onClicked();
                            ADManager.getInstance().onADTJ(adParam, 2, 1);
                        }

                        @Override
                        public void onStimulateSuccess() {

                        }

                    },
                    AdType.AD_BANNER);
            if(canAddBanner) {
                // Old banner views are removed and the old worker is recycled before the new
                // worker loads into the same container.
                mBannerAdContainer.removeAllViews();
                try{
                    if( null != previousBannerAd )
                        previousBannerAd.recycle();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                mBannerAd.loadAndShow( adParam.getCode() );
            }
        }
        catch( Exception exception )
        {
            exception.printStackTrace();
        }
    }

    @Override
    public void closeBanner(ADParam adParam) {
        // Removes the banner views and recycles mBannerAd, so a pending load shows nothing.
        if( null != mBannerAdContainer )
        {
            mBannerAdContainer.removeAllViews();
        }
        try{
            if( null != mBannerAd )
                mBannerAd.recycle();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // The next openBanner call sets it back to true.
        canAddBanner = false;
        VigameLog.i(TAG, "closeBanner -----------");
    }


    @Override
    public void loadVideo(final ADParam adParam) {
        // Stored before the pending check so initSuccess can replay the request.
        this.videoParam = adParam;
        VigameLog.d( TAG, "videoId=" + adParam.getId() );
        if( sdkInitPending ) return;
        try{
            // Each call builds a new worker tied to the activity and the param's ad code.
            final IRewardVideoAdWorker videoAdWorker =
                    AdWorkerFactory.getRewardVideoAdWorker(mActivity, adParam.getCode(), AdType.AD_REWARDED_VIDEO);
            videoAdWorker.setListener(new MimoRewardVideoListener () {
                @Override
                public void onAdFailed (String error) {
                    VigameLog.e( TAG, "video fail:" + error );
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ( adParam, 0, 0 );
                }
                @Override
                public void onAdLoaded (int size){
                    VigameLog.e( TAG, "video load success,id=" + adParam.getId() );
                    adParam.setStatusLoadSuccess();
                    ADManager.getInstance().onADTJ( adParam, 0, 1 );
                }
                @Override
                public void onStimulateSuccess (){
                }
                @Override
                public void onAdPresent (){
                    VigameLog.e( TAG, "video onAdPresent" );
                }
                @Override
                public void onAdClick (){
                    VigameLog.e( TAG, "video click,id=" + adParam.getId() );
                    adParam.onClicked();
                    ADManager.getInstance().onADTJ( adParam, 2, 1 );
                }
                @Override
                public void onAdDismissed (){
                    VigameLog.e( TAG, "video close,id="  + adParam.getId() );

                    // The open is reported only when the video is dismissed, followed by the close
                    // status.
                    adParam.openSuccess();
                    adParam.setStatusClosed();
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                    AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                    // Writes back the volume that openVideo read right after showing the video.
                    audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, currentVol, 0 );
                }
                @Override
                public void onVideoStart (){
                    VigameLog.e( TAG, "video start" );
                }
                @Override
                public void onVideoComplete (){
                }
                @Override
                public void onVideoPause (){
                }
            });
            videoAdWorker.load();
            // Replaces and recycles any earlier worker for this id.
            IRewardVideoAdWorker previousVideoAdWorker = videoMap.put( adParam.getId(), videoAdWorker );
            if( null != previousVideoAdWorker )
                previousVideoAdWorker.recycle();
        }
        catch( Exception exception )
        {
            // Errors are only logged; the param's status is left unchanged.
            VigameLog.e( TAG, "load video error=" + exception.getMessage() );
        }
    }

    @Override
    public void openVideo(final ADParam adParam) {
        VigameLog.d( TAG, "open video" );
        try{
            IRewardVideoAdWorker videoAdWorker = videoMap.get( adParam.getId() );
            // If no worker exists for this id, or it is not ready, the open fails and is reported.
            if( null == videoAdWorker || !videoAdWorker.isReady() )
            {
                adParam.openFail();
                ADManager.getInstance().onADTJ( adParam, 1, 0 );
                return;
            }
            videoAdWorker.show();
            AudioManager audioManager = (AudioManager) mActivity.getSystemService( Context.AUDIO_SERVICE );
            // Read after show() so that the value can be restored in onAdDismissed.
            currentVol = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void closeVideo(ADParam adParam) {
        try{
            IRewardVideoAdWorker videoAdWorker = videoMap.get( adParam.getId() );
            if( null == videoAdWorker  )
            {
                return;
            }
            // Recycles the worker but leaves its entry in videoMap until the next loadVideo for
            // this id replaces it.
            videoAdWorker.recycle();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void loadOfferWall( ADParam adParam )
    {

    }
    @Override
    public void openOfferWall( ADParam adParam )
    {

    }

}
