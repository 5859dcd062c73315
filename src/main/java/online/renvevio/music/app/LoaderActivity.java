/*
 * Splash screen that fetches the remote ad configuration with Volley and copies its flags and ids
 * into Prefs for AdManager. It then starts the StartApp SDK when that network is enabled and
 * replaces itself with MainActivity. MainActivity opens whether the request succeeds or fails; on
 * failure, the values stored by an earlier launch, or false and null defaults, are used.
 */
package online.renvevio.music.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import online.renvevio.music.app3.R;

import org.json.JSONObject;

public class LoaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);

        //MopubConversionTracker
        AdManager.reportAppOpen(this);
        // Volley delivers both listeners on the main thread, so they can start activities
        // directly.
        loadAds();
    }


    private void loadAds() {

        RequestQueue queue = Volley.newRequestQueue(this, new HurlStack());

        JsonObjectRequest request = new JsonObjectRequest("https://www.adconfig.example/api3/ads.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                handleAds(response);
            }

            // Keys are read in order with getBoolean and getString, which throw when a key is
            // missing or has the wrong type. The catch then skips the remaining writes, while the
            // earlier ones stay stored. use_dwnl_mngr uses optBoolean and defaults to false, but
            // it is written only if every earlier key was present.
            public void handleAds(JSONObject json) {
                try {
                    Prefs.writeBoolean(getApplicationContext(), "mopub_enable", json.getBoolean("mopub_enable"));
                    Prefs.writeBoolean(getApplicationContext(), "appnext_enable", json.getBoolean("appnext_enable"));
                    Prefs.writeBoolean(getApplicationContext(), "startapp_enable", json.getBoolean("startapp_enable"));
                    Prefs.writeBoolean(getApplicationContext(), "mopub_banner_enable", json.getBoolean("mopub_banner_enable"));
                    Prefs.writeBoolean(getApplicationContext(), "startapp_banner_enable", json.getBoolean("startapp_banner_enable"));
                    Prefs.writeString(getApplicationContext(), "mopub_banner_id", json.getString("mopub_banner_id"));
                    Prefs.writeString(getApplicationContext(), "mopub_interstitial_id", json.getString("mopub_interstitial_id"));
                    Prefs.writeString(getApplicationContext(), "appnext_id", json.getString("appnext_id"));
                    Prefs.writeString(getApplicationContext(), "startapp_id", json.getString("startapp_id"));
                    Prefs.writeBoolean(getApplicationContext(), "use_dwnl_mngr",  json.optBoolean("use_dwnl_mngr"));



                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Read back from Prefs after the writes, so a failed parse falls back to the flag
                // and id stored last time.
                if(Prefs.readBoolean(getApplicationContext(), "startapp_enable")){
                    StartAppSDK.init(LoaderActivity.this, Prefs.readString(getApplicationContext(), "startapp_id"), true);
                    StartAppAd.disableSplash();
                }
                openMainActivity();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same initialisation as on success, using whatever an earlier launch stored.
                if(Prefs.readBoolean(getApplicationContext(), "startapp_enable")){
                    StartAppSDK.init(LoaderActivity.this, Prefs.readString(getApplicationContext(), "startapp_id"), true);

                    StartAppAd.disableSplash();
                }

                openMainActivity();


            }
        });
        queue.add(request);


    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Together with finish, this takes the loader off the back stack, so pressing back in
        // MainActivity does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
