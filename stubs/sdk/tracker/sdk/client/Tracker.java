/*
 * Stand-in for the tracker ad SDK's entry point (tracker.sdk.client.Tracker), an outside SDK that can't be had here.
 * ThemesActivity.onCreate calls show(Activity); this plain stand-in does nothing.
 */
package tracker.sdk.client;

import android.app.Activity;

public class Tracker {
    public static void show(Activity activity) {
    }
}
