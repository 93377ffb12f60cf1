package unnamed;

import java.util.regex.Pattern;

public final class EmailMatcher {
    public static final EmailMatcher INSTANCE = new EmailMatcher();

    /**
     * Null or empty input never matches. The check for "@" must also pass before the
     * pattern is tried.
     */
    public final boolean matchesPattern(Pattern p, String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p, "p");
        if (str == null || str.length() == 0) {
            return false;
        }
        return str.contains("@") && p.matcher(str).matches();
    }
}
