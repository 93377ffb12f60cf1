package pdb.app.billing

import android.os.Parcelable

/**
 * A premium benefit page drawn from local resources (icon, title and description ids).
 */
interface WingType : Parcelable
