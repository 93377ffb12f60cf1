/*
 * Declares an abstract base class with an empty companion object and no members.
 */
package unnamed

abstract class RecyclerSpacing {

    companion object {
    }
}
