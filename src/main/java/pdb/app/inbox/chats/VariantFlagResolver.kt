/*
 * Reads three display flags for a variation from a nested config map.
 */
package pdb.app.inbox.chats

import unnamed.getNestedValue

suspend fun Map<String, Any?>.resolveVariantFlags(variation: String?): Triple<Boolean, Boolean, Boolean>? {
  // Falls back to the default variation when the requested one is absent.
  val variant = variation?.takeIf { getNestedValue("variations", it) != null }
    ?: getNestedValue("default") as? String
    ?: return null
  // Returns null when no usable variation is found or its entry is not a map.
  val variantData = getNestedValue("variations", variant) as? Map<*, *> ?: return null
  // A missing or non-Boolean flag falls back to blur off with region and gender shown, the same as
  // ChatsStateReducer's null case.
  return Triple(
    variantData.getNestedValue("blurMessage") as? Boolean ?: false,
    variantData.getNestedValue("showRegion") as? Boolean ?: true,
    variantData.getNestedValue("showGender") as? Boolean ?: true
  )
}
