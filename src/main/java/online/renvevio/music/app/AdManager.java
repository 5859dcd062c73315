/*
 * Chooses and shows ads from three networks, driven by on/off flags and ad unit ids that
 * LoaderActivity stores in Prefs from a remote config. An activity builds one instance, calls
 * showBanner once with a container view, calls showInterstitialAd whenever a full-screen ad is
 * wanted, and calls destroyBanner when it is destroyed. Only the MoPub banner is kept in a field,
 * so it is the only ad this class later releases.
 */
package online.renvevio.music.app;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdLoaded;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class AdManager {
    private Activity activity;
    /**
     * Set only by addMopubBanner; it stays null when the StartApp banner or no banner is used, and
     * destroyBanner checks for that.
     */
    private MoPubView bannerView;


    public AdManager(Activity activity) {
        this.activity = activity;

    }

    /**
     * MoPub excludes the others: when mopub_enable is true nothing else is shown. Otherwise
     * StartApp and Appnext are checked independently, so with both flags on two interstitials are
     * requested. Flags missing from Prefs read as false, so no ad is shown before a config has
     * ever been stored.
     */
    public void showInterstitialAd() {

        if (Prefs.readBoolean(activity, "mopub_enable") ) {
            showMopubInterstitial();

        }
        else{
            if (Prefs.readBoolean(activity, "startapp_enable")) {
                StartAppAd.showAd(activity);
            }


            if (Prefs.readBoolean(activity, "appnext_enable")) {
                //show appnext
                showAppnextInterstitial();
            }
        }
    }



    private void showAppnextInterstitial() {
        // The Appnext ad is shown from its loaded callback rather than right here, since it has no
        // content to display yet.
        final Interstitial interstitial = new Interstitial(activity, Prefs.readString(activity, "appnext_id"));

        interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                interstitial.showAd();
            }
        });
    }

    private void showMopubInterstitial() {

        // Create a new interstitial.
        MoPubInterstitial mInterstitial = new MoPubInterstitial(activity, Prefs.readString(activity, "mopub_interstitial_id"));

        // Only the loaded callback acts; failures, clicks and dismissals are ignored, so a failed
        // load simply shows nothing.
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                if (interstitial.isReady()) {
                    interstitial.show();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });

        // Start loading the ad.
        mInterstitial.load();
    }



    /**
     * At most one banner is added: the MoPub flag wins over the StartApp flag, and with neither
     * set the container stays empty.
     */
    public void showBanner(FrameLayout bannerAdContainer) {

        if (Prefs.readBoolean(activity, "mopub_banner_enable") ) {
            addMopubBanner(bannerAdContainer);
        }

        else if (Prefs.readBoolean(activity, "startapp_banner_enable")) {
            addStartAppBanner(bannerAdContainer);
        }




    }

    private void addMopubBanner(ViewGroup bannerAdContainer) {
        bannerView = new MoPubView(activity);
        // The banner takes the full width and the height of its content, and it is attached to the
        // container before the ad unit id is set and loading starts.
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerAdContainer.addView(bannerView);
        bannerView.setAdUnitId(Prefs.readString(activity, "mopub_banner_id"));
        bannerView.loadAd();

    }

    private void addStartAppBanner(FrameLayout bannerAdContainer) {
        Banner banner = new Banner(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centers the StartApp banner, which wraps its own width, inside the FrameLayout
        // container.
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        banner.setLayoutParams(params);
        bannerAdContainer.addView(banner);
    }

    /**
     * Exceptions from the SDK's destroy are caught and logged, so tearing down the host activity
     * continues.
     */
    public void destroyBanner() {
        try{
            if(bannerView != null){
                bannerView.destroy();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Static, so LoaderActivity can report the launch before any AdManager exists.
     */
    public static void reportAppOpen(Activity activity) {
        new MoPubConversionTracker().reportAppOpen(activity);
    }
}
