package com.evvelio.realvegas5;

/**
 * Small helpers shared by the managers.
 */
public class Utils
{
    private static Log log = new Log("Utils");

    /**
     * The current time in whole seconds since the epoch, the same unit as the notification ids'
     * base in FirebaseMessagingService2.
     */
    public static long getTimestamp()
    {
        log.method();

        return System.currentTimeMillis() / 1000;
    }
}
