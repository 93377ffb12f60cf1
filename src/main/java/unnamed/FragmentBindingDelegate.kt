/*
 * FragmentBindingDelegate passes T straight on to FragmentViewBindingDelegate, one type.
 */
package unnamed

import androidx.viewbinding.ViewBinding

typealias FragmentBindingDelegate<T> = FragmentViewBindingDelegate<T>
