/*
 * Sets up Glide for the app. Disk caching uses the shared PdbDiskCacheFactory instance, and
 * GlideUrl requests are fetched through OkHttp with the client from ApiProvider. Manifest parsing
 * is off, so Glide does not read modules declared in the manifest.
 */
package pdb.app.common.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import unnamed.ApiProvider

class PDBGlideModule : AppGlideModule() {

	override fun applyOptions(context: Context, builder: GlideBuilder) {
		builder.setDiskCache(PdbDiskCacheFactory.getInstance())
	}

	override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
		// replace, unlike append, removes the default GlideUrl loaders, so these requests go only
		// through this OkHttp client.
		registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(ApiProvider.okHttpClient))
	}

	override fun isManifestParsingEnabled() = false
}
