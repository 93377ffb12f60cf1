package unnamed

/**
 * What a BaseAdapter's clickListener holds: a listener for long presses on its items
 * (OnItemLongClickListener) or for taps on children inside them (OnItemChildClickListener).
 */
interface ItemActionListener
