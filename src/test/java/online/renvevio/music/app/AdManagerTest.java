/*
 * Checks which ad SDK calls AdManager makes, going by the flags and ids written through Prefs.
 * Each SDK class logs under its own tag, so ShadowLog shows which SDKs were asked and with what
 * id.
 */
package online.renvevio.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 5 and the banner choice: which ad stand-ins AdManager asks, for the stored flags. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void mopubInterstitialComesFirstElseStartAppAndAppnext() {
        Prefs.writeBoolean(activity, "mopub_enable", true);
        Prefs.writeBoolean(activity, "startapp_enable", true);
        Prefs.writeBoolean(activity, "appnext_enable", true);
        Prefs.writeString(activity, "mopub_interstitial_id", "inter-1");
        Prefs.writeString(activity, "appnext_id", "place-1");
        // A fresh AdManager is built after the flags are written, so the test never relies on an
        // existing instance seeing later changes.
        new AdManager(activity).showInterstitialAd();
        // MoPub takes precedence: its interstitial is shown although StartApp and Appnext are
        // enabled too, and neither of them is asked.
        assertEquals("interstitial inter-1", ShadowLog.getLogsForTag("MoPub").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("StartApp").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Appnext").isEmpty());

        Prefs.writeBoolean(activity, "mopub_enable", false);
        new AdManager(activity).showInterstitialAd();
        // The log keeps the first call, so a size of 1 proves the second AdManager never asked
        // MoPub.
        assertEquals(1, ShadowLog.getLogsForTag("MoPub").size());
        assertEquals("interstitial", ShadowLog.getLogsForTag("StartApp").get(0).msg);
        assertEquals("interstitial place-1", ShadowLog.getLogsForTag("Appnext").get(0).msg);
    }

    @Test
    public void startAppBannerWithoutMopubBannerElseNone() {
        FrameLayout container = new FrameLayout(activity);
        new AdManager(activity).showBanner(container);
        // With no banner flag written, nothing is added to the container.
        assertEquals(0, container.getChildCount());

        Prefs.writeBoolean(activity, "startapp_banner_enable", true);
        new AdManager(activity).showBanner(container);
        assertTrue(container.getChildAt(0) instanceof Banner);
    }
}
