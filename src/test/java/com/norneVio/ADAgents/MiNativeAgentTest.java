/*
 * Drives MiNativeAgent under Robolectric against the stub Mi SDK. setUp resets the static flags
 * and finishes start-up, so each load answers after one idle(). The agent places the NewsFeedAd
 * placeholder views itself: the interstitial goes in a themed Dialog, and banners and message ads
 * go in a container added last to the content view. Layout is checked through FrameLayout params,
 * and drawables through the resource ids Robolectric records.
 */
package com.norneVio.ADAgents;

import static com.norneVio.ADAgents.MiSdkSupport.idle;
import static com.norneVio.ADAgents.MiSdkSupport.lastChild;
import static com.norneVio.ADAgents.MiSdkSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norneVio.ADParam;
import com.norneVio.ADParam.Status;
import com.norneVio.ADSourceParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MiNativeAgentTest {
    private Activity activity;
    private MiNativeAgent agent;

    @Before
    public void setUp() throws Exception {
        MiSdkSupport.freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent = new MiNativeAgent();
        agent.init(activity);
        // The idle() delivers the posted start-up answer, so every test begins with the SDK ready.
        agent.loadAdSource(new ADSourceParam("2882303761517"));
        idle();
    }

    private ViewGroup lastContentView() {
        return (ViewGroup) lastChild((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Robolectric records the resource a drawable was created from, which makes backgrounds and
     * ImageView icons comparable to R.drawable ids.
     */
    private static int createdFrom(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Loads and opens a banner and lets the SDK answer; gives the banner container. */
    private ViewGroup showBanner(ADParam banner) {
        agent.loadBanner(banner);
        // The container is taken right after loadBanner, as the content view's last child. The
        // same reference is returned to the caller, so it can still be checked after later opens
        // and closes.
        ViewGroup container = lastContentView();
        agent.openBanner(banner);
        idle();
        return container;
    }

    private ADParam banner(int id, String x, String y, String width, String height) {
        // Position and size travel as strings in the param's value map, and the tests use "-1" for
        // an unset value.
        return param(id, "banner-code", "x", x, "y", y, "width", width, "height", height);
    }

    @Test
    public void nativeInterstitialShowsInThemedDialogAndItsButtonClosesIt() {
        ADParam plaque = param(1, "plaque-code");
        agent.loadIntersitial(plaque);
        idle();
        assertEquals(Status.LOAD_SUCCESS, plaque.getStatus());

        agent.openIntersitial(plaque);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context is a ContextThemeWrapper whose theme must be this package's
        // Mi_NativeExpressDialog style.
        assertEquals(R.style.Mi_NativeExpressDialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertTrue(plaque.getReports().contains("1,1"));
        FrameLayout container = (FrameLayout) dialog.findViewById(android.R.id.content);
        container = (FrameLayout) container.getChildAt(0);
        assertEquals(R.drawable.native_border, createdFrom(container.getBackground()));
        // The bordered frame holds the ad view and, as its second child, the close ImageView.
        assertEquals(2, container.getChildCount());
        ImageView close = (ImageView) container.getChildAt(1);
        assertEquals(R.drawable.mi_close, createdFrom(close.getDrawable()));

        close.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Status.CLOSED, plaque.getStatus());
        // Closing leaves one child in the frame, which fits the stub's recycle() taking its
        // placeholder views off the screen.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void failedNativeInterstitialLoadIsTriedAgainTenSecondsLater() {
        // An empty code id makes every stub load fail, so each retry adds one more "0,0" entry.
        ADParam plaque = param(2, "");
        agent.loadIntersitial(plaque);
        idle();
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());
        assertEquals(1, Collections.frequency(plaque.getReports(), "0,0"));

        // At 9 s there is still one entry and at 10 s in total a second one, so the retry fires at
        // 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, Collections.frequency(plaque.getReports(), "0,0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, Collections.frequency(plaque.getReports(), "0,0"));
    }

    @Test
    public void bannerWithoutPositionSitsAtTheBottomWithACloseButton() {
        ADParam banner = banner(3, "-1", "-1", "-1", "-1");
        ViewGroup container = showBanner(banner);

        // With every value -1 the ad fills the width at the bottom centre and is 50 dp tall (100
        // px at density 2.0), and a close ImageView is added beside it.
        assertEquals(2, container.getChildCount());
        FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, adParams.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adParams.width);
        assertEquals(Math.round(50 * Resources.getSystem().getDisplayMetrics().density), adParams.height);
        assertTrue(banner.getReports().contains("1,1"));
        ImageView close = (ImageView) container.getChildAt(1);
        assertEquals(R.drawable.mi_banner_close, createdFrom(close.getDrawable()));

        // The close button empties the container, removing itself as well as the ad.
        close.performClick();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannerTakesEachOpensPositionAndSizeAndCloses() {
        ViewGroup container = showBanner(banner(4, "10", "20", "300", "100"));
        // With an explicit position there is no close button, and the values are used unscaled as
        // pixel margins and size.
        assertEquals(1, container.getChildCount());
        FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        assertEquals(10, adParams.leftMargin);
        assertEquals(20, adParams.topMargin);
        assertEquals(300, adParams.width);
        assertEquals(100, adParams.height);

        // A new param with the same id reopens the banner in the same container with the new
        // position and size.
        agent.openBanner(banner(4, "30", "40", "200", "80"));
        idle();
        adParams = (FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        assertEquals(30, adParams.leftMargin);
        assertEquals(200, adParams.width);
        assertEquals(80, adParams.height);

        // A null param still empties the container.
        agent.closeBanner(null);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nonNumericBannerPositionIsLoggedAndNothingShown() {
        ViewGroup container = showBanner(banner(5, "left", "-1", "-1", "-1"));

        assertEquals(0, container.getChildCount());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiNativeAgent")) {
            // Only the prefix is matched, because the rest of the message is not fixed by the
            // test.
            logged |= item.msg.startsWith("banner error=");
        }
        assertTrue(logged);
    }

    @Test
    public void messageAdOpensAndClosesWithNoBannerEverLoaded() {
        ADParam msg = param(6, "msg-code", "x", "0", "y", "0", "width", "400", "height", "120");
        agent.loadMsg(msg);
        // The message container comes from loadMsg, without any banner having been loaded first.
        ViewGroup container = lastContentView();
        idle();
        assertEquals(Status.LOAD_SUCCESS, msg.getStatus());

        agent.openMsg(msg);
        idle();
        assertEquals(1, container.getChildCount());
        assertEquals(400, container.getChildAt(0).getLayoutParams().width);
        assertTrue(msg.getReports().contains("1,1"));

        agent.closeMsg(msg);
        assertEquals(0, container.getChildCount());
        // The reopen shows the ad at once, without idle(), so it does not wait for a posted SDK
        // answer.
        agent.openMsg(msg);
        assertEquals(1, container.getChildCount());
    }
}
