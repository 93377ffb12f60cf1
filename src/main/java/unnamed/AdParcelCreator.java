/*
 * Rebuilds a zzccx from a Parcel whose fields are each tagged with a header. It reads the end
 * bound, then reads headers one at a time and uses each field id to fill two strings (ids 1 and
 * 2), a zzq (id 3) and a zzl (id 4). Unlisted ids are skipped, so extra fields do not stop the
 * read. Any field that is absent stays null in the result.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.internal.ads.zzccx;

public final class AdParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned position marks where this object's data ends, and the loop below reads
        // fields only until that point.
        int temp = ParcelReader.validateHeader(parcel);
        String url = null;
        String content = null;
        zzq adSize = null;
        zzl loadOptions = null;
        while (parcel.dataPosition() < temp) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    url = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    content = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    adSize = (zzq) ParcelReader.readParcelable(parcel, header, zzq.CREATOR);
                    break;
                case 4:
                    loadOptions = (zzl) ParcelReader.readParcelable(parcel, header, zzl.CREATOR);
                    break;
                // Unknown field ids are stepped over rather than rejected.
                default:
                    ParcelReader.skipField(parcel, header);
            }
        }
        // Once every field is read, the parcel's position is checked against the end bound.
        ParcelReader.ensureAtEnd(parcel, temp);
        return new zzccx(url, content, adSize, loadOptions);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzccx[size];
    }
}
