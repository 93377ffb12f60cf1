/*
 * Rebuilds a zzbpp from a safe-parcel by reading fields until the recorded end position. Fields 1
 * and 3 are ints, 2 is a string and 1000 is an int. Unknown ids are skipped, and fields that are
 * absent keep 0 or null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzbpp;

public final class ResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int valueAt1000 = 0;
        String textAt2 = null;
        int valueAt1 = 0;
        int valueAt3 = 0;
        int end = SafeParcelReader.readEndPosition(parcel);
        // A repeated id overwrites the earlier value, so the last occurrence wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readFieldHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                valueAt1 = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                textAt2 = SafeParcelReader.readString(parcel, header);
            } else if (fieldId == 3) {
                valueAt3 = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 1000) {
                SafeParcelReader.skipField(parcel, header);
            } else {
                valueAt1000 = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.checkEnd(parcel, end);
        // Field 1000 is passed first, e.g. fields 1=5 and 1000=2 give zzbpp(2, 5, null, 0).
        return new zzbpp(valueAt1000, valueAt1, textAt2, valueAt3);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed zzbpp array, as Parcelable.Creator requires.
        return new zzbpp[size];
    }
}
