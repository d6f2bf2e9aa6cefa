/*
 * Picks the system server out of the framework's running hooked targets.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import java.util.List;

import io.github.libxposed.service.HookedTarget;

final class RuntimeTargetSelector {
    private RuntimeTargetSelector() {
    }

    /**
     * The running target whose process is system_server, or null when none runs.
     */
    static HookedTarget systemServer(List<HookedTarget> targets) {
        for (HookedTarget target : targets) {
            if ("system_server".equals(target.getProcessName())) return target;
        }
        return null;
    }
}
