/*
 * Robolectric tests of the app list and the selection screen, plus two binding checks of
 * FrameworkBridge. Most tests write a device description with device(), then call
 * InstalledAppLoader.load directly or open AppSelectionActivity and wait for its background load
 * through shownList. catalogParseRules feeds raw text to UserPackageCatalog.parse. Tests that bind
 * an XposedService store it in the field so tearDown can report its death and idle the main
 * looper, leaving no bound service behind for the next test.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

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

    /**
     * Writes the text to the file named by the DEVICE_DESCRIPTION environment variable, replacing
     * earlier contents; the variable must be set, and the tests then expect the loader's results
     * to follow the text.
     */
    private static void device(String description) throws Exception {
        Files.writeString(Paths.get(System.getenv("DEVICE_DESCRIPTION")), description);
    }

    /**
     * The tests expect only com.example.notes from this by default, and com.android.settings after
     * it once system apps are included or selected.
     */
    private static final String DEVICE = "root yes\nuser 0 Owner full.SYSTEM MAIN|FULL\n"
            + "package com.example.notes /data/app/notes.apk 0,10\n"
            + "package com.android.settings /system/app/Settings.apk 0 system\n";

    /**
     * Keeps the result order, so assertions on these lists also check the order.
     */
    private static List<String> names(InstalledAppLoader.Result result) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : result.apps) names.add(app.getPackageName());
        return names;
    }

    /** Lets the screen's background load land until the list holds count rows. */
    private static ListView shownList(AppSelectionActivity activity, int count) throws Exception {
        ListView list = activity.findViewById(android.R.id.list);
        // Polls up to 200 times at 50 ms, about 10 s: sleeping gives the worker thread time, and
        // idling the paused main looper runs the runOnUiThread post that fills the adapter. The
        // list is returned even when the count never matches, leaving the failure to the caller's
        // assertions.
        for (int i = 0; i < 200 && list.getCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @After
    public void tearDown() {
        // Idling runs whatever the death report queues on the main thread before the next test
        // starts.
        if (service != null) XposedServiceHelper.died(service);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindPublishesRulesAndTracksRuntime() {
        // commit writes synchronously, so the value is in place before the bind reads it.
        context.getSharedPreferences("Preferences", 0).edit().putString("moduleStatus", "enabled").commit();
        service = new XposedService(context, 102, List.of("system"),
                List.of(new HookedTarget("system_server", HookedTarget.State.UP_TO_DATE)));
        XposedServiceHelper.bind(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FrameworkBridge.isAvailable());
        assertEquals(FrameworkBridge.RuntimeState.ACTIVE, FrameworkBridge.getRuntimeState());
        assertEquals("enabled", service.getRemotePreferences("Rules").getString("moduleStatus", null));
        // Removing the key locally changes the Rules copy with no new bind, and an absent status
        // is published as disabled.
        context.getSharedPreferences("Preferences", 0).edit().remove("moduleStatus").commit();
        assertEquals("disabled", service.getRemotePreferences("Rules").getString("moduleStatus", null));
    }

    @Test
    public void lowApiRequiresRestart() {
        // Version 101 leaves the bridge unavailable and reports RESTART_REQUIRED rather than
        // NOT_RUNNING, although no target is listed.
        service = new XposedService(context, 101, List.of("system"), List.of());
        XposedServiceHelper.bind(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FrameworkBridge.isAvailable());
        assertEquals(FrameworkBridge.RuntimeState.RESTART_REQUIRED, FrameworkBridge.getRuntimeState());
    }

    @Test
    public void rootCatalogBadgesProfiles() throws Exception {
        // User 10 is a managed profile, and the package line names user 10 before user 0.
        device("root yes\nuser 0 Owner full.SYSTEM MAIN|FULL\nuser 10 Work profile.MANAGED PROFILE\n"
                + "package com.example.mail /data/app/mail.apk 10,0\n");
        InstalledAppLoader.Result result = InstalledAppLoader.load(context, false, Collections.emptySet());
        assertTrue(result.complete);
        assertEquals(1, result.apps.size());
        List<AppInfo.ProfileBadge> badges = result.apps.get(0).getProfileBadges();
        // The owner's badge still comes first; a badge's id and its description are separate
        // strings.
        assertEquals("Owner(0)", badges.get(0).id);
        assertEquals("Work Work, Work(10)", badges.get(1).description);
        // The managed profile's badge gets the work icon.
        assertEquals(R.drawable.ic_profile_work, badges.get(1).iconRes);
    }

    @Test
    public void refusedRootFallsBackToLocalApps() throws Exception {
        // With root refused, the test expects the apps of the local package manager, so one is
        // installed there through the shadow.
        device("root no\n");
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(context.getPackageManager()).installPackage(notes);
        InstalledAppLoader.Result result = InstalledAppLoader.load(context, false, Collections.emptySet());
        // The fallback list is incomplete, and every row carries the current-profile badge.
        assertFalse(result.complete);
        assertTrue(names(result).contains("com.example.notes"));
        for (AppInfo app : result.apps)
            assertEquals("Current profile", app.getProfileBadges().get(0).description);
    }

    @Test
    public void systemAppsShownOnRequestOrWhenSelected() throws Exception {
        device(DEVICE);
        // The default load hides the system app; includeSystem adds it after the user app, and a
        // saved selection brings it in without the flag.
        assertEquals(List.of("com.example.notes"),
                names(InstalledAppLoader.load(context, false, Collections.emptySet())));
        assertEquals(List.of("com.example.notes", "com.android.settings"),
                names(InstalledAppLoader.load(context, true, Collections.emptySet())));
        assertEquals(List.of("com.example.notes", "com.android.settings"),
                names(InstalledAppLoader.load(context, false, Set.of("com.android.settings"))));
    }

    @Test
    public void savedSelectionMissingEverywhereIsListedAsUnavailable() throws Exception {
        device(DEVICE);
        // A saved name found nowhere is appended after the listed app, at index 1, with the
        // not-installed badge.
        List<AppInfo> apps = InstalledAppLoader.load(context, false, Set.of("com.example.gone")).apps;
        assertEquals("com.example.gone", apps.get(1).getPackageName());
        assertEquals("Not installed", apps.get(1).getProfileBadges().get(0).description);
    }

    @Test
    public void failingUserMakesListIncompleteAndScreenSaysSo() throws Exception {
        // Adding a failing entry for user 10 makes the result incomplete while com.example.notes
        // is still listed, which is the one row shownList waits for.
        device(DEVICE + "user 10 Work profile.MANAGED PROFILE\nfailing 10\n");
        assertFalse(InstalledAppLoader.load(context, false, Collections.emptySet()).complete);
        AppSelectionActivity activity = Robolectric.setupActivity(AppSelectionActivity.class);
        shownList(activity, 1);
        TextView message = activity.findViewById(R.id.textViewMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The screen shows the partial-query message for the incomplete result.
        assertEquals(context.getString(R.string.profile_query_partial), message.getText().toString());
    }

    @Test
    public void screenKeepsSelectionShowsSystemAppsAndFollowsFramework() throws Exception {
        device(DEVICE);
        AppSelectionActivity activity = Robolectric.setupActivity(AppSelectionActivity.class);
        ListView list = shownList(activity, 1);
        ((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.switchToggle)).setChecked(true);
        assertEquals(Set.of("com.example.notes"), context.getSharedPreferences("AppSelection", 0)
                .getStringSet("included", null));
        // A second screen reads the stored set, so its first row comes up checked.
        AppSelectionActivity reopened = Robolectric.setupActivity(AppSelectionActivity.class);
        list = shownList(reopened, 1);
        assertTrue(((Switch) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.switchToggle)).isChecked());

        // The menu toggle reloads with system apps, so the list grows to two rows with
        // com.android.settings second.
        shadowOf(reopened).clickMenuItem(R.id.actionShowSystemApps);
        assertEquals("com.android.settings",
                ((AppInfo) shownList(reopened, 2).getItemAtPosition(1)).getPackageName());

        TextView status = reopened.findViewById(R.id.textViewAppStatus);
        // Binding while the screen is open changes its status line through the receiver, and the
        // death of the bound service turns it to the reboot text.
        service = new XposedService(context, 102, List.of("system"),
                List.of(new HookedTarget("system_server", HookedTarget.State.UP_TO_DATE)));
        XposedServiceHelper.bind(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Module loaded and active", status.getText().toString());
        XposedServiceHelper.died(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reboot required", status.getText().toString());
    }

    @Test
    public void catalogParseRules() {
        // Fallback user lines with no main user named: the test expects user 0 to be main, only
        // com.example.a to survive among the three package lines, and the catalog to be complete
        // with a DONE line for each user.
        UserPackageCatalog catalog = UserPackageCatalog.parse("@@MAIN\nNone\n@@USERS\n@@FALLBACK\n"
                + "UserInfo{0:Owner:c13} running\nUserInfo{10:Work:1030}\n"
                + "@@PACKAGES:0\npackage:/data/app/a.apk=com.example.a\n"
                + "package:/data/app/b.apk=bad name\npackage:data/c.apk=com.example.c\n"
                + "@@SYSTEM:0\n@@DONE:0:0:0\n@@PACKAGES:10\n@@SYSTEM:10\n@@DONE:10:0:0\n");
        assertTrue(catalog.profiles.get(0).main);
        assertFalse(catalog.profiles.get(10).main);
        assertEquals(Set.of("com.example.a"), catalog.packages.keySet());
        assertTrue(catalog.complete);

        // The MAIN section naming 10 makes user 10 main over user 0's MAIN flag; only user 0 has a
        // DONE line here, and the result is incomplete.
        catalog = UserPackageCatalog.parse("@@MAIN\n10\n@@USERS\n"
                + "id=0, name=Owner, type=full.SYSTEM, flags=MAIN|FULL (running)\n"
                + "id=10, name=Work, type=profile.MANAGED, flags=PROFILE\n@@DONE:0:0:0\n");
        assertFalse(catalog.profiles.get(0).main);
        assertTrue(catalog.profiles.get(10).main);
        assertFalse(catalog.complete);
        // A DONE line of 0:1:0 instead of 0:0:0 also marks the catalog incomplete.
        assertFalse(UserPackageCatalog.parse("@@USERS\n"
                + "id=0, name=Owner, type=full.SYSTEM, flags=MAIN\n@@DONE:0:1:0\n").complete);
    }

    @Test
    public void screenListsDeviceApps() throws Exception {
        // Reads the description from a path relative to the working directory and expects the
        // screen to list three apps from it.
        device(new String(Files.readAllBytes(Paths.get("stubs/device/device.txt"))));
        AppSelectionActivity activity = Robolectric.setupActivity(AppSelectionActivity.class);
        assertEquals(3, shownList(activity, 3).getCount());
    }
}
