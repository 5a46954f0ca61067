/*
 * Holds the constant NONE and a static initializer that runs once, when the class is first loaded,
 * filling a name-keyed map of the six standard JDK charsets.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class CharsetRegistry {

    public static final int NONE = 0;

    static {
        // Builds a case-insensitive map of the standard charsets; the result is not kept.
        SortedMap<String, Charset> standardCharsets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // With case-insensitive ordering, keys such as UTF-8 and utf-8 compare equal, so each
        // charset sits under a single entry for its canonical name.
        standardCharsets.put(StandardCharsets.ISO_8859_1.name(), StandardCharsets.ISO_8859_1);
        standardCharsets.put(StandardCharsets.US_ASCII.name(), StandardCharsets.US_ASCII);
        standardCharsets.put(StandardCharsets.UTF_16.name(), StandardCharsets.UTF_16);
        standardCharsets.put(StandardCharsets.UTF_16BE.name(), StandardCharsets.UTF_16BE);
        standardCharsets.put(StandardCharsets.UTF_16LE.name(), StandardCharsets.UTF_16LE);
        standardCharsets.put(StandardCharsets.UTF_8.name(), StandardCharsets.UTF_8);
        Collections.unmodifiableSortedMap(standardCharsets);
    }
}
