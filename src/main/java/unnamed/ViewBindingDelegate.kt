/*
 * Another name for ViewBindingProperty; both denote the same delegate class.
 */
package unnamed

import androidx.viewbinding.ViewBinding

typealias ViewBindingDelegate<F, T> = ViewBindingProperty<F, T>
