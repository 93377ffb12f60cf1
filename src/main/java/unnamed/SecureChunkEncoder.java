/*
 * Encodes a byte array into a string. The data is cut into 255-byte chunks, and each chunk is
 * length-prefixed, padded with random bytes, run through a fixed chain of transforms and an
 * optional key cipher. The chunks and a hash of the whole input are then packed into a message and
 * text-encoded, while empty input yields one transformed filler message instead. Hashing starts a
 * background loader thread once and waits up to two seconds on a latch for the shared digest; if
 * that fails it throws NoSuchAlgorithmException.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class SecureChunkEncoder {

    /**
     * computeHash holds this lock for its whole run, because MessageDigest keeps state between
     * reset, update and digest and concurrent callers would mix their inputs.
     */
    public static final Object digestLock = new Object();
    public static final Object threadLock = new Object();
    /**
     * Single-count latch that computeHash waits on; once released it stays open, so later waits
     * return at once.
     */
    public static final CountDownLatch readyLatch = new CountDownLatch(1);
    public static MessageDigest digest;
    /**
     * Read and set only under threadLock, so startWorker launches at most one loader thread.
     */
    public static boolean started = false;

    public static String encodeToString(byte[] data, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] bytes;

        Vector<byte[]> chunks = splitChunks(data, 255);

        // Null or empty means the input was empty: a filler message is encrypted with the hash
        // option set and returned without the chunk-list wrapper.
        if (chunks == null || chunks.isEmpty()) {
            bytes = SecureChunkEncoder.padAndEncrypt(SecureChunkEncoder.newBuffer(4096).toByteArray(), key, true);
        } else {
            ChunkListBuilder mb = ChunkList.newBuilder();
            for (int i = 0; i < chunks.size(); i++) {
                byte[] e = chunks.get(i);
                // Each encrypted chunk is a 256-byte array, so the copy takes all of it.
                bytes = SecureChunkEncoder.padAndEncrypt(e, key, false);
                ByteSequence bs = ByteSequence.copyOf(bytes, 0, 256);
                mb.addChunk(bs);
            }
            // The hash covers the original unpadded input, not the encrypted chunks, and throws if
            // no digest becomes available.
            byte[] hash = SecureChunkEncoder.computeHash(data);
            ByteSequence empty = ByteSequence.EMPTY;
            ByteSequence bs = ByteSequence.copyOf(hash, 0, hash.length);
            mb.setHash(bs);
            ChunkList m = (ChunkList) mb.build();
            bytes = m.toByteArray();
        }

        return ByteEncoding.encode(bytes, true);
    }

    public static Vector<byte[]> splitChunks(byte[] data, int maxSize) {
        int dataLen = data.length;
        if (dataLen <= 0) {
            return null;
        }
        // Chunks are always 255 bytes long; maxSize is not used
        int chunksLen = (dataLen + 254) / 255; // ceil(dataLen / 255)

        Vector<byte[]> split = new Vector<byte[]>();

        int l = 0, r = 0;

        // Example: 600 bytes give chunksLen 3 and slices 0 to 255, 255 to 510 and 510 to 600; r is
        // clamped, so the last slice is only 90 bytes.
        for (int i = 0; i < chunksLen; i++) {
            l = i * 255;
            try {
                r = l + 255 > data.length ? data.length : l + 255;
                byte[] slice = Arrays.copyOfRange(data, l, r);
                split.add(slice);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        return split;
    }

    // The requested size is not used; the filler is always built with 4096
    public static FillerMessage newBuffer(int size) {
        FillerMessageBuilder b = FillerMessage.newBuilder();
        b.setSize(4096L);
        return (FillerMessage) b.build();
    }

    /**
     * Sets the shared digest without touching the latch, so computeHash uses it only after the
     * latch has been released.
     */
    public static void setDigest(MessageDigest digest) {
        SecureChunkEncoder.digest = digest;
    }


    public static byte[] padAndEncrypt(
            byte[] data,
            String key,
            boolean computeHash
    ) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Payload capacity is 255 bytes for a plain chunk and 239 when a hash will be prepended;
        // the length byte brings the block to maxSize + 1, that is 256 or 240.
        int maxSize = !computeHash ? 255 : 255 - 16;

        // Data longer than the capacity is replaced by the filler message rather than cut down.
        if (data.length > maxSize) {
            data = newBuffer(4096).toByteArray();
        }

        // prefix payload size
        byte i = (byte) (data.length);
        byte[] padded;
        int paddedSize = maxSize + 1;
        // Example: a 90-byte chunk gets length byte 90, the 90 data bytes and 165 random bytes,
        // 256 in all, while a full 255-byte chunk gets no padding. Lengths above 127 become
        // negative in the signed byte but keep the same low 8 bits.
        if (data.length < maxSize) {
            // generate padding
            byte[] padding = new byte[maxSize - data.length];
            new SecureRandom().nextBytes(padding);
            padded = ByteBuffer.allocate(paddedSize).put(i).put(data).put(padding).array();
        } else {
            padded = ByteBuffer.allocate(paddedSize).put(i).put(data).array();
        }

        if (computeHash) {
            // The hash is placed in front of the 240-byte block inside a 256-byte buffer, so hash
            // and block together must fit in 256 bytes or put throws BufferOverflowException.
            byte[] hash = computeHash(padded);
            padded = ByteBuffer.allocate(256).put(hash).put(padded).array();
        }

        byte[] result = new byte[256];

        // A fresh chain is built per call, and its first 12 steps each receive both buffers in
        // order; result starts zeroed.
        ChunkTransform[] encryptor = new TransformChain().steps;
        for (int j = 0; j < 12; j++) {
            encryptor[j].apply(padded, result);
        }

        // A null or empty key skips the cipher. Longer keys are cut to 32 characters, which can
        // exceed 32 bytes once encoded as UTF-8.
        if (key != null && key.length() > 0) {
            if (key.length() > 32) {
                key = key.substring(0, 32);
            }

            new KeyCipher(key.getBytes("UTF-8")).apply(result);
        }

        return result;
    }

    public static byte[] computeHash(byte[] chunk) throws NoSuchAlgorithmException {
        synchronized (digestLock) {
            MessageDigest md = null;

            // The first hash call launches the loader; later calls find started true and only wait
            // on the latch.
            startWorker();
            try {
                // Returns within two seconds; md stays null if the latch times out, the wait is
                // interrupted, or no digest has been set.
                if (readyLatch.await(2, TimeUnit.SECONDS) && digest != null) {
                    md = SecureChunkEncoder.digest;
                }
            } catch (InterruptedException e) {
                // treated like a timeout
            }

            if (md != null) {
                md.reset();
                md.update(chunk);
                byte[] output = digest.digest();
                return output;
            } else {
                throw new NoSuchAlgorithmException("Cannot compute hash");
            }
        }
    }

    public static void startWorker() {
        synchronized (threadLock) {
            if (started == false) {
                started = true;
                new Thread(new DigestLoader(null)).start();
            }
        }
    }
}
