/*
 * Yields the activity's view model store on each call, tying looked-up view models to that
 * activity.
 */
package pdb.app.onboarding

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0

private class ViewModelStoreProviderAlt(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
