package unnamed;

import java.io.IOException;
import java.util.Locale;

import net.lingala.zip4j.exception.ZipException;

/**
 * Turns archive-library failures into the messages the UI classifies: PASSWORD_REQUIRED,
 * PASSWORD_WRONG, a corrupt/CRC message, or no space left.
 */
public final class ZipErrors {
    public static final String PASSWORD_REQUIRED = "PASSWORD_REQUIRED";
    public static final String PASSWORD_WRONG = "PASSWORD_WRONG";
    public static final String CORRUPT = "压缩包已损坏或不完整 (CRC/corrupt)";
    public static final String NO_SPACE = "存储空间不足 (No space left on device)";

    private ZipErrors() {
    }

    /** Maps a zip4j/IO failure to an IOException whose message is one of the classified ones. */
    public static IOException wrap(IOException e) {
        if (e == null) {
            return null;
        }
        String message = classify(e, false);
        if (message == null || message.equals(e.getMessage())) {
            return e;
        }
        return new IOException(message, e);
    }

    /**
     * The classified message of a failure, or its own message if it fits no class. encrypted tells
     * that the entry was encrypted, so a checksum failure means a wrong password.
     */
    public static String classify(Throwable e, boolean encrypted) {
        if (e == null) {
            return null;
        }
        if (e instanceof CancelException) {
            return e.getMessage();
        }
        StringBuilder all = new StringBuilder();
        for (Throwable t = e; t != null && all.length() < 4096; t = t.getCause()) {
            if (t instanceof ZipException) {
                ZipException.Type type = ((ZipException) t).getType();
                if (type == ZipException.Type.WRONG_PASSWORD) {
                    return PASSWORD_WRONG;
                }
                if (type == ZipException.Type.CHECKSUM_MISMATCH) {
                    return encrypted ? PASSWORD_WRONG : CORRUPT;
                }
            }
            if (t.getMessage() != null) {
                all.append(t.getMessage()).append('\n');
            }
            if (t.getCause() == t) {
                break;
            }
        }
        String text = all.toString();
        String lower = text.toLowerCase(Locale.ROOT);
        if (text.contains(PASSWORD_REQUIRED)) {
            return PASSWORD_REQUIRED;
        }
        if (text.contains(PASSWORD_WRONG) || lower.contains("wrong password") || lower.contains("wrong_password")
                || lower.contains("invalid password") || lower.contains("incorrect password")) {
            return PASSWORD_WRONG;
        }
        if (lower.contains("password") && (lower.contains("required") || lower.contains("empty") || lower.contains("null"))) {
            return PASSWORD_REQUIRED;
        }
        if (lower.contains("enospc") || lower.contains("no space left")) {
            return NO_SPACE;
        }
        if (lower.contains("crc") || lower.contains("checksum") || lower.contains("dataerror")
                || lower.contains("data_error") || lower.contains("unexpected_end") || lower.contains("headers_error")) {
            return encrypted ? PASSWORD_WRONG : CORRUPT;
        }
        String own = e.getMessage();
        return own != null ? own : e.getClass().getSimpleName();
    }
}
