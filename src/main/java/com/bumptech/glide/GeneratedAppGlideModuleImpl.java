package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import java.util.Collections;
import java.util.Set;
import pdb.app.common.glide.PDBGlideModule;

/**
 * The class Glide looks up by name at its start to find the app's AppGlideModule. An Android build makes it with
 * Glide's annotation processor; this build runs none, so it is written here: it hands every call to PDBGlideModule.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	private final PDBGlideModule appGlideModule;

	GeneratedAppGlideModuleImpl(Context context) {
		appGlideModule = new PDBGlideModule();
	}

	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
		appGlideModule.applyOptions(context, builder);
	}

	@Override
	public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
		appGlideModule.registerComponents(context, glide, registry);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		return appGlideModule.isManifestParsingEnabled();
	}

	@NonNull
	@Override
	Set<Class<?>> getExcludedModuleClasses() {
		return Collections.emptySet();
	}
}
