/*
 * Decodes images held in a ByteBuffer. The buffer becomes an ImageDecoder source, which is handed
 * to an ImageDecoderHelper together with the target width, height and options. The untyped
 * DataDecoder entry points cast their argument and forward to the buffer methods.
 */
package unnamed;

import android.graphics.ImageDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class ByteBufferBitmapDecoder implements DataDecoder {
    public final ImageDecoderHelper decoder = new ImageDecoderHelper();

    public boolean canDecodeBuffer(ByteBuffer buffer, DecodeOptions options) {
        // Every buffer is accepted whatever its content or options, so any content check is left
        // to the decode step.
        return true;
    }

    public DecodedResource decodeBuffer(ByteBuffer buffer, int width, int height, DecodeOptions options) throws IOException {
        ImageDecoder.Source source = ImageDecoder.createSource(buffer);
        return this.decoder.decode(source, width, height, options);
    }

    @Override
    public boolean canHandle(Object object, DecodeOptions options) {
        // Passing anything other than a ByteBuffer throws ClassCastException here and in decode.
        return this.canDecodeBuffer((ByteBuffer) object, options);
    }

    @Override
    public DecodedResource decode(Object object, int width, int height, DecodeOptions options) throws IOException {
        return this.decodeBuffer((ByteBuffer) object, width, height, options);
    }
}
