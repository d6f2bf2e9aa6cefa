/*
 * Keeps selected packages in a list that lacks them.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

final class PackageSelection {
    private PackageSelection() {
    }

    /**
     * Appends what the loader returns for every saved name that no item has; null results are
     * skipped.
     */
    static <T> void includeSaved(List<T> items, Set<String> names,
                                 Function<T, String> nameOf, Function<String, T> loader) {
        Set<String> present = new HashSet<>();
        for (T item : items) present.add(nameOf.apply(item));
        for (String name : names) {
            if (present.contains(name)) continue;
            T loaded = loader.apply(name);
            if (loaded != null) items.add(loaded);
        }
    }
}
