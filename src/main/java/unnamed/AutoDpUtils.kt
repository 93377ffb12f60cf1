/*
 * Lets code refer to DensityUtils under the name AutoDpUtils; both are one type.
 */
package unnamed

typealias AutoDpUtils = DensityUtils
