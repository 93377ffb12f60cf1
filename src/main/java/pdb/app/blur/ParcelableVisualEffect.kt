/*
 * Sends a visual effect through a Parcel as nothing more than its class name. CREATOR reads that
 * name, builds the class by reflection, and then calls readFromParcel so a subclass can read the
 * rest. Any data a subclass writes therefore has to follow the name that writeToParcel writes
 * first.
 */
package pdb.app.blur

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import unnamed.AppContext
import unnamed.VisualEffect

abstract class ParcelableVisualEffect : VisualEffect, Parcelable {
    open fun readFromParcel(parcel: Parcel) = Unit

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(javaClass.name)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableVisualEffect> = object : Parcelable.Creator<ParcelableVisualEffect> {
            override fun newArray(size: Int): Array<ParcelableVisualEffect?> = arrayOfNulls(size)

            override fun createFromParcel(parcel: Parcel): ParcelableVisualEffect? {
                val className = parcel.readString()
                // A missing or empty name yields null instead of an effect.
                if (className == null || className.isEmpty()) {
                    return null
                }
                val visualEffect = instantiate(className) ?: return null
                visualEffect.readFromParcel(parcel)
                return visualEffect
            }

            fun instantiate(className: String?): ParcelableVisualEffect? {
                if (className == null) {
                    return null
                }
                val cls = try {
                    Class.forName(className)
                } catch (e: Exception) {
                    null
                }
                if (cls == null) {
                    return null
                }
                return try {
                    // Tries a no-argument constructor first, then one taking a Context, passing
                    // the application context. A class that is not found, has neither constructor
                    // or is not a ParcelableVisualEffect gives null.
                    cls.getConstructor().newInstance() as ParcelableVisualEffect
                } catch (e: Exception) {
                    try {
                        cls.getConstructor(Context::class.java).newInstance(AppContext.appContext()) as ParcelableVisualEffect
                    } catch (e2: Exception) {
                        null
                    }
                }
            }
        }
    }
}
