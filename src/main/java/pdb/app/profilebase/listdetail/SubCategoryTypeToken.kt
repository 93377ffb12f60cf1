/*
 * This subclass captures SubCategoryData as a generic type for Gson parsing.
 */
package pdb.app.profilebase.listdetail

import com.google.gson.reflect.TypeToken

import pdb.app.repo.profile.SubCategoryData

class SubCategoryTypeToken : TypeToken<SubCategoryData>()
