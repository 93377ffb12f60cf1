/*
 * Pairs a search result with a list of personalities and writes them to a Parcel by hand.
 * writeToParcel writes the source, then the list size, then each entry. RelatedSourceCreator reads
 * them back in that same order, so the two sides must always change together.
 */
package pdb.app.fundation.ai

import android.os.Parcel
import android.os.Parcelable
import pdb.app.base.router.Router

data class AIRelatedSource(
    val source: Router.SearchResult,
    val personalities: List<Parcelable?>,
) : Parcelable {

    /**
     * Null entries are allowed, because writeParcelable records a null and readParcelable returns
     * null at the same index.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(source, flags)
        out.writeInt(personalities.size)
        personalities.forEach {
            out.writeParcelable(it, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AIRelatedSource> = RelatedSourceCreator()
    }

    class RelatedSourceCreator : Parcelable.Creator<AIRelatedSource> {
        override fun createFromParcel(parcel: Parcel): AIRelatedSource {
            return AIRelatedSource(
                source = parcel.readParcelable(AIRelatedSource::class.java.classLoader)!!,
                personalities = run {
                    // The written count sizes the list and bounds the loop: two personalities are
                    // written as 2 followed by two entries, and reading gives back a two-element
                    // list.
                    val size = parcel.readInt()
                    val personalities = ArrayList<Parcelable?>(size)
                    repeat(size) {
                        personalities.add(parcel.readParcelable(AIRelatedSource::class.java.classLoader))
                    }
                    personalities
                },
            )
        }

        override fun newArray(size: Int): Array<AIRelatedSource?> {
            return arrayOfNulls(size)
        }
    }
}
