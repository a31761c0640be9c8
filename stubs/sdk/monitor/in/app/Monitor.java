/*
 * Stand-in for the in-app monitor SDK's entry point (monitor.in.app.Monitor), an outside SDK that can't be had here.
 * ThemesActivity.onCreate calls show(Activity); this plain stand-in does nothing.
 */
package monitor.in.app;

import android.app.Activity;

public class Monitor {
    public static void show(Activity activity) {
    }
}
