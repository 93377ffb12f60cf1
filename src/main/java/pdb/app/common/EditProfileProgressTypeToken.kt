/*
 * Captures EditProfileProgressData as a Gson TypeToken, whose type CacheFileReader passes to
 * fromJson.
 */
package pdb.app.common

import com.google.gson.reflect.TypeToken

import pdb.app.repo.user.EditProfileProgressData

private class EditProfileProgressTypeToken : TypeToken<EditProfileProgressData>()
