/*
 * Sets up the Mimo SDK once per process and tells each caller's listener how it went. Two static
 * flags are shared by all calls. The first call starts MimoSdk.init. Later calls get initSuccess
 * at once after setup has succeeded; otherwise they get an "initing" failure posted to the UI
 * thread one second later, which MiAgent uses as its cue to call again.
 */
package com.norneVio.ADAgents;

import android.app.Activity;

import com.norneVio.ADSourceParam;
import com.libVigame.VigameLog;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MiInitUtil
{
    /**
     * Cleared before the first init and never set again, so MimoSdk.init runs at most once per
     * process.
     */
    private static boolean canInitSdk = true;
    /**
     * Set only in the success callback; it lets later callers learn of success at once.
     */
    private static boolean successFlag = false;
    /**
     * @desc: 初始化Mi SDK
     **/
    public static void initMiSdk( ADSourceParam adSourceParam, final Activity context, final MiInitListener listener ) {
        try
        {
            String appId = adSourceParam.getAppId();
            VigameLog.d( "MiInitUtil", "appId=" + appId );
            MimoSdk.setDebug( true );
            if( canInitSdk )
            {
                canInitSdk = false;
                // Only the first caller's listener gets these SDK callbacks.
                MimoSdk.init( context, appId, "fake_app_key", "fake_app_token", new IMimoSdkListener() {
                    @Override
                    public void onSdkInitSuccess() {
                        VigameLog.d( "MiInitUtil", "mimo init success" );
                        successFlag = true;
                        listener.initSuccess();
                    }

                    @Override
                    public void onSdkInitFailed() {
                        VigameLog.d( "MiInitUtil", "mimo init fail" );
                        listener.initFail("mimo init fail");
                    }
                } );
                MimoSdk.setEnableUpdate( true );
            }
            else if( successFlag )
                listener.initSuccess();
            else
            {
                // initialization still in progress: report it after a delay so the caller retries
                Thread thread = new Thread( new Runnable(){

                    @Override
                    public void run()
                    {
                        try
                        {
                            // The wait runs on its own thread so the UI thread is not blocked; the
                            // result is then posted back to the UI thread.
                            Thread.sleep( 1000 );
                            context.runOnUiThread( new Runnable(){

                                @Override
                                public void run()
                                {
                                    listener.initFail("mimo initing" );
                                }
                            } );
                        }
                        catch( InterruptedException e )
                        {
                            e.printStackTrace();
                        }
                    }
                } );
                thread.start();
            }
        }
        catch( Exception e )
        {
            // An exception during setup reaches the caller as initFail, with its message included.
            VigameLog.d( "MiInitUtil", "init error=" + e.getMessage() );
            listener.initFail("init error=" + e.getMessage() );
        }
    }
}
