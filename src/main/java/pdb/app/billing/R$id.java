/*
 * Static int IDs for views in the billing layouts; the subscriber binding class looks up its views
 * by fifteen of these names, and binding fails if any of those views is missing.
 */
package pdb.app.billing;

public final class R$id {
    public static final int bgLottie = 2131362054;
    public static final int cardScroller = 2131362142;
    public static final int getMyWings = 2131362394;
    public static final int ivClose = 2131362549;
    public static final int levelUpView = 2131362737;
    public static final int planView = 2131363142;
    public static final int rvPlans = 2131363273;
    public static final int stateLayout = 2131363441;
    public static final int tvBottomHint = 2131363626;
    public static final int tvContinue = 2131363654;
    public static final int tvFreeDays = 2131363695;
    public static final int tvMonthTitle = 2131363748;
    public static final int tvOff = 2131363768;
    public static final int tvPrice = 2131363785;
    public static final int tvPriceDay = 2131363786;
    public static final int tvPrivacy = 2131363788;
    public static final int tvTerms = 2131363842;
    public static final int wingsCardLayout = 2131363977;
    public static final int wingsIndicator = 2131363978;
    public static final int wingsPager = 2131363979;

    /**
     * The private constructor keeps the class a pure constant holder with no instances.
     */
    private R$id() {
    }
}
