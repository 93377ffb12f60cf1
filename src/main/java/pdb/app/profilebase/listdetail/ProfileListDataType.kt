/*
 * Subclassing TypeToken lets Gson parse JSON into ProfileListData by its full type.
 */
package pdb.app.profilebase.listdetail

import com.google.gson.reflect.TypeToken
import pdb.app.repo.profile.ProfileListData

class ProfileListDataType : TypeToken<ProfileListData>()
