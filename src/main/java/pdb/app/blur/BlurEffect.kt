/*
 * A blur effect whose radius is parceled after the parent's fields and read back in the same order
 * it is written.
 */
package pdb.app.blur

import android.os.Parcel

abstract class BlurEffect(
    radius: Float,
) : BaseVisualEffect() {
    /**
     * Blur radius.
     */
    var radius = radius

    override fun readFromParcel(source: Parcel) {
        super.readFromParcel(source)
        radius = source.readFloat()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeFloat(radius)
    }
}
