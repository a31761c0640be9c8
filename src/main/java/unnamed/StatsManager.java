/*
 * Static entry point for stats that wraps a single StatAgent. init must run first: it fetches the
 * agent, sets both modes to 0 and sets the server URL. Until then, every send method returns false
 * without doing anything.
 */
package unnamed;

import android.content.Context;

/**
 * 对外统计api
 */
public class StatsManager {
    
    private static StatAgent statAgent = null;
    
    public static void init(Context context) {
        statAgent = StatAgent.getInstance(context);
        statAgent.setStartStatsMode(0);
        statAgent.setNetworkStatsMode(0);
        statAgent.setServerUrl("http://stats.example/api");
    }
    
    public static boolean sendStartEvent() {
        // Returns the agent's own result once init has run.
        return statAgent == null ? false : statAgent.onEvent("start", 0, "");
    }
    
    public static boolean sendThemeDownloadEvent() {
        return statAgent == null ? false : statAgent.onEventValue("theme.download", "download", 1);
    }
}
