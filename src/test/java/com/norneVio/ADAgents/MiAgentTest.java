/*
 * Drives MiAgent under Robolectric against the stub Mi SDK, which posts its answers to the main
 * looper, so each test drains the looper with idle() or idleFor before asserting. setUp resets the
 * static start-up flags, builds a real Activity and an initialised agent, and startUp then gives
 * the app id. Outcomes are read from ADParam status, open result and report strings, from the
 * child count of the window's decor view, and from ShadowLog entries.
 */
package com.norneVio.ADAgents;

import static com.norneVio.ADAgents.MiSdkSupport.idle;
import static com.norneVio.ADAgents.MiSdkSupport.lastChild;
import static com.norneVio.ADAgents.MiSdkSupport.param;
import static com.norneVio.ADAgents.MiSdkSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.norneVio.ADParam;
import com.norneVio.ADParam.OpenResult;
import com.norneVio.ADParam.Status;
import com.norneVio.ADSourceParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MiAgentTest {
    private Activity activity;
    private MiAgent agent;

    @Before
    public void setUp() throws Exception {
        // Must run before the agent is built, because the SDK ready flag and MiInitUtil's
        // canInitSdk and successFlag are static and would otherwise carry one test's start-up into
        // the next.
        MiSdkSupport.freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent = newAgent();
    }

    /**
     * Each call gives a separate agent on the same Activity; two tests use a second one to see how
     * agents share the single per-process start-up.
     */
    private MiAgent newAgent() {
        MiAgent miAgent = new MiAgent();
        miAgent.init(activity);
        return miAgent;
    }

    /**
     * The stub answers start-up on a posted runnable, so isSdkReady() turns true only after
     * idle(); the stub also fails start-up for an empty app id.
     */
    private void startUp() {
        agent.loadAdSource(new ADSourceParam("2882303761517"));
        idle();
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Matches the whole message exactly, so a message with extra text does not count.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startUpReplaysWhatWasAskedBefore() {
        ADParam banner = param(1, "banner-code");
        ADParam video = param(2, "video-code");
        ADParam plaque = param(3, "plaque-code");
        agent.loadBanner(banner);
        agent.openBanner(banner);
        agent.loadVideo(video);
        agent.loadIntersitial(plaque);
        // Before start-up the interstitial load fails at once, while the video request is held and
        // stays NONE.
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());
        assertEquals(Status.NONE, video.getStatus());

        startUp();
        idle();

        assertTrue(MimoSdk.isSdkReady());
        assertEquals(OpenResult.SUCCESS, banner.getOpenResult());
        // contains() passes whatever other report entries the list also holds.
        assertTrue(banner.getReports().contains("1,1"));
        assertEquals(Status.LOAD_SUCCESS, video.getStatus());
        assertEquals(Status.LOAD_SUCCESS, plaque.getStatus());
    }

    @Test
    public void agentAskingWhileStartUpIsPendingHearsInitingAndAsksAgain() throws Exception {
        // The second agent asks for a video before any start-up, then calls loadAdSource while the
        // first agent's start-up answer is still queued on the looper.
        MiAgent second = newAgent();
        ADParam video = param(4, "video-code");
        second.loadVideo(video);
        agent.loadAdSource(new ADSourceParam("2882303761517"));
        second.loadAdSource(new ADSourceParam("2882303761517"));
        idle();
        // The video is still NONE after one idle, so waitFor drains the looper every 20 ms for up
        // to 5 s until LOAD_SUCCESS shows.
        assertEquals(Status.NONE, video.getStatus());

        waitFor(() -> video.getStatus() == Status.LOAD_SUCCESS);
        assertTrue(logged("MiAgent", "mimo initing"));
    }

    @Test
    public void emptyAppIdFailsStartUp() {
        ADParam video = param(5, "video-code");
        agent.loadVideo(video);
        // With an empty app id the stub's posted answer calls onSdkInitFailed, so the SDK stays
        // not ready and the held video request still shows NONE.
        agent.loadAdSource(new ADSourceParam(""));
        idle();

        assertFalse(MimoSdk.isSdkReady());
        assertTrue(logged("MiInitUtil", "mimo init fail"));
        assertEquals(Status.NONE, video.getStatus());
    }

    @Test
    public void interstitialAskedBeforeReadyIsRetriedOnceASecondLater() {
        // starter does the start-up, so the agent that asked first only sees the SDK become ready.
        MiAgent starter = newAgent();
        ADParam plaque = param(6, "plaque-code");
        agent.loadIntersitial(plaque);
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());
        starter.loadAdSource(new ADSourceParam("2882303761517"));
        idle();
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());

        // The interstitial is still LOAD_FAIL right after start-up and is loaded once the looper
        // has advanced one second, which pins the retry delay at 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Status.LOAD_SUCCESS, plaque.getStatus());
    }

    @Test
    public void interstitialOpensOverTheWindowAndClosesWithImmersiveFlags() {
        startUp();
        ADParam plaque = param(7, "plaque-code");
        agent.loadIntersitial(plaque);
        idle();
        assertEquals(Status.LOAD_SUCCESS, plaque.getStatus());
        // The opened ad is expected as one extra child of the decor view, counted against this
        // baseline.
        int children = decor().getChildCount();

        agent.openIntersitial(plaque);
        assertEquals(children + 1, decor().getChildCount());
        assertEquals(OpenResult.SUCCESS, plaque.getOpenResult());
        assertEquals(Status.OPENED, plaque.getStatus());
        assertTrue(plaque.getReports().contains("1,1"));

        // A click on the ad view counts as the ad click, and a click on its last child closes the
        // ad.
        ViewGroup ad = (ViewGroup) lastChild(decor());
        ad.performClick();
        assertEquals(1, plaque.getClickCount());
        assertTrue(plaque.getReports().contains("2,1"));

        lastChild(ad).performClick();
        assertEquals(Status.CLOSED, plaque.getStatus());
        assertEquals(children, decor().getChildCount());
        // All three immersive bits must be set after closing; the mask keeps other visibility bits
        // out of the check.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, decor().getSystemUiVisibility() & immersive);
    }

    @Test
    public void openingAnInterstitialNeverLoadedOrNotReadyShowsNothingAndFails() {
        startUp();
        int children = decor().getChildCount();
        // Id 8 was never loaded by this agent, so there is no interstitial to open and the null-ad
        // log line is expected.
        ADParam unknown = param(8, "plaque-code");
        agent.openIntersitial(unknown);
        idle();

        assertEquals(children, decor().getChildCount());
        assertEquals(OpenResult.FAIL, unknown.getOpenResult());
        assertTrue(unknown.getReports().contains("1,0"));
        assertTrue(logged("MiAgent", "openIntersitial : mInterstitialAd == null"));

        // An empty code id makes the stub load fail because canServe is false, so the ad is not
        // ready and opening must still fail with the same report.
        ADParam noAd = param(13, "");
        agent.loadIntersitial(noAd);
        idle();
        agent.openIntersitial(noAd);
        assertEquals(OpenResult.FAIL, noAd.getOpenResult());
        assertTrue(noAd.getReports().contains("1,0"));
    }

    @Test
    public void bannerShowsInTheBottomStripAndCloses() {
        startUp();
        ADParam banner = param(9, "banner-code");
        agent.loadBanner(banner);
        assertEquals(Status.LOAD_SUCCESS, banner.getStatus());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // loadBanner alone builds this layout before any idle: a RelativeLayout added last to the
        // content view, whose first child is the strip.
        FrameLayout strip = (FrameLayout) ((RelativeLayout) lastChild(content)).getChildAt(0);
        RelativeLayout.LayoutParams stripParams = (RelativeLayout.LayoutParams) strip.getLayoutParams();
        // The strip is 50 dp in pixels; at density 1.5 that is Math.round(75.0) = 75.
        assertEquals(Math.round(50 * Resources.getSystem().getDisplayMetrics().density), stripParams.height);
        assertEquals(RelativeLayout.TRUE, stripParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        agent.openBanner(banner);
        idle();
        assertEquals(1, strip.getChildCount());
        assertEquals(OpenResult.SUCCESS, banner.getOpenResult());
        assertTrue(banner.getReports().contains("1,1"));

        agent.closeBanner(banner);
        assertEquals(0, strip.getChildCount());

        // Two opens before the looper runs must still leave only one ad in the strip.
        agent.openBanner(banner);
        agent.openBanner(banner);
        idle();
        assertEquals(1, strip.getChildCount());

        // A close issued before the open's answer arrives must win. The stub's AdWorker allows
        // this because recycle() drops the answers of loads requested before it.
        agent.openBanner(banner);
        agent.closeBanner(banner);
        idle();
        assertEquals(0, strip.getChildCount());
    }

    @Test
    public void rewardVideoShowsKeepsTheVolumeAndReportsOnDismiss() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume is 5 before the show and is set to 12 while the ad is up; after dismissal the
        // test expects 5 again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        startUp();
        ADParam video = param(10, "video-code");
        agent.loadVideo(video);
        idle();
        assertEquals(Status.LOAD_SUCCESS, video.getStatus());
        int children = decor().getChildCount();

        agent.openVideo(video);
        assertEquals(children + 1, decor().getChildCount());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        ViewGroup ad = (ViewGroup) lastChild(decor());
        ad.performClick();
        assertTrue(video.getReports().contains("2,1"));

        lastChild(ad).performClick();
        assertEquals(OpenResult.SUCCESS, video.getOpenResult());
        assertEquals(Status.CLOSED, video.getStatus());
        assertTrue(video.getReports().contains("1,1"));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(children, decor().getChildCount());
    }

    @Test
    public void openVideoFailsForAnUnknownOrRecycledVideo() {
        startUp();
        ADParam unknown = param(11, "video-code");
        agent.openVideo(unknown);
        assertEquals(OpenResult.FAIL, unknown.getOpenResult());
        assertTrue(unknown.getReports().contains("1,0"));

        ADParam video = param(12, "video-code");
        agent.loadVideo(video);
        idle();
        // After closeVideo, the loaded video is expected to be gone, so this open must fail.
        agent.closeVideo(video);
        agent.openVideo(video);
        assertEquals(OpenResult.FAIL, video.getOpenResult());
    }
}
