/*
 * Calls DownloadService.onStartCommand by hand with a Song in the item extra. It then steps the
 * paused main looper to check the file written under the public Downloads directory and the
 * notifications posted. Completion is expected under notification id 1010 and failure under 1011.
 */
package online.renvevio.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import online.renvevio.music.app3.R;

/** Job 9: DownloadService saving the stub server's audio into Downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        // Each download task runs where it is started, so a test sees the order of the queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The directory is made up front, so the tests do not depend on the service creating it.
        downloads.mkdirs();
        // Only create() runs here; each start comes through start(), which calls onStartCommand
        // directly.
        service = Robolectric.buildService(DownloadService.class).create();
    }

    private void start(String name, String path) {
        Song song = new Song();
        song.setName(name);
        song.setDownloadUrl("https://api.songfinder.example/" + path);
        // The Song travels as the item extra, the same key that the retry intent is checked for
        // below.
        service.get().onStartCommand(new Intent(app, DownloadService.class).putExtra("item", song), 0, 1);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void savesSongWithProgressThenCompletedNotificationThatOpensAndShares() {
        start("Morning Light", "audio/1.mp3");
        // Only one task runs, so the foreground notification is caught mid-download, before
        // progress reaches 100; idle() then runs the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) < 100);
        assertEquals(R.drawable.ic_download, progress.getSmallIcon().getResId());
        shadowOf(Looper.getMainLooper()).idle();

        File file = new File(downloads, "Morning Light.mp3");
        // The expected size is 12388 bytes: three full 4096-byte buffers plus 100. A copy that
        // dropped a partial last buffer would come out 100 bytes short.
        assertEquals(3 * 4096 + 100, file.length());
        Notification done = notification(1010);
        assertEquals("Download completed", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification and its Share action both carry the saved file's URI.
        assertEquals(Uri.fromFile(file), shadowOf(done.contentIntent).getSavedIntent().getData());
        assertEquals("Share", done.actions[0].title.toString());
        Intent share = shadowOf(done.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failureOrNameOutsideDownloadsNotifiesAndATapRetries() {
        // A name with ../ would resolve to the parent of Downloads, and the check below looks
        // exactly there.
        start("../Escape", "audio/4.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(downloads, "../Escape.mp3").exists());
        // The failure notification's text is the song name.
        assertEquals("../Escape", notification(1011).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // This download fails, and its notification replaces the earlier one under the same id.
        start("Lost", "missing.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        Notification failed = notification(1011);
        assertEquals("Download failed", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_error, failed.getSmallIcon().getResId());
        // The tap intent targets DownloadService again with the same Song, so a tap restarts the
        // download.
        Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals(DownloadService.class.getName(), retry.getComponent().getClassName());
        assertEquals("Lost", ((Song) retry.getSerializableExtra("item")).getName());
    }

    @Test
    public void requestDuringDownloadIsQueued() {
        start("First", "audio/1.mp3");
        start("Second", "audio/2.mp3");
        // Although tasks run inline, the second file is absent right after its start, so the
        // service holds the request back while the first download runs.
        assertFalse(new File(downloads, "Second.mp3").exists());
        while (notification(1010) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The service stays alive while the second download remains, and it stops itself only
        // after the queue is empty.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(new File(downloads, "First.mp3").exists());
        assertTrue(new File(downloads, "Second.mp3").exists());
    }
}
