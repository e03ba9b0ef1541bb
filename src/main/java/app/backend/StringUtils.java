/*
 * Null-tolerant CharSequence helpers for searching, blank and empty checks, integer parsing and
 * equality; equals and equalsIgnoreCase share regionMatches for character-by-character comparison
 * of sequences that are not both Strings.
 */
package app.backend;

public class StringUtils {

    public static boolean contains(final CharSequence seq, final CharSequence searchSeq) {
        // A null seq gives false, but a null searchSeq throws NullPointerException at toString.
        if (seq == null) {
            return false;
        }
        return seq.toString().indexOf(searchSeq.toString(), 0) >= 0;
    }

    public static boolean isNotBlank(final CharSequence cs) {
        int strLen;
        // True as soon as any non-whitespace character is found: "  " and "" give false, " a"
        // gives true.
        if (cs == null || (strLen = cs.length()) == 0) {
            return false;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(final CharSequence cs) {
        return !(cs == null || cs.length() == 0);
    }

    public static int parseIntOrZero(String str) {
        int digit = 0;
        // "12" gives 12, while null, empty or non-numeric text gives 0, the same as "0".
        if (str != null) {
            try {
                digit = Integer.parseInt(str);
            } catch (NumberFormatException e) {

            }
        }
        return digit;
    }

    public static boolean equals(final CharSequence cs1, final CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        if (cs1.length() != cs2.length()) {
            return false;
        }
        // Two Strings use String.equals; other pairs are compared char by char.
        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }
        return regionMatches(cs1, false, 0, cs2, 0, cs1.length());
    }

    public static boolean equalsIgnoreCase(final CharSequence cs1, final CharSequence cs2) {
        if (cs1 == null || cs2 == null) {
            // Two nulls count as equal; a single null does not.
            return cs1 == cs2;
        }
        if (cs1 == cs2) {
            return true;
        }
        if (cs1.length() != cs2.length()) {
            return false;
        }
        return regionMatches(cs1, true, 0, cs2, 0, cs1.length());
    }

    public static boolean regionMatches(final CharSequence cs, final boolean ignoreCase, final int thisStart,
                                         final CharSequence substring, final int start, final int length) {
        if (cs instanceof String && substring instanceof String) {
            // Two Strings delegate to String.regionMatches with the same arguments.
            return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
        }
        int index1 = thisStart;
        int index2 = start;
        int tmpLen = length;

        final int srcLen = cs.length() - thisStart;
        final int otherLen = substring.length() - start;

        // Negative offsets or length, or a region past either end, give false rather than an
        // exception.
        if (thisStart < 0 || start < 0 || length < 0) {
            return false;
        }

        if (srcLen < length || otherLen < length) {
            return false;
        }

        while (tmpLen-- > 0) {
            final char c1 = cs.charAt(index1++);
            final char c2 = substring.charAt(index2++);

            if (c1 == c2) {
                continue;
            }

            if (!ignoreCase) {
                return false;
            }

            // Both upper- and lower-case forms are compared, since some characters match under
            // only one mapping; 'A' against 'a' matches by upper case.
            if (Character.toUpperCase(c1) != Character.toUpperCase(c2) &&
                    Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                return false;
            }
        }

        return true;
    }
}
