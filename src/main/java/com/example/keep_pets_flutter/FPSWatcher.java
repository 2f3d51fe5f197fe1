/*
 * FPSWatcher is a single shared instance that measures the display frame rate using the frame
 * timestamps Choreographer passes in. start() posts a frame callback, and the callback re-posts
 * itself while running. Each frame compares its timestamp with the previous one and hands the rate
 * to the one registered watcher. stop() only clears the flag, so the chain ends when a callback
 * next runs.
 */
package com.example.keep_pets_flutter;

import android.view.Choreographer;

/**
 * 获取屏幕刷新率
 */
public class FPSWatcher {

    private long mLastFrameTimeNanos = 0;
    private boolean isRunning = false;

    private Watcher watcher;

    Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (mLastFrameTimeNanos != 0) {
                long dt = frameTimeNanos - mLastFrameTimeNanos;
                if (dt != 0) {
                    // Rounds the rate up unless it is within 0.001 of a whole number. For example,
                    // dt = 16,666,667 ns gives 59.9999988, plus 0.999 is 60.9989988, which
                    // truncates to 60.
                    int fps = (int) (1e9 / dt + 0.999);
                    if (watcher != null) {
                        watcher.watch(fps);
                    }
                }
            }
            mLastFrameTimeNanos = frameTimeNanos;
            // The callback is one-shot, so it must post itself again for every frame.
            if (isRunning) Choreographer.getInstance().postFrameCallback(this);
        }
    };

    public interface Watcher {

        void watch(int fps);
    }

    static class Inner {

        /**
         * The holder class creates the instance on the first call to get().
         */
        private static final FPSWatcher watcher = new FPSWatcher();
    }

    private FPSWatcher() {}

    public void addWatcher(Watcher watcher) {

        this.watcher = watcher;
    }

    public void start() {

        if (isRunning) return;
        mLastFrameTimeNanos = 0;
        isRunning = true;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    public void stop() {

        mLastFrameTimeNanos = 0;
        isRunning = false;
    }

    public static FPSWatcher get() {

        return Inner.watcher;
    }
}
