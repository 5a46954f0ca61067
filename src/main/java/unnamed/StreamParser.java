/*
 * Parser that returns a stream from rewind, given an input stream and a CalendarItemStyle, and
 * reports an int type.
 */
package unnamed;

import java.io.InputStream;

public interface StreamParser extends StateQueryable {
    InputStream rewind(InputStream is, CalendarItemStyle fullPeriod);

    int getType();
}
