package pdb.app.profilebase.listdetail

/**
 * Reports two label items as having the same content when their content fields are equal.
 */
val ItemContentComparator =
  { old: ProfileListDetailFragment.LabelItem, new: ProfileListDetailFragment.LabelItem -> old.content == new.content }
