package pdb.app.user

import pdb.app.repo.user.Activity
import unnamed.GenericTypeRef

/**
 * The subclass keeps List<Activity> readable at runtime despite generic erasure.
 */
private class ActivityListType : GenericTypeRef<List<Activity>>()
