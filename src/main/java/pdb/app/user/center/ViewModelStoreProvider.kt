/*
 * Supplies the activity's ViewModelStore through a zero-argument function, which reads the store
 * at each call rather than at construction.
 */
package pdb.app.user.center

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import unnamed.LambdaBase

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : LambdaBase<ViewModelStore>(0),  Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = activity.viewModelStore

}
