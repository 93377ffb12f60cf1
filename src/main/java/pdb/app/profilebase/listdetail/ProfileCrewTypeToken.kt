/*
 * This subclass captures ProfileCrewData as a generic type for Gson parsing.
 */
package pdb.app.profilebase.listdetail

import com.google.gson.reflect.TypeToken

import pdb.app.repo.profile.ProfileCrewData

class ProfileCrewTypeToken : TypeToken<ProfileCrewData>()
