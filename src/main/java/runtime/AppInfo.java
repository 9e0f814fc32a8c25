/*
 * Reads the package name and its version name once from the Context; versionName stays null when
 * the package manager can't find the package.
 */
package runtime;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's package and version.
 */
public final class AppInfo {
    public final String packageName;
    public final String versionName;

    public AppInfo(Context context) {
        packageName = context.getPackageName();
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        versionName = version;
    }
}
