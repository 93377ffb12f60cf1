/*
 * Holds one color resource id constant for the common module; not instantiable.
 */
package pdb.app.common;

public final class R$color {
    public static final int text_selectable_green_color = 2131100706;

    private R$color() {
    }
}
