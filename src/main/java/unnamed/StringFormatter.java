package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StringFormatter {
  public static String format(String template, Object... args) {
    int i;
    int placeholderStart;

    // turn every argument into a string, tolerating a failing toString()
    for (int argIndex = 0; argIndex < args.length; argIndex++) {
      Object arg = args[argIndex];
      if (arg == null) {
        arg = "null";
      } else {
        try {
          arg = arg.toString();
        } catch (Exception e) {
          // Identity form built from class name, @ and hex identity hash; the argument then
          // renders as that form followed by threw and the exception class, inside angle brackets.
          String objectToString = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
          Logger.getLogger("com.google.common.base.Strings")
              .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                  "Exception during lenientFormat for ".concat(objectToString), e);
          arg = "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
      }
      // Results overwrite the caller's args array in place, so an array passed directly ends up
      // holding strings.
      args[argIndex] = arg;
    }

    // substitute the arguments into the placeholders
    StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
    int templateStart = 0;
    i = 0;
    while (i < args.length) {
      placeholderStart = template.indexOf("", templateStart);
      if (placeholderStart == -1) {
        break;
      }
      builder.append(template, templateStart, placeholderStart);
      builder.append(args[i++]);
      templateStart = placeholderStart + 2;
    }
    builder.append(template, templateStart, template.length());
    // Arguments without a placeholder are listed: with args a, b, c and one placeholder matched,
    // the tail is " [b, c]".
    if (i < args.length) {
      builder.append(" [");
      builder.append(args[i++]);
      while (i < args.length) {
        builder.append(", ");
        builder.append(args[i++]);
      }
      builder.append(']');
    }

    return builder.toString();
  }
  public static String nullToEmpty(String string) {
    return (string == null) ? "" : string;
  }

}
