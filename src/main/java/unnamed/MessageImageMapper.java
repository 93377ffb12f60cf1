/*
 * Converts a Stream image attachment into a MessageImage for previews, and getPreviewImage calls
 * it through Mappings.mapTo. Width and height default to 1 when no Integer size is found, the
 * preview URL comes from getPreviewUrl, and a missing mime type becomes "image/jpeg".
 */
package unnamed;

import io.getstream.chat.android.models.Attachment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import pdb.app.im.MessageImage;

public final class MessageImageMapper extends Lambda implements Function1 {
   public static final MessageImageMapper INSTANCE = new MessageImageMapper();

   public MessageImageMapper() {
      super(1);
   }

   @Override
   public Object invoke(Object attachment) {
      return invoke((Attachment)attachment);
   }

   /**
    * The full-size URL falls back from assetUrl to imageUrl to the preview URL; if all are null it
    * throws IllegalArgumentException.
    */
   public final MessageImage invoke(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "$this$mapTo");
      Integer originalWidth = ChatMessageExtKt.getOriginalWidth(attachment);
      int height = 1;
      int width;
      if(originalWidth != null) {
         width = originalWidth.intValue();
      } else {
         width = 1;
      }

      Integer originalHeight = ChatMessageExtKt.getOriginalHeight(attachment);
      if(originalHeight != null) {
         height = originalHeight.intValue();
      }

      String previewUrl = ChatMessageExtKt.getPreviewUrl(attachment);
      String assetUrl = attachment.getAssetUrl();
      String url = assetUrl;
      if(assetUrl == null) {
         url = attachment.getImageUrl();
         if(url == null) {
            url = ChatMessageExtKt.getPreviewUrl(attachment);
            if(url == null) {
               throw new IllegalArgumentException("Required value was null.");
            }
         }
      }

      // Float division keeps the fraction, e.g. 1080 wide by 1920 high gives 0.5625, and the 1
      // defaults prevent division by zero when sizes are missing.
      float ratio = (float)width / height;
      String mimeType = attachment.getMimeType();
      String type = mimeType;
      if(mimeType == null) {
         type = "image/jpeg";
      }

      return new MessageImage(previewUrl, url, ratio, width, height, type, ChatMessageExtKt.isGiphy(attachment));
   }
}
