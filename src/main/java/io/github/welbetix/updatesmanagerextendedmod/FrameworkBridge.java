/*
 * Mirrors the app's local settings into the framework's remote "Rules" preferences and tracks
 * whether the hooked system process runs current module code. initialize must run first: it stores
 * the context, listens to the two local preference files and binds to the framework service. Each
 * bind resets state and calls refresh, which checks the API version and scope, opens the remote
 * store once, publishes, and then starts runtime polling. Runtime polling may trigger one hot
 * reload and re-polls every second while waiting. Each real change of the ready flag or runtime
 * state sends a local broadcast so listeners can re-read both.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.github.libxposed.service.HookedTarget;
import io.github.libxposed.service.HotReloadResult;
import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;

public final class FrameworkBridge {
    /**
     * Health of the module inside the running hooked target, as last observed by refreshRuntime or
     * set by bind and death handling.
     */
    public enum RuntimeState {
        ACTIVE, RELOADING, RESTART_REQUIRED, NOT_RUNNING, STATUS_UNAVAILABLE
    }

    private static final String TAG = "UpdatesManagerExtended";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context context;
    private static SharedPreferences preferences;
    private static SharedPreferences groups;
    private static SharedPreferences remoteRules;
    private static XposedService service;
    /**
     * True only while the latest publish committed; volatile so reads from other threads see the
     * newest value.
     */
    private static volatile boolean ready;
    private static volatile RuntimeState runtimeState = RuntimeState.STATUS_UNAVAILABLE;
    /**
     * Limits hot reloading to one attempt per service bind; only onServiceBind clears it.
     */
    private static boolean reloadAttempted;
    /**
     * Elapsed-realtime millisecond at which waiting for a reload gives up; 0 means no wait is in
     * progress.
     */
    private static long reloadDeadline;
    /**
     * One shared Runnable instance, so removeCallbacks can cancel any queued poll.
     */
    private static final Runnable RUNTIME_POLL = FrameworkBridge::refreshRuntime;

    private static final SharedPreferences.OnSharedPreferenceChangeListener SETTINGS_LISTENER =
            (prefs, key) -> {
                if (remoteRules != null) publishRules();
            };

    private FrameworkBridge() {
    }

    public static void initialize(Context app) {
        context = app.getApplicationContext();
        preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        groups = context.getSharedPreferences("Groups", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(SETTINGS_LISTENER);
        groups.registerOnSharedPreferenceChangeListener(SETTINGS_LISTENER);

        XposedServiceHelper.registerListener(new XposedServiceHelper.OnServiceListener() {
            @Override
            public void onServiceBind(XposedService connected) {
                // Posted to the main looper so bind handling runs in order with queued polls and
                // reload callbacks.
                MAIN.post(() -> {
                    service = connected;
                    remoteRules = null;
                    reloadAttempted = false;
                    reloadDeadline = 0;
                    MAIN.removeCallbacks(RUNTIME_POLL);
                    setRuntimeState(RuntimeState.STATUS_UNAVAILABLE);
                    refresh();
                });
            }

            @Override
            public void onServiceDied(XposedService dead) {
                MAIN.post(() -> {
                    // A death notice for an older service after a newer one bound is ignored.
                    if (service != dead) return;
                    service = null;
                    remoteRules = null;
                    MAIN.removeCallbacks(RUNTIME_POLL);
                    setRuntimeState(RuntimeState.RESTART_REQUIRED);
                    setReady(false);
                });
            }
        });
    }

    public static boolean isAvailable() {
        return ready;
    }

    public static RuntimeState getRuntimeState() {
        return runtimeState;
    }

    public static void refresh() {
        XposedService current = service;
        if (current == null) {
            setReady(false);
            return;
        }
        try {
            // Below API 102 or without "system" in scope the rules cannot take effect, so the
            // store is dropped and a restart is reported.
            if (current.getApiVersion() < 102 || !service.getScope().contains("system")) {
                remoteRules = null;
                MAIN.removeCallbacks(RUNTIME_POLL);
                setRuntimeState(RuntimeState.RESTART_REQUIRED);
                setReady(false);
                return;
            }
            // The remote store is opened once per bind; the local database is upgraded before its
            // values are first read.
            if (remoteRules == null) {
                new MyPreferencesManager().upgradePreferencesDatabase();
                remoteRules = service.getRemotePreferences("Rules");
            }
            publishRules();
            // publishRules reflects the post-clear write result.
            if (ready) refreshRuntime();
        } catch (RuntimeException e) {
            remoteRules = null;
            setReady(false);
            Log.e(TAG, "Cannot connect to the API 102 settings service", e);
        }
    }

    /**
     * Clears the remote store and writes all three keys in one commit, so keys removed locally do
     * not linger; the commit result becomes the ready flag.
     */
    private static void publishRules() {
        try {
            boolean committed = remoteRules.edit()
                    .clear()
                    .putString("moduleStatus", preferences.getString("moduleStatus", "disabled"))
                    .putLong("moduleStatusTime", preferences.getLong("moduleStatusTime", 0L))
                    .putString("groups_list", groups.getString("groups_list", null))
                    .commit();
            setReady(committed);
        } catch (RuntimeException e) {
            setReady(false);
            Log.e(TAG, "Cannot publish update rules to the framework", e);
        }
    }

    private static void setReady(boolean value) {
        // Broadcasts only on a real change, so repeated publishes with the same outcome stay
        // quiet.
        if (ready == value) return;
        ready = value;
        notifyStateChanged();
    }

    private static void setRuntimeState(RuntimeState value) {
        if (runtimeState == value) return;
        runtimeState = value;
        notifyStateChanged();
    }

    private static void refreshRuntime() {
        // Cancelling first keeps at most one poll queued whichever path calls this.
        MAIN.removeCallbacks(RUNTIME_POLL);
        XposedService current = service;
        if (current == null || !ready) return;
        try {
            HookedTarget target = RuntimeTargetSelector.systemServer(current.getRunningTargets());
            // No matching running target means the system process is not hooked.
            if (target == null) {
                setRuntimeState(RuntimeState.NOT_RUNNING);
                return;
            }
            if (target.getState() == HookedTarget.State.UP_TO_DATE) {
                reloadDeadline = 0;
                setRuntimeState(RuntimeState.ACTIVE);
            } else if (target.getState() == HookedTarget.State.RELOADING) {
                waitForReload();
            } else if (target.getState() == HookedTarget.State.STALE && !reloadAttempted) {
                reloadAttempted = true;
                waitForReload();
                service.hotReloadModule(target, null, (completed, result) -> MAIN.post(() -> {
                    // Drops the result if the service was rebound or lost since the request.
                    if (service != current) return;
                    if (result.status() == HotReloadResult.Status.SUCCEEDED
                            || result.status() == HotReloadResult.Status.IN_PROGRESS) {
                        refreshRuntime();
                    } else {
                        MAIN.removeCallbacks(RUNTIME_POLL);
                        setRuntimeState(RuntimeState.RESTART_REQUIRED);
                        Log.w(TAG, "Hot reload requires a restart: " + result.status()
                                + "; " + result.message());
                    }
                }));
            } else {
                // Still stale after the single attempt, or any other state, needs a restart.
                setRuntimeState(RuntimeState.RESTART_REQUIRED);
            }
        } catch (RuntimeException e) {
            MAIN.removeCallbacks(RUNTIME_POLL);
            setRuntimeState(RuntimeState.STATUS_UNAVAILABLE);
            Log.e(TAG, "Cannot determine or reload the running module", e);
        }
    }

    /**
     * The first call fixes a 30 s deadline, for example 100000 ms gives 130000 ms; polls then
     * repeat every 1000 ms until the target is up to date or about 30 polls pass and
     * RESTART_REQUIRED is set.
     */
    private static void waitForReload() {
        if (reloadDeadline == 0) reloadDeadline = SystemClock.elapsedRealtime() + 30_000L;
        if (SystemClock.elapsedRealtime() >= reloadDeadline) {
            setRuntimeState(RuntimeState.RESTART_REQUIRED);
            return;
        }
        setRuntimeState(RuntimeState.RELOADING);
        MAIN.postDelayed(RUNTIME_POLL, 1_000L);
    }

    /**
     * The broadcast carries no state; receivers call isAvailable and getRuntimeState.
     */
    private static void notifyStateChanged() {
        Intent local = new Intent("io.github.welbetix.updatesmanagerextendedmod.BROADCAST");
        local.putExtra("type", "event");
        local.putExtra("event_name", "on_framework_state_changed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }
}
