/*
 * Hosts the Cocos2d-x game and serves as the shared entry point that the ad, analytics and
 * purchase managers reach through the static instance. onCreate publishes that instance before
 * starting crash reporting, notification handling and the AppsFlyer and Facebook managers, then
 * sets a GDPR flag from the device country. Lifecycle callbacks forward to the Chartboost manager.
 * Once the game manager is marked initialized, they also post background, foreground, pause and
 * resume events to the script on the GL thread. Activity results go to the purchase manager first
 * and reach Facebook only when it does not consume them.
 */
package com.evvelio.realvegas5;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity
{
    /**
     * Set in onCreate and read by every manager shown here to reach the activity and its UI and GL
     * threads.
     */
    static AppActivity instance;
    /**
     * Stays false until setGameManagerInitialized is called; until then no lifecycle events are
     * sent to the script.
     */
    static boolean gameManagerInitialized;
    private static Log log = new Log("AppActivity");
    String offerId = null;
    /**
     * Set on the first stop or pause and never cleared. As a result, the first onStart and
     * onResume after launch send nothing, and every later one sends its event.
     */
    boolean wasStopped = false;
    boolean wasPaused = false;
    /**
     * Decided once in onCreate from the device country; true only when that country's three-letter
     * code appears in the list there.
     */
    boolean gdprEnabled = false;
    
    public static void setGameManagerInitialized()
    {
        gameManagerInitialized = true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        log.method();
        
        super.onCreate(savedInstanceState);
        
        // Assigned before the manager calls below because AppsFlyerManager.onCreate reads
        // AppActivity.instance.
        instance = this;

        Fabric.with(this, new Crashlytics());
        
        setKeepScreenOn(true);
        
        checkNotificationExtras(getIntent());
        AppsFlyerManager.onCreate();
        FacebookManager.onCreate();
        
        String[] countries = new String[]{ "AUT", "BEL", "BGR", "CHE", "CYP", "CZE", "DEU", "DNK", "ESP", "EST", "FIN", "FRA", "GBR", "GRC", "HRV", "HUN", "IRL", "ITA", "LTU", "LUX", "LVA", "MLT", "NLD", "NOR", "POL", "PRT", "ROU", "SVK", "SVN", "SWE" };
		
		// Uses the first system locale and turns its country into a three-letter ISO code. For
		// example, a locale for Germany gives DEU, which is in the list, so gdprEnabled is set.
		LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String countryCode = locales.get(0).getISO3Country();
        log.d("countryCode: " + countryCode);
        
		if (Arrays.asList(countries).contains(countryCode))
        {
            log.d("gdpr enabled");
            
			gdprEnabled = true;
		}
    }

    /**
     * Also called from onNewIntent, so an offerId from a later notification overwrites the earlier
     * one; an intent without the key keeps the old value.
     */
    public void checkNotificationExtras(Intent intent)
    {
        log.method();

        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle bundle = intent.getExtras();

        if (bundle != null)
        {
            if (bundle.containsKey("offerId"))
            {
                offerId = bundle.getString("offerId");
                log.d("offerId: " + offerId);
            }

            if (bundle.containsKey("notificationId"))
            {
                int notificationId = bundle.getInt("notificationId");
                log.d("notificationId: " + notificationId);

                // Removes the notification named by the id carried in the intent's extras.
                manager.cancel(notificationId);
            }
        }

        // Notification id 1 is cancelled on every call, whether or not the intent has extras.
        manager.cancel(1);
    }
    
    public Cocos2dxGLSurfaceView onCreateView()
    {
        log.method();
        
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB 5-6-5 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    
    @Override
    protected void onStart()
    {
        log.method();
        
        super.onStart();
        
        ChartboostManager.onStart();

        if (gameManagerInitialized)
        {
            if (wasStopped)
            {
                instance.runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("GameManager.onAppForegrounded()");
                    }
                }); 
            }
        }
    }
    
    @Override
    protected void onStop()
    {
        log.method();
        
        super.onStop();
        
        ChartboostManager.onStop();
        
        wasStopped = true;
        
        if (gameManagerInitialized)
        {
            instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    Cocos2dxJavascriptJavaBridge.evalString("GameManager.onAppBackgrounded()");
                }
            });
        }
    }
    
    @Override
    protected void onRestart()
    {
        log.method();
        
        super.onRestart();
    }
    
    @Override
    protected void onResume()
    {
        log.method();
        
        super.onResume();
        
        ChartboostManager.onResume();

        if (gameManagerInitialized)
        {
            if (wasPaused)
            {
                instance.runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("GameManager.onAppResumed()");
                    }
                }); 
            }
        }
    }
    
    @Override
    protected void onPause()
    {
        log.method();
        
        super.onPause();
        
        ChartboostManager.onPause();
        
        wasPaused = true;
        
        if (gameManagerInitialized)
        {
            instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    Cocos2dxJavascriptJavaBridge.evalString("GameManager.onAppPaused()");
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        log.method();
        log.d("requestCode: " + requestCode);
        log.d("resultCode: " + resultCode);
        log.d("intent: " + intent);

        // The purchase manager sees the result first. When it reports the result as handled,
        // neither the base class nor the Facebook manager receives it.
        if (PurchaseManager.instance != null && PurchaseManager.instance.onActivityResult(requestCode, resultCode, intent))
        {
            return;
        }
        
        super.onActivityResult(requestCode, resultCode, intent);
        
        FacebookManager.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        log.method();
        log.d("intent: " + intent);

        super.onNewIntent(intent);

        // Null intents are skipped because checkNotificationExtras calls getExtras on its
        // argument.
        if (intent != null)
        {
            checkNotificationExtras(intent);
        }
    }
    
    @Override
    public void onBackPressed() 
    {
        // super is not called, so the default back action of finishing the activity does not run;
        // only the Chartboost manager reacts.
        log.method();
        
        ChartboostManager.onBackPressed();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        log.method();
        log.d("newConfig: " + newConfig);
        
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        log.method();
        log.d("savedInstanceState: " + savedInstanceState);
        
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        log.method();
        log.d("outState: " + outState);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy()
    {
        log.method();

        super.onDestroy();
        
        // The purchase manager may not exist, so it is checked for null, while the Facebook and
        // Chartboost managers are called through static methods without a check.
        if (PurchaseManager.instance != null)
        {
            PurchaseManager.instance.onDestroy();
        }

        FacebookManager.onDestroy();
        ChartboostManager.onDestroy();
    }
    
    private void exitApp()
    {
        log.method();
        
        runOnGLThread(new Runnable()
        {
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString("cc.director.end()");
            }
        });
    }
}
