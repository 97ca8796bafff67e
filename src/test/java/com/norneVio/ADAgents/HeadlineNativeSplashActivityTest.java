/*
 * Drives HeadlineNativeSplashActivity under Robolectric and checks what it records on a shared
 * ADParam and where it goes next. Each test registers a launcher activity, writes a 60 by 40 PNG
 * and points tt.ad.image.url at it, then launches the splash with given ids. The tests cover the
 * shown ad with its countdown hand-over, an adaptive app icon and a tap on the ad. They also cover
 * the landscape layout with a skip, load and image failures, and an empty code id.
 */
package com.norneVio.ADAgents;

import static com.norneVio.ADAgents.MiSdkSupport.idle;
import static com.norneVio.ADAgents.MiSdkSupport.param;
import static com.norneVio.ADAgents.MiSdkSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.ADParam.OpenResult;
import com.norneVio.ADParam.Status;
import com.norneVio.BaseSplashAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HeadlineNativeSplashActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ComponentName main;
    /**
     * JUnit makes a new test instance for each test, so each test starts with a fresh param.
     */
    private final ADParam splash = param(1, "887382");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This main activity exists only as a package manager entry; the tests read the recorded
        // start intent and never run it.
        main = new ComponentName(app.getPackageName(), "com.example.game.MainActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // Robolectric's package manager gives the manifest's icon only once it is told it.
        packages.setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));

        // The 60-pixel width lets a test tell this file's bitmap from any other drawable.
        File png = folder.newFile("ad.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("tt.ad.image.url", png.toURI().toString());
    }

    @After
    public void tearDown() {
        // Cleared so the property set here does not reach other tests in the same JVM.
        System.clearProperty("tt.ad.image.url");
    }

    private HeadlineNativeSplashActivity launch(String appId, String codeId) {
        Intent intent = new Intent(app, HeadlineNativeSplashActivity.class)
                .putExtra(BaseSplashAgent.EXTRA_APP_ID, appId)
                .putExtra(BaseSplashAgent.EXTRA_CODE_ID, codeId)
                .putExtra(BaseSplashAgent.EXTRA_AD_PARAM, splash);
        return Robolectric.buildActivity(HeadlineNativeSplashActivity.class, intent).setup().get();
    }

    private HeadlineNativeSplashActivity launchAndShowImage() throws Exception {
        final HeadlineNativeSplashActivity activity = launch("5001121", "887382");
        // The background view turning INVISIBLE is taken as the sign that the ad image is on
        // screen.
        waitFor(() -> activity.findViewById(R.id.tt_native_splash_bg).getVisibility() == View.INVISIBLE);
        idle();
        return activity;
    }

    /**
     * getNextStartedActivity pops the recorded intent, so a later check in the same test sees only
     * later starts.
     */
    private void assertLeftForMain(HeadlineNativeSplashActivity activity, OpenResult result) {
        assertEquals(result, splash.getOpenResult());
        assertEquals(Status.CLOSED, splash.getStatus());
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashShowsTheAdCountsDownAndHandsOverToTheMainActivity() throws Exception {
        HeadlineNativeSplashActivity activity = launchAndShowImage();

        ImageView vertical = activity.findViewById(R.id.img_vertical_big);
        // Width 60 matches the PNG written in setUp.
        assertEquals(60, ((BitmapDrawable) vertical.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_check_immediately).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.img_app_icon)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Ad Agents", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        // "0,1" is a successful request and "1,1" a successful show, as ADManager.onADTJ numbers
        // them.
        assertTrue(splash.getReports().contains("0,1"));
        assertTrue(splash.getReports().contains("1,1"));

        // The 1 + 3 + 3 seconds bracket the five-second TTCountDownView. After four seconds it is
        // still counting and the open result is NONE; by seven it has handed over with SUCCESS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView countDown = activity.findViewById(R.id.countDownView);
        assertEquals("5 Skip", countDown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(countDown.getText().toString().endsWith(" Skip"));
        assertEquals(OpenResult.NONE, splash.getOpenResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertLeftForMain(activity, OpenResult.SUCCESS);
    }

    @Test
    public void adaptiveAppIconIsShownAsABitmap() throws Exception {
        GradientDrawable layer = new GradientDrawable();
        layer.setColor(Color.BLUE);
        layer.setSize(108, 108);
        // An AdaptiveIconDrawable is not a BitmapDrawable, so the check below shows that the
        // splash draws it into a bitmap.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new AdaptiveIconDrawable(layer, layer));
        HeadlineNativeSplashActivity activity = launchAndShowImage();
        assertTrue(((ImageView) activity.findViewById(R.id.img_app_icon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tapOnTheAdIsAClick() throws Exception {
        HeadlineNativeSplashActivity activity = launchAndShowImage();
        // A tap on the root view counts once and is reported as "2,1", a successful click.
        activity.findViewById(R.id.tt_root_view).performClick();
        assertEquals(1, splash.getClickCount());
        assertTrue(splash.getReports().contains("2,1"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapeShowsTheLandscapeImageAndATapOnTheCountdownSkips() throws Exception {
        HeadlineNativeSplashActivity activity = launchAndShowImage();
        ImageView landscape = activity.findViewById(R.id.img_landscape_big);
        assertTrue(landscape.getDrawable() instanceof BitmapDrawable);
        // In landscape the check-immediately view stays INVISIBLE while the landscape image is
        // shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_check_immediately).getVisibility());

        // Tapping the countdown skips, and the open still counts as SUCCESS because the ad was
        // shown.
        activity.findViewById(R.id.countDownView).performClick();
        assertLeftForMain(activity, OpenResult.SUCCESS);
    }

    @Test
    public void loadOrImageFailureReportsOpenFailureAndLeaves() throws Exception {
        // With no image URL the splash leaves with FAIL after a single idle.
        System.clearProperty("tt.ad.image.url");
        HeadlineNativeSplashActivity noAd = launch("5001121", "887382");
        idle();
        assertLeftForMain(noAd, OpenResult.FAIL);

        System.setProperty("tt.ad.image.url", new File(folder.getRoot(), "missing.png").toURI().toString());
        final HeadlineNativeSplashActivity noImage = launch("5001121", "887382");
        // The missing file fails on the background thread, so the test waits for the finish rather
        // than idling once.
        waitFor(noImage::isFinishing);
        assertLeftForMain(noImage, OpenResult.FAIL);
        // Seven more seconds would cover a full countdown. The result stays FAIL and no second
        // start is recorded, because BaseSplashAgent.leave returns once the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(OpenResult.FAIL, splash.getOpenResult());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyCodeIdLeavesAtOnce() {
        // An empty code id fails checkIDValid, and the hand-over with FAIL is expected without any
        // idling.
        HeadlineNativeSplashActivity activity = launch("5001121", "");
        assertLeftForMain(activity, OpenResult.FAIL);
    }
}
