/*
 * Supplies view model creation extras, preferring the given producer and falling back to the
 * activity's defaults.
 */
package pdb.app.user.subconscious

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
): () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // The fallback is used only when extrasProducer itself is null, because its result type is
        // non-null.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
