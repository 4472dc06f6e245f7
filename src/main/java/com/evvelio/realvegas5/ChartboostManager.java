/*
 * Connects the Chartboost interstitial SDK to the Cocos2d-x JavaScript layer. Script calls init,
 * which starts the SDK on the UI thread, installs the delegate and caches the "Default" and
 * "Startup" locations. The delegate then turns SDK events into AdManager calls, which run on the
 * GL thread. init's timer and the cache callbacks share one pending init callback id, and
 * whichever reports first zeroes it, so the script is answered once. The lifecycle forwarders,
 * checkInterstitial and showInterstitial do nothing, return false or fake an ad until initialized
 * is set.
 */
package com.evvelio.realvegas5;

import android.os.Handler;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ChartboostManager {
    private static Log log = new Log("ChartboostManager");

    /**
     * Script callback id waiting for the init result; 0 means none is pending. It is zeroed after
     * the first report, so later load results and the timer find 0 and stay silent.
     */
    private static int initCallbackId;
    /**
     * Set on the UI thread only after the SDK is started and the delegate installed; the lifecycle
     * forwarders and both interstitial methods check it first.
     */
    private static boolean initialized;
    // Number of interstitial loads still pending before the load result is reported
    private static int loadCountdown;
    private static ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didCacheInterstitial(String location) {
            log.method();

            // Results that arrive with no load pending (countdown 0) are ignored. With two loads
            // pending, the first result only lowers the count to 1, and the second lowers it to 0
            // and decides the event. For example, if Default caches and then Startup fails, the
            // count goes 2, 1, 0 and the loading error event is sent.
            if (loadCountdown > 0) {
                loadCountdown--;
                if (loadCountdown > 0) {
                    return;
                }

                AppActivity.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialLoaded('chartboost')");
                        // Answers a still-pending init callback with true; zeroing it stops the
                        // delayed timer in init from answering again.
                        if (initCallbackId > 0) {
                            Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + initCallbackId + ", true)");
                            initCallbackId = 0;
                        }
                    }
                });
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            log.method();
            log.e("error: " + error.name());

            // Failures count toward the same countdown as successful caches, so only the last
            // pending result reports.
            if (loadCountdown > 0) {
                loadCountdown--;
                if (loadCountdown > 0) {
                    return;
                }

                AppActivity.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialLoadingError('chartboost')");
                        if (initCallbackId > 0) {
                            Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + initCallbackId + ", false)");
                            initCallbackId = 0;
                        }
                    }
                });
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            log.method();

            AppActivity.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialAppeared('chartboost')");
                }
            });
        }

        @Override
        public void didDismissInterstitial(String location) {
            log.method();

            // Only Default is cached again after being shown, with a countdown of 1, so its single
            // result fires the loaded or loading-error event again; Startup is not reloaded here.
            if (location.equals("Default")) {
                loadCountdown = 1;
                Chartboost.cacheInterstitial("Default");
            }

            AppActivity.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialDismissed('chartboost')");
                }
            });
        }

        @Override
        public void didClickInterstitial(String location) {
            log.method();

            AppActivity.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialClicked('chartboost')");
                }
            });
        }
    };

    /**
     * waitForInterstitial decides how the init callback is answered. When it is false, the
     * callback gets true at once. When it is true, the callback waits up to 10 seconds for the
     * first load result and gets false if none arrives in that time.
     */
    public static void init(final String appId, final String appSignature, final boolean waitForInterstitial,
                            int callbackId) {
        log.method();
        log.d("appId: " + appId);
        log.d("appSignature set: " + (appSignature != null));
        log.d("waitForInterstitial: " + waitForInterstitial);
        log.d("callbackId: " + callbackId);

        // Stored before switching to the UI thread so that both the delegate and the timer below
        // read it.
        initCallbackId = callbackId;

        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Create, start and resume are sent to the SDK here in one go, because the
                // lifecycle forwarders below do nothing until initialized is set at the end of
                // this block.
                Chartboost.startWithAppId(AppActivity.instance, appId, appSignature);
                Chartboost.onCreate(AppActivity.instance);
                Chartboost.onStart(AppActivity.instance);
                Chartboost.onResume(AppActivity.instance);
                // The delegate is installed before loadInterstitial runs, so the results of both
                // cache requests reach it.
                Chartboost.setDelegate(delegate);
                initialized = true;

                boolean success = true;
                int time = 0;

                if (waitForInterstitial) {
                    time = 10;
                    success = false;
                }

                if (initCallbackId > 0) {
                    final boolean resultSuccess = success;
                    // The Handler is created inside runOnUiThread, so it posts to the main looper.
                    // time 10 gives a 10000 ms delay; time 0 runs right after this block returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppActivity.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the GL thread because a load result may
                                    // have answered and zeroed the id during the delay.
                                    if (initCallbackId > 0) {
                                        Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + initCallbackId + ", " + resultSuccess + ")");
                                        initCallbackId = 0;
                                    }
                                }
                            });
                        }
                    }, time * 1000);
                }

                // Both locations are cached either way, after the fallback, so without waiting
                // the script gets true first.
                loadInterstitial();
            }
        });
    }

    static void onStart() {
        log.method();

        if (!initialized) {
            return;
        }

        Chartboost.onStart(AppActivity.instance);
    }

    static void onResume() {
        log.method();

        if (!initialized) {
            return;
        }

        Chartboost.onResume(AppActivity.instance);
    }

    static void onPause() {
        log.method();

        if (!initialized) {
            return;
        }

        Chartboost.onPause(AppActivity.instance);
    }

    static void onStop() {
        log.method();

        if (!initialized) {
            return;
        }

        Chartboost.onStop(AppActivity.instance);
    }

    /**
     * Returns false before init; after that it returns whatever Chartboost reports.
     */
    static boolean onBackPressed() {
        log.method();

        if (!initialized) {
            return false;
        }

        return Chartboost.onBackPressed();
    }

    static void onDestroy() {
        log.method();

        if (!initialized) {
            return;
        }

        Chartboost.onDestroy(AppActivity.instance);
    }

    private static void loadInterstitial() {
        log.method();

        // Two locations are requested, so the countdown starts at 2 and the load result is
        // reported only after both have answered.
        loadCountdown = 2;
        Chartboost.cacheInterstitial("Default");
        Chartboost.cacheInterstitial("Startup");
    }

    /**
     * isOnLaunch selects the Startup location, otherwise Default; the method returns false before
     * init.
     */
    public static boolean checkInterstitial(boolean isOnLaunch) {
        log.method();

        if (initialized) {
            if (isOnLaunch) {
                return Chartboost.hasInterstitial("Startup");
            } else {
                return Chartboost.hasInterstitial("Default");
            }
        }

        return false;
    }

    public static void showInterstitial(final boolean isOnLaunch) {
        log.method();

        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    if (isOnLaunch) {
                        if (Chartboost.hasInterstitial("Startup")) {
                            Chartboost.showInterstitial("Startup");
                            return;
                        }
                    } else {
                        if (Chartboost.hasInterstitial("Default")) {
                            Chartboost.showInterstitial("Default");
                            return;
                        }
                    }
                }

                // Reached when the SDK is not initialized or nothing is cached for the location.
                // The script then gets the same appeared-then-dismissed pair as for a real ad,
                // back to back.
                AppActivity.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialAppeared('chartboost')");
                        Cocos2dxJavascriptJavaBridge.evalString("AdManager.onInterstitialDismissed('chartboost')");
                    }
                });
            }
        });
    }
}
