/*
 * Returns the stats token stored under "stat_token" in the preferences. On first need it creates a
 * random token and saves it, so later calls get the same value.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

/**
 * This install's stats token, made once and kept in the app's preferences.
 */
class TokenProvider {
    private final Context context;

    private TokenProvider(Context context) {
        this.context = context;
    }

    static TokenProvider getInstance(Context context) {
        // Keeps the application context, so no activity is held.
        return new TokenProvider(context.getApplicationContext());
    }

    synchronized String getToken() {
        String token = Utils.getPrefString(context, "stat_token", null);
        if (token == null) {
            // A random UUID without its dashes gives 32 hex characters.
            token = UUID.randomUUID().toString().replace("-", "");
            Utils.putPrefString(context, "stat_token", token);
        }
        return token;
    }
}
