/*
 * Lays children out in rows from the start edge, moving to a new row when the next child would
 * pass the end edge, unless singleLine is set. onMeasure runs the wrapping over each visible child
 * to find the content width and height. onLayout runs it again with the measured sizes and places
 * the children, mirroring positions for right-to-left layouts. During layout it also counts rows
 * into rowCount and tags each child with its zero-based row under row_index_key, or -1 when the
 * child is GONE. The spacing values come from the theme attributes at construction, and the
 * setters only store the new value.
 */
package pdb.app.base.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import pdb.app.base.R;

public class FlowLayoutX extends ViewGroup {
  public int lineSpacing;
  public int itemSpacing;
  public int rowCount;
  public boolean singleLine;

  public FlowLayoutX(@NonNull Context context) {
    this(context, null);
  }

  public FlowLayoutX(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlowLayoutX(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // No attribute is read for singleLine, so it stays false until setSingleLine is called.
    singleLine = false;

    readAttributes(context, attrs);
  }

  public boolean isSingleLine() {
    return singleLine;
  }

  public void setSingleLine(boolean singleLine) {
    this.singleLine = singleLine;
  }

  /**
   * A missing lineSpacing or itemSpacing attribute gives 0 px; the TypedArray is recycled once
   * both values are read.
   */
  public final void readAttributes(Context context, AttributeSet attrs) {
    final TypedArray typedArray;
    typedArray = context.getTheme().obtainStyledAttributes(
        attrs,
        R.styleable.FlowLayoutX,
        0, 0
    );

    lineSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayoutX_lineSpacing, 0);
    itemSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayoutX_itemSpacing, 0);
    typedArray.recycle();
  }

  public int getItemSpacing() {
    return itemSpacing;
  }

  public void setItemSpacing(int itemSpacing) {
    this.itemSpacing = itemSpacing;
  }

  public int getLineSpacing() {
    return lineSpacing;
  }

  public void setLineSpacing(int lineSpacing) {
    this.lineSpacing = lineSpacing;
  }

  public int getRowCount() {
    return rowCount;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    // With no children, rowCount drops to 0 and nothing is placed.
    if (getChildCount() == 0) {
      rowCount = 0;
      return; // we dont have any child elements
    }

    // Positions are relative to this view's own left edge, so only the width r - l matters.
    int maximumWidthAvailable = r - l;

    rowCount = 1;
    final int layoutDirection = ViewCompat.getLayoutDirection(this);
    final boolean isLayoutRTL = layoutDirection == LAYOUT_DIRECTION_RTL;

    // In right-to-left layouts the end side is on the left, so the left padding is the end
    // padding, and currentWidth counts from the right.
    int rightPaddingOffset = isLayoutRTL ? getPaddingLeft() : getPaddingRight();

    int currentWidth = isLayoutRTL ? getPaddingRight() : getPaddingLeft();
    int currentHeight = getPaddingTop();

    maximumWidthAvailable = maximumWidthAvailable - rightPaddingOffset; // subtracting end padding

    // measuredHeight holds the bottom of the last laid out child
    int measuredWidth, measuredHeight = currentHeight;

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);

      int startMargin = 0;
      int endMargin = 0;

      // GONE children take no space, and their row tag of -1 separates them from placed children.
      if (child.getVisibility() == GONE) {
        child.setTag(R.id.row_index_key, -1);

        continue;
      }

      final LayoutParams childLayoutParams = child.getLayoutParams();
      if (childLayoutParams instanceof MarginLayoutParams) {
        final MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;

        startMargin = MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
        endMargin = MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams);

      }

      /* Calculate if the view lies in the current row */
      if (!isSingleLine() && (currentWidth + startMargin + child.getMeasuredWidth() > maximumWidthAvailable)) {
        // The new row starts lineSpacing below the bottom of the child placed last, and
        // currentWidth goes back to the start padding.
        currentHeight = measuredHeight + lineSpacing;
        currentWidth = isLayoutRTL ? getPaddingRight() : getPaddingLeft();

        rowCount++;

      }

      // rowCount is 1-based while the tag is 0-based, so children on the first row get 0.
      child.setTag(R.id.row_index_key, rowCount - 1);

      /* Layout the child */
      measuredWidth = currentWidth + startMargin + child.getMeasuredWidth();
      measuredHeight = currentHeight + child.getMeasuredHeight();

      // The right-to-left case mirrors positions against maximumWidthAvailable; for example, with
      // 300 available, currentWidth 10, no margin and width 50, the child spans 240 to 290.
      if (isLayoutRTL) {
        child.layout(
            maximumWidthAvailable - measuredWidth,
            currentHeight,
            maximumWidthAvailable - currentWidth - startMargin,
            measuredHeight
        );
      } else {
        child.layout(
            currentWidth + startMargin,
            currentHeight,
            measuredWidth,
            measuredHeight
        );
      }

      // The cursor moves past both margins, the child and itemSpacing, so the gap follows every
      // child, including the last on a row.
      currentWidth += startMargin + endMargin + child.getMeasuredWidth() + itemSpacing;
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int maximumWidth = 0, maximumHeight;
    int currentWidth, currentHeight;

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);

    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    // UNSPECIFIED width gives an unbounded limit, so children never wrap while measuring.
    int maximumWidthAvailable = widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE;

    currentWidth = getPaddingLeft();
    currentHeight = getPaddingTop();
    // maximumHeight holds the bottom of the last measured child
    maximumHeight = currentHeight;

    maximumWidthAvailable = maximumWidthAvailable - getPaddingRight(); // subtracting right padding

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);

      if (child.getVisibility() == GONE) continue;

      // measureChild uses this view's own specs and padding but not the child's margins.
      measureChild(child, widthMeasureSpec, heightMeasureSpec);

      int startMargin = 0;
      int endMargin = 0;

      final LayoutParams childLayoutParams = child.getLayoutParams();
      if (childLayoutParams instanceof MarginLayoutParams) {
        final MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;

        // Measuring reads leftMargin and rightMargin, while onLayout reads start and end margins.
        startMargin += marginLayoutParams.leftMargin;
        endMargin += marginLayoutParams.rightMargin;

      }


      /* Calculate if the view lies in the current row */
      if (currentWidth + startMargin + child.getMeasuredWidth() > maximumWidthAvailable && !isSingleLine()) {
        // This is the same wrap rule as in onLayout, but here no rows are counted.
        currentWidth = getPaddingLeft();
        currentHeight = maximumHeight + lineSpacing;
      }

      int measuredWidth = currentWidth + startMargin + child.getMeasuredWidth();
      int measuredHeight = currentHeight + child.getMeasuredHeight();

      currentWidth += startMargin + endMargin + child.getMeasuredWidth() + itemSpacing;

      if (measuredWidth > maximumWidth) maximumWidth = measuredWidth;

      // The trailing itemSpacing is never part of maximumWidth, because the width is taken from
      // the child's far edge; only the last child's end margin is added.
      if (i == getChildCount() - 1) {
        maximumWidth += endMargin;
      }

      // The height ends at the bottom of the child measured last, which matches how onLayout
      // starts each new row.
      maximumHeight = measuredHeight;
    }

    maximumWidth += getPaddingRight();
    maximumHeight += getPaddingBottom();
    /* Finally resolve the measurements */
    setMeasuredDimension(
        resolveSize(widthSize, widthMode, maximumWidth),
        resolveSize(heightSize, heightMode, maximumHeight)
    );
  }

  /**
   * EXACTLY returns the given size, AT_MOST caps the content size, and other modes return the
   * content size; for example, AT_MOST 200 with 250 of content gives 200.
   */
  public static int resolveSize(int viewSize, int measureSpecMode, int measureSize) {
    switch (measureSpecMode) {
      case MeasureSpec.EXACTLY:
        return viewSize;
      case MeasureSpec.AT_MOST:
        return Math.min(measureSize, viewSize);
      case MeasureSpec.UNSPECIFIED:
        return measureSize;
      default:
        return measureSize;
    }
  }
}
