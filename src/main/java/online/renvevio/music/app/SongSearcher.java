/*
 * Runs a song search against a remote JSON endpoint and reports each outcome asynchronously to the
 * one listener given at construction. search builds a GET URL from the encoded query and queues a
 * Volley array request. On success each array element is mapped to a Song. The request queue is
 * created on first use and kept for later searches.
 */
package online.renvevio.music.app;

import android.content.Context;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.JsonArrayRequest;
import com.mopub.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongSearcher {
    private Context context;
    private ResultListener listener;
    private RequestQueue queue;

    public SongSearcher(Context context, ResultListener listener){
        this.context=context;
        this.listener = listener;
    }
    public interface ResultListener{

        void onResults(ArrayList<Song> songs);
    }

    public void search(String query){
        // Encoding keeps spaces and symbols intact in the query string, e.g. "daft punk" becomes
        // daft+punk.
        String url ="https://api.songfinder.example/api3/search.php?q="+ URLEncoder.encode(query);

        JsonArrayRequest request = new JsonArrayRequest(url
                 , new Response.Listener<JSONArray>(){
            @Override
            public void onResponse(JSONArray response) {
                parseSongs(response);
            }

            public void parseSongs(JSONArray result) {
                ArrayList<Song> songs = null;
                try {
                    songs = new ArrayList<Song>();
                    for (int i =0; i < result.length(); i++) {
                        JSONObject jsonSong = result.getJSONObject(i);
                        Song song = new Song();
                        song.setName(jsonSong.optString("name"));
                        song.setArtist(jsonSong.optString("artist_name"));
                        song.setDownloadUrl(jsonSong.optString("audiodownload"));
                        song.setAlbum(jsonSong.optString("album_name"));
                        song.setArtistPageUrl(jsonSong.optString("artist_page_url"));
                        song.setLicenseLogoUrl(jsonSong.optString("license_logo_url"));
                        song.setLicenseUrl(jsonSong.optString("license_ccurl"));
                        songs.add(song);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse error the listener still receives the songs built so far, e.g.
                    // two songs if the third element is not a JSON object.
                    listener.onResults(songs);
                    return;
                }
                listener.onResults(songs);



            }
            },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure is reported as null, so listeners must tell null
                // (failed) apart from an empty list (no matches).
                listener.onResults(null);
            }
        }
		);


        // One queue serves every search; each new queue would start dispatcher threads of its own.
        if (queue == null) {
            queue = Volley.newRequestQueue(context, new HurlStack());
        }
        queue.add(request);
    }

}
