/*
 * Builds a new UserRepository on every call, exposed as a no-argument function object.
 */
package pdb.app.profilebase.post

import unnamed.UserRepository

object UserRepositoryFactory : () -> UserRepository {
    override fun invoke(): UserRepository {
        return UserRepository()
    }
}
