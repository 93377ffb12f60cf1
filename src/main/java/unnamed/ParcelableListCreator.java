package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzahi;
import com.google.android.gms.internal.ads.zzahj;

import java.util.ArrayList;

/**
 * Rebuilds a zzahj from a list written into the parcel.
 */
public final class ParcelableListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        ArrayList arrayList = new ArrayList();
        // The zzahi class loader lets the list's elements be unmarshalled.
        parcel.readList(arrayList, zzahi.class.getClassLoader());
        return new zzahj(arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzahj[i];
    }
}
