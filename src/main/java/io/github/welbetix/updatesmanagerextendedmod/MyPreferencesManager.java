/*
 * Brings the local "Preferences" and "Groups" files to the current format before they are read:
 * values of an older type are converted where the meaning is plain and removed otherwise, and the
 * format version is stored so the upgrade runs once.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import android.content.Context;
import android.content.SharedPreferences;

public final class MyPreferencesManager {
    private static final int PREFERENCES_VERSION = 1;

    public void upgradePreferencesDatabase() {
        Context context = UpdatesManagerApplication.getContext();
        SharedPreferences preferences =
                context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences groups = context.getSharedPreferences("Groups", Context.MODE_PRIVATE);
        if (preferences.getInt("preferencesVersion", 0) >= PREFERENCES_VERSION) return;

        SharedPreferences.Editor editor = preferences.edit();
        Object status = preferences.getAll().get("moduleStatus");
        if (status instanceof Boolean) {
            editor.putString("moduleStatus", (Boolean) status ? "enabled" : "disabled");
        } else if (status != null && !(status instanceof String)) {
            editor.remove("moduleStatus");
        }
        Object time = preferences.getAll().get("moduleStatusTime");
        if (time instanceof Integer) {
            editor.putLong("moduleStatusTime", (Integer) time);
        } else if (time != null && !(time instanceof Long)) {
            editor.remove("moduleStatusTime");
        }
        editor.putInt("preferencesVersion", PREFERENCES_VERSION).commit();

        Object groupsList = groups.getAll().get("groups_list");
        if (groupsList != null && !(groupsList instanceof String)) {
            groups.edit().remove("groups_list").commit();
        }
    }
}
