/*
 * Stand-in for the reporting analytics SDK's entry point (report.sdk.client.stats.core.Reporter), an outside SDK that can't be had here.
 * ThemesActivity.onCreate calls show(Activity); this plain stand-in does nothing.
 */
package report.sdk.client.stats.core;

import android.app.Activity;

public class Reporter {
    public static void show(Activity activity) {
    }
}
