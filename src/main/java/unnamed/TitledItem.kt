/*
 * Base for list items that must also expose a title string.
 */
package unnamed

abstract class TitledItem : ListItem {
    abstract val title: String
}
