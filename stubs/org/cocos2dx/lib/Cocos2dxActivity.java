// Stand-in for the Cocos2d-x engine's activity. The engine is not rebuilt here: this activity
// only makes the game's view with onCreateView() and shows it, and runs "GL thread" tasks at once,
// as there is no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glSurfaceView = onCreateView();
        setContentView(glSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }

    public void setKeepScreenOn(boolean value) {
        glSurfaceView.setKeepScreenOn(value);
    }
}
