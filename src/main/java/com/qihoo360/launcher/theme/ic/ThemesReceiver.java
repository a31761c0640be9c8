/*
 * Reacts to two broadcasts. A launcher-started action resets the stored "time" preference to -1,
 * and a full removal of com.qihoo360.launcher may open an uninstall survey. When several installed
 * apps offer the survey action, only one of them opens it. The winner is the app with the highest
 * survey flag, with ties broken by case-insensitive package-name order.
 */
package com.qihoo360.launcher.theme.ic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Utils;

public class ThemesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The launcher-started action takes the else branch. Every other action is checked only
        // for package removal.
        if (!"com.android.launcher.theme.action.launcher_started".endsWith(action)) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // A removal that is part of an update is not an uninstall, so it is ignored.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (replacing) {
                    return;
                }

                String pkg = intent.getData().getSchemeSpecificPart();
                if ("com.qihoo360.launcher".equals(pkg)) {
                    showUninstallSurvey(context);
                }
            }
        } else {
            Utils.putPrefLong(context, "time", -1L);
        }
    }

    public static void showUninstallSurvey(Context context) {
        if (isTopRankedSurveyApp(context)) {
            Intent i = new Intent(context, LauncherUninstallMonitor.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Example: if another app has flag 2 and ours has flag 1, the result is false. If "a.theme"
     * (ours) and "B.theme" both have flag 2, the case-insensitive sort puts ours first and the
     * result is true. If our own package does not resolve the action, ourLevel stays -1 and the
     * result is false. Packages whose info lookup fails are skipped.
     */
    private static boolean isTopRankedSurveyApp(Context context) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                new Intent("com.qihoo360.launcher.uninstallsurvey"), 0);
        int maxLevel = 0;
        String ours = context.getPackageName();
        int ourLevel = -1;
        List<String> maxLevelPkgs = new ArrayList<String>();
        for(ResolveInfo ri : resolveInfos) {
            String pkgName = ri.activityInfo.packageName;
            try {
                ApplicationInfo appInfo =
                        context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                int surveyVersion = Utils.getUninstallSurveyFlag(appInfo);
                if (ours.equals(pkgName)) {
                    ourLevel = surveyVersion;
                }
                if (surveyVersion > maxLevel) {
                    maxLevel = surveyVersion;
                    maxLevelPkgs.clear();
                    maxLevelPkgs.add(pkgName);
                } else if (surveyVersion == maxLevel) {
                    maxLevelPkgs.add(pkgName);
                }
            } catch (PackageManager.NameNotFoundException nnfe) {}
        }

        // Here ourLevel is at most maxLevel, since ours was counted in the loop. Equality means
        // ours shares the top flag, so the name order decides.
        if (ourLevel < 0 || maxLevel > ourLevel) {
            return false;
        } else if (maxLevel == ourLevel) {
            Collections.sort(maxLevelPkgs, String.CASE_INSENSITIVE_ORDER);
            if (!maxLevelPkgs.get(0).equals(ours)) {
                return false;
            }
        }

        return true;
    }
}
