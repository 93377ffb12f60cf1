/*
 * Wraps a nullable product callback as a function; a null callback makes clicks do nothing.
 */
package unnamed

class ProductClickForwarder(
    // 1. dependencies
    private val onProductClick: ((ProductItem) -> Unit)?,
) : (ProductItem) -> Unit {
    override fun invoke(it: ProductItem) {
        onProductClick?.invoke(it)
    }
}
