package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import pdb.app.repo.common.PreviewImage;

public abstract class PreviewImageChecks {
   public static final boolean isExtremeAspectRatio(PreviewImage image) {
      Intrinsics.checkNotNullParameter(image, "<this>");
      // Bounds are exclusive: exactly 0.4 or 2.5 counts as normal.
      float whRatio = image.getWhRatio();
      return whRatio < 0.4F || whRatio > 2.5F;
   }

   public static final boolean isAnimated(PreviewImage image) {
      Intrinsics.checkNotNullParameter(image, "<this>");
      // Case-insensitive match on the type string. Every webp counts here.
      return StringsKt.equals(image.getType(), "gif", true) || StringsKt.equals(image.getType(), "webp", true);
   }
}
