/*
 * Builds the app list for the picker, preferring a root-based catalog of packages across user
 * profiles and falling back to the current user's installed apps when that query fails or is
 * interrupted. System packages are skipped unless requested or already selected. Each app gets
 * profile badges, then saved selections are merged in. Result.complete comes from the catalog and
 * stays false on the fallback path.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class InstalledAppLoader {
    static Result load(
            Context context, boolean includeSystem, Set<String> includedPackageNames) {
        PackageManager packageManager = context.getPackageManager();
        // Keyed by package name in package manager order; used for labels and icons and as the
        // fallback list.
        Map<String, ApplicationInfo> localApplications = new LinkedHashMap<>();
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            localApplications.put(app.packageName, app);
        }

        List<AppInfo> apps = new ArrayList<>();
        boolean complete = false;
        try {
            UserPackageCatalog catalog = RootPackageQuery.load();
            complete = catalog.complete;
            for (UserPackageCatalog.Entry entry : catalog.packages.values()) {
                // A system package is kept only when system apps are requested or the user already
                // selected it.
                if (!includeSystem
                        && entry.system
                        && !includedPackageNames.contains(entry.packageName)) continue;
                ApplicationInfo info = localApplications.get(entry.packageName);
                // The package is not installed for this user, so label and icon are read from the
                // APK file the catalog reports; setting both source paths lets the loaders resolve
                // resources from that file.
                if (info == null) {
                    try {
                        PackageInfo packageInfo =
                                packageManager.getPackageArchiveInfo(entry.apkPath, 0);
                        if (packageInfo != null && packageInfo.applicationInfo != null) {
                            info = packageInfo.applicationInfo;
                            info.sourceDir = entry.apkPath;
                            info.publicSourceDir = entry.apkPath;
                        }
                    } catch (RuntimeException ignored) {
                        // Use the package-name fallback below.
                    }
                }
                AppInfo app = describe(packageManager, entry.packageName, info);
                addProfileBadges(context, app, catalog.profilesFor(entry));
                apps.add(app);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before continuing with the local list.
            Thread.currentThread().interrupt();
            addLocal(context, packageManager, localApplications,
                    includeSystem, includedPackageNames, apps);
        } catch (IOException | RuntimeException e) {
            Log.w("UpdatesManagerExtended", "Cross-profile app query unavailable", e);
            addLocal(context, packageManager, localApplications,
                    includeSystem, includedPackageNames, apps);
        }
        // Runs after either path, with a loader that restores a saved entry by package name.
        PackageSelection.includeSaved(apps, includedPackageNames,
                AppInfo::getPackageName,
                packageName -> AppInfo.loadSaved(context, packageName));
        return new Result(apps, complete);
    }

    /**
     * Every fallback app is badged as the current profile only, since no cross-profile data exists
     * here.
     */
    private static void addLocal(Context context, PackageManager packageManager,
            Map<String, ApplicationInfo> localApplications, boolean includeSystem,
            Set<String> includedPackageNames, List<AppInfo> apps) {
        for (ApplicationInfo info : localApplications.values()) {
            if (!includeSystem
                    && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && !includedPackageNames.contains(info.packageName)) continue;
            AppInfo app = describe(packageManager, info.packageName, info);
            app.addProfileBadge(context.getString(R.string.profile_current),
                    context.getString(R.string.profile_current),
                    R.drawable.ic_profile_person);
            apps.add(app);
        }
    }

    private static AppInfo describe(PackageManager packageManager, String packageName,
                                    ApplicationInfo info) {
        // A null info or a loading failure yields the package name as label and the default
        // activity icon.
        try {
            if (info != null)
                return new AppInfo(info.loadLabel(packageManager).toString(),
                        packageName, info.loadIcon(packageManager));
        } catch (RuntimeException ignored) {
            // Fall back to the package name and the default icon.
        }
        return new AppInfo(packageName, packageName,
                packageManager.getDefaultActivityIcon());
    }

    private static void addProfileBadges(Context context, AppInfo app,
                                         List<UserPackageCatalog.Profile> profiles) {
        List<UserPackageCatalog.Profile> ordered = new ArrayList<>(profiles);
        // Main profile first; List.sort is stable, so other profiles keep catalog order.
        ordered.sort((first, second) -> Boolean.compare(second.main, first.main));
        for (UserPackageCatalog.Profile profile : ordered) {
            // Icon precedence is clone, then work, then private, then the plain person icon.
            int icon = profile.cloneProfile() ? R.drawable.ic_profile_clone
                    : profile.workProfile() ? R.drawable.ic_profile_work
                    : profile.privateProfile() ? R.drawable.ic_profile_lock
                    : R.drawable.ic_profile_person;
            // For example, a profile named "Work" with id 10 gives "Work(10)".
            String id = profile.name + "(" + profile.id + ")";
            // The main flag takes description precedence over profile type, while the icon still
            // follows the type.
            String description = profile.main
                    ? context.getString(R.string.profile_main)
                    : profile.cloneProfile()
                    ? context.getString(R.string.profile_clone)
                    : profile.workProfile()
                    ? context.getString(R.string.profile_work, profile.name)
                    : profile.privateProfile()
                    ? context.getString(R.string.profile_private, profile.name)
                    : context.getString(R.string.profile_other, profile.name);
            app.addProfileBadge(id, description + ", " + id, icon);
        }
    }

    /**
     * Apps plus whether the cross-profile catalog reported itself complete.
     */
    static final class Result {
        final List<AppInfo> apps;
        final boolean complete;

        Result(List<AppInfo> apps, boolean complete) {
            this.apps = apps;
            this.complete = complete;
        }
    }
}
