/*
 * Copies a list of Audio items into a new ArrayList typed as Parcelable, usable wherever a plain
 * function value is expected.
 */
package pdb.app.profilebase.post

import android.os.Parcelable
import pdb.app.repo.audios.Audio

object AudioListCopier : (List<Audio>) -> ArrayList<Parcelable> {
    override fun invoke(param: List<Audio>): ArrayList<Parcelable> {
        return ArrayList(param)
    }
}
