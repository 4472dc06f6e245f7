package com.evvelio.realvegas5;

import android.content.Intent;

/**
 * In-app purchases. AppActivity hands it activity results first and tells it when the activity
 * is destroyed. No purchase flow is started from these files, so no result is its own yet.
 */
public class PurchaseManager
{
    /**
     * Stays null until something creates the manager.
     */
    static PurchaseManager instance;
    private static Log log = new Log("PurchaseManager");

    /**
     * Returns true only for a result of a request that this manager started; any other result is
     * left to the activity and FacebookManager.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        log.method();
        log.d("requestCode: " + requestCode);

        return false;
    }

    void onDestroy()
    {
        log.method();

        instance = null;
    }
}
