/*
 * One app of the picker: label, package name, icon and the profiles it is installed in, as
 * badges in the order they were added.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

final class AppInfo {
    static final class ProfileBadge {
        final String id;
        final String description;
        /**
         * A drawable resource, or 0 for none.
         */
        final int iconRes;

        ProfileBadge(String id, String description, int iconRes) {
            this.id = id;
            this.description = description;
            this.iconRes = iconRes;
        }
    }

    private final String label;
    private final String packageName;
    private final Drawable icon;
    private final List<ProfileBadge> profileBadges = new ArrayList<>();

    AppInfo(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    String getLabel() {
        return label;
    }

    String getPackageName() {
        return packageName;
    }

    Drawable getIcon() {
        return icon;
    }

    List<ProfileBadge> getProfileBadges() {
        return profileBadges;
    }

    void addProfileBadge(String id, String description, int iconRes) {
        profileBadges.add(new ProfileBadge(id, description, iconRes));
    }

    /**
     * Restores a selected package that the list lacks: label and icon from the package manager,
     * else the package name and the default icon, marked as unavailable.
     */
    static AppInfo loadSaved(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return new AppInfo(info.loadLabel(packageManager).toString(), packageName,
                    info.loadIcon(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            AppInfo app = new AppInfo(packageName, packageName,
                    packageManager.getDefaultActivityIcon());
            String unavailable = context.getString(R.string.saved_package_unavailable);
            app.addProfileBadge(unavailable, unavailable, 0);
            return app;
        }
    }
}
