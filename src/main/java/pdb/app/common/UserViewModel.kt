/*
 * Base view model that exposes its simple class name, computed once, and the current user context.
 */
package pdb.app.common

import androidx.lifecycle.ViewModel

abstract class UserViewModel : ViewModel() {

    val simpleClassName by lazy {
        javaClass.simpleName
    }

    val userContext: UserContext
        get() = UserContext.current()
}
