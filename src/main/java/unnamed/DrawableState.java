/*
 * Immutable view state holding a drawable, a visibility flag and a StateConfig, compared by value.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableState extends ViewState {
    public final Drawable drawable;
    public final boolean visible;
    public final StateConfig config;

    public DrawableState(Drawable drawable, boolean visible, StateConfig config) {
        super(null);
        this.drawable = drawable;
        this.visible = visible;
        this.config = config;
    }

    public final StateConfig getConfig() {
        return this.config;
    }

    public final Drawable getDrawable() {
        return this.drawable;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DrawableState) {
            DrawableState state = (DrawableState) other;
            // The drawable is compared with null-safe equals, but config by reference.
            if (NullSafety.isEqual(this.drawable, state.drawable) && this.visible == state.visible && this.config == state.config) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the three parts with the factor 31; a null drawable counts as 0, while a null
        // config throws NullPointerException.
        return (((this.drawable == null ? 0 : this.drawable.hashCode()) * 31 + Boolean.hashCode(this.visible)) * 31) + this.config.hashCode();
    }
}
