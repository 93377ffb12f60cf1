/*
 * An immutable value holder for an advertiser name, an image URL and an optional icon. Equality,
 * hashing and text form are all based on these three values, and equality is checked against any
 * OfflineAdAssetsBase.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class OfflineAdAssets extends OfflineAdAssetsBase {
  public final String advertiserName;
  public final String imageUrl;
  public final Drawable icon;

  public OfflineAdAssets(String str, String str2, Drawable drawable) {
    // Name and URL are required and are checked in that order, so a null name is reported even
    // when the URL is also null. The icon may be null.
    if (str == null) {
      throw new NullPointerException("Null advertiserName");
    } else {
      this.advertiserName = str;
      if (str2 == null) {
        throw new NullPointerException("Null imageUrl");
      } else {
        this.imageUrl = str2;
        this.icon = drawable;
      }
    }
  }

  @Override
  public final Drawable getIcon() {
    return this.icon;
  }

  @Override
  public final String getAdvertiserName() {
    return this.advertiserName;
  }

  @Override
  public final String getImageUrl() {
    return this.imageUrl;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Compares through the base type's getters, so another implementation holding equal values
    // counts as equal.
    if (obj instanceof OfflineAdAssetsBase) {
      OfflineAdAssetsBase other = (OfflineAdAssetsBase) obj;
      if (this.advertiserName.equals(other.getAdvertiserName()) && this.imageUrl.equals(other.getImageUrl())) {
        Drawable drawable = this.icon;
        // A null icon matches only another null icon; otherwise Drawable equality decides.
        if (drawable == null ? other.getIcon() == null : drawable.equals(other.getIcon())) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Uses the multiply-xor scheme with 1000003: h = ((name ^ 1000003) * 1000003 ^ url) * 1000003,
    // then xors in the icon hash, or 0 when there is no icon.
    int hashCode =
      (((this.advertiserName.hashCode() ^ 1000003) * 1000003) ^ this.imageUrl.hashCode()) *
      1000003;
    Drawable drawable = this.icon;
    return hashCode ^ (drawable == null ? 0 : drawable.hashCode());
  }

  @Override
  public final String toString() {
    // String.valueOf renders a missing icon as the text null instead of throwing.
    String valueOf = String.valueOf(this.icon);
    return (
      "OfflineAdAssets{advertiserName=" +
      this.advertiserName +
      ", imageUrl=" +
      this.imageUrl +
      ", icon=" +
      valueOf +
      "}"
    );
  }
}
