/*
 * Checks, under Robolectric, how the app reacts when the launcher package is removed and how the
 * uninstall survey activity reports its answer. Removal broadcasts go straight to ThemesReceiver,
 * and the helper returns whatever activity that started, so each test can see whether the survey
 * opened. Other installed packages that carry the survey meta-data and intent filter decide
 * whether this app or another one shows the survey. Survey answers are posted to the shared local
 * server, whose feedback queue the tests read with a timeout; confirming also starts an uninstall
 * of this app.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo360.launcher.theme.ic.LauncherUninstallMonitor;
import com.qihoo360.launcher.theme.ic.ThemesReceiver;
import com.qihoo360.launcher.theme.zc520536liu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherSurveyTest {
    /**
     * get() returns one server per test run, started on first use and shared by every test class
     * that calls it, so queued feedback can outlive a single test.
     */
    static final StandInServer server = StandInServer.get();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric registers manifest receivers by their actions alone, so a broadcast with data
     * matches none: the removal is handed to the receiver directly.
     */
    private Intent removed(String pkg, boolean replacing) {
        // EXTRA_REPLACING tells an update apart from an uninstall; only a non-replacing removal of
        // the launcher package is expected to open the survey.
        new ThemesReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        // Robolectric's getNextStartedActivity removes the intent it returns and gives null when
        // none is left, so null here means the receiver started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Installs a package that looks survey-capable to the receiver: survey meta-data holding flag,
     * and an activity that answers the survey action. The tests expect a higher flag elsewhere (2)
     * to keep this app from showing the survey, and equal flags to be settled by package name.
     */
    private void addSurveyApp(String pkg, int flag) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.qihoo360.launcher.uninstallsurvey", flag);
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName survey = new ComponentName(pkg, pkg + ".Survey");
        // Robolectric accepts an intent filter only for an activity it already knows, so the
        // activity is added first.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(survey);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(survey,
                new IntentFilter("com.qihoo360.launcher.uninstallsurvey"));
    }

    /**
     * Opens the survey activity, which shows its dialog on setup, then answers it. Clicking items
     * 0, 1, 2 and then 1 again toggles item 1 back off, which leaves 0 and 2 chosen;
     * confirmSendsFeedbackAndUninstalls expects this as the description "0,2".
     */
    private LauncherUninstallMonitor answerSurvey(int button) {
        LauncherUninstallMonitor monitor = Robolectric.buildActivity(LauncherUninstallMonitor.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView reasons = (ListView) dialog.findViewById(R.id.survey_reasons);
        // performItemClick takes the row view, the position and the id; the list's listener needs
        // no row view.
        reasons.performItemClick(null, 0, 0);
        reasons.performItemClick(null, 1, 1);
        reasons.performItemClick(null, 2, 2);
        reasons.performItemClick(null, 1, 1);
        ((EditText) dialog.findViewById(R.id.survey_message)).setText("too slow");
        dialog.getButton(button).performClick();
        // Runs whatever the button click posted to the main looper before the caller checks the
        // results.
        shadowOf(getMainLooper()).idle();
        return monitor;
    }

    @Test
    public void receiverHandlesLauncherEvents() throws Exception {
        // The preference starts at 5 so that the launcher-started broadcast's reset to -1 is
        // visible in the preference file read back below.
        Utils.putPrefLong(app, "time", 5);
        // This action carries no data, so unlike a removal it can reach the manifest receiver
        // through sendBroadcast; idling delivers it.
        app.sendBroadcast(new Intent("com.android.launcher.theme.action.launcher_started"));
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, app.getSharedPreferences("launcher_theme_zc520536liu_preferences", 0).getLong("time", 0));

        // Of the four removals, only the plain uninstall of the launcher, with no competing survey
        // app, starts the survey. An update, another package, or a higher-flag survey app each
        // give null.
        assertEquals(LauncherUninstallMonitor.class.getName(),
                removed("com.qihoo360.launcher", false).getComponent().getClassName());
        assertNull(removed("com.qihoo360.launcher", true));
        assertNull(removed("com.example.other", false));
        addSurveyApp("zzz.theme", 2);
        assertNull(removed("com.qihoo360.launcher", false));
    }

    @Test
    public void surveyShowsInFirstOfEqualFlagsIgnoringCase() throws Exception {
        // An equal flag of 1 in D.theme leaves the survey here, while b.theme then takes it. The
        // names are therefore expected to compare ignoring case: in a case-sensitive order, 'D'
        // would sort before any lowercase name.
        addSurveyApp("D.theme", 1);
        assertEquals(LauncherUninstallMonitor.class.getName(),
                removed("com.qihoo360.launcher", false).getComponent().getClassName());
        addSurveyApp("b.theme", 1);
        assertNull(removed("com.qihoo360.launcher", false));
    }

    @Test
    public void confirmSendsFeedbackAndUninstalls() throws Exception {
        LauncherUninstallMonitor monitor = answerSurvey(DialogInterface.BUTTON_POSITIVE);

        // The feedback post is read with a wait of up to 10 s; on timeout poll gives null and the
        // JSON parse fails the test.
        JSONObject feedback = new JSONObject(server.feedbacks.poll(10, TimeUnit.SECONDS));
        // The message is the typed text, then a fixed label, then the button index: 1 for confirm,
        // 0 for skip.
        assertEquals("too slow lite弹出框选择： 1", feedback.getString("message"));
        assertEquals("0,2", feedback.getString("messageDesc"));
        // Confirming asks the platform to uninstall this app's own package.
        Intent uninstall = shadowOf(monitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
        // Finishing is awaited while the main looper is idled, not asserted at once.
        ThemesActivityTest.await(monitor::isFinishing);
    }

    @Test
    public void skipSendsChoiceZeroOnly() throws Exception {
        LauncherUninstallMonitor monitor = answerSurvey(DialogInterface.BUTTON_NEGATIVE);

        JSONObject feedback = new JSONObject(server.feedbacks.poll(10, TimeUnit.SECONDS));
        assertEquals("too slow lite弹出框选择： 0", feedback.getString("message"));
        // Skipping sends feedback but starts no uninstall.
        assertNull(shadowOf(monitor).getNextStartedActivity());
        ThemesActivityTest.await(monitor::isFinishing);
    }
}
