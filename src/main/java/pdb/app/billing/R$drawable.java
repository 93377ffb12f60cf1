/*
 * Static int resource IDs for the billing module's drawables, grouped by prefix into backgrounds,
 * billing icons and premium images, so code can pass them to Android resource calls by name.
 */
package pdb.app.billing;

public final class R$drawable {
    /**
     * Background drawables, each an int ID of the kind Android calls accept wherever a drawable
     * resource is expected.
     */
    public static final int bg_billing_sheet = 2131231127;
    public static final int bg_border_premiun_active = 2131231133;
    public static final int bg_get_premium = 2131231151;
    public static final int bg_offer = 2131231179;
    public static final int bg_popular = 2131231189;
    public static final int bg_stars = 2131231203;
    public static final int bg_wings_card = 2131231220;
    public static final int bg_wings_cloud = 2131231221;
    /**
     * Icons for the billing screens share the ic_billing_ prefix, followed by the img_wings image.
     */
    public static final int ic_billing_adfree = 2131231325;
    public static final int ic_billing_chat = 2131231326;
    public static final int ic_billing_faster = 2131231327;
    public static final int ic_billing_gif = 2131231328;
    public static final int ic_billing_highlight = 2131231329;
    public static final int ic_billing_incognito = 2131231330;
    public static final int ic_billing_pdbpage = 2131231331;
    public static final int ic_billing_wings = 2131231332;
    public static final int img_wings = 2131231727;
    /**
     * Premium images, which references must use by these exact names.
     */
    public static final int premium_2_bubbles = 2131231974;
    public static final int premium_incogito_vist = 2131231975;
    public static final int premium_irl_story_slot = 2131231976;
    public static final int premium_no_ad = 2131231977;
    public static final int premium_secret_reveal = 2131231978;
    public static final int premium_super_chats = 2131231979;
    public static final int premium_unlimit_extend = 2131231980;
    public static final int premium_unlimit_rewinds = 2131231981;
    public static final int premium_view_sent_request = 2131231982;
    public static final int premium_visual_travel = 2131231983;
    public static final int premuim_reveal_all_chat = 2131231984;

    /**
     * The private constructor means the class is never instantiated and serves only as a holder
     * for constants.
     */
    private R$drawable() {
    }
}
