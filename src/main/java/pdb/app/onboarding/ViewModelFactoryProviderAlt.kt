/*
 * Hands out the activity's default view model factory each time it is invoked, serving as a
 * factory-producing function.
 */
package pdb.app.onboarding

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

private class ViewModelFactoryProviderAlt(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
