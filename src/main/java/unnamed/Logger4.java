/*
 * Logging contract with tag-plus-text methods for info, debug, warn, verbose and error, plus a
 * combined log, several also accepting a MessageSupplier in place of a ready string. The nested
 * Companion holds static helpers for debug, info, verbose and error that take the logger
 * explicitly, a mask and a trailing object, emulating default arguments. Each helper throws
 * UnsupportedOperationException when that object is non-null; otherwise it may blank its first
 * string and forwards to the matching interface method.
 */
package unnamed;

public interface Logger4 {

    void info(String tag, String text);

    void info(String tag, MessageSupplier textLambda);

    void debug(String tag, String text);

    void debug(String tag, MessageSupplier textLambda);

    void warn(String tag, String text);

    void verbose(String tag, String text);

    void verbose(String tag, MessageSupplier textLambda);

    void error(String tag, Throwable e);

    void error(String tag, String text);

    void log(String tag, Throwable e, String text);

    // Default-argument helpers: bit 0 of the mask means the tag was omitted.
    abstract class Companion {
        /**
         * Only bit 0 of tag is tested: tag 1 or 3 sends an empty string as the first argument, tag
         * 0 or 2 keeps message as given. Example: debug(log, "Net", s, 1, null) calls
         * log.debug("", s).
         */
        public static void debug(Logger4 logger4, String message, MessageSupplier textLambda, int tag, Object o) {
            // Any non-null trailing object aborts before anything is logged.
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: d");
            } else {
                if ((tag & 1) != 0) {
                    message = "";
                }

                logger4.debug(message, textLambda);
            }
        }

        /**
         * Same masking as debug, forwarding to info(String, MessageSupplier).
         */
        public static void info(Logger4 logger4, String message, MessageSupplier textLambda, int tag, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: i");
            } else {
                if ((tag & 1) != 0) {
                    message = "";
                }

                logger4.info(message, textLambda);
            }
        }

        /**
         * Variant for ready-made text rather than a MessageSupplier.
         */
        public static void info(Logger4 logger4, String message, String text, int tag, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: i");
            } else {
                if ((tag & 1) != 0) {
                    message = "";
                }

                logger4.info(message, text);
            }
        }

        public static void verbose(Logger4 logger4, String message, MessageSupplier textLambda, int tag, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: v");
            } else {
                if ((tag & 1) != 0) {
                    message = "";
                }

                logger4.verbose(message, textLambda);
            }
        }

        /**
         * Forwards to error(String, Throwable); the String overload below forwards to
         * error(String, String) with the same masking.
         */
        public static void error(Logger4 logger4, String message, Throwable throwable, int tag, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: e");
            } else {
                if ((tag & 1) != 0) {
                    message = "";
                }

                logger4.error(message, throwable);
            }
        }

        public static void error(Logger4 logger4, String message, String throwable, int tag, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: e");
            } else {
                if ((tag & 1) != 0) {
                    message = "";
                }

                logger4.error(message, throwable);
            }
        }

    }
}
