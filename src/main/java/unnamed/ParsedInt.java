/*
 * Parses a run of hex or decimal digits from a string range. It returns the value together with
 * the index just past the last digit, or null when no digit is found or the value leaves the
 * allowed range.
 */
package unnamed;

public class ParsedInt {
    public int position;
    public long value;

    public ParsedInt(long val, int pos) {
        this.value = val;
        this.position = pos;
    }

    public static ParsedInt parseHex(String str, int pos, int endPos) {
        if (pos >= endPos) {
            return null;
        }
        int start = pos;
        long val = 0;
        // Stops at the first character that is not a hex digit, and accepts letters in either
        // case. For example, "1aZ" gives 26 with the position at start plus 2.
        while (pos < endPos) {
            char c = str.charAt(pos);
            if (c >= '0' && c <= '9') {
                val = (val * 16) + ((long) (c - '0'));
            } else if (c >= 'A' && c <= 'F') {
                val = (val * 16) + ((long) (c - 'A')) + 10;
            } else if (c < 'a' || c > 'f') {
                break;
            } else {
                val = (val * 16) + ((long) (c - 'a')) + 10;
            }
            // The value is capped at the unsigned 32-bit maximum. Any larger value returns null
            // instead of wrapping, so at most eight significant hex digits fit.
            if (val > 4294967295L) {
                return null;
            }
            pos++;
        }
        if (pos == start) {
            return null;
        }
        return new ParsedInt(val, pos);
    }

    public static ParsedInt parseDecimal(String str, int pos, int endPos, boolean allowSign) {
        if (pos >= endPos) {
            return null;
        }
        boolean isNegative = false;
        // A leading sign is accepted only when allowSign is true. pos moves past the sign, so a
        // lone "+" or "-" finds no digits and returns null.
        if (allowSign) {
            char c = str.charAt(pos);
            if (c == '+') {
                pos++;
            } else if (c == '-') {
                isNegative = true;
                pos++;
            }
        }
        int pos2 = pos;
        long val = 0;
        while (pos2 < endPos) {
            char c2 = str.charAt(pos2);
            if (c2 < '0' || c2 > '9') {
                break;
            }
            // Negative numbers are accumulated downward, so -2147483648 can be reached without
            // first overflowing past the positive maximum.
            if (isNegative) {
                val = (val * 10) - ((long) (c2 - '0'));
                if (val < -2147483648L) {
                    return null;
                }
            } else {
                val = (val * 10) + ((long) (c2 - '0'));
                if (val > 2147483647L) {
                    return null;
                }
            }
            pos2++;
        }
        if (pos2 == pos) {
            return null;
        }
        return new ParsedInt(val, pos2);
    }

    public int getIntValue() {
        // Hex values above the int range turn negative when narrowed; for example, FFFFFFFF gives
        // -1.
        return (int) this.value;
    }

    public int getPosition() {
        return this.position;
    }
}
