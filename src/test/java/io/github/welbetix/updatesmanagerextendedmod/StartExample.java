/*
 * The README's start: plays the host. Robolectric launches the real Application and Activity with
 * stubs/device first on PATH, two local packages are installed, and the framework stand-in binds
 * with a running system target; the screen's status line and rows are printed. Not a test.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import io.github.libxposed.service.HookedTarget;
import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Installs two packages into Robolectric's package manager before the screen opens, so its
        // first load can find them.
        for (String name : new String[] {"com.example.notes", "com.example.chat"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        AppSelectionActivity activity = Robolectric.setupActivity(AppSelectionActivity.class);
        // Bound after the screen is up, so the status line printed below shows the state after
        // binding.
        XposedServiceHelper.bind(new XposedService(activity, 102, List.of("system"),
                List.of(new HookedTarget("system_server", HookedTarget.State.UP_TO_DATE))));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        // Waits up to about 10 s for the first rows, sleeping for the worker thread and idling the
        // main looper for its post.
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring with 0, an unspecified size, then laying out at 1080 by 4000 pixels gives the
        // list a size before its rows are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        System.out.println("Status: "
                + ((TextView) activity.findViewById(R.id.textViewAppStatus)).getText());
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh through the adapter so its badge views can be read; every
            // badge text is appended in brackets after the package name.
            LinearLayout badges = list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.profileBadges);
            StringBuilder row = new StringBuilder(((AppInfo) list.getItemAtPosition(i)).getPackageName());
            for (int b = 0; b < badges.getChildCount(); b++)
                row.append(" [").append(((TextView) badges.getChildAt(b)).getText()).append("]");
            System.out.println(row);
        }
    }
}
