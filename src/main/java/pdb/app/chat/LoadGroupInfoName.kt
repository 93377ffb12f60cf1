/*
 * Supplies the fixed name "loadGroupInfo" each time it is invoked.
 */
package pdb.app.chat

object LoadGroupInfoName : () -> String {
    override fun invoke(): String {
        return "loadGroupInfo"
    }
}
