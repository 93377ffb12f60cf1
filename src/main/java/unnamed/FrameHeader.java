/*
 * Decodes a 32-bit audio frame header into its version, MIME type, sample rate, bitrate, frame
 * size, channel count and samples per frame. parse rejects reserved bit patterns before it writes
 * any field, so a false return leaves the previous values in place.
 */
package unnamed;

public final class FrameHeader {

    public int version;

    public String mimeType;

    public int frameSize;

    public int sampleRate;

    public int channels;

    public int bitrate;

    public int samplesPerFrame;

    public final boolean parse(int header) {
        if (!AudioHeaderTables.isValidHeader(header)) {
            return false;
        }
        // versionBits 1 is rejected, and 3 selects the V1 bitrate tables below.
        int versionBits = (header >>> 19) & 3;
        if (versionBits == 1) {
            return false;
        }
        int layerBits = (header >>> 17) & 3;
        if (layerBits == 0) {
            return false;
        }
        // Indexes 0 and 15 are rejected; the decrement below maps 1..14 to table positions 0..13.
        int bitrateIndex = (header >>> 12) & 15;
        if (bitrateIndex == 0 || bitrateIndex == 15) {
            return false;
        }
        int sampleRateIndex = (header >>> 10) & 3;
        if (sampleRateIndex == 3) {
            return false;
        }
        bitrateIndex--;
        this.version = versionBits;
        // layerBits 1..3 maps to table positions 2..0.
        this.mimeType = AudioHeaderTables.mimeTypes()[3 - layerBits];
        int rate = AudioHeaderTables.sampleRates()[sampleRateIndex];
        this.sampleRate = rate;
        // versionBits 2 halves the table rate and 0 quarters it; a table rate of 44100 becomes
        // 22050 or 11025.
        if (versionBits == 2) {
            rate /= 2;
            this.sampleRate = rate;
        } else if (versionBits == 0) {
            rate /= 4;
            this.sampleRate = rate;
        }
        int padding = (header >>> 9) & 1;
        this.samplesPerFrame = AudioHeaderTables.samplesPerFrame(versionBits, layerBits);
        if (layerBits == 3) {
            int frameBitrate;
            if (versionBits == 3) {
                frameBitrate = AudioHeaderTables.bitratesV1L1()[bitrateIndex];
            } else {
                frameBitrate = AudioHeaderTables.bitratesV2L1()[bitrateIndex];
            }
            this.bitrate = frameBitrate;
            // Computed in 4-byte units: a bitrate of 32000 at rate 32000 with padding 1 gives (12
            // + 1) * 4 = 52.
            this.frameSize = ((frameBitrate * 12 / rate) + padding) * 4;
        } else if (versionBits == 3) {
            int frameBitrate;
            if (layerBits == 2) {
                frameBitrate = AudioHeaderTables.bitratesV1L2()[bitrateIndex];
            } else {
                frameBitrate = AudioHeaderTables.bitratesV1L3()[bitrateIndex];
            }
            this.bitrate = frameBitrate;
            // A bitrate of 128000 at 44100 with no padding gives 18432000 / 44100, truncated to
            // 417.
            this.frameSize = (frameBitrate * 144 / rate) + padding;
        } else {
            this.bitrate = AudioHeaderTables.bitratesV2()[bitrateIndex];
            // layerBits 1 uses the multiplier 72, and layerBits 2 uses 144.
            this.frameSize = ((layerBits == 1 ? 72 : 144) * this.bitrate / rate) + padding;
        }
        // A value of 3 in bits 6–7 means one channel; every other value gives two.
        this.channels = ((header >> 6) & 3) == 3 ? 1 : 2;
        return true;
    }
}
