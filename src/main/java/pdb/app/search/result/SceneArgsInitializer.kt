/*
 * Writes whether the fragment has a title into the bundle under the "scene" key.
 */
package pdb.app.search.result

import android.os.Bundle

class SceneArgsInitializer(private val fragment: SearchingResultFragment) : (Bundle) -> Unit {
    override fun invoke(args: Bundle) {
        args.putBoolean("scene", fragment.hasTitle())
    }
}
