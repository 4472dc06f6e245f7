/*
 * Wraps a single AppLovin interstitial behind static calls and reports its state to the Cocos2d-x
 * script side. init builds the one instance, initializes the SDK on the UI thread, schedules the
 * fallback init answer and starts a load. The load listener stores the ad and answers the pending
 * init callback with true, or with false on failure. showInterstitial displays the stored ad in a
 * dialog whose listeners send appeared, dismissed and clicked events, and starts the next load
 * once the ad is hidden.
 */
package com.evvelio.realvegas5;

import android.os.Handler;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppLovinManager
{
    /**
     * Null until init runs; the static entry points throw NullPointerException before then.
     */
    private static AppLovinManager instance;
    private static Log log = new Log("AppLovinManager");
    /**
     * The latest ad from the load listener. It is kept after display, so isAvailable, not this
     * field, tells whether an ad may be shown.
     */
    private AppLovinAd interstitial = null;
    /**
     * Script callback id waiting for the init answer; whichever path answers first clears it to 0,
     * so the answer is sent only once.
     */
    private int initCallbackId = 0;
    private boolean isAvailable = false;
 
    public static void init(final boolean waitForInterstitial, final int callbackId)
    {
        instance = new AppLovinManager();
        instance.init2(waitForInterstitial, callbackId);
    }
    
    public static boolean checkInterstitial()
    {
        return instance.checkInterstitial2();
    }

    public static void showInterstitial()
    {
        instance.showInterstitial2();
    }
    
    private void init2(final boolean waitForInterstitial, final int callbackId)
    {
        log.method();
        log.d("waitForInterstitial: " + waitForInterstitial);
        log.d("callbackId: " + callbackId);
        
        this.initCallbackId = callbackId;
        
        AppActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AppLovinSdk.initializeSdk(AppActivity.instance);
                
                String resultString;
                int delaySeconds;

                // When waiting, the fallback answer is false after 10 s (10000 ms). Otherwise it
                // is true immediately. The ad loads either way, after the fallback.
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

                // No fallback is scheduled when there is no callback id.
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
                                    // Checked again because adReceived or failedToReceiveAd may
                                    // already have answered. For example, while waiting, if the ad
                                    // arrives in 2 s, the 10 s timer finds 0 and stays silent.
                                    if (initCallbackId > 0)
                                    {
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
        
        AppLovinSdk sdk = AppLovinSdk.getInstance(AppActivity.instance);

        // Each call requests one ad. Nothing here retries after failedToReceiveAd; loading starts
        // again only from adHidden or a new init.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
        {
            public void adReceived(AppLovinAd ad)
            {
                log.method();

                // Keeps the ad for showAndRender and marks it ready for checkInterstitial.
                interstitial = ad;
                isAvailable = true;

                AppActivity.instance.runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialLoaded('applovin')");

                        if (initCallbackId > 0)
                        {
                            Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + initCallbackId + ", true)");

                            initCallbackId = 0;
                        }
                    }
                });
            }
            
            public void failedToReceiveAd(int errorCode)
            {
                log.method();
                log.e("errorCode: " + errorCode);

                AppActivity.instance.runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialLoadingError('applovin')");

                        if (initCallbackId > 0)
                        {
                            Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + initCallbackId + ", false)");

                            initCallbackId = 0;
                        }
                    }
                });
            }
        });
    }
    
    private boolean checkInterstitial2()
    {
        log.method();
        
        return isAvailable;
    }
    
    private void showInterstitial2()
    {
        log.method();
        
        // Returns without any script event when nothing is loaded, so the script gets neither an
        // appeared nor a dismissed event in this case.
        if (!isAvailable)
        {
            log.e("not available");
            
            return;
        }
        
        AppActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // A new dialog and new listeners are created for each show, bound to the current
                // activity.
                AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AppActivity.instance), AppActivity.instance);
                
                dialog.setAdDisplayListener(new AppLovinAdDisplayListener()
                {
                    public void adDisplayed(AppLovinAd ad)
                    {
                        log.method();

                        // Cleared on display, so checkInterstitial reports false until the reload
                        // started in adHidden succeeds.
                        isAvailable = false;

                        AppActivity.instance.runOnGLThread(new Runnable()
                        {
                            public void run()
                            {
                                Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialAppeared('applovin')");
                            }
                        });
                    }
                    
                    public void adHidden(AppLovinAd ad)
                    {
                        log.method();

                        AppActivity.instance.runOnGLThread(new Runnable()
                        {
                            public void run()
                            {
                                Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialDismissed('applovin')");
                            }
                        });

                        // The reload is posted to the UI thread, the same thread where init2
                        // started the first load.
                        AppActivity.instance.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                loadInterstitial();
                            }
                        });
                    }
                });

                dialog.setAdClickListener(new AppLovinAdClickListener()
                {
                    public void adClicked(AppLovinAd ad)
                    {
                        log.method();

                        AppActivity.instance.runOnGLThread(new Runnable()
                        {
                            public void run()
                            {
                                Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialClicked('applovin')");
                            }
                        });
                    }
                });

                // Renders the ad stored by adReceived; isAvailable was checked before this
                // runnable was posted.
                dialog.showAndRender(interstitial);
            }
        });
    }
}
