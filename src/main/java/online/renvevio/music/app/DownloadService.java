/*
 * Downloads songs one at a time into the public Downloads folder as the song name plus .mp3,
 * showing notifications as it goes. Requests arrive as started-service intents carrying a Song
 * under "item"; onStartCommand queues them in pendingSongs and starts a DownloadTask when none is
 * running. Each task streams the file on a background thread and posts percentage progress to a
 * foreground notification. When it finishes, it posts a completed or failed notification, clears
 * the downloading flag and starts the next queued song. The service stops itself once a download
 * ends with the queue empty.
 */
package online.renvevio.music.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import online.renvevio.music.app3.R;

public class DownloadService extends Service {
    /**
     * Used only for the path text in the progress notification; the task and the completed
     * notification look the Downloads folder up themselves.
     */
    public File downloadDir;
    /**
     * Songs waiting for a task; the song being downloaded has already been taken out of it.
     */
    private LinkedList<Song> pendingSongs;
    /**
     * True from the start of a task's background work until its result has been handled;
     * onStartCommand starts a new task only while it is false.
     */
    private boolean downloading;
    private String currentUrl;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is driven only by startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        pendingSongs = new LinkedList<>();
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may restart the service with a null intent, which is
        // ignored here.
        if (intent != null) {
            Song song = null;
            if (intent.getSerializableExtra("item") != null) {
                song = (Song) intent.getSerializableExtra("item");
                currentUrl = song.getDownloadUrl();

                // push inserts at the head and pollFirst takes from the head, so of the songs
                // waiting, the most recently requested one is started next.
                pendingSongs.push(song);
                if (downloading == false) {
                    // The argument passed to execute is not read; the task works on the song given
                    // to its constructor.
                    new DownloadTask(pendingSongs.pollFirst()).execute(new Song());
                }
            }
        }
        // Asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }


    private class DownloadTask extends AsyncTask<Song, Integer, String> {
        
        private Song song;

        public DownloadTask(Song song) {
            this.song = song;
        }

        @Override
        protected void onPreExecute() {
        }

        int progress = 0;

        @Override
        protected String doInBackground(Song... params) {


            downloading = true;
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(song.getDownloadUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File target = new File(dir, song.getName() + ".mp3");
                // Canonical paths resolve any .. in the song name. A name like ../x resolves
                // beside the Downloads folder, fails this prefix check, and the task returns an
                // error string instead of writing the file. The trailing separator keeps a sibling
                // folder whose name merely begins the same way from matching.
                if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
                    return "Invalid file name";
                output = new FileOutputStream(target);

                // Reads in 4 KB chunks; total counts the bytes read so far for the percentage.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked once per chunk, so a cancel stops the loop within one read; the
                    // output stream is still closed by the finally block.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        // total is a long, so total * 100 cannot overflow for large files; for
                        // example, 2048 of 8192 bytes gives 25. With an unknown length (-1)
                        // nothing is published, so no progress notification is shown for that
                        // song.
                        publishProgress((int) (total * 100 / fileLength));
                    }

                    output.write(data, 0, count);
                }
            } catch (Exception e) {

                // Any failure becomes its message string; a non-null result is what
                // onDownloadFinished treats as a failed download.
                return e.toString();
            } finally {
                // Streams are closed before the connection is released, and a close failure is
                // swallowed so that disconnect still runs.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Null signals that the whole stream was written.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // progress holds the last percentage shown, so a notification is rebuilt only when the
            // value changes, not for every 4 KB chunk.
            if (this.progress != progress[0]) {
                showProgressNotification(progress[0], song);
            }
            this.progress = progress[0];
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, the same thread as onStartCommand, so pendingSongs is only
            // touched from that thread.
            onDownloadFinished(result);

        }

        protected void onDownloadFinished(String result) {
            // A non-null result is the error message or HTTP status returned by doInBackground.
            if (result != null) {
                showFailureNotification(song);

            } else {
                showCompletedNotification(song);
                stopForeground(true);
                if (pendingSongs.isEmpty()) stopSelf();
            }

            downloading = false;
            // The next queued song is started from here, so the queue drains one song after
            // another without needing new intents.
            if (pendingSongs.size() > 0) {
                new DownloadTask(pendingSongs.pollFirst()).execute(new Song());
            }
        }
    }

    private void showProgressNotification(int value, Song song) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setTicker("Download in progress...")
                .setProgress(100, value, false)
                .setContentTitle("Download in progress...")
                .setContentText(downloadDir + "/" + song.getName() + ".mp3")
                .setSmallIcon(R.drawable.ic_download)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setOngoing(true);
        // startForeground with the fixed id 1009 both keeps the service in the foreground while
        // downloading and replaces the previous progress value on each update.
        startForeground(1009, notificationBuilder.build());

    }

    private void showFailureNotification(Song song) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setTicker("Download failed")
                .setContentTitle("Download failed")
                .setContentText(song.getName())
                .setSmallIcon(R.drawable.ic_error);
        // The tap action restarts this service with the same song under "item", so tapping the
        // notification retries the download through onStartCommand.
        Intent contentIntent = new Intent(this, DownloadService.class);
        contentIntent.putExtra("item", song);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the new one
        // carries this song.
        notificationBuilder.setContentIntent(PendingIntent.getService(this, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT));


        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Failure and completion use ids 1011 and 1010, apart from the progress id 1009, so they
        // stay visible after stopForeground removes the progress notification.
        manager.notify(1011, notificationBuilder.build());

        stopForeground(true);
        // The service stays while songs are queued; the last download stops it.
        if (pendingSongs.isEmpty()) stopSelf();
    }

    private void showCompletedNotification(Song song) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setTicker("Download completed")
                .setContentTitle("Download completed")
                .setContentText(song.getName())
                .setSmallIcon(R.drawable.ic_download)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Tapping opens the saved file in an audio viewer, and the Share action sends the same
        // file; both paths are built from the song name the same way doInBackground names the
        // file.
        Intent contentIntent = new Intent(Intent.ACTION_VIEW);
        try {
            contentIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + song.getName() + ".mp3")), "audio/*");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + song.getName() + ".mp3");
            shareIntent.setDataAndType(Uri.fromFile(file), "audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(contentPendingIntent);
        // Request code 1 keeps the share pending intent apart from the content pending intent,
        // which uses 0.
        notificationBuilder.addAction(R.drawable.ic_download, "Share", PendingIntent.getActivity(this, 1, shareIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(1010, notificationBuilder.build());

        stopForeground(true);
        // The service stays while songs are queued; the last download stops it.
        if (pendingSongs.isEmpty()) stopSelf();
    }
}
