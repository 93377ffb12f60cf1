/*
 * Layout resource ID constants for the personality package, held as static final ints, which
 * callers inline, in a class with a private constructor.
 */
package pdb.app.personality;

public final class R$layout {
    public static final int fragment_personality = 2131558548;
    public static final int item_personality_profile = 2131558667;
    public static final int item_planet_banner_card = 2131558669;
    public static final int item_profile_wall_ad = 2131558685;
    public static final int view_planet_list = 2131558936;

    private R$layout() {
    }
}
