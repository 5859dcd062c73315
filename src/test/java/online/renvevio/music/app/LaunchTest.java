package online.renvevio.music.app;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void launcherFetchesConfigAndOpensMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loader = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Intent next = Await.until(() -> shadowOf(loader).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Prefs.readBoolean(app, "startapp_enable"));
        assertEquals("mopub-banner-1", Prefs.readString(app, "mopub_banner_id"));
        assertTrue(ShadowLog.getLogsForTag("MoPub").get(0).msg.startsWith("app open"));
        assertEquals("init startapp-app-1", ShadowLog.getLogsForTag("StartApp").get(0).msg);
    }
}
