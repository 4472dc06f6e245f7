package com.evvelio.realvegas5;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: launches the activity and reads what the game's scripts and the stand-ins received.
 */
class Scripts
{
    static AppActivity launch()
    {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs what is due on the main thread, then returns the scripts evaluated so far and forgets them. */
    static List<String> received()
    {
        List<String> scripts = logs(Cocos2dxJavascriptJavaBridge.TAG);
        ShadowLog.clear();
        return scripts;
    }

    static List<String> logs(String tag)
    {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }
}
