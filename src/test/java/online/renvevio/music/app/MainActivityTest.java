/*
 * Drives MainActivity under Robolectric against the song search server. Each test searches through
 * onSearch or the search dialog, clicks list rows to open the per-song action dialog and picks
 * entries from it. It then checks the intents, services, toasts, dialogs and ad SDK logs that
 * follow. Search results arrive from network threads, so the helpers wait with Await.until while
 * the main looper runs. In the action dialog, entry 0 plays, 1 downloads, 2 opens the license and
 * 3 opens the author page, as the tests below use them.
 */
package online.renvevio.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;
import com.mopub.volley.NetworkDispatcher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import online.renvevio.music.app3.R;

/** Jobs 2 to 4 and 6 to 13: the main screen against the stub song search server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** The controller of the latest launch. */
    private ActivityController<MainActivity> controller;

    /**
     * Stores the controller so that a test can recreate the same activity later.
     */
    private ActivityController<MainActivity> launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller;
    }

    /** A main screen whose list holds the stub server's songs for the query. */
    private MainActivity searched(String query) throws InterruptedException {
        // The list fills on the main looper after the network reply, so the wait keeps idling the
        // looper until at least one row is there.
        MainActivity activity = launch().get();
        activity.onSearch(query);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        Await.until(() -> list.getCount() > 0);
        return activity;
    }

    private AlertDialog songDialog(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, position, position);
        // Idling lets the dialog fragment tagged act be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("act");
        return (AlertDialog) fragment.getDialog();
    }

    private Intent pick(MainActivity activity, int position, int item) {
        ListView items = songDialog(activity, position).getListView();
        items.performItemClick(null, item, item);
        // Returns the activity intent that the choice started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenShowsToolbarListHiddenProgressFabAndMopubBanner() {
        Prefs.writeBoolean(app, "mopub_banner_enable", true);
        Prefs.writeBoolean(app, "startapp_banner_enable", true);
        Prefs.writeString(app, "mopub_banner_id", "banner-7");
        MainActivity activity = launch().get();

        assertTrue(activity.getSupportActionBar() != null);
        assertTrue(activity.findViewById(R.id.listView).isShown());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prog).getVisibility());
        assertTrue(activity.findViewById(R.id.fab).isShown());
        FrameLayout banner = (FrameLayout) activity.findViewById(R.id.bannerAdContainer);
        // With both banner flags on, MoPub's view is the one placed first, and it loads with the
        // stored id.
        assertTrue(banner.getChildAt(0) instanceof MoPubView);
        assertEquals("banner banner-7", ShadowLog.getLogsForTag("MoPub").get(0).msg);
    }

    @Test
    public void firstLaunchShowsSearchPromptAndLaterLaunchesReachRatePromptOrInterstitial() {
        Prefs.writeBoolean(app, "mopub_enable", true);
        Prefs.writeString(app, "mopub_interstitial_id", "inter-1");
        MainActivity first = launch().get();
        ViewGroup decor = (ViewGroup) first.getWindow().getDecorView();
        // The prompt is the last child added to the decor view, and its class is matched by simple
        // name only.
        View prompt = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("PromptView", prompt.getClass().getSimpleName());
        // No interstitial is asked for on the very first launch.
        assertTrue(ShadowLog.getLogsForTag("MoPub").isEmpty());

        // A touch on the prompt records fab_intro_shown, which lets the next launch ask for an
        // interstitial.
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(Prefs.readBoolean(app, "fab_intro_shown"));
        launch();
        assertEquals("interstitial inter-1", ShadowLog.getLogsForTag("MoPub").get(0).msg);

        // Once AppRate's conditions are met, its dialog shows instead of the interstitial.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", 1).putInt("android_rate_launch_times", 10).commit();
        // An install date 1 ms after the epoch and ten launches are written straight into
        // AppRate's preference file before this launch.
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The count stays at 1 because the rate dialog took the interstitial's place.
        assertEquals(1, ShadowLog.getLogsForTag("MoPub").size());
    }

    @Test
    public void searchFromDialogListsSongsAndAsksForInterstitial() throws InterruptedException {
        Prefs.writeBoolean(app, "appnext_enable", true);
        Prefs.writeString(app, "appnext_id", "place-1");
        MainActivity activity = launch().get();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("searchDialog")).getDialog();
        // The search field is taken as the first child of the dialog's custom panel.
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("clara");
        // Confirming runs the search, and the Appnext interstitial is logged with its placement id
        // once the looper idles.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("interstitial place-1", ShadowLog.getLogsForTag("Appnext").get(0).msg);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The list is read only once both rows for clara have arrived; row 1 is then rendered
        // through the adapter.
        Await.until(() -> list.getCount() == 2);
        View cell = list.getAdapter().getView(1, null, list);
        assertEquals("River Song", ((TextView) cell.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Clara Voss", ((TextView) cell.findViewById(R.id.textViewSubtitle)).getText().toString());
        // The progress bar is hidden again once results are shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prog).getVisibility());
    }

    @Test
    public void searchWithoutHitsOrWithErrorShowsToast() throws Exception {
        MainActivity activity = searched("clara");
        // The count is taken after a first search, so a new request queue from the next search
        // would raise it.
        long dispatchers = volleyDispatchers();
        activity.onSearch("no such song");
        // The progress bar shows as soon as a search begins, before any reply.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prog).getVisibility());
        Await.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("No results for your search", ShadowToast.getTextOfLatestToast());
        // A search with no hits also empties the list left by the previous search.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
        // An unchanged count means the second search reused the existing request queue.
        assertEquals(dispatchers, volleyDispatchers());

        try (AutoCloseable failing = Await.networkError()) {
            activity.onSearch("clara");
            Await.until(() -> ShadowToast.shownToastCount() == 2);
        }
        // A network failure reports the same text as an empty result.
        assertEquals("No results for your search", ShadowToast.getTextOfLatestToast());
    }

    /** The search threads that are alive; a search that starts no new queue leaves the count. */
    private static long volleyDispatchers() {
        // Thread.getAllStackTraces lists every live thread, so only the difference between two
        // counts is meaningful.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void songDialogOffersAuthorInfoOnlyWithArtistPage() throws InterruptedException {
        // River Song has an artist page but no share URL; ../Escape has neither.
        MainActivity activity = searched("s");
        // The dialog has four entries with an artist page and three without, so only the
        // author-info entry depends on it.
        assertEquals(4, songDialog(activity, 1).getListView().getCount());
        assertEquals(3, songDialog(activity, 3).getListView().getCount());
    }

    @Test
    public void playOpensAudioUrl() throws InterruptedException {
        Intent intent = pick(searched("night"), 0, 0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("audio/*", intent.getType());
        assertEquals("https://api.songfinder.example/audio/3.mp3", intent.getDataString());
    }

    @Test
    public void licenseAndAuthorInfoOpenTheirPages() throws InterruptedException {
        MainActivity activity = searched("night");
        Intent license = pick(activity, 0, 2);
        assertEquals(Intent.ACTION_VIEW, license.getAction());
        // The license entry opens the license page in a VIEW intent, and entry 3 opens the artist
        // page.
        assertEquals("https://creativecommons.org/licenses/by-nc/3.0/", license.getDataString());
        assertEquals("https://api.songfinder.example/artist/the-lanterns", pick(activity, 0, 3).getDataString());
    }

    @Test
    public void downloadAsksForStorageThenStartsServiceOrExplainsRefusal() throws InterruptedException {
        MainActivity activity = searched("morning");
        // Without storage permission, the download entry only requests WRITE_EXTERNAL_STORAGE and
        // starts nothing.
        pick(activity, 0, 1);
        assertNull(shadowOf(activity).getNextStartedService());
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // 4420 is the request code that the result is sent back under; a denial only shows a
        // toast.
        activity.onRequestPermissionsResult(4420, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Download not possible without storage access", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        // The permission is granted on the shadow application too, so any check the activity makes
        // against the system agrees with the result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(4420, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("Morning Light", ((Song) service.getSerializableExtra("item")).getName());
    }

    @Test
    public void downloadManagerSavesTrimmedNameInDownloadsAndRefusesOthers() throws InterruptedException {
        // With use_dwnl_mngr set, downloads go through the system DownloadManager.
        Prefs.writeBoolean(app, "use_dwnl_mngr", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = searched("edge");
        Song song = new Song();
        song.setName(" Morning Light ");
        song.setDownloadUrl("https://api.songfinder.example/audio/1.mp3");
        activity.onDownloadRequested(song);
        assertEquals("Download started...", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // Surrounding spaces are trimmed from the name before it becomes the file name under
        // Download.
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath().endsWith("/Download/Morning Light.mp3"));

        // Picking download for the first edge result is refused with a toast, and no second
        // request reaches DownloadManager.
        pick(activity, 0, 1);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = launch().get();
        activity.onBackPressed();
        // The first press only warns.
        assertEquals("Click back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2001 ms is just past the two-second window, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The third press comes within the window of the second, so the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsListAndReleasesBanner() throws InterruptedException {
        Prefs.writeBoolean(app, "mopub_banner_enable", true);
        searched("clara");
        controller.recreate();
        // The recreated activity shows the two rows without a new wait.
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.listView)).getCount());
        // Entry 0 is the banner's load log; entry 1 shows that the old activity's banner was
        // destroyed.
        assertTrue(ShadowLog.getLogsForTag("MoPub").get(1).msg.startsWith("banner destroyed"));
    }
}
