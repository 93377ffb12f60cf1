/*
 * Layout resource ids of the common module, one int constant per layout file name, in a class that
 * cannot be instantiated.
 */
package pdb.app.common;

public final class R$layout {
    /**
     * Each value is what LayoutInflater.inflate takes to build that layout, the same way the chat
     * bindings pass their own R.layout ids.
     */
    public static final int activity_image_crop = 2131558432;
    public static final int activity_pdb_hybird = 2131558436;
    public static final int activity_test_web_bridge = 2131558437;
    public static final int fragment_birth_confirm = 2131558490;
    public static final int fragment_email_code_verify = 2131558504;
    public static final int fragment_email_input = 2131558505;
    public static final int fragment_images_preview = 2131558522;
    public static final int fragment_sheet_report_pick_rules = 2131558577;
    public static final int fragment_sheet_report_reason = 2131558578;
    public static final int fragment_sheet_simple_text = 2131558579;
    public static final int fragment_sheet_source = 2131558580;
    public static final int item_pager_photoview = 2131558663;
    public static final int item_pick_collection_folder = 2131558668;
    public static final int item_report_rule_cell = 2131558689;
    public static final int merge_view_votes = 2131558798;
    /**
     * sheet_app_update_avaliable is spelled as shown, and code must use this exact name.
     */
    public static final int sheet_app_update_avaliable = 2131558869;
    public static final int sheet_create_collection = 2131558871;
    public static final int sheet_in_app_rate = 2131558874;
    public static final int sheet_new_feature = 2131558881;
    public static final int sheet_pick_collection_folder = 2131558882;
    public static final int view_create_folder = 2131558918;

    private R$layout() {
    }
}
