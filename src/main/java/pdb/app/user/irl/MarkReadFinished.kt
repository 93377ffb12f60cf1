/*
 * Suspending step whose invoke does nothing and returns at once.
 */
package pdb.app.user.irl

class MarkReadFinished {
  suspend operator fun invoke() {}
}
