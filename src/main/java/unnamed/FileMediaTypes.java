/*
 * Looks up a file's MIME type from its extension, then turns that type into an OkHttp MediaType.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.webkit.MimeTypeMap;

import java.io.File;

import okhttp3.MediaType;

public abstract class FileMediaTypes {
    public static final MediaType toMediaType(File f) {
        Intrinsics.checkNotNullParameter(f, "<this>");
        MediaType.Companion mediaType = MediaType.Companion;
        return mediaType.get(getMimeType(f));
    }

    public static final String getMimeType(File f) {
        Intrinsics.checkNotNullParameter(f, "<this>");
        // The platform's extension table returns null for extensions it does not know.
        String extensionFromMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileCopier.getExtension(f));
        // An unknown or missing extension falls back to the generic binary type, so toMediaType
        // always receives a non-null type string.
        if (extensionFromMimeType == null) {
            extensionFromMimeType = "application/octet-stream";
        }
        return extensionFromMimeType;
    }
}
