package unnamed;

import java.util.regex.Pattern;

public final class EmailMatcher {
    public static final EmailMatcher INSTANCE = new EmailMatcher();

    /**
     * Null or empty input never matches. The xz5.P check against "@" must also pass before the
     * pattern is tried.
     */
    public final boolean matchesPattern(Pattern p, String str) {
        ow2.i(p, "p");
        if (str == null || str.length() == 0) {
            return false;
        }
        return xz5.P(str, "@", false, 2, null) && p.matcher(str).matches();
    }
}
