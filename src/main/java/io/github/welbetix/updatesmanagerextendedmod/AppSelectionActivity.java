/*
 * The launcher screen: the framework status line and the app list across profiles. Checked apps
 * are kept in the "AppSelection" preferences and passed back on the next load; the options menu
 * toggles system apps. The list loads off the main thread.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields set in onCreate are touched only on the main thread; the background task uses only values
 * captured before it is queued and posts its result back with runOnUiThread.
 */
public class AppSelectionActivity extends Activity {
    /**
     * One worker thread, so loads run one at a time in the order queued and their results reach
     * the list in that order; the last load requested is the one left showing.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    /**
     * Ignores the intent's contents and re-reads the bridge state on every broadcast of the action
     * registered in onCreate.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showStatus();
        }
    };
    /**
     * The "AppSelection" file; its "included" string set holds the package names whose switches
     * are on.
     */
    private SharedPreferences selection;
    private ArrayAdapter<AppInfo> adapter;
    /**
     * Starts false on every new screen, so system apps stay hidden until the menu item is chosen
     * again.
     */
    private boolean includeSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_selection);
        selection = getSharedPreferences("AppSelection", MODE_PRIVATE);
        adapter = new AppAdapter();
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        // Local broadcasts reach only receivers in this process; this registration is paired with
        // the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver,
                new IntentFilter("io.github.welbetix.updatesmanagerextendedmod.BROADCAST"));
        // The status is shown once here because broadcasts sent before the receiver was registered
        // are not delivered to it.
        showStatus();
        loadApps();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        // Interrupts a running load and discards any queued ones.
        loader.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.actionShowSystemApps) return super.onOptionsItemSelected(item);
        includeSystem = !includeSystem;
        // Checkable menu items do not check themselves when clicked, so the checkmark is kept in
        // step with the flag here.
        item.setChecked(includeSystem);
        loadApps();
        return true;
    }

    private void showStatus() {
        FrameworkBridge.RuntimeState state = FrameworkBridge.getRuntimeState();
        // RESTART_REQUIRED is tested before availability, so it is reported even when no service
        // is bound; otherwise an unbound bridge reads as not loaded, and only a bound one maps its
        // state, with any other value shown as unknown.
        int status = state == FrameworkBridge.RuntimeState.RESTART_REQUIRED
                ? R.string.app_status_waiting_for_reboot
                : !FrameworkBridge.isAvailable() ? R.string.app_status_not_loaded
                : state == FrameworkBridge.RuntimeState.ACTIVE ? R.string.app_status_loaded_enabled
                : state == FrameworkBridge.RuntimeState.RELOADING ? R.string.app_status_reloading
                : state == FrameworkBridge.RuntimeState.NOT_RUNNING
                ? R.string.app_status_not_running
                : R.string.app_status_unknown;
        ((TextView) findViewById(R.id.textViewAppStatus)).setText(status);
    }

    private void loadApps() {
        // The flag and a copy of the saved selection are read here on the main thread, so the
        // worker sees the values of this request even if the menu flips the flag meanwhile, and
        // never holds the preferences' own set.
        boolean system = includeSystem;
        Set<String> included =
                new HashSet<>(selection.getStringSet("included", Collections.emptySet()));
        loader.execute(() -> {
            InstalledAppLoader.Result result = InstalledAppLoader.load(this, system, included);
            // Adapter changes must happen on the main thread; clearing before addAll replaces the
            // rows instead of appending to them.
            runOnUiThread(() -> {
                adapter.clear();
                adapter.addAll(result.apps);
                // An incomplete result, such as one where a profile could not be queried, shows
                // the warning line; a complete one hides it again.
                findViewById(R.id.textViewMessage)
                        .setVisibility(result.complete ? View.GONE : View.VISIBLE);
            });
        });
    }

    private void setIncluded(String packageName, boolean included) {
        // The set returned by getStringSet must not be modified, so a copy is edited and stored;
        // apply updates the in-memory value at once and writes the file later, so getView sees the
        // change at its next bind.
        Set<String> names =
                new HashSet<>(selection.getStringSet("included", Collections.emptySet()));
        if (included) names.add(packageName);
        else names.remove(packageName);
        selection.edit().putStringSet("included", names).apply();
    }

    private final class AppAdapter extends ArrayAdapter<AppInfo> {
        AppAdapter() {
            super(AppSelectionActivity.this, R.layout.item_app);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row comes back with the previous app's contents, so every view in it is
            // reset below.
            if (row == null) row = getLayoutInflater().inflate(R.layout.item_app, parent, false);
            AppInfo app = getItem(position);
            ((ImageView) row.findViewById(R.id.imageViewAppIcon)).setImageDrawable(app.getIcon());
            ((TextView) row.findViewById(R.id.textViewAppName)).setText(app.getLabel());
            ((TextView) row.findViewById(R.id.textViewPackageName)).setText(app.getPackageName());
            LinearLayout badges = row.findViewById(R.id.profileBadges);
            // Drops the badges of the app the recycled row showed before.
            badges.removeAllViews();
            for (AppInfo.ProfileBadge badge : app.getProfileBadges()) {
                TextView view = new TextView(getContext());
                view.setText(badge.description);
                // An iconRes of 0 leaves the start drawable empty.
                view.setCompoundDrawablesWithIntrinsicBounds(badge.iconRes, 0, 0, 0);
                badges.addView(view);
            }
            Switch toggle = row.findViewById(R.id.switchToggle);
            // The listener is removed first so that restoring the checked state of a recycled row
            // does not fire the previous app's listener and write that state into the selection.
            toggle.setOnCheckedChangeListener(null);
            // The checked state comes from the stored set on each bind, not from the row, so it
            // survives scrolling and reopening the screen.
            toggle.setChecked(selection.getStringSet("included", Collections.emptySet())
                    .contains(app.getPackageName()));
            toggle.setOnCheckedChangeListener(
                    (button, checked) -> setIncluded(app.getPackageName(), checked));
            return row;
        }
    }
}
