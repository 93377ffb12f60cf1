/*
 * Supplies ViewModel creation extras through a zero-argument function, so they are read only when
 * it is invoked.
 */
package pdb.app.user.center

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import unnamed.LambdaBase

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : LambdaBase<CreationExtras>(0),  Function0<CreationExtras> {

    /**
     * A null producer falls back to the activity's default extras.
     */
    override fun invoke(): CreationExtras
            = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras

}
