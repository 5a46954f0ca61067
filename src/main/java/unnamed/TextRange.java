/*
 * Immutable text with start and end positions and an int flags value.
 */
package unnamed;

public final class TextRange {
    public final int end;
    public final int flags;
    public final String text;

    public TextRange(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
        // The three-argument constructor sets flags to -1.
        this.flags = -1;
    }

    public TextRange(String text, int start, int end, int flags) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.flags = flags;
    }

    public final int start;
}
