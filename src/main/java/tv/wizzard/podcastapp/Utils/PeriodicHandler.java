package tv.wizzard.podcastapp.Utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onPeriodicUpdate on the main thread every interval from startUpdates until stopUpdates.
 */
public class PeriodicHandler {
    public interface PeriodicCallbacks {
        void onPeriodicUpdate();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PeriodicCallbacks mCallbacks;
    private long mInterval;

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Scheduled before the callback, so a stopUpdates made inside it takes effect.
            mHandler.postDelayed(this, mInterval);
            mCallbacks.onPeriodicUpdate();
        }
    };

    public PeriodicHandler(PeriodicCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void startUpdates(long interval) {
        mInterval = interval;
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, interval);
    }

    public void stopUpdates() {
        mHandler.removeCallbacks(mTick);
    }
}
