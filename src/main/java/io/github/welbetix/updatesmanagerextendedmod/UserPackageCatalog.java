/*
 * Turns the tagged root query output into a map of user profiles and a map of packages. Each
 * package records which users have it installed and whether it is a system package. A single pass
 * reads the lines, with each @@ marker line switching the section that decides how the lines after
 * it are parsed.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UserPackageCatalog {
    private static final Pattern VERBOSE =
            Pattern.compile("id=(\\d+), name=(.*), type=([^,]+), flags=(.*)");
    private static final Pattern LEGACY =
            Pattern.compile("UserInfo\\{(\\d+):(.*):([0-9a-fA-F]+)\\}");
    /**
     * Dot-separated runs of letters, digits and underscores, such as com.example.app; names that
     * fail are skipped.
     */
    private static final Pattern PACKAGE =
            Pattern.compile("[A-Za-z0-9_]+(?:\\.[A-Za-z0-9_]+)*");

    final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    final Map<String, Entry> packages = new LinkedHashMap<>();
    boolean complete = true;

    static UserPackageCatalog parse(String output) {
        UserPackageCatalog catalog = new UserPackageCatalog();
        Set<Integer> completed = new LinkedHashSet<>();
        String section = "";
        int currentUser = -1;
        Integer main = null;
        for (String rawLine : output.split("\n")) {
            String line = rawLine.trim();
            if (line.startsWith("@@")) {
                section = line;
                if (line.startsWith("@@PACKAGES:") || line.startsWith("@@SYSTEM:")) {
                    currentUser = Integer.parseInt(line.substring(line.indexOf(':') + 1));
                } else if (line.startsWith("@@DONE:")) {
                    // For @@DONE:10:0:0 the split gives four parts with both exit codes 0, so user
                    // 10 counts as completed.
                    String[] done = line.split(":");
                    if (done.length != 4 || !"0".equals(done[2]) || !"0".equals(done[3]))
                        catalog.complete = false;
                    else completed.add(Integer.parseInt(done[1]));
                }
            } else if (section.equals("@@MAIN") && line.matches("[0-9]+")) {
                main = Integer.parseInt(line);
            } else if (section.equals("@@USERS")) {
                Matcher m = VERBOSE.matcher(line);
                if (m.find()) {
                    int id = Integer.parseInt(m.group(1));
                    // Pipes wrap the first flags token, so flags=MAIN|ADMIN (running) becomes
                    // |MAIN|ADMIN| and MAIN matches only as a whole flag.
                    catalog.profiles.put(id, new Profile(id, m.group(2), m.group(3),
                            ("|" + m.group(4).split("\\s", 2)[0] + "|").contains("|MAIN|")));
                }
            } else if (section.equals("@@FALLBACK")) {
                // Fills in only users the verbose list lacked; UserInfo{0:Owner:c13} has bit 0x1
                // set, so user 0 is main with an empty type.
                Matcher m = LEGACY.matcher(line);
                if (m.find()) {
                    int id = Integer.parseInt(m.group(1));
                    long flags = Long.parseLong(m.group(3), 16);
                    // 0x4000 = FLAG_MAIN, 0x1 = FLAG_PRIMARY
                    if (!catalog.profiles.containsKey(id))
                        catalog.profiles.put(id, new Profile(id, m.group(2), "",
                                (flags & 0x4000L) != 0 || (flags & 1L) != 0));
                }
            } else if (line.startsWith("package:") && currentUser >= 0) {
                String spec = line.substring(8);
                if (section.startsWith("@@PACKAGES:")) {
                    // The last '=' splits path from name, since the path part may contain '=' but
                    // a valid package name cannot.
                    int separator = spec.lastIndexOf('=');
                    if (separator < 0) continue;
                    String name = spec.substring(separator + 1);
                    String apk = spec.substring(0, separator);
                    if (!PACKAGE.matcher(name).matches() || !apk.startsWith("/")) continue;
                    Entry entry = catalog.packages.get(name);
                    if (entry == null)
                        catalog.packages.put(name, entry = new Entry(name, apk));
                    entry.users.add(currentUser);
                } else if (section.startsWith("@@SYSTEM:")) {
                    // System listings run without -f, so spec is the bare name; only packages
                    // already seen in a full listing get flagged.
                    Entry entry = catalog.packages.get(spec);
                    if (entry != null) entry.system = true;
                }
            }
        }
        // A reported main user overrides the flag-based guesses, so exactly the matching profile
        // is marked, or none if no profile has that id.
        if (main != null)
            for (Profile profile : catalog.profiles.values())
                profile.main = profile.id == main;
        // With profiles 0 and 10 but a successful @@DONE only for 0, the catalog is incomplete.
        if (catalog.profiles.isEmpty() || !completed.containsAll(catalog.profiles.keySet()))
            catalog.complete = false;
        return catalog;
    }

    /**
     * Keeps the entry's user order and skips ids with no parsed profile.
     */
    List<Profile> profilesFor(Entry entry) {
        List<Profile> result = new ArrayList<>();
        for (int user : entry.users) {
            Profile profile = profiles.get(user);
            if (profile != null) result.add(profile);
        }
        return result;
    }

    static final class Entry {
        final String packageName;
        final String apkPath;
        final Set<Integer> users = new LinkedHashSet<>();
        boolean system;

        Entry(String packageName, String apkPath) {
            this.packageName = packageName;
            this.apkPath = apkPath;
        }
    }

    static final class Profile {
        final int id;
        String name;
        String type;
        boolean main;

        Profile(int id, String name, String type, boolean main) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.main = main;
        }

        /**
         * Legacy profiles have an empty type, so all three checks return false for them.
         */
        boolean cloneProfile() { return type.endsWith(".CLONE"); }
        boolean workProfile() { return type.endsWith(".MANAGED"); }
        boolean privateProfile() { return type.endsWith(".PRIVATE"); }
    }
}
