package unnamed;

/**
 * Integer parser utility with custom implementation
 */
public abstract class IntParser extends TextParsingBase {

    /*
     * Custom parse integer implementation; returns null if the text is not a valid int
     */
    public static Integer parseInt(String str) {
        int radix = 10;  // decimal base

        kotlin.text.CharsKt.checkRadix(radix);

        int len = str.length();

        if (len != 0) {
            // Digits accumulate as a negative number because the negative int range reaches one
            // value further; e.g. "-12" goes 0, -1, -12.
            int result = 0;
            char firstChar = str.charAt(0);
            // -Integer.MAX_VALUE for positive input and Integer.MIN_VALUE for negative, so
            // "2147483648" returns null but "-2147483648" parses.
            int limit = -Integer.MAX_VALUE;
            int start;
            boolean negative;

            // a first char below '0' must be a sign
            if (Preconditions.compare(firstChar, 48) < 0) {
                start = 1;

                if (len == 1) return null;

                if (firstChar == '-') {
                    limit = Integer.MIN_VALUE;  // max overflow value
                    negative = true;
                } else {
                    if (firstChar != '+') return null;
                    negative = false;
                }
            } else {
                negative = false;
                start = 0;
            }

            int multmin = -59652323;  // precomputed bound

            for (int j = start; j < len; ++j) {
                int digit = Character.digit((int) str.charAt(j), radix);

                if (digit < 0) return null;

                if (result < multmin) {
                    // Once the initial bound is passed, the exact bound is computed from limit a
                    // single time and rechecked; a second miss means overflow.
                    if (multmin != -59652323) return null;

                    multmin = limit / radix;

                    if (result < multmin) return null;
                }

                result = result * radix;

                if (result < limit + digit) return null;

                result = result - digit;
            }

            return negative ? result : -result;
        }

        return null;
    }
}
