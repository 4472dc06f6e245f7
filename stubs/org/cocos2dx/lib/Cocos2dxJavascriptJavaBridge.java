// Stand-in for the Cocos2d-x engine's bridge into the game's scripts. There is no script engine
// here: each script is written to android.util.Log under the tag TAG, so what the game's scripts
// would receive can be read.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJSBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
