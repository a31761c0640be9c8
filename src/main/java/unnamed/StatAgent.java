package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns events into the events text and hands it to an EventReporter, off the UI thread.
 */
public class StatAgent implements StatHost {
    static StatAgent instance = null;

    private final EventReporter reporter;
    private String serverUrl;

    private StatAgent(Context context) {
        reporter = new EventReporter(this, context);
    }

    public static synchronized StatAgent getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds on to no activity.
            instance = new StatAgent(context.getApplicationContext());
        }
        return instance;
    }

    /** Only mode 0 is used: every event is sent at once, on any network. */
    public void setStartStatsMode(int mode) {
    }

    /**
     * Ignored, like setStartStatsMode.
     */
    public void setNetworkStatsMode(int mode) {
    }

    public void setServerUrl(String url) {
        // Used by EventSender for every send given no URL of its own.
        serverUrl = url;
    }

    String getServerUrl() {
        return serverUrl;
    }

    public boolean onEvent(String name, int count, String label) {
        try {
            // A JSONException ends in false and nothing is sent.
            return send(new JSONObject().put("e", name).put("n", count).put("l", label));
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean onEventValue(String name, String key, int value) {
        try {
            return send(new JSONObject().put("e", name).put("k", key).put("v", value));
        } catch (JSONException e) {
            return false;
        }
    }

    /** @return true once the event is on its way; whether it arrived is not waited for. */
    private boolean send(JSONObject event) throws JSONException {
        // Stamped when the event is made, not when it is sent.
        event.put("t", DataCodec.formatTime(System.currentTimeMillis()));
        final String eventsText = new JSONArray().put(event).toString();
        // One thread per event, so the caller never waits for the network.
        new Thread("StatAgent") {
            @Override
            public void run() {
                reporter.report(eventsText);
            }
        }.start();
        return true;
    }
}
