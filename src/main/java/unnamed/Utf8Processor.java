/*
 * Decodes one UTF-8 sequence of two, three or four bytes into UTF-16 chars written at resultPos,
 * and throws invalidUtf8 for malformed or overlong input. Bytes are signed, so continuation bytes
 * 0x80–0xBF appear as -128..-65.
 */
package unnamed;

public abstract class Utf8Processor {

    public static void handleFourBytes(byte byte1, byte byte2, byte byte3, byte byte4, char[] resultArr, int resultPos) throws ProtoFormatException {
        // The second check keeps the code point plane within 1..16.
        if (isNotTrailingByte(byte2) || (((byte1 << 28) + (byte2 + 112)) >> 30) != 0 || isNotTrailingByte(byte3) || isNotTrailingByte(byte4)) {
            throw ProtoFormatException.invalidUtf8();
        }
        // Each continuation byte contributes its low six bits, and the lead byte contributes its
        // low three.
        int codePoint = (byte1 & 7) << 18 | (byte2 & 0x3f) << 12 | (byte3 & 0x3f) << 6 | byte4 & 0x3f;
        // Written out as a surrogate pair.
        resultArr[resultPos] = (char) ((codePoint >>> 10) + 55232);
        // U+1F600 becomes 0xD83D and then 0xDE00, so the array needs two free slots from
        // resultPos.
        resultArr[resultPos + 1] = (char) ((codePoint & 0x3ff) + 56320);
    }

    public static void handleThreeBytes(byte byte1, byte byte2, byte byte3, char[] resultArr, int resultPos) throws ProtoFormatException {
        if (!isNotTrailingByte(byte2)) {
            // A 0xE0 lead (-32) needs a second byte of at least 0xA0 (-96); anything lower is
            // overlong.
            if (byte1 == -32) {
                if (byte2 < -96) {
                    throw ProtoFormatException.invalidUtf8();
                }
            }
            // A 0xED lead (-19) must stay below 0xA0, which keeps the result out of the UTF-16
            // surrogate range.
            if (byte1 == -19) {
                if (byte2 >= -96) {
                    throw ProtoFormatException.invalidUtf8();
                }
            }
            if (!isNotTrailingByte(byte3)) {
                resultArr[resultPos] = (char) ((byte1 & 0xf) << 12 | (byte2 & 0x3f) << 6 | byte3 & 0x3f);
                return;
            }
        }
        throw ProtoFormatException.invalidUtf8();
    }

    public static void handleTwoBytes(byte byte1, byte byte2, char[] resultArr, int resultPos) throws ProtoFormatException {
        // Leads below 0xC2 (-62) would encode values under 0x80 in two bytes, which is an overlong
        // form.
        if (byte1 < -62 || isNotTrailingByte(byte2)) {
            throw ProtoFormatException.invalidUtf8();
        }
        resultArr[resultPos] = (char) ((byte1 & 0x1f) << 6 | byte2 & 0x3f);
    }

    public static boolean isOneByte(byte value) {
        return value >= 0;
    }

    public static boolean isNotTrailingByte(byte value) {
        // True for any byte outside -128..-65, that is, for anything that is not a continuation
        // byte.
        return value > -65;
    }
}
