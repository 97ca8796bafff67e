/*
 * Runs the library end to end in one Robolectric test and prints what each ad param records.
 * GameActivity is registered as the app's launcher, and a PNG is written whose file URI goes into
 * the tt.ad.image.url property. HeadlineNativeSplashActivity is then started and idled until it
 * finishes, and the launch intent it starts is used to build GameActivity. MiAgent and
 * MiNativeAgent are initialised on that activity and driven through load, open and close, with
 * idling between steps. Last, an XML string is parsed into an AppInfo.
 */
package com.norneVio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.psoffers.appinfo.AppInfo;
import com.google.psoffers.appinfo.AppInfoSaxHandler;
import com.norneVio.ADAgents.HeadlineNativeSplashActivity;
import com.norneVio.ADAgents.MiAgent;
import com.norneVio.ADAgents.MiNativeAgent;
import com.norneVio.ADAgents.R;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseSplashAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * One short run of the library as a game and its mediation core use it, under Robolectric:
 * the native splash hands over to the game's activity, which drives both Mi agents, and an
 * app-info document is read. Run: mvn -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /** The game's main activity. */
    public static class GameActivity extends Activity {
    }

    /**
     * Sleeping alone is not enough under Robolectric's paused main looper. idleFor then runs
     * whatever the background threads posted and moves the clock on by the same span, so delayed
     * posts such as countdown ticks fire.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis); // lets the picture download and the start-up retry thread answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Position and size are stored as strings, and ADParam copies the map, so the local one is not
     * kept.
     */
    private static ADParam param(int id, String code, String x, String y, String width, String height) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("x", x);
        values.put("y", y);
        values.put("width", width);
        values.put("height", height);
        return new ADParam(id, code, values);
    }

    /**
     * Reports is the list of "type,result" strings that ADManager.onADTJ adds, so "1,1" means a
     * successful show.
     */
    private static void print(String what, ADParam param) {
        System.out.println("EXAMPLE " + what + ": status=" + param.getStatus() + " open="
                + param.getOpenResult() + " clicks=" + param.getClickCount() + " reports=" + param.getReports());
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, and so every VigameLog line, to the console beside the
        // EXAMPLE lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The game's manifest names GameActivity as its launcher; Android gives the app icon.
        ComponentName game = new ComponentName(app, GameActivity.class);
        // Without this entry and the launcher filter below, getLaunchIntentForPackage in
        // SplashManager returns null, and the splash logs an error instead of starting anything.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));

        // A real PNG on disk gives the splash a picture it can open through a file URI.
        File png = File.createTempFile("splash-ad", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(690, 690, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The tests of this library expect the splash to fail when this property is cleared, so it
        // is set before the splash is built.
        System.setProperty("tt.ad.image.url", png.toURI().toString());

        // 1. The native splash, from launch to the hand-over.
        ADParam splash = param(1, "887382", "-1", "-1", "-1", "-1");
        Intent splashIntent = new Intent(app, HeadlineNativeSplashActivity.class)
                .putExtra(BaseSplashAgent.EXTRA_APP_ID, "5001121")
                .putExtra(BaseSplashAgent.EXTRA_CODE_ID, "887382")
                .putExtra(BaseSplashAgent.EXTRA_AD_PARAM, splash);
        // setup() takes the activity through create, start and resume, so the splash begins its
        // work at once.
        Activity splashActivity = Robolectric.buildActivity(HeadlineNativeSplashActivity.class, splashIntent).setup().get();
        // At most eight one-second idles, enough for the picture load plus the five-second
        // countdown. The loop stops early once the splash is finishing.
        for (int i = 0; i < 8 && !splashActivity.isFinishing(); i++) {
            idle(1000);
        }
        // Pops the intent SplashManager started; it names GameActivity because that is the only
        // launcher registered above.
        Intent next = shadowOf(app).getNextStartedActivity();
        print("splash", splash);
        System.out.println("EXAMPLE splash finished=" + splashActivity.isFinishing() + " handed over to "
                + next.getComponent().getClassName());

        // 2. The game's activity: the mediation core drives both Mi agents.
        Activity activity = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        MiAgent mi = new MiAgent();
        MiNativeAgent miNative = new MiNativeAgent();
        // BaseADAgent.init stores the activity, and both agents get it before their ad sources are
        // loaded.
        mi.init(activity);
        miNative.init(activity);
        mi.loadAdSource(new ADSourceParam("2882303761517"));
        miNative.loadAdSource(new ADSourceParam("2882303761517"));
        // Gives the agents' start-up work 1.5 seconds of real and looper time before any ad is
        // loaded.
        idle(1500);

        // All four values are -1 as they stand here; only the message param below gets a concrete
        // position and size (0, 0, 400, 120).
        ADParam plaque = param(2, "plaque-code", "-1", "-1", "-1", "-1");
        ADParam banner = param(3, "banner-code", "-1", "-1", "-1", "-1");
        ADParam video = param(4, "video-code", "-1", "-1", "-1", "-1");
        mi.loadIntersitial(plaque);
        mi.loadBanner(banner);
        mi.loadVideo(video);
        idle(100);
        mi.openIntersitial(plaque);
        mi.openBanner(banner);
        mi.openVideo(video);
        idle(100);
        // The decor view's last child is fetched again for each click, since the first close
        // changes which child is last.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(1).performClick(); // the player closes the video
        ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(1).performClick(); // and the interstitial
        mi.closeBanner(banner);
        mi.closeVideo(video);
        print("MiAgent interstitial", plaque);
        print("MiAgent banner", banner);
        print("MiAgent video", video);

        ADParam nativePlaque = param(5, "native-plaque-code", "-1", "-1", "-1", "-1");
        ADParam nativeBanner = param(6, "native-banner-code", "-1", "-1", "-1", "-1");
        ADParam msg = param(7, "msg-code", "0", "0", "400", "120");
        miNative.loadIntersitial(nativePlaque);
        miNative.loadBanner(nativeBanner);
        miNative.loadMsg(msg);
        idle(100);
        miNative.openIntersitial(nativePlaque);
        miNative.openBanner(nativeBanner);
        miNative.openMsg(msg);
        idle(100);
        miNative.closeBanner(nativeBanner);
        miNative.closeMsg(msg);
        print("MiNativeAgent native interstitial", nativePlaque);
        print("MiNativeAgent native banner", nativeBanner);
        print("MiNativeAgent message", msg);

        // 3. An app-info document.
        String xml = "<app>\n  <name>Tower Rush</name>\n  <appid>10086</appid>\n  <size>23.5M</size>\n"
                + "  <starnum>4</starnum>\n  <paytype>1</paytype>\n  <downloads>120000</downloads>\n"
                + "  <recommend>2</recommend>\n  <tag>strategy</tag>\n  <version>1.2.3</version>\n"
                + "  <data>2026-11-30</data>\n  <detail>Build towers.</detail>\n"
                + "  <pic>http://img.example.com/icon.png</pic>\n  <apk>http://dl.example.com/tower.apk</apk>\n"
                + "  <map>http://img.example.com/1.jpg</map>\n  <map>http://img.example.com/2.jpg</map>\n</app>";
        // Parsed the same way as in AppInfoSaxHandlerTest, with a namespace-aware factory.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        AppInfo info = new AppInfo();
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new AppInfoSaxHandler(info));
        // thumbnails has six slots from the start, so index 0 exists even with no map element and
        // would then print null. Here it holds the first of the two maps.
        System.out.println("EXAMPLE app info: name=" + info.name + " appid=" + info.appId + " size=" + info.size
                + " starnum=" + info.starNum + " paytype=" + info.payType + " downloads=" + info.downloads
                + " recommend=" + info.recommend + " tag=" + info.tag + " version=" + info.version
                + " data=" + info.data + " detail=" + info.detail + " pic=" + info.pic + " apk=" + info.apkUrl
                + " thumbnails=" + info.thumbnailCount + " first=" + info.thumbnails[0]);
    }
}
