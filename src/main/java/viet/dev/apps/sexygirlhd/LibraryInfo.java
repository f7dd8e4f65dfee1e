/*
 * Holds a library's name and version as final strings. of checks both values first, while the
 * public constructor accepts any values.
 */
package viet.dev.apps.sexygirlhd;

import com.google.android.gms.common.internal.Preconditions;

public class LibraryInfo {

    public final String name;

    public final String version;

    public static LibraryInfo of(String name, String version) {
        // checkNotEmpty rejects null or empty input with the given message before anything is
        // built.
        Preconditions.checkNotEmpty(name, "Name is null or empty");
        Preconditions.checkNotEmpty(version, "Version is null or empty");
        return new LibraryInfo(name, version);
    }

    public LibraryInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * @return the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the version.
     */
    public String getVersion() {
        return this.version;
    }
}
