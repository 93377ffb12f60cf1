/*
 * Converts a byte sequence into C-style escaped text. Quotes, backslash and the named control
 * bytes get backslash escapes, and printable ASCII from 32 to 126 is copied as is. Every other
 * byte becomes a three-digit octal escape.
 */
package unnamed;

public abstract class TextEscaper {
  public static String escape(ByteSequence data) {
    // The initial capacity only covers the unescaped length; each escape adds characters and grows
    // the builder.
    StringBuilder builder = new StringBuilder(data.size());
    for (int i = 0; i < data.size(); i++) {
      byte b = data.byteAt(i);
      switch (b) {
        case '\"':
          builder.append("\\\"");
          break;
        case '\'':
          builder.append("\\\'");
          break;
        case '\\':
          builder.append("\\\\");
          break;
        case '\007':
          builder.append("\\a");
          break;
        case '\b':
          builder.append("\\b");
          break;
        case '\f':
          builder.append("\\f");
          break;
        case '\n':
          builder.append("\\n");
          break;
        case '\r':
          builder.append("\\r");
          break;
        case '\t':
          builder.append("\\t");
          break;
        // Byte 11 is the ASCII vertical tab.
        case 11:
          builder.append("\\v");
          break;
        default:
          // Bytes are signed, so values 128 to 255 arrive negative and fall outside this range
          // into the octal branch.
          if (b >= 32 && b <= 126) {
            builder.append((char) b);
          } else {
            // Three-digit octal escape for non-printable bytes.
            builder.append('\\');
            // The unsigned shifts and masks keep the digits in octal range even for negative
            // bytes: -1 (0xFF) gives 3, 7, 7 and so \377, while 0 gives \000.
            builder
                .append((char) ('0' + ((b >>> 6) & 3)))
                .append((char) ('0' + ((b >>> 3) & 7)))
                .append((char) ('0' + (b & 7)));
          }
          break;
      }
    }
    return builder.toString();
  }
}
