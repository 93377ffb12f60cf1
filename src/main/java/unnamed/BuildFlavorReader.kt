/*
 * Reads FLAVOR from the app package's BuildConfig by reflection; any failure yields null.
 */
package unnamed

abstract class BuildFlavorReader {
	companion object {
		fun getFlavor(): String? {
			return kotlin.runCatching {
				Class.forName("${AppContext.get().packageName}.BuildConfig")
					.getDeclaredField("FLAVOR")
					.get(String::class.java) as String
			}.getOrNull()
		}
	}
}
