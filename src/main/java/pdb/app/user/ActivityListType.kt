/*
 * Gives Gson the full generic type List<Activity>, which erasure would otherwise lose.
 */
package pdb.app.user

import pdb.app.repo.user.Activity
import com.google.gson.reflect.TypeToken

private class ActivityListType : TypeToken<List<Activity>>()
