package pdb.app.network

import androidx.annotation.Keep

/** The limits of one kind of group chat (private or public); the app reads none of them yet. */
@Keep
class GroupTypeLimit
