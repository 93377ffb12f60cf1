package pdb.app.repo.category

import androidx.annotation.Keep

/** The `property` object of a category's basic info; nothing reads its fields. */
@Keep
class Property
