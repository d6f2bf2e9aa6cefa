/*
 * Runs a root shell script through su that prints tagged sections: the main user, the user lists,
 * and each user's full and system package listings with their exit codes. It then hands the
 * captured text to UserPackageCatalog.parse. Failures surface as IOException, apart from
 * interruption.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class RootPackageQuery {
    // Prints the main user, the user list and, per user, all and system packages with per-user exit codes.
    private static final String COMMAND = "[ $(id -u) = 0 ] || exit 1; echo @@MAIN; cmd user get-main-user; "
            + "echo @@USERS; cmd user list -v; echo @@FALLBACK; pm list users; "
            + "for u in $(pm list users | sed -n 's/.*UserInfo{\\([0-9]*\\):.*/\\1/p'); do "
            + "echo @@PACKAGES:$u; pm list packages -f --user $u; p=$?; "
            + "echo @@SYSTEM:$u; pm list packages -s --user $u; s=$?; "
            + "echo @@DONE:$u:$p:$s; done";

    static UserPackageCatalog load() throws IOException, InterruptedException {
        Process process = new ProcessBuilder("su", "-c", COMMAND).redirectErrorStream(true).start();
        // Stdout is drained on its own thread because a full pipe buffer would block the shell
        // while this thread sits in waitFor.
        ExecutorService readers = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "root-package-query");
            thread.setDaemon(true);
            return thread;
        });
        Future<String> stdout = readers.submit(() -> {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = process.getInputStream().read(buffer)) != -1;) {
                // Caps captured output at 8 MiB; this exception reaches the caller wrapped as
                // ExecutionException.
                if (output.size() + read > 8 * 1024 * 1024) throw new IOException("Package query too large");
                output.write(buffer, 0, read);
            }
            return output.toString(StandardCharsets.UTF_8.name());
        });
        try {
            if (!process.waitFor(30, TimeUnit.SECONDS)) throw new IOException("Root query timed out");
            // A non-zero status covers both su refusing and the script's own uid check exiting
            // with 1.
            if (process.exitValue() != 0) throw new IOException("Root query denied");
            try {
                // The process has already exited, so two seconds bounds the reader's last drain;
                // RuntimeException covers NumberFormatException from malformed markers.
                UserPackageCatalog catalog = UserPackageCatalog.parse(stdout.get(2, TimeUnit.SECONDS));
                if (catalog.profiles.isEmpty() || catalog.packages.isEmpty())
                    throw new IOException("No cross-profile package information");
                return catalog;
            } catch (ExecutionException | TimeoutException | RuntimeException e) {
                throw new IOException("Cannot read cross-profile package information", e);
            }
        } finally {
            // Runs on every path, including timeout, so the shell is killed and the reader is
            // interrupted rather than left blocked.
            process.destroyForcibly();
            stdout.cancel(true);
            readers.shutdownNow();
        }
    }
}
