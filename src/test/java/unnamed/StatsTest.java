/*
 * Checks the stats path. On the first launch the activity posts a start event to the local server,
 * carrying the device id, the stored token, a channel and a timestamp; a later launch posts none.
 * EventReporter is then driven directly to show two things: a report needs both a device id and a
 * non-blank token, and a successful report has already posted when it returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    static final StandInServer server = StandInServer.get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StatAgent.instance = null;   // it would keep an earlier test's application
        server.events.clear();
        // Robolectric's telephony shadow checks this permission before it hands out the device id
        // that setDeviceId supplies.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void setDeviceId(String deviceId) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
    }

    @Test
    public void firstStartSendsStartEvent() throws Exception {
        setDeviceId("device-1");
        ThemesActivityTest.launch();

        StandInServer.Event event = server.events.poll(10, TimeUnit.SECONDS);
        assertTrue(event.events.contains("\"e\":\"start\""));
        assertEquals("device-1", event.deviceId);
        // The posted token is the one the app saved under stat_token.
        assertEquals(Utils.getPrefString(app, "stat_token", null), event.token);
        assertEquals("100108", event.channel);
        assertTrue(event.time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // A second launch in the same test posts nothing within 2 s, so start is reported once.
        ThemesActivityTest.launch();
        assertNull(server.events.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void reportNeedsDeviceIdAndToken() throws Exception {
        StatsManager.init(app);
        EventReporter reporter = new EventReporter(StatAgent.getInstance(app), app);
        // No device id has been set yet, so the report is refused.
        assertFalse(reporter.report("[]"));

        setDeviceId("device-1");
        // A token of a single space counts as missing.
        Utils.putPrefString(app, "stat_token", " ");
        assertFalse(reporter.report("[]"));

        Utils.putPrefString(app, "stat_token", "token-1");
        // The event list is passed through as given, non-ASCII text included. The plain poll
        // without a wait shows that the post finished before report returned.
        assertTrue(reporter.report("[\"事件\"]"));
        StandInServer.Event event = server.events.poll();
        assertEquals("token-1", event.token);
        assertEquals("[\"事件\"]", event.events);
        // Exactly one post was made.
        assertNull(server.events.poll());
    }
}
