/*
 * A Runnable that writes a byte array to an output stream as a four-byte length followed by the
 * bytes, and closes the stream in every outcome.
 */
package unnamed;

import android.os.Parcelable;

import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzbzc;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ParcelPipeWriter implements Runnable {
    public final OutputStream outputStream;
    public final byte[] data;

    public ParcelPipeWriter(OutputStream outputStream2, byte[] data2) {
        this.outputStream = outputStream2;
        this.data = data2;
    }

    @Override
    public final void run() {
        Parcelable.Creator<zzbzc> creator = zzbzc.CREATOR;
        OutputStream out = this.outputStream;
        byte[] bytes = this.data;
        DataOutputStream stream = null;
        try {
            // DataOutputStream writes the int big-endian, so the reader must read a matching int
            // before the payload. For example, 300 bytes are prefixed with 00 00 01 2C.
            stream = new DataOutputStream(out);
            // Length-prefixed payload
            stream.writeInt(bytes.length);
            stream.write(bytes);
        } catch (IOException e) {
            AdLog.error("Error transporting the ad response", e);
            zzt.zzo().reportException(e, "LargeParcelTeleporter.pipeData.1");
        } finally {
            // If the wrapper was never created, the raw stream is closed directly. Otherwise
            // closing the wrapper also closes the stream underneath it.
            if (stream == null) {
                IoUtils.closeQuietly(out);
            } else {
                IoUtils.closeQuietly(stream);
            }
        }
    }
}
