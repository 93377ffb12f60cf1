/*
 * Supplies a newly constructed UserRepository on each invocation.
 */
package pdb.app.chat

import unnamed.UserRepository

object UserRepositoryFactory : () -> UserRepository {
    override fun invoke(): UserRepository {
        return UserRepository()
    }

}
