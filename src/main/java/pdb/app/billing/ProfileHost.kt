package pdb.app.billing

/**
 * An activity that shows a profile; offer popups wait until the user leaves it.
 */
interface ProfileHost
