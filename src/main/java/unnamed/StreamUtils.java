/*
 * Stream helpers that read a UTF-8 stream into a String, copy a stream to a file, close without
 * throwing, and check a file's MD5 against a hex checksum. Who closes what differs between them.
 * readString and copy leave the input open, writeToFile closes only its output, and
 * checksumMatches closes the input it opens itself.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StreamUtils {

    public static String readString(InputStream in) throws IOException {
        StringWriter writer = new StringWriter();
        copy(in, writer);
        return writer.toString();
    }

    /** Copies the stream, read as UTF-8, to the writer. */
    public static void copy(InputStream in, Writer out) throws IOException {
        // Decodes as UTF-8 whatever the platform default is. The reader is not closed, so the
        // caller's stream stays open.
        Reader reader = new InputStreamReader(in, "UTF-8");
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static void writeToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Only the output is closed here; the input stays with the caller.
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are swallowed because callers use this in finally blocks, where a
                // new exception would replace the original one.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * @return true when the file's MD5, in hex, equals the checksum ignoring case; false for a
     *         missing or unreadable file.
     */
    public static boolean checksumMatches(File file, String checksum) {
        // A null checksum or a path that is not a regular file gives false before anything is
        // read.
        if (checksum == null || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            // BigInteger with signum 1 reads the digest as a positive number, but its hex form
            // drops leading zeros. %032x pads it back to the 32 digits of an MD5; a digest
            // starting with byte 0x0f would otherwise give 31 digits.
            String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
            return md5.equalsIgnoreCase(checksum);
        } catch (IOException e) {
            return false;
        } catch (NoSuchAlgorithmException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }
}
