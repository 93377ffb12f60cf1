/*
 * Parcelable creator that reads a zzaz from a length-delimited object in a parcel. The header
 * check gives the end position, fields are read in any order until it, and unknown ids are
 * skipped. Missing fields leave version 0 and text and bytes null, and a repeated id keeps its
 * last value. ensureAtEnd then checks that reading stopped at that end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.auth.zzaz;

public final class ResponseDataCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateObjectHeader(parcel);
      String text = null;
      byte[] bytes = null;
      int version = 0;

      // Reads fields by id until the end of the object: 1 = version, 2 = text, 3 = bytes.
      while(parcel.dataPosition() < end) {
         int header = ParcelReader.readHeader(parcel);
         int fieldId = ParcelReader.getFieldId(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  ParcelReader.skipUnknownField(parcel, header);
               } else {
                  bytes = ParcelReader.createByteArray(parcel, header);
               }
            } else {
               text = ParcelReader.createString(parcel, header);
            }
         } else {
            version = ParcelReader.readInt(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new zzaz(version, text, bytes);
   }

   @Override
   public final Object[] newArray(int size) {
      // Typed array of the requested size, with every entry null.
      return new zzaz[size];
   }
}
