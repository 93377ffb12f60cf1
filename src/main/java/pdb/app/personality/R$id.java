/*
 * View ID constants for the personality package, one static final int per named view, grouped in a
 * class that serves only as a namespace. The fields are compile-time constants, so Java copies
 * their values into any code that reads them, and that code holds the number itself rather than a
 * reference to this class.
 */
package pdb.app.personality;

public final class R$id {
    /**
     * The values rise in the same order as the names sort, from actionToCall at 2131361871 up to
     * tvTypeValue at 2131363859, so no two names here share a value.
     */
    public static final int actionToCall = 2131361871;
    public static final int appTopBar = 2131361975;
    public static final int barContent = 2131362032;
    public static final int bgCard = 2131362047;
    public static final int bgImg = 2131362053;
    public static final int bottomOffset = 2131362103;
    public static final int categoryFilters = 2131362147;
    public static final int composeView = 2131362224;
    public static final int contentRoot = 2131362238;
    public static final int ivCardImg = 2131362537;
    public static final int ivCatIcon = 2131362540;
    public static final int ivCover = 2131362557;
    public static final int ivMain = 2131362598;
    public static final int layoutType = 2131362724;
    public static final int listStateLayout = 2131362746;
    public static final int native_ad_view = 2131363050;
    public static final int onlineInterestView = 2131363093;
    public static final int planetBgView = 2131363143;
    public static final int planetsPager = 2131363144;
    public static final int rating_bar = 2131363189;
    public static final int rootPersonalityCard = 2131363226;
    public static final int rvResults = 2131363288;
    public static final int scrollContent = 2131363314;
    public static final int stateLayout = 2131363441;
    public static final int topOffset = 2131363561;
    public static final int tvBody = 2131363623;
    public static final int tvCardContent = 2131363630;
    public static final int tvCardTitle = 2131363631;
    public static final int tvDesc = 2131363668;
    public static final int tvName = 2131363751;
    public static final int tvTitle = 2131363848;
    public static final int tvType = 2131363856;
    public static final int tvTypeValue = 2131363859;

    /**
     * Private and empty, so no instance of this holder can be created.
     */
    private R$id() {
    }
}
