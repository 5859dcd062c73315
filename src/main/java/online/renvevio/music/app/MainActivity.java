/*
 * Main screen that searches for songs, lists the results and acts on a chosen song. The floating
 * button opens SearchDialogFragment, whose onSearch clears the list and hands the term to
 * SongSearcher; onResults then appends the results and refreshes SongAdapter. Tapping a row
 * remembers the song and opens SongOptionsDialog, whose callbacks play it, download it or open its
 * license and artist pages. Downloads need the storage permission and go through either the system
 * DownloadManager or DownloadService, chosen by the use_dwnl_mngr flag. AdManager shows a banner
 * on creation and interstitials on a fresh launch and on each search.
 */
package online.renvevio.music.app;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import online.renvevio.music.app3.R;

public class MainActivity extends AppCompatActivity implements SongOptionsDialog.SongOptionsListener, SearchDialogFragment.SearchListener, SongSearcher.ResultListener {

    private ListView songList;
    private SongAdapter adapter;
    /**
     * The same list instance the adapter wraps after onCreate, so the search callbacks change it
     * in place and then call notifyDataSetChanged.
     */
    private ArrayList<Song> songs;
    private SongSearcher searcher;
    private FloatingActionButton fab;
    private AdManager adManager;
    /**
     * Kept so that onRequestPermissionsResult, which receives no song, can resume the download
     * after the permission prompt.
     */
    private Song selectedSong;
    private ProgressBar progressBar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ad
        try{
            if (adManager != null) {
                adManager.destroyBanner();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.prog);

        songList = (ListView) findViewById(R.id.listView);
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedSong = songs.get(position);
                SongOptionsDialog.newInstance(songs.get(position)).show(MainActivity.this.getSupportFragmentManager(), "act");
            }
        });


        searcher = new SongSearcher(this, this);


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialogFragment dialogFragment = new SearchDialogFragment();
                dialogFragment.show(MainActivity.this.getSupportFragmentManager(), "searchDialog");
            }
        });


        //init ad
        adManager = new AdManager(this);
        adManager.showBanner((FrameLayout)findViewById(R.id.bannerAdContainer));


        songs = new ArrayList<>();


        if (savedInstanceState != null) {
            // The restored list replaces the new one before the adapter is built, since the
            // adapter holds whichever list it is given.
            songs = (ArrayList<Song>) savedInstanceState.getSerializable("list");
        } else {
            // show the search intro or the rate dialog, or an ad when neither is shown
            if (!showSearchIntro() && !showRateDialog()){
                adManager.showInterstitialAd();
            }
        }


        //song list setup
        adapter = new SongAdapter(this, R.layout.cell, songs);
        songList.setAdapter(adapter);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("list", songs);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set by the first back press and reset 2000 ms later; only a second press inside that window
     * reaches the default handling that closes the activity.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Click back again to exit", Toast.LENGTH_SHORT).show();

            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }


    private boolean showSearchIntro() {
        // Returns false once the intro has been dismissed, so it keeps appearing until the user
        // hides it. The flag is written through the same default shared preferences that Prefs
        // reads.
        if (Prefs.readBoolean(this, "fab_intro_shown")) {
            return false;
        }

        MaterialTapTargetPrompt.Builder fabShowcase = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(fab)
                .setPrimaryText("Start your search")
                .setSecondaryText("Search music by song title, artist name or album");
        fabShowcase.setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {

            @Override
            public void onHidePrompt(MotionEvent e, boolean insideBounds) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit().putBoolean("fab_intro_shown", true).commit();
            }

            @Override
            public void onHidePromptComplete() {
                //nothing
            }
        }).show();
        // True as soon as the prompt is shown, which keeps onCreate from also showing the rate
        // dialog or an ad.
        return  true;
    }

    @Override
    public void onResults(ArrayList<Song> list) {
        progressBar.setVisibility(View.INVISIBLE);
        // A null or empty result leaves the list empty, since onSearch already cleared it, and the
        // user is told instead.
        if (list != null && list.size() != 0) {

            songs.addAll(list);
        } else {
            Toast.makeText(getApplicationContext(), "No results for your search", Toast.LENGTH_SHORT).show();

        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearch(String searchTerm) {
        progressBar.setVisibility(View.VISIBLE);
        // Old results are cleared and the adapter refreshed before searching, so they are not
        // shown while the progress bar runs; onResults then adds to the emptied list.
        songs.clear();
        adapter.notifyDataSetChanged();
        searcher.search(searchTerm);

        //ad
        adManager.showInterstitialAd();
    }


    @Override
    public void onDownloadRequested(Song song) {


        // When the permission is missing, this requests it and returns false; the permission
        // result calls this method again with selectedSong.
        if (requestStoragePermission()) {
            //permission granted, proceed to download
            if (Prefs.readBoolean(this, "use_dwnl_mngr")){
                //use dwnld manager
                String fileName = song.getName().trim() + ".mp3";
                // The song name becomes part of a path, so a name that resolves outside Downloads
                // is refused before anything is enqueued.
                if (!isInDownloadsDir(fileName)) {
                    Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri = Uri.parse(song.getDownloadUrl());
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // DownloadManager handles the transfer, its notification and the media scan
                // itself; the returned id is not kept, so nothing here tracks the download
                // afterwards.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();

                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
                Toast.makeText(this, "Download started...", Toast.LENGTH_SHORT).show();
            }
            else{
                //use download service
                Intent intent = new Intent(this, DownloadService.class);
                // The song travels as a Serializable extra under "item", the key DownloadService
                // reads; repeated calls queue behind the download that is running.
                intent.putExtra("item", song);
                startService(intent);
                Toast.makeText(this, "Download started...", Toast.LENGTH_SHORT).show();

            }

        }
    }

    private boolean isInDownloadsDir(String fileName) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Canonical paths resolve .. segments: ../a.mp3 resolves beside Downloads and fails,
            // while a.mp3 passes. The trailing separator keeps a sibling folder whose name begins
            // the same way from matching, and an IOException counts as outside.
            return new File(dir, fileName).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPlayRequested(Song song) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(song.getDownloadUrl()), "audio/*");
        startActivity(intent);
    }

    @Override
    public void onAuthorInfoRequested(Song song) {
        WebLinkOpener.openUrl(song.getArtistPageUrl(), this);
    }

    @Override
    public void onLicenseRequested(Song song) {
        WebLinkOpener.openUrl(song.getLicenseUrl(), this);
    }

    private boolean showRateDialog() {
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int versionCode) {

                    }
                })
                .monitor();
        // monitor records this launch against the configured conditions of 3 days after install, 3
        // launches and a 2-day reminder; the return value says whether the dialog was actually
        // shown.
        return AppRate.showRateDialogIfMeetsConditions(this);
    }


    public class SongAdapter extends ArrayAdapter<Song> {

        public SongAdapter(Context context, int resource, List<Song> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows offered back by the ListView are reused; a new row is inflated only when none
            // is offered.
            if (convertView == null) {
                //inflate layout
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell, null);
            }

            Song item = getItem(position);

            if (item != null) {
                TextView title = (TextView) convertView.findViewById(R.id.textViewTitle);
                TextView subtitle = (TextView) convertView.findViewById(R.id.textViewSubtitle);
                ImageView imageViewCc = (ImageView) convertView.findViewById(R.id.imageVIewCc);
                if (title != null) {
                    title.setText(item.getName());
                }

                if (subtitle != null) {
                    subtitle.setText(item.getArtist());
                }


            }

            return convertView;
        }
    }


        @Override
        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            switch (requestCode) {
                // The request code matches the one requestStoragePermission sends. An empty
                // grantResults means the prompt was cancelled, which is handled like a denial.
                case MY_PERMISSION_REQUEST_WRITE_STORAGE: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Restarts the download for the song the user picked before the prompt
                        // appeared.
                        onDownloadRequested(selectedSong);

                    } else {

                        Toast.makeText(this, "Download not possible without storage access", Toast.LENGTH_SHORT).show();

                    }
                    return;
                }
            }
        }



        /**
         * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts
         * the asynchronous prompt and returns false, leaving the follow-up to
         * onRequestPermissionsResult.
         */
        private boolean requestStoragePermission() {

            int result = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;

            } else {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST_WRITE_STORAGE);
            }
            return false;

    }

        private static final int MY_PERMISSION_REQUEST_WRITE_STORAGE = 4420;
    }
