/*
 * Drawable resource ids of the common module, each a static int constant for use wherever a
 * drawable id is expected. The private constructor keeps the class a pure holder, and each
 * drawable is reached only through the exact constant name listed here.
 */
package pdb.app.common;

public final class R$drawable {
    public static final int bg_border_gray5_r4 = 2131231132;
    public static final int bg_green4_r4 = 2131231154;
    public static final int bg_green5_r4 = 2131231155;
    public static final int bg_verification_code_normal = 2131231215;
    public static final int bg_verification_code_normal_line = 2131231216;
    public static final int ic_flag_captain = 2131231434;
    public static final int ic_flag_wings = 2131231436;
    public static final int ic_flag_wings_disable = 2131231437;
    public static final int img_new_feature = 2131231704;
    public static final int input_cursor = 2131231729;

    private R$drawable() {
    }
}
