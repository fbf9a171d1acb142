/*
 * Counts started activities to tell listeners when the app enters the foreground (0 to 1) or the
 * background (1 to 0). It skips the stop and start of a configuration change. It also records
 * whether the last resumed activity is MainActivity, and keeps each created, not yet destroyed
 * activity so finishActivityStack can finish them. get(Application) must run before get().
 */
package com.project.gugu.music.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.project.gugu.music.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities: tells listeners when the app goes to the foreground (first started
 * activity) or the background (last one stopped), knows whether MainActivity is on top, and can
 * finish every open activity.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Created and registered with the application on the first get(Application); later calls
     * return it without registering again.
     */
    private static ForegroundCallbacks instance;

    private final List<Listener> listeners = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    /**
     * The number of started, not yet stopped activities; zero means the app is in the background.
     */
    private int started = 0;
    private boolean mainActivity = false;
    /**
     * Set when the last stop came from a configuration change; the next start from zero clears it
     * instead of reporting foreground.
     */
    private boolean changingConfigurations = false;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static ForegroundCallbacks get(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        if (instance == null) {
            throw new IllegalStateException("ForegroundCallbacks.get(Application) was not called");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(boolean mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void finishActivityStack() {
        // Loops over a copy, so removals from onActivityDestroyed cannot disturb the iteration;
        // the list is then cleared.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only the step from 0 to 1 enters. Example:
        // with two activities started, a third start leaves 3 and reports nothing.
        if (started++ == 0) {
            if (changingConfigurations) {
                changingConfigurations = false;
                return;
            }
            for (Listener listener : new ArrayList<>(listeners)) listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Overwritten on each resume, so it reflects the activity most recently resumed.
        mainActivity = activity instanceof MainActivity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps a stop without a counted start from taking the count below zero.
        if (started > 0 && --started == 0) {
            // A configuration change stops and restarts the activity: the app stays in front.
            if (activity.isChangingConfigurations()) {
                changingConfigurations = true;
                return;
            }
            for (Listener listener : new ArrayList<>(listeners)) listener.onBecameBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
