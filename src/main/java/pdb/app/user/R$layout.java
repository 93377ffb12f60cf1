/*
 * Maps each layout name in the user package to a fixed int identifier, which Android layout
 * inflation resolves to a view hierarchy. Names sort alphabetically and their values rise in the
 * same order, so the fragment_, item_, layout_, merge_, sheet_ and view_ names form contiguous
 * runs. The class holds constants only, so it keeps no state and needs no call order.
 */
package pdb.app.user;

/**
 * Final and holding only static fields, so it serves purely as a namespace. No two fields in it
 * share a value.
 */
public final class R$layout {
    /**
     * Every field is a compile-time constant, so readers embed the literal value. After a value
     * changes, every class that uses it must be recompiled to pick up the new number.
     */
    public static final int fragment_app_setting = 2131558486;
    public static final int fragment_balance_setting = 2131558487;
    public static final int fragment_coin_transactions = 2131558494;
    public static final int fragment_container_irl_filter = 2131558498;
    public static final int fragment_database_profile_list_page = 2131558500;
    public static final int fragment_database_profile_page = 2131558501;
    public static final int fragment_follow_list = 2131558510;
    public static final int fragment_home_connetct_tab = 2131558518;
    public static final int fragment_home_user_profile = 2131558521;
    public static final int fragment_irl_feed_preference = 2131558530;
    public static final int fragment_irl_friend_filter = 2131558531;
    public static final int fragment_irl_geo_filter = 2131558532;
    public static final int fragment_leave_user_audio = 2131558535;
    public static final int fragment_manage_account = 2131558536;
    public static final int fragment_manage_country = 2131558538;
    public static final int fragment_my_community_info = 2131558540;
    public static final int fragment_my_joined_community = 2131558541;
    public static final int fragment_pdb_page_contributors = 2131558545;
    public static final int fragment_pdb_page_contributors_pager = 2131558546;
    public static final int fragment_pdb_page_introduce = 2131558547;
    public static final int fragment_post_replies_of_user = 2131558552;
    public static final int fragment_posts_of_user = 2131558554;
    public static final int fragment_profile_bio_detail = 2131558555;
    public static final int fragment_profile_community = 2131558556;
    public static final int fragment_profile_detail = 2131558557;
    public static final int fragment_profile_edit_bio = 2131558558;
    public static final int fragment_profile_edit_from = 2131558559;
    public static final int fragment_profile_edit_username = 2131558560;
    public static final int fragment_profile_personality = 2131558563;
    public static final int fragment_profile_pick_personality = 2131558564;
    public static final int fragment_push_notify_manager = 2131558565;
    public static final int fragment_setting_customize_tabs = 2131558572;
    public static final int fragment_story_editor = 2131558582;
    public static final int fragment_story_feeds = 2131558583;
    public static final int fragment_story_feeds_pager = 2131558584;
    public static final int fragment_story_feeds_pager_perf = 2131558585;
    public static final int fragment_uesr_database_info = 2131558587;
    public static final int fragment_user_about_me = 2131558588;
    public static final int fragment_user_education = 2131558589;
    public static final int fragment_user_follow_list = 2131558590;
    public static final int fragment_user_hobbies = 2131558591;
    public static final int fragment_user_hobbies_tab = 2131558592;
    public static final int fragment_user_irl_tab = 2131558593;
    public static final int fragment_user_moments_tab = 2131558594;
    public static final int fragment_user_profession = 2131558595;
    public static final int fragment_user_profile_setting = 2131558596;
    public static final int fragment_user_visit_status_list = 2131558597;
    public static final int fragmnet_user_premium = 2131558601;
    /**
     * Layout values share the plain int type with the drawable, raw and style values. Passing a
     * drawable constant where a layout is expected therefore compiles without complaint, and only
     * the field name keeps the two kinds apart.
     */
    public static final int item_add_profile_card = 2131558607;
    public static final int item_image_profile_card = 2131558643;
    public static final int item_irl_guide = 2131558648;
    public static final int item_language_picker = 2131558651;
    public static final int item_moment_removed = 2131558656;
    public static final int item_pdb_page_save = 2131558664;
    public static final int item_pdb_page_vote = 2131558665;
    public static final int item_personality_feed = 2131558666;
    public static final int item_premium_list_content = 2131558675;
    public static final int item_premium_profile_card = 2131558676;
    public static final int item_profile_feed = 2131558680;
    public static final int item_profile_feed_compose = 2131558681;
    public static final int item_profile_story = 2131558684;
    public static final int item_push_notifications = 2131558686;
    public static final int item_unknown_moment = 2131558700;
    public static final int item_user_activity_pdb_page = 2131558702;
    public static final int item_user_collection_folder = 2131558703;
    public static final int item_user_collection_folder_with_author = 2131558704;
    public static final int item_user_create_pdb_page = 2131558705;
    public static final int item_user_typing = 2131558706;
    public static final int item_user_weekly_info = 2131558708;
    /**
     * Values are not consecutive. item_user_weekly_info is 2131558708 and this entry is
     * 2131558711, a gap of 3, while the two merge_ entries below differ by exactly 1. No value can
     * be derived from a neighbour's value.
     */
    public static final int layout_total_sort_and_list = 2131558711;
    public static final int merge_profile_all_vote = 2131558796;
    public static final int merge_profile_mbti_vote = 2131558797;
    /**
     * The sheet_ run spans 2131558872 to 2131558880, and it jumps by 4 from sheet_graduation_year
     * to sheet_irl_feed_filter, so gaps vary within a run too.
     */
    public static final int sheet_degree_level = 2131558872;
    public static final int sheet_graduation_year = 2131558873;
    public static final int sheet_irl_feed_filter = 2131558877;
    public static final int sheet_irl_like_upgrade = 2131558878;
    public static final int sheet_irl_swither = 2131558879;
    public static final int sheet_language_picker = 2131558880;
    public static final int view_community_empty_to_create = 2131558917;
    public static final int view_irl_be_friends = 2131558926;
    public static final int view_irl_reply_type_picker = 2131558927;
    public static final int view_pdb_page_action = 2131558933;
    public static final int view_pdb_page_created = 2131558934;
    public static final int view_pdb_page_not_created = 2131558935;
    public static final int view_player_user_info = 2131558937;
    public static final int view_profile_choose = 2131558940;
    public static final int view_profile_tab = 2131558941;
    public static final int view_story_match_info = 2131558948;
    public static final int view_user_collection_summary = 2131558956;
    public static final int view_user_moments_empty = 2131558957;
    /**
     * This is the highest layout value, 2131558958. The raw value 2131951619 and every style value
     * lie above it, so identifiers in these classes do not overlap.
     */
    public static final int view_visiter_header = 2131558958;

    /**
     * The private constructor prevents instances, since the class exists only for its static
     * fields.
     */
    private R$layout() {
    }
}
