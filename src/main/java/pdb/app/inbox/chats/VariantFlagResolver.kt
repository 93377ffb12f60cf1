package pdb.app.inbox.chats

import unnamed.getNestedValue

suspend fun Map<String, Any?>.resolveVariantFlags(variation: String?): Triple<Boolean, Boolean, Boolean>? {
  // Falls back to the default variation when the requested one is absent.
  val variant = variation?.takeIf { getNestedValue<Any?>("variations", it) != null }
    ?: getNestedValue<String>("default")
    ?: return null
  // A default that names a missing variation yields null here.
  val variantData = getNestedValue<Map<String, Any?>>("variations", variant) ?: return null
  // Missing keys mean messages are not blurred and region and gender are shown.
  return Triple(
    variantData.getNestedValue("blurMessage") ?: false,
    variantData.getNestedValue("showRegion") ?: true,
    variantData.getNestedValue("showGender") ?: true
  )
}
