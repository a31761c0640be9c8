package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Makes text safe to send as a form value: Base64 of its UTF-8 bytes.
 */
class TextEncoder {

    static String encode(String text) {
        // NO_WRAP keeps the result on one line, without the line breaks Base64 adds by default.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
