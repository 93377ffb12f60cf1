/*
 * Parses an HEVC decoder configuration record. It reads the NAL length size and gathers every NAL
 * unit of every array into one buffer, each after a four-byte start code. Width, height, bit
 * depths, colour values, pixel ratio and codec string come from the first SPS unit. The record is
 * walked twice from the same start, first to size the buffer and then to fill it.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class HevcConfig {
    public final int bitDepthChroma;
    public final int bitDepthLuma;
    public final int colorRange;
    public final int colorSpace;
    public final int colorTransfer;
    public final String codecString;
    public final int height;
    public final int width;
    /**
     * Bytes per NAL length prefix: lengthSizeMinusOne & 3 plus 1, so 1 to 4.
     */
    public final int naluLengthSize;
    public final List nalUnits;
    public final float pixelAspectRatio;

    public HevcConfig(List nalUnits, int naluLengthSize, int width, int height, int bitDepthLuma, int bitDepthChroma, int colorSpace, int colorRange, int colorTransfer, float pixelAspectRatio, String codecString) {
        this.nalUnits = nalUnits;
        this.naluLengthSize = naluLengthSize;
        this.width = width;
        this.height = height;
        this.bitDepthLuma = bitDepthLuma;
        this.bitDepthChroma = bitDepthChroma;
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
        this.pixelAspectRatio = pixelAspectRatio;
        this.codecString = codecString;
    }

    public static HevcConfig parse(ParsableByteArray data) throws ParserException {
        String codecs;
        try {
            // Skips the fixed fields before the length-size byte. Example: a byte of 0xFF gives
            // 0xFF & 3 = 3, a size of 4.
            data.skipBytes(21);
            int lengthSizeMinusOne = data.readUnsignedByte() & 3;
            int numberOfArrays = data.readUnsignedByte();
            int startPosition = data.getPosition();
            int arrayIndex = 0;
            int csdLength = 0;
            // First pass: total size of all NAL units, each prefixed with a 4-byte start code.
            for (int i = 0; i < numberOfArrays; i++) {
                // Skips the array header byte; the second pass reads it for the type.
                data.skipBytes(1);
                int numberOfNalUnits = data.readUnsignedShort();
                for (int j = 0; j < numberOfNalUnits; j++) {
                    int nalUnitLength = data.readUnsignedShort();
                    // Example: units of 24 and 8 bytes give 28 + 12 = 40.
                    csdLength += nalUnitLength + 4;
                    data.skipBytes(nalUnitLength);
                }
            }
            data.setPosition(startPosition);
            byte[] buffer = new byte[csdLength];
            int bufferPosition = 0;
            float pixelWidthHeightRatio = 1.0f;
            int spsStart = 0;
            // These -1 values, and a null codec string, remain when no SPS is found.
            int width = -1;
            int height = -1;
            int bitDepthLuma = -1;
            int bitDepthChroma = -1;
            int colorSpace = -1;
            int colorRange = -1;
            int colorTransfer = -1;
            codecs = null;
            while (arrayIndex < numberOfArrays) {
                // The low six bits hold the NAL unit type; the two top flag bits are masked off.
                int nalUnitType = data.readUnsignedByte() & 63;
                int nalUnitCount = data.readUnsignedShort();
                for (int nalIndex = 0; nalIndex < nalUnitCount; nalIndex++) {
                    int nalUnitLength = data.readUnsignedShort();
                    System.arraycopy(NalUnitUtil.NAL_START_CODE, 0, buffer, bufferPosition, 4);
                    int nalStart = bufferPosition + 4;
                    // This copy does not move data's position, hence the skipBytes after each
                    // unit.
                    System.arraycopy(data.getData(), data.getPosition(), buffer, nalStart, nalUnitLength);
                    // The first NAL unit of type 33 (SPS) carries the stream parameters.
                    if (nalUnitType == 33 && nalIndex == 0) {
                        // +2 skips the two-byte HEVC NAL header, so SPS parsing starts at the
                        // payload.
                        spsStart = nalStart + 2;
                        H265SpsData spsData = NalUnitUtil.parseH265SpsNalUnit(buffer, spsStart, nalStart + nalUnitLength);
                        width = spsData.width;
                        height = spsData.height;
                        // Stored minus 8, so a value of 2 gives a 10-bit depth.
                        bitDepthLuma = spsData.bitDepthLumaMinus8 + 8;
                        bitDepthChroma = spsData.bitDepthChromaMinus8 + 8;
                        colorSpace = spsData.colorSpace;
                        colorRange = spsData.colorRange;
                        colorTransfer = spsData.colorTransfer;
                        pixelWidthHeightRatio = spsData.pixelWidthHeightRatio;
                        codecs = CodecSpecificDataUtil.buildHevcCodecString(spsData.profileSpace, spsData.tierFlag, spsData.profileIdc, spsData.profileCompatibilityFlags, spsData.constraintBytes, spsData.levelIdc);
                    }
                    // The next start code goes right after this payload.
                    bufferPosition = nalStart + nalUnitLength;
                    data.skipBytes(nalUnitLength);
                }
                arrayIndex++;
            }
            // With no NAL units the list is empty; otherwise the whole buffer is its single entry.
            return new HevcConfig(csdLength == 0 ? Collections.emptyList() : Collections.singletonList(buffer), lengthSizeMinusOne + 1, width, height, bitDepthLuma, bitDepthChroma, colorSpace, colorRange, colorTransfer, pixelWidthHeightRatio, codecs);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw ParserException.createForMalformedContainer("Error parsing HEVC config", e);
        }
    }
}
