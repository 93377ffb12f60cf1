package pdb.app.common.glide

import android.content.Context
import com.bumptech.glide.b
import unnamed.BaseGlideModule

class PDBGlideModule : BaseGlideModule() {

	override fun applyOptions(context: Context, builder: b) {
		// The shared instance is passed so that getCacheFile reads the cache this factory builds.
		builder.b(PdbDiskCacheFactory.getInstance())
	}

	override fun isManifestParsingEnabled() = false
}
