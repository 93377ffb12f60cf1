/*
 * This subclass captures ProfileCastsData as a generic type for Gson parsing.
 */
package pdb.app.profilebase.listdetail

import com.google.gson.reflect.TypeToken

import pdb.app.repo.profile.ProfileCastsData

class ProfileCastsTypeToken : TypeToken<ProfileCastsData>()
