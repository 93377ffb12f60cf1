/*
 * Writes the confirmed year and month, joined by a hyphen, into the given Bundle under the key
 * birthDate.
 */
package pdb.app.onboarding

import android.os.Bundle
import kotlin.jvm.functions.Function1
import unnamed.AgeConfirm

internal class BirthDateTracker(
    private val ageConfirm: AgeConfirm
) : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        bundle.putString(
            "birthDate",
            "${ageConfirm.year}-${ageConfirm.month}"
        )
    }
}
