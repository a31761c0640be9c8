package unnamed;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The stats data format: UTF-8 text, and local times that name their zone when it is not the
 * server's (BASE_TIME_ZONE).
 */
class DataCodec {

    /**
     * A fixed UTC+8 offset, with no daylight saving rule.
     */
    static final TimeZone BASE_TIME_ZONE = TimeZone.getTimeZone("GMT+08:00");

    static byte[] encode(String text) throws UnsupportedEncodingException {
        return text.getBytes("UTF-8");
    }

    static String formatTime(long millis) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe; it formats in the
        // device's default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
