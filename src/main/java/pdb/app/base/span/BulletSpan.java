/*
 * Draws a filled circular bullet in the leading margin of the text a span covers and reserves room
 * for it. The bullet is drawn only on the line where the span starts, so wrapped lines keep the
 * indent but get no bullet. When useColor is set, the paint colour is swapped for color while
 * drawing, and the paint's colour and style are put back afterwards. Parcelling writes gapWidth,
 * useColor as 0 or 1, color and bulletRadius, in that order.
 */
package pdb.app.base.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class BulletSpan implements LeadingMarginSpan, ParcelableSpan {
  public final int gapWidth;
  public final boolean useColor;
  public final int bulletRadius;
  public final int color;

  public BulletSpan(int gapWidth, int color, int bulletRadius) {
    this(gapWidth, color, true, bulletRadius);
  }

  public BulletSpan(int gapWidth, int color, boolean useColor, int bulletRadius) {
    this.gapWidth = gapWidth;
    this.bulletRadius = bulletRadius;
    this.color = color;
    this.useColor = useColor;
  }

  @Override
  public int getSpanTypeId() {
    return getSpanTypeCode();
  }

  /**
   * getSpanTypeId and getSpanTypeIdInternal both return this value.
   */
  public int getSpanTypeCode() {
    return 8;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    writeFields(dest, flags);
  }

  public int getSpanTypeIdInternal() {
    return getSpanTypeCode();
  }

  public void writeToParcelInternal(Parcel dest, int flags) {
    writeFields(dest, flags);
  }

  public void writeFields(Parcel parcel, int flags) {
    parcel.writeInt(gapWidth);
    parcel.writeInt(useColor ? 1 : 0);
    parcel.writeInt(color);
    parcel.writeInt(bulletRadius);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public int getLeadingMargin(boolean first) {
    // The margin is the bullet's diameter plus the gap; for example, radius 4 and gap 10 give 18
    // px on every line.
    return bulletRadius * 2 + gapWidth;
  }

  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    // The text must be Spanned for this cast; comparing the span start with the line start limits
    // drawing to the first line.
    if (((Spanned) text).getSpanStart(this) == start) {
      Paint.Style style = p.getStyle();
      // oldcolor is read and restored only when useColor is set, so its zero default is never
      // applied.
      int oldcolor = 0;
      if (useColor) {
        oldcolor = p.getColor();
        p.setColor(color);
      }

      p.setStyle(Paint.Style.FILL);
      // dir is -1 in right-to-left layouts, where x is the right edge, so the centre moves one
      // radius inward from either edge; vertically it sits midway between the line's top and
      // bottom.
      c.drawCircle(x + dir * bulletRadius, (top + bottom) / 2.0f, bulletRadius, p);

      if (useColor) {
        p.setColor(oldcolor);
      }

      p.setStyle(style);
    }
  }
}
