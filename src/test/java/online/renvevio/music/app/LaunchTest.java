/*
 * Launches whatever activity the manifest marks as the launcher and waits, by polling the main
 * looper, until it starts MainActivity. It then checks the ad settings stored and the SDK calls
 * made. The second test repeats the launch with every HTTPS request failing.
 */
package online.renvevio.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the launcher activity that the manifest names, against the stub ad config server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The class is taken from the launch intent at run time, so the test follows the manifest
     * rather than a fixed class.
     */
    private Activity launch() throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    @Test
    public void launcherFetchesConfigAndOpensMain() throws Exception {
        Activity loader = launch();
        // getNextStartedActivity returns null until the loader moves on, and Await.until keeps
        // polling until it does not.
        Intent next = Await.until(() -> shadowOf(loader).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Prefs.readBoolean(app, "startapp_enable"));
        assertEquals("mopub-banner-1", Prefs.readString(app, "mopub_banner_id"));
        // The app-open report and StartApp's init with the fetched app id are both logged.
        assertTrue(ShadowLog.getLogsForTag("MoPub").get(0).msg.startsWith("app open"));
        assertEquals("init startapp-app-1", ShadowLog.getLogsForTag("StartApp").get(0).msg);
    }

    @Test
    public void networkErrorGoesOnWithStoredValues() throws Exception {
        Prefs.writeBoolean(app, "startapp_enable", true);
        Prefs.writeString(app, "startapp_id", "stored-app");
        try (AutoCloseable failing = Await.networkError()) {
            Activity loader = launch();
            Intent next = Await.until(() -> shadowOf(loader).getNextStartedActivity());
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
        // StartApp's init falls back to the stored id, and mopub_banner_id stays null because no
        // config arrived.
        assertEquals("init stored-app", ShadowLog.getLogsForTag("StartApp").get(0).msg);
        assertNull(Prefs.readString(app, "mopub_banner_id"));
    }
}
