/*
 * Stand-in for the framework client library's XposedService (libxposed service), which no registry
 * serves. It answers with the API version, scope and running targets it was set up with, keeps
 * each remote preference group in a persistent SharedPreferences file of the given context, and
 * hot reloads a target: RELOADING at once, UP_TO_DATE and SUCCEEDED 1.5 s later, or FAILED with
 * the message given to failHotReload.
 */
package io.github.libxposed.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class XposedService {
    public interface HotReloadCallback {
        void onResult(HookedTarget target, HotReloadResult result);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final int apiVersion;
    private final List<String> scope;
    private final List<HookedTarget> runningTargets;
    private String reloadFailure;

    public XposedService(Context context, int apiVersion, List<String> scope,
                         List<HookedTarget> runningTargets) {
        this.context = context;
        this.apiVersion = apiVersion;
        this.scope = scope;
        this.runningTargets = runningTargets;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public List<String> getScope() {
        return scope;
    }

    public List<HookedTarget> getRunningTargets() {
        return new ArrayList<>(runningTargets);
    }

    public SharedPreferences getRemotePreferences(String group) {
        return context.getSharedPreferences("remote_" + group, Context.MODE_PRIVATE);
    }

    public void failHotReload(String message) {
        reloadFailure = message;
    }

    /**
     * A null executor delivers the result on the main thread.
     */
    public void hotReloadModule(HookedTarget target, Executor executor,
                                HotReloadCallback callback) {
        Executor delivery = executor != null ? executor : MAIN::post;
        String failure = reloadFailure;
        if (failure != null) {
            delivery.execute(() -> callback.onResult(target,
                    new HotReloadResult(HotReloadResult.Status.FAILED, failure)));
            return;
        }
        target.setState(HookedTarget.State.RELOADING);
        MAIN.postDelayed(() -> {
            target.setState(HookedTarget.State.UP_TO_DATE);
            delivery.execute(() -> callback.onResult(target,
                    new HotReloadResult(HotReloadResult.Status.SUCCEEDED, "Reloaded")));
        }, 1_500L);
    }
}
