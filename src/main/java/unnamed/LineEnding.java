/*
 * Three line-ending kinds, named CR, CRLF and LF, with no extra data.
 */
package unnamed;

public enum LineEnding {
    CR,
    CRLF,
    LF
}
