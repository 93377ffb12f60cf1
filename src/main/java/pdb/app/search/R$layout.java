/*
 * Lists the int layout ids for the search fragments and list items, as compile-time constants that
 * Java copies into each reading class. Values rise with the names, e.g.
 * fragment_search_borad_result at 2131558566 up to fragment_searching_result at 2131558571, and no
 * two share a value.
 */
package pdb.app.search;

public final class R$layout {
    public static final int fragment_home_discover = 2131558519;
    public static final int fragment_home_trending_search = 2131558520;
    public static final int fragment_search_borad_result = 2131558566;
    public static final int fragment_search_profile_list = 2131558567;
    public static final int fragment_search_result_profile = 2131558568;
    public static final int fragment_search_result_top = 2131558569;
    public static final int fragment_search_users_result = 2131558570;
    public static final int fragment_searching_result = 2131558571;
    public static final int item_recent_search_record = 2131558687;
    public static final int item_search_hotword = 2131558690;
    public static final int item_search_recommend_keyword = 2131558691;
    public static final int item_search_top_result_profile = 2131558692;
    public static final int item_search_top_result_profile_list = 2131558693;
    public static final int view_top_no_result = 2131558952;
    public static final int view_trending_profile = 2131558954;

    /**
     * No instances; members are static only.
     */
    private R$layout() {
    }
}
