/*
 * Lists the int view ids used by the search screens, one static final constant per view. Because
 * each value is a compile-time constant, Java copies it into every class that reads it, so a
 * changed value only takes effect in classes that are compiled again. The values rise in the same
 * order as the names but are sparse, not contiguous.
 */
package pdb.app.search;

public final class R$id {
    /**
     * The list rises strictly from here to tvWord, so every value is distinct and no two names
     * resolve to the same view id.
     */
    public static final int appTopBar = 2131361975;
    public static final int barrier = 2131362034;
    public static final int bgBlur = 2131362046;
    public static final int bgTop = 2131362069;
    public static final int bgVisitMask = 2131362075;
    public static final int boardStateLayout = 2131362094;
    public static final int btnCancel = 2131362120;
    public static final int btnSearchBoard = 2131362128;
    public static final int btnSearchUsers = 2131362129;
    public static final int btnTopResultViewAll = 2131362131;
    public static final int calculateChemistryView = 2131362138;
    public static final int categoryFilters = 2131362147;
    public static final int contentContainer = 2131362235;
    public static final int coverBadge = 2131362248;
    public static final int footersView = 2131362384;
    public static final int hintLayout = 2131362420;
    public static final int inboxBadge = 2131362473;
    public static final int ivBlurCover = 2131362530;
    public static final int ivCatIcon = 2131362540;
    public static final int ivCover = 2131362557;
    public static final int ivHistory = 2131362579;
    public static final int ivIcon = 2131362582;
    public static final int ivInbox = 2131362586;
    public static final int ivRemove = 2131362639;
    public static final int ivUserCover = 2131362660;
    public static final int lavOfferGift = 2131362681;
    public static final int layoutItemProfile = 2131362703;
    public static final int layoutRecommend = 2131362719;
    public static final int layoutSearchHint = 2131362720;
    public static final int layoutSearchRecord = 2131362721;
    public static final int leanringView = 2131362731;
    public static final int mainContent = 2131362775;
    public static final int makeFriendsView = 2131362777;
    /**
     * The gap from mainContent (2131362775) to nearbyBffs (2131363067) is 292, so no arithmetic on
     * one id yields a neighbouring one.
     */
    public static final int nearbyBffs = 2131363067;
    public static final int noResultRoot = 2131363072;
    public static final int planetsView = 2131363145;
    public static final int premiumBannerView = 2131363161;
    public static final int profileStateLayout = 2131363171;
    public static final int quizzesView = 2131363182;
    public static final int refreshLayout = 2131363198;
    public static final int resultsPager = 2131363211;
    public static final int rvBoards = 2131363237;
    public static final int rvCategory = 2131363241;
    public static final int rvProfileList = 2131363277;
    public static final int rvProfiles = 2131363279;
    public static final int rvRecommend = 2131363283;
    public static final int rvSearchContext = 2131363290;
    public static final int rvTopResultProfile = 2131363297;
    public static final int rvTopResults = 2131363298;
    public static final int rvUsers = 2131363299;
    public static final int searchExtend = 2131363320;
    public static final int searchInput = 2131363323;
    public static final int searchProfileRoot = 2131363324;
    public static final int searchRecoreds = 2131363325;
    public static final int searchStarterView = 2131363327;
    public static final int searchSubcategoryRoot = 2131363328;
    public static final int searchTopRoot = 2131363329;
    public static final int searchTopTab = 2131363330;
    public static final int searchUserRoot = 2131363331;
    /**
     * The five search_result_tab_ ids use snake_case and run consecutively from 2131363340 to
     * 2131363344, between searchUserRoot and todayPersonalityView.
     */
    public static final int search_result_tab_boards = 2131363340;
    public static final int search_result_tab_profile_lists = 2131363341;
    public static final int search_result_tab_profiles = 2131363342;
    public static final int search_result_tab_top = 2131363343;
    public static final int search_result_tab_users = 2131363344;
    public static final int todayPersonalityView = 2131363550;
    public static final int topAlign = 2131363555;
    public static final int translationSwitcher = 2131363584;
    public static final int trendingProfiles = 2131363586;
    public static final int tvDesc = 2131363668;
    public static final int tvKeyword = 2131363720;
    public static final int tvNoResult = 2131363758;
    public static final int tvNoResultContent = 2131363759;
    public static final int tvPowerServer = 2131363782;
    public static final int tvProfile = 2131363789;
    public static final int tvRecord = 2131363805;
    public static final int tvResultLabel = 2131363816;
    public static final int tvTitle = 2131363848;
    public static final int tvWord = 2131363903;

    /**
     * No instances can be made; every member is a static constant read through the class itself.
     */
    private R$id() {
    }
}
