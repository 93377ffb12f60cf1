/*
 * No-op resource transformation: transform returns the input unchanged for any size, and nothing
 * is added to the disk cache key.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation implements ResourceTransformation {
   public static final ResourceTransformation IDENTITY = new IdentityTransformation();

   /**
    * The cast is valid because IDENTITY is created as this class.
    */
   public static IdentityTransformation getInstance() {
      return (IdentityTransformation)IDENTITY;
   }

   @Override
   public void updateDiskCacheKey(MessageDigest messageDigest) {
   }

   @Override
   public DecodedResource transform(Context context, DecodedResource resource, int outWidth, int outHeight) {
      return resource;
   }
}
