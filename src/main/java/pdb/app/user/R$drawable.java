/*
 * Maps each drawable name in the user package to a fixed int identifier, which Android resource
 * lookups resolve to the image or background itself. The class holds only constants. It keeps no
 * state that changes at run time, and nothing depends on the order of calls.
 */
package pdb.app.user;

/**
 * Final and holding only static fields, so it works as a namespace that cannot be subclassed. No
 * two fields in it share a value.
 */
public final class R$drawable {
    /**
     * Each field is a static final int set from a literal, so Java copies the value into every
     * class that reads it at compile time. Changing a number here has no effect on callers that
     * are already compiled until they are rebuilt.
     */
    public static final int activity_icon_bg = 2131230981;
    public static final int backtrans_20_radius_8 = 2131231114;
    public static final int bg_action_button = 2131231121;
    public static final int bg_add_with_ring = 2131231124;
    public static final int bg_black_tran_30_r55 = 2131231128;
    public static final int bg_feed_action = 2131231147;
    public static final int bg_get_my_wings_tips = 2131231150;
    public static final int bg_gradient_content_bt = 2131231152;
    public static final int bg_irl_add = 2131231162;
    public static final int bg_irl_card_premium = 2131231163;
    public static final int bg_irl_feed_reply = 2131231166;
    public static final int bg_irl_label = 2131231167;
    public static final int bg_irl_match = 2131231168;
    public static final int bg_irl_reply_img = 2131231169;
    public static final int bg_irl_switcher_border = 2131231170;
    public static final int bg_irl_view_arrow = 2131231171;
    public static final int bg_profile_line_dash = 2131231190;
    public static final int bg_soul_plant = 2131231201;
    public static final int bg_story_reply = 2131231204;
    public static final int bg_summary_overlay = 2131231206;
    public static final int bg_user_action = 2131231208;
    public static final int bg_user_profile_action_border = 2131231213;
    public static final int bg_visitor_mask = 2131231218;
    public static final int border_circle_1dp = 2131231223;
    public static final int border_user_character = 2131231229;
    /**
     * Values rise in the same alphabetical order as the names but skip numbers. For example,
     * bg_visitor_mask is 2131231218 and border_circle_1dp is 2131231223, so no value can be worked
     * out from a neighbour's value plus one.
     */
    public static final int fg_irl_feed_action = 2131231282;
    public static final int fg_irl_match = 2131231283;
    public static final int gradient_profile_bottom = 2131231290;
    public static final int gradient_profile_top = 2131231291;
    public static final int ic_default_cover = 2131231395;
    public static final int ic_default_cover_with_green = 2131231396;
    public static final int ic_irl_type_checked = 2131231477;
    public static final int ic_loading_story = 2131231487;
    public static final int ic_meet_filter = 2131231498;
    public static final int ic_meet_review = 2131231499;
    public static final int ic_music = 2131231514;
    public static final int ic_music_off = 2131231515;
    public static final int ic_others = 2131231527;
    public static final int ic_pdb_page_access = 2131231532;
    public static final int ic_pdb_page_write = 2131231533;
    public static final int ic_premium_check = 2131231548;
    public static final int ic_premium_checked = 2131231549;
    public static final int ic_profile_like = 2131231553;
    public static final int ic_profile_message = 2131231554;
    public static final int ic_shuffle = 2131231605;
    public static final int ic_style = 2131231622;
    public static final int ic_user_interest_dot = 2131231649;
    public static final int img_alert_report = 2131231675;
    public static final int img_cd = 2131231682;
    public static final int img_connect_activity_stories = 2131231686;
    public static final int img_create_pdb_page = 2131231687;
    public static final int img_dark_pdbpage = 2131231688;
    public static final int img_deezer = 2131231689;
    public static final int img_deezer_logo = 2131231690;
    public static final int img_irl_lgbtq_popup = 2131231695;
    public static final int img_light_pdbpage = 2131231699;
    public static final int img_pa = 2131231710;
    public static final int img_soul_bubble = 2131231719;
    public static final int img_story_loading = 2131231722;
    public static final int irl_card_border = 2131231730;
    public static final int irl_color_border = 2131231731;
    public static final int irl_profile_default_cover = 2131231732;
    public static final int iv_irl_type_uncheck = 2131231733;
    /**
     * This is the highest drawable value, and it is still below the smallest layout value,
     * 2131558486. Drawable and layout identifiers therefore never coincide.
     */
    public static final int online_dot_no_border = 2131231971;

    /**
     * The private constructor blocks instantiation, so the class is reached only through its
     * static fields.
     */
    private R$drawable() {
    }
}
