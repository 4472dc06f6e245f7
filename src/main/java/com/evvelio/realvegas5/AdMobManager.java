/*
 * Wraps two AdMob interstitial slots, a regular one and one for app launch, behind static calls
 * and reports their state to the Cocos2d-x script side. init builds the single instance, then on
 * the UI thread initializes the SDK, attaches one listener per slot and loads both. Each listener
 * forwards to shared handlers with a flag naming its slot. A countdown of pending loads makes the
 * pair send one combined loaded or error event. The init callback id is answered once, by
 * whichever of the fallback timer or that combined result reaches the GL thread first.
 */
package com.evvelio.realvegas5;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdMobManager
{
    /**
     * Set only by init; the static entry points throw NullPointerException if they are called
     * before it.
     */
    private static AdMobManager instance;
    private static Log log = new Log("AdMobManager");
    private InterstitialAd interstitial;
    private InterstitialAd interstitialOnLaunch;
    /**
     * Script callback id waiting for the init answer; zero or less means none is pending. Each
     * path that answers resets it to 0, so any later path finds it cleared and stays silent.
     */
    private int initCallbackId = 0;
    /**
     * Load outcomes still expected before one combined event is sent: 2 after the first load of
     * both slots, 1 after the regular slot reloads, and 0 when outcomes should only update the
     * flags.
     */
    private int loadCountdown = 0;
    /**
     * Set when a slot's ad loads and cleared when it opens; checkInterstitial returns these flags
     * without asking the SDK.
     */
    private boolean isAvailable = false;
    private boolean isAvailableOnLaunch = false;
 
    /**
     * Replaces any earlier instance, so calling init again starts with fresh state and new loads.
     */
    public static void init(final String appId, final String adUnitId, String adUnitIdOnLaunch, final boolean waitForInterstitial, final int callbackId)
    {
        instance = new AdMobManager();
        instance.init2(appId, adUnitId, adUnitIdOnLaunch, waitForInterstitial, callbackId);
    }
    
    public static boolean checkInterstitial(boolean onLaunch)
    {
        return instance.checkInterstitial2(onLaunch);
    }

    public static void showInterstitial(boolean onLaunch)
    {
        instance.showInterstitial2(onLaunch);
    }
    
    private void init2(final String appId, final String adUnitId, final String adUnitIdOnLaunch, final boolean waitForInterstitial, final int callbackId)
    {
        log.method();
        log.d("appId: " + appId);
        log.d("adUnitId: " + adUnitId);
        log.d("waitForInterstitial: " + waitForInterstitial);
        log.d("callbackId: " + callbackId);
        
        this.initCallbackId = callbackId;
        
        AppActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                MobileAds.initialize(AppActivity.instance, appId);
                
                interstitial = new InterstitialAd(AppActivity.instance);
                interstitial.setAdUnitId(adUnitId);
                interstitial.setAdListener(new AdListener() 
                {
                    public void onAdLoaded()
                    {
                        AdMobManager.this.onAdLoaded(false);
                    }

                    public void onAdFailedToLoad(int errorCode)
                    {
                        AdMobManager.this.onAdFailedToLoad(errorCode);
                    }
                    
                    public void onAdOpened()
                    {
                        AdMobManager.this.onAdOpened(false);
                    }
                    
                    public void onAdClosed()
                    {
                        AdMobManager.this.onAdClosed(false);
                    }
                    
                    public void onAdLeftApplication()
                    {
                        AdMobManager.this.onAdLeftApplication();
                    }
                });
                
                interstitialOnLaunch = new InterstitialAd(AppActivity.instance);
                interstitialOnLaunch.setAdUnitId(adUnitIdOnLaunch);
                interstitialOnLaunch.setAdListener(new AdListener() 
                {
                    public void onAdLoaded()
                    {
                        AdMobManager.this.onAdLoaded(true);
                    }

                    public void onAdFailedToLoad(int errorCode)
                    {
                        AdMobManager.this.onAdFailedToLoad(errorCode);
                    }
                    
                    public void onAdOpened()
                    {
                        AdMobManager.this.onAdOpened(true);
                    }
                    
                    public void onAdClosed()
                    {
                        AdMobManager.this.onAdClosed(true);
                    }

                    public void onAdLeftApplication()
                    {
                        AdMobManager.this.onAdLeftApplication();
                    }
                });
                
                String resultString;
                int delaySeconds;

                // When waiting, the fallback answer is false after 10 s. Without waiting, the answer
                // is true after 0 s. Both slots start loading either way, after the fallback.
                if (waitForInterstitial)
                {
                    resultString = "false";
                    delaySeconds = 10;
                }
                else
                {
                    resultString = "true";
                    delaySeconds = 0;
                }

                // With no callback id, no fallback is posted and the script only gets the load
                // result events.
                if (initCallbackId > 0)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            AppActivity.instance.runOnGLThread(new Runnable()
                            {
                                public void run()
                                {
                                    // Checked again on the GL thread because the load result may
                                    // already have answered and cleared the id. For example, with
                                    // waitForInterstitial and both loads done in 3 s, the 10 s
                                    // timer finds 0 and does nothing.
                                    if (initCallbackId > 0)
                                    {
                                        // resultString is the literal true or false, so the script
                                        // that runs reads, for example, Native.callback(7, false).
                                        Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + initCallbackId + ", " + resultString + ")");

                                        initCallbackId = 0;
                                    }
                                }
                            });
                        }
                    }, delaySeconds * 1000);
                }

                loadInterstitial();
            }
        });
    }
    
    private void loadInterstitial()
    {
        log.method();
        
        // Each of the two loads reports through onAdLoaded or onAdFailedToLoad, and each report
        // lowers this, so the combined event fires on the second outcome.
        loadCountdown = 2;
        interstitial.loadAd(new AdRequest.Builder().build());
        interstitialOnLaunch.loadAd(new AdRequest.Builder().build());
    }
    
    private boolean checkInterstitial2(boolean onLaunch)
    {
        log.method();
        
        return onLaunch ? isAvailableOnLaunch : isAvailable;
    }
    
    private void showInterstitial2(final boolean isOnLaunch)
    {
        log.method();

        // The ads are checked and shown on the UI thread, the same thread that created and loaded
        // them in init2.
        AppActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Each branch returns after show; the listener's onAdOpened and onAdClosed then
                // send the real appeared and dismissed events.
                if (isOnLaunch)
                {
                    if (interstitialOnLaunch.isLoaded())
                    {
                        interstitialOnLaunch.show();

                        return;
                    }
                }
                else
                {
                    if (interstitial.isLoaded())
                    {
                        interstitial.show();

                        return;
                    }
                }

                // Reached when the chosen slot has no loaded ad. The script still gets an appeared
                // event and then a dismissed event at once, so code waiting for the dismissal
                // carries on.
                AppActivity.instance.runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialAppeared('admob')");
                        Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialDismissed('admob')");
                    }
                });
            }
        });
    }
    
    /**
     * Marks the slot ready, then counts down the pending outcomes. Traced after init: the first
     * slot loads and 2 becomes 1, so it returns. The second loads and 1 becomes 0, which sends
     * onInterstitialLoaded and a true init answer. When the countdown is already 0, only the flag
     * changes.
     */
    private void onAdLoaded(final boolean onLaunch)
    {
        log.method();
        
        if (onLaunch)
        {
            isAvailableOnLaunch = true;
        }
        else
        {
            isAvailable = true;
        }
        
        if (loadCountdown > 0)
        {
            loadCountdown--;
            
            if (loadCountdown > 0)
            {
                return;
            }
            
            AppActivity.instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialLoaded('admob')");

                    if (initCallbackId > 0)
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + initCallbackId + ", true)");

                        initCallbackId = 0;
                    }
                }
            });
        }
    }
    
    /**
     * Both slots share this handler, so the failing slot is not identified. The error code is
     * turned into a label only for the log, and a code not listed logs an empty label.
     */
    private void onAdFailedToLoad(int errorCode)
    {
        log.method();
        log.e("errorCode: " + errorCode);
        
        String error = "";
        
        switch (errorCode)
        {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            {
                error = "internal error";
                
                break;
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
            {
                error = "invalid request";
                
                break;
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
            {
                error = "network error";
                
                break;
            }
            case AdRequest.ERROR_CODE_NO_FILL:
            {
                error = "no fill";
                
                break;
            }
        }
        
        log.e("error: " + error);

        // Uses the same countdown as onAdLoaded, so the combined event reflects whichever outcome
        // came last. If one slot loads and the other then fails, the script gets
        // onInterstitialLoadingError and a false init answer even though one slot can be shown.
        if (loadCountdown > 0)
        {
            loadCountdown--;
            
            if (loadCountdown > 0)
            {
                return;
            }
            
            AppActivity.instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialLoadingError('admob')");

                    if (initCallbackId > 0)
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + initCallbackId + ", false)");

                        initCallbackId = 0;
                    }
                }
            });
        }
    }
    
    /**
     * Clears the slot's flag as soon as its ad is shown, so checkInterstitial reports it as
     * unavailable until a new load succeeds.
     */
    private void onAdOpened(boolean onLaunch)
    {
        log.method();
        
        if (onLaunch)
        {
            isAvailableOnLaunch = false;
        }
        else
        {
            isAvailable = false;
        }
        
        AppActivity.instance.runOnGLThread(new Runnable()
        {
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialAppeared('admob')");
            }
        });
    }
    
    private void onAdClosed(boolean onLaunch)
    {
        log.method();
        
        // Only the regular slot reloads after closing. Its countdown of 1 lets that single outcome
        // trigger the loaded or error event. The launch slot stays unavailable after it has been
        // shown once.
        if (!onLaunch)
        {
            loadCountdown = 1;
            interstitial.loadAd(new AdRequest.Builder().build());
        }
        
        AppActivity.instance.runOnGLThread(new Runnable()
        {
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialDismissed('admob')");
            }
        });
    }
    
    /**
     * Runs when the user taps the ad and leaves the app; it is reported to the script as a click
     * for either slot.
     */
    private void onAdLeftApplication()
    {
        log.method();

        AppActivity.instance.runOnGLThread(new Runnable()
        {
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialClicked('admob')");
            }
        });
    }
}
