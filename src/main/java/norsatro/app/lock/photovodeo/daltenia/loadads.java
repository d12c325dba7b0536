/*
 * Keeps one shared interstitial ad and lets screens run a callback after it. The callback runs at
 * once when no ad is ready to show, or else when the shown ad is closed. loadintertialads must be
 * called first to create and load the ad; until then, displayInterstitial only runs the callback.
 * After each close the ad is loaded again unless isAdsLastShow is set.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class loadads {
    private static  loadads  mInstance;
    public static boolean isAdsLastShow;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private MyCallback myCallback;

    public interface MyCallback {
        void callbackCall();
    }

    /**
     * Created on the first call and shared by every caller after that.
     */
    public static loadads getInstance() {
        if (mInstance == null) {
            mInstance = new loadads();
        }

        return mInstance;
    }
    public void displayInterstitial(Activity activity, MyCallback callback) {
        this.myCallback = callback;
        // A loaded ad is shown and the callback waits in myCallback until onAdClosed. While a load
        // is in progress, the callback runs now and no ad appears. Otherwise a new load starts and
        // the callback still runs now.
        if (this.interstitial != null) {
            if (this.interstitial.isLoaded()) {
                this.interstitial.show();
            } else if (this.interstitial.isLoading()) {
                if (this.myCallback != null) {
                    this.myCallback.callbackCall();
                    this.myCallback = null;
                }
            } else {
                try {
                    this.interstitial.loadAd(this.adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.myCallback != null) {
                    this.myCallback.callbackCall();
                    this.myCallback = null;
                }
            }
        } else if (callback != null) {
            callback.callbackCall();
            this.myCallback = null;
        }
    }
    public void loadintertialads(final Activity activity) {
        // Each call replaces the previous ad object; the listener keeps this activity for later
        // reloads.
        this.interstitial = new InterstitialAd(activity);
        this.interstitial.setAdUnitId(activity.getResources().getString(R.string.fullpage_id));
        this.adRequest = new AdRequest.Builder().build();
        this.interstitial.loadAd(this.adRequest);
        this.interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            public void onAdOpened() {
                super.onAdOpened();
            }

            public void onAdClosed() {
                super.onAdClosed();
                // The waiting callback runs once and is cleared, so a later close cannot run it
                // again.
                if (loadads.this.myCallback != null) {
                    loadads.this.myCallback.callbackCall();
                    loadads.this.myCallback = null;
                }
                // Builds a new InterstitialAd with the same activity, ready for the next
                // displayInterstitial.
                if (!loadads.isAdsLastShow) {
                    loadads.this.loadintertialads(activity);
                }
            }
        });
    }
}
