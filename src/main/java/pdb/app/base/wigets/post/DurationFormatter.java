/*
 * Formats a duration in seconds as text, with two shared implementations reachable through
 * Companion or the static fields of Formatters. Above 60 seconds both print minutes and seconds as
 * zero-padded mm:ss. Up to 60 they print whole seconds followed by a double quote mark, and
 * shortFormatter prints "1" for anything at or below one second.
 */
package pdb.app.base.wigets.post;

public interface DurationFormatter {
    Formatters Companion = Formatters.INSTANCE;

    String formatNoLabel(float sec);
    String formatTime(float sec);

    final class Formatters {
        public static final Formatters INSTANCE = new Formatters();
        public static final DurationFormatter timeFormatter = new DurationFormatter() {
            @Override
            public String formatNoLabel(float sec) {
                return null;
            }

            @Override
            public String formatTime(float sec) {
                // Exactly 60 takes the else branch and prints 60 with the quote mark; for 125
                // seconds, m is about 2.083 and s is 5, giving "02:05".
                if (sec > 60F) {
                    int min = 60;
                    float m = sec / min;
                    float s = sec % min;
                    StringBuilder builder = new StringBuilder();
                    // Minutes are padded only below 10, so 6000 seconds print as "100:00".
                    if (m < 10) {
                        builder.append("0");
                    }
                    builder.append((int)m);
                    builder.append(":");
                    if (s < 10) {
                        builder.append("0");
                    }
                    builder.append((int)s);
                    return builder.toString();
                } else {
                    // Flooring drops the fraction, so 45.7 seconds prints 45 with the quote mark.
                    return ((int)Math.floor(sec)) + "\"";
                }
            }
        };

        public static final DurationFormatter shortFormatter = new DurationFormatter() {
            @Override
            public String formatNoLabel(float sec) {
                return null;
            }

            @Override
            public String formatTime(float sec) {
                // Zero and negative inputs also land here and print "1".
                if (sec <= 1F) {
                    return "1";
                } else if (sec > 60F) {
                    int min = 60;
                    float m = sec / min;
                    float s = sec % min;
                    StringBuilder builder = new StringBuilder();
                    if (m < 10) {
                        builder.append("0");
                    }
                    builder.append((int)m);
                    builder.append(":");
                    if (s < 10) {
                        builder.append("0");
                    }
                    builder.append((int)s);
                    return builder.toString();
                } else {
                    // The int cast truncates, so 59.9 prints 59 with the quote mark.
                    return ((int)sec) + "\"";
                }
            }
        };

        public final DurationFormatter getTimeFormatter() {
            return timeFormatter;
        }

        public final DurationFormatter getShortFormatter() {
            return shortFormatter;
        }
    }
}
