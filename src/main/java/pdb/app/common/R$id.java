/*
 * View id constants for the common module's layouts, one static int per name, in a holder that
 * cannot be instantiated. Lookups such as ViewBindings.findChildViewById take these values, so a
 * view is found only when its layout uses the same id.
 */
package pdb.app.common;

public final class R$id {
    public static final int anim_view = 2131361967;
    /**
     * Same value as appTopBar in pdb.app.collections.R$id; stateLayout, tvContent and tvDesc are
     * likewise shared, so a layout using these ids matches lookups through either class.
     */
    public static final int appTopBar = 2131361975;
    public static final int birthWheel = 2131362082;
    public static final int bottomActionLayout = 2131362097;
    /**
     * bridgeWebView and bridgeWebview differ only in letter case and carry different values, so
     * they name two separate ids, and the spelling used decides which view is found.
     */
    public static final int bridgeWebView = 2131362112;
    public static final int bridgeWebview = 2131362113;
    public static final int btnNativeToJsBridgeWebView = 2131362123;
    public static final int btnNativeToJsUc = 2131362124;
    public static final int btnNativeToJsX5 = 2131362125;
    public static final int btnTestShouldIntercept = 2131362130;
    public static final int cropView = 2131362253;
    public static final int divider = 2131362290;
    public static final int etDesc = 2131362330;
    public static final int etInput = 2131362332;
    public static final int etName = 2131362334;
    public static final int fingerDragHelper = 2131362363;
    public static final int folderRoot = 2131362378;
    public static final int group1 = 2131362407;
    /**
     * hybirdRoot is spelled as shown, and references must use this exact name.
     */
    public static final int hybirdRoot = 2131362442;
    public static final int imagePager = 2131362454;
    public static final int imgFeatured = 2131362469;
    public static final int ivDownVote = 2131362559;
    public static final int ivFeature = 2131362566;
    public static final int ivGiphyLabel = 2131362577;
    public static final int ivLoadFailed = 2131362594;
    public static final int ivLogo = 2131362595;
    /**
     * The five star ids take consecutive values, but each is a separate constant and must be
     * referenced by name.
     */
    public static final int ivRateStar1 = 2131362630;
    public static final int ivRateStar2 = 2131362631;
    public static final int ivRateStar3 = 2131362632;
    public static final int ivRateStar4 = 2131362633;
    public static final int ivRateStar5 = 2131362634;
    public static final int ivSaveIcon = 2131362646;
    public static final int ivShare = 2131362651;
    public static final int ivVote = 2131362664;
    public static final int layoutCase = 2131362686;
    public static final int layoutCreateCollection = 2131362692;
    public static final int loadingLayout = 2131362750;
    public static final int loadingProgressView = 2131362751;
    public static final int loadingView = 2131362752;
    public static final int previewRoot = 2131363164;
    public static final int radioUcWebView = 2131363186;
    public static final int radioX5WebView = 2131363187;
    public static final int root = 2131363225;
    public static final int rvFolders = 2131363251;
    public static final int rvRules = 2131363289;
    public static final int spacer = 2131363419;
    public static final int stateLayout = 2131363441;
    public static final int static_view = 2131363447;
    public static final int tvAppName = 2131363610;
    public static final int tvCancel = 2131363627;
    public static final int tvChangeLog = 2131363635;
    public static final int tvConfirm = 2131363650;
    public static final int tvContent = 2131363653;
    public static final int tvDesc = 2131363668;
    public static final int tvDescLengthHint = 2131363670;
    public static final int tvDownVoteCount = 2131363676;
    public static final int tvGo = 2131363697;
    public static final int tvHint = 2131363701;
    public static final int tvName = 2131363751;
    public static final int tvNameLengthHint = 2131363753;
    public static final int tvNotNow = 2131363763;
    public static final int tvPagerIndicator = 2131363774;
    public static final int tvRateDesc = 2131363801;
    public static final int tvRule = 2131363818;
    public static final int tvRuleSubtitle = 2131363819;
    public static final int tvRuleTitle = 2131363820;
    public static final int tvTitle = 2131363848;
    public static final int tvVoteCount = 2131363887;
    public static final int verificationCodeInput = 2131363938;

    /**
     * Private constructor keeps this a pure constant holder.
     */
    private R$id() {
    }
}
