/*
 * Drawable resource ID constants for the personality package, kept as static final ints in a class
 * that cannot be instantiated.
 */
package pdb.app.personality;

public final class R$drawable {
    public static final int bg_personality_card = 2131231185;
    public static final int bg_personality_profile = 2131231186;
    public static final int bg_star = 2131231202;
    public static final int ic_footer_community_guideline = 2131231446;
    public static final int ic_switch_to_browser = 2131231624;

    private R$drawable() {
    }
}
