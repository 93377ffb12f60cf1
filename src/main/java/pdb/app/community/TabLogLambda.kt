/*
 * Supplies the debug message for a tab name when invoked; a null name is printed as "null".
 */
package pdb.app.community

class TabLogLambda(private val tabName: String?) : () -> String {
    override fun invoke(): String {
        return "XXXX " + tabName
    }
}
