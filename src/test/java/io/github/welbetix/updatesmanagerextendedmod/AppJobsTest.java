package io.github.welbetix.updatesmanagerextendedmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import io.github.libxposed.service.HookedTarget;
import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private XposedService service;

    private static void device(String description) throws Exception {
        Files.writeString(Paths.get(System.getenv("DEVICE_DESCRIPTION")), description);
    }

    @After
    public void tearDown() {
        if (service != null) XposedServiceHelper.died(service);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindPublishesRulesAndTracksRuntime() {
        context.getSharedPreferences("Preferences", 0).edit().putString("moduleStatus", "enabled").commit();
        service = new XposedService(context, 102, List.of("system"),
                List.of(new HookedTarget("system_server", HookedTarget.State.UP_TO_DATE)));
        XposedServiceHelper.bind(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FrameworkBridge.isAvailable());
        assertEquals(FrameworkBridge.RuntimeState.ACTIVE, FrameworkBridge.getRuntimeState());
        assertEquals("enabled", service.getRemotePreferences("Rules").getString("moduleStatus", null));
        context.getSharedPreferences("Preferences", 0).edit().remove("moduleStatus").commit();
        assertEquals("disabled", service.getRemotePreferences("Rules").getString("moduleStatus", null));
    }

    @Test
    public void lowApiRequiresRestart() {
        service = new XposedService(context, 101, List.of("system"), List.of());
        XposedServiceHelper.bind(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FrameworkBridge.isAvailable());
        assertEquals(FrameworkBridge.RuntimeState.RESTART_REQUIRED, FrameworkBridge.getRuntimeState());
    }

    @Test
    public void rootCatalogBadgesProfiles() throws Exception {
        device("root yes\nuser 0 Owner full.SYSTEM MAIN|FULL\nuser 10 Work profile.MANAGED PROFILE\n"
                + "package com.example.mail /data/app/mail.apk 10,0\n");
        InstalledAppLoader.Result result = InstalledAppLoader.load(context, false, Collections.emptySet());
        assertTrue(result.complete);
        assertEquals(1, result.apps.size());
        List<AppInfo.ProfileBadge> badges = result.apps.get(0).getProfileBadges();
        assertEquals("Owner(0)", badges.get(0).id);
        assertEquals("Work Work, Work(10)", badges.get(1).description);
        assertEquals(R.drawable.ic_profile_work, badges.get(1).iconRes);
    }

    @Test
    public void refusedRootFallsBackToLocalApps() throws Exception {
        device("root no\n");
        InstalledAppLoader.Result result = InstalledAppLoader.load(context, false, Collections.emptySet());
        assertFalse(result.complete);
    }

    @Test
    public void screenListsDeviceApps() throws Exception {
        device(new String(Files.readAllBytes(Paths.get("stubs/device/device.txt"))));
        AppSelectionActivity activity = Robolectric.setupActivity(AppSelectionActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getCount());
    }
}
