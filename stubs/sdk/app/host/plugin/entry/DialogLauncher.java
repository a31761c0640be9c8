/*
 * Stand-in for the plug-in host's dialog ad entry point (app.host.plugin.entry.DialogLauncher), an outside SDK that can't be had here.
 * ThemesActivity.onCreate calls show(Activity); this plain stand-in does nothing.
 */
package app.host.plugin.entry;

import android.app.Activity;

public class DialogLauncher {
    public static void show(Activity activity) {
    }
}
