/*
 * Robolectric tests of FrameworkBridge's runtime state as XposedService instances bind, hot reload
 * and die. Every test binds through bind(), which records the service for tearDown and idles the
 * main looper so the bridge has handled the bind before the asserts; timed cases then advance the
 * paused looper's clock with idleFor. The XposedService used finishes a reload 1.5 s after it
 * starts, or reports failure without delay when failHotReload was set, and the reload tests depend
 * on that timing.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import io.github.libxposed.service.HookedTarget;
import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrameworkBridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private XposedService service;

    /**
     * API 102 and scope "system", a version the bridge accepts, with the given running targets.
     */
    private XposedService service(HookedTarget... targets) {
        return new XposedService(context, 102, List.of("system"), List.of(targets));
    }

    private void bind(XposedService connected) {
        service = connected;
        XposedServiceHelper.bind(connected);
        main.idle();
    }

    private static FrameworkBridge.RuntimeState state() {
        return FrameworkBridge.getRuntimeState();
    }

    @After
    public void tearDown() {
        // Leaves the bridge unbound, not ready, with no poll queued.
        XposedServiceHelper.died(service);
        main.idle();
    }

    @Test
    public void staleTargetIsHotReloadedOnce() {
        // A STALE system_server starts a reload: the bridge reports RELOADING right after the
        // bind, and 2 s of looper time covers the 1.5 s reload, after which it is ACTIVE and the
        // target UP_TO_DATE.
        HookedTarget target = new HookedTarget("system_server", HookedTarget.State.STALE);
        bind(service(target));
        assertEquals(FrameworkBridge.RuntimeState.RELOADING, state());
        main.idleFor(Duration.ofSeconds(2));
        assertEquals(FrameworkBridge.RuntimeState.ACTIVE, state());
        assertEquals(HookedTarget.State.UP_TO_DATE, target.getState());

        XposedService failing =
                service(new HookedTarget("system_server", HookedTarget.State.STALE));
        // A failed reload goes straight to RESTART_REQUIRED.
        failing.failHotReload("Module in use");
        bind(failing);
        assertEquals(FrameworkBridge.RuntimeState.RESTART_REQUIRED, state());
    }

    @Test
    public void reloadWaitEndsAfterThirtySecondsAndMissingSystemServerIsNotRunning() {
        // A target stuck in RELOADING is still awaited at 25 s and given up by 31 s, which
        // brackets the 30 s limit.
        bind(service(new HookedTarget("system_server", HookedTarget.State.RELOADING)));
        main.idleFor(Duration.ofSeconds(25));
        assertEquals(FrameworkBridge.RuntimeState.RELOADING, state());
        main.idleFor(Duration.ofSeconds(6));
        assertEquals(FrameworkBridge.RuntimeState.RESTART_REQUIRED, state());

        // Binding a new service replaces the old one; with no system_server among its targets the
        // state is NOT_RUNNING.
        bind(service(new HookedTarget("com.android.phone", HookedTarget.State.UP_TO_DATE)));
        assertEquals(FrameworkBridge.RuntimeState.NOT_RUNNING, state());
    }

    @Test
    public void onlyTheBoundServiceDyingRequiresRestart() {
        XposedService older = service(new HookedTarget("system_server", HookedTarget.State.UP_TO_DATE));
        bind(older);
        bind(service(new HookedTarget("system_server", HookedTarget.State.UP_TO_DATE)));
        // The death of a service that was already replaced leaves the bridge available and ACTIVE.
        XposedServiceHelper.died(older);
        main.idle();
        assertTrue(FrameworkBridge.isAvailable());
        assertEquals(FrameworkBridge.RuntimeState.ACTIVE, state());

        XposedServiceHelper.died(service);
        main.idle();
        assertFalse(FrameworkBridge.isAvailable());
        assertEquals(FrameworkBridge.RuntimeState.RESTART_REQUIRED, state());
    }

    @Test
    public void olderLocalValuesAreUpgradedBeforePublishing() {
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("moduleStatus", true).putInt("moduleStatusTime", 1700).commit();
        bind(service(new HookedTarget("system_server", HookedTarget.State.UP_TO_DATE)));
        SharedPreferences rules = service.getRemotePreferences("Rules");
        assertEquals("enabled", rules.getString("moduleStatus", null));
        assertEquals(1700L, rules.getLong("moduleStatusTime", 0L));
        assertTrue(FrameworkBridge.isAvailable());
    }
}
