package pdb.app.common.glide

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.module.AppGlideModule

class PDBGlideModule : AppGlideModule() {

	override fun applyOptions(context: Context, builder: GlideBuilder) {
		// The shared instance is passed so that getCacheFile reads the cache this factory builds.
		builder.setDiskCache(PdbDiskCacheFactory.getInstance())
	}

	override fun isManifestParsingEnabled() = false
}
