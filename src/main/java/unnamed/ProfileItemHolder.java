/*
 * Binds one profile row from a ProfileItem: cover and category images through the caller's Glide
 * request, a title and description that may come from translation maps, a personality block, and
 * vote and save counters. The constructor rounds the cover outline and wraps four tinted icons
 * (vote and save, each in gray and green) in Lazy values that bind reads through the getters. The
 * bind flags pick the visible parts: isEnabled the personality block, isBlurred the vote counter,
 * isVisible the save counter and shouldReveal the more button, while shouldShowProfileView decides
 * whether translations are used.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.RequestBuilder;

import java.util.Map;

import pdb.app.base.R;
import pdb.app.base.ui.PDBImageView;
import pdb.app.base.ui.spans.SizeColorSpan;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.common.UserContext;
import pdb.app.network.UserConfigs;
import pdb.app.network.bean.Image;
import pdb.app.profilebase.databinding.ItemProfileBinding;
import pdb.app.repo.profile.Profile;
import pdb.app.repo.profile.ProfileItem;


public final class ProfileItemHolder {

    public final ItemProfileBinding binding;
    public final Context context;
    public final Lazy grayVoteIcon$delegate;
    public final Lazy greenVoteIcon$delegate;
    public final Lazy graySaveIcon$delegate;
    public final Lazy greenSaveIcon$delegate;

    /**
     * The context is read once from the binding root and kept, and both the icon lambdas and bind
     * use it.
     */
    public ProfileItemHolder(ItemProfileBinding itemProfileBinding) {
        super();
        this.binding = itemProfileBinding;
        this.context = this.binding.getRoot().getContext();
        PDBImageView coverView = this.binding.ivCover;
        Intrinsics.checkNotNullExpressionValue(coverView, "ivCover");
        ViewExtensionsKtKt.clipToRoundedOutlineDp(coverView, -1);
        // Builds the vote icon tinted gray_04 the first time its Lazy is read.
        final class GrayVoteIcon extends Lambda implements Function0 {
            @Override
            public final Drawable invoke() {
                Drawable drawable = ResourcesCompat.getDrawable(ProfileItemHolder.getContext4(ProfileItemHolder.this).getResources(),
                        R.drawable.ic_vote_or_comment, null);
                // Throws if the resource does not resolve to a drawable.
                Intrinsics.checkNotNull(drawable);
                // mutate() gives this drawable its own state. Without it, the tint could carry
                // over to other drawables from the same resource, such as the green variant built
                // below.
                Drawable tinted = drawable.mutate();
                Context context = ProfileItemHolder.getContext4(ProfileItemHolder.this);
                Intrinsics.checkNotNullExpressionValue(context, "access$getContext$p(...)");
                tinted.setTint(ViewExtensionsKtKt.getColorCompat(context, R.color.gray_04));
                return tinted;
            }

            public GrayVoteIcon() {
                super(0);
            }
        }
        // Stored as a Lazy, so no drawable is loaded until getGrayVoteIcon is first called from
        // bind.
        this.grayVoteIcon$delegate = MiscUtilsKt.lazyNone((Function0) new GrayVoteIcon());
        // Same steps as GrayVoteIcon, tinted pbdgreen_04.
        final class GreenVoteIcon extends Lambda implements Function0 {
            @Override
            public final Drawable invoke() {
                Drawable drawable = ResourcesCompat.getDrawable(ProfileItemHolder.getContext4(ProfileItemHolder.this).getResources(),
                        R.drawable.ic_vote_or_comment, null);
                Intrinsics.checkNotNull(drawable);
                Drawable tinted = drawable.mutate();
                Context context = ProfileItemHolder.getContext4(ProfileItemHolder.this);
                Intrinsics.checkNotNullExpressionValue(context, "access$getContext$p(...)");
                tinted.setTint(ViewExtensionsKtKt.getColorCompat(context, R.color.pbdgreen_04));
                return tinted;
            }

            public GreenVoteIcon() {
                super(0);
            }
        }
        this.greenVoteIcon$delegate = MiscUtilsKt.lazyNone((Function0) new GreenVoteIcon());
        // Save icon from ic_profilelist_save, tinted gray_04.
        final class GraySaveIcon extends Lambda implements Function0 {
            @Override
            public final Drawable invoke() {
                Drawable drawable = ResourcesCompat.getDrawable(ProfileItemHolder.getContext4(ProfileItemHolder.this).getResources(),
                        R.drawable.ic_profilelist_save, null);
                Intrinsics.checkNotNull(drawable);
                Drawable tinted = drawable.mutate();
                Context context = ProfileItemHolder.getContext4(ProfileItemHolder.this);
                Intrinsics.checkNotNullExpressionValue(context, "access$getContext$p(...)");
                tinted.setTint(ViewExtensionsKtKt.getColorCompat(context, R.color.gray_04));
                return tinted;
            }

            public GraySaveIcon() {
                super(0);
            }
        }
        this.graySaveIcon$delegate = MiscUtilsKt.lazyNone((Function0) new GraySaveIcon());
        // Save icon tinted pbdgreen_04; mutate keeps its tint apart from the gray one.
        final class GreenSaveIcon extends Lambda implements Function0 {
            @Override
            public final Drawable invoke() {
                Drawable drawable = ResourcesCompat.getDrawable(ProfileItemHolder.getContext4(ProfileItemHolder.this).getResources(),
                        R.drawable.ic_profilelist_save, null);
                Intrinsics.checkNotNull(drawable);
                Drawable tinted = drawable.mutate();
                Context context = ProfileItemHolder.getContext4(ProfileItemHolder.this);
                Intrinsics.checkNotNullExpressionValue(context, "access$getContext$p(...)");
                tinted.setTint(ViewExtensionsKtKt.getColorCompat(context, R.color.pbdgreen_04));
                return tinted;
            }

            public GreenSaveIcon() {
                super(0);
            }
        }
        this.greenSaveIcon$delegate = MiscUtilsKt.lazyNone((Function0) new GreenSaveIcon());
    }

    /**
     * Static accessor the nested icon classes use to read the holder's context.
     */
    public static final Context getContext4(ProfileItemHolder profileItemHolder) {
        return profileItemHolder.context;
    }

    /**
     * Fills in defaults before calling bind. Bit 0x20 of defaultsMask replaces shouldReveal with
     * false and bit 0x40 replaces shouldShowProfileView with false, whatever the caller passed.
     * For example, mask 0x60 passes false for both, and mask 0x40 keeps the caller's shouldReveal.
     * Other bits and marker have no effect here.
     */
    public static void bindDefaults(ProfileItemHolder holder, ProfileItem profileItem, RequestBuilder<Drawable> requestBuilder, boolean isEnabled, boolean isBlurred, boolean isVisible, boolean shouldReveal, boolean shouldShowProfileView, int defaultsMask, Object marker) {
        boolean reveal = shouldReveal;
        boolean showProfileView = shouldShowProfileView;
        if((defaultsMask & 0x20) != 0) {
            reveal = false;
        }
        if((defaultsMask & 0x40) != 0) {
            showProfileView = false;
        }
        holder.bind(profileItem, requestBuilder, isEnabled, isBlurred, isVisible, reveal, showProfileView);
    }

    /**
     * Throws if profileItem or requestBuilder is null. The row parts are set in order, and the
     * final iconLayout step reads counter visibilities set earlier in this call, so it must stay
     * last.
     */
    public final void bind(ProfileItem profileItem, RequestBuilder<Drawable> requestBuilder, boolean isEnabled, boolean isBlurred, boolean isVisible, boolean shouldReveal, boolean shouldShowProfileView) {
        Intrinsics.checkNotNullParameter(profileItem, "data");
        Intrinsics.checkNotNullParameter(requestBuilder, "glideRequest");
        View catIconView = this.binding.ivCatIcon;
        Intrinsics.checkNotNullExpressionValue(catIconView, "ivCatIcon");
        CharSequence catIconUrl = profileItem.catIconUrl();
        // emptyFlag ends as 1 for a null or empty URL and 0 otherwise. A URL such as "a.png" gives
        // emptyFlag 0, hasIcon 1 and VISIBLE (0), while "" gives hasIcon 0 and GONE (8).
        int emptyFlag = 1;
        if(catIconUrl != null && catIconUrl.length() != 0) {
            emptyFlag = 0;
        }

        int hasIcon = emptyFlag ^ 1;  // shown only when the category icon URL is not empty
        catIconView.setVisibility(hasIcon != 0 ? 0 : 8);
        // Both images use the caller's request builder, so its options apply to each load.
        requestBuilder.load(profileItem.coverUrl()).into(this.binding.ivCover);
        requestBuilder.load(profileItem.catIconUrl()).into(this.binding.ivCatIcon);
        TextView titleView = this.binding.tvTitle;
        // With no map, the plain title is used. With a map, a translation for the current language
        // code is used only when it is found and shouldShowProfileView is true; otherwise the
        // plain title is used. For example, a found translation with the flag false still shows
        // title().
        Map map = profileItem.i18nName();
        String title;
        if(map == null) {
            title = profileItem.title();
        }
        else {
            title = I18nUtilKt.getTranslation(map, AppUtils.getLanguageCode());
            if(title != null) {
                if(!shouldShowProfileView) {
                    title = null;
                }
                if(title == null) {
                    title = profileItem.title();
                }
            }
            else {
                title = profileItem.title();
            }
        }

        titleView.setText(title);
        PBDTextView descView = this.binding.tvDesc;
        Intrinsics.checkNotNullExpressionValue(descView, "tvDesc");
        // The description follows the title's rule, but only a Profile with subcategory
        // translations can supply a translation. Any other ProfileItem, or a Profile whose map is
        // null, uses desc(context).
        Profile profile = profileItem instanceof Profile ? ((Profile)profileItem) : null;
        String desc;
        if(profile == null) {
            Context descContext = this.context;
            Intrinsics.checkNotNullExpressionValue(descContext, "context");
            desc = profileItem.desc(descContext);
        }
        else {
            Map<String, String> subcatI18n = profile.getSubcatI18n();
            if(subcatI18n == null) {
                Context descContext = this.context;
                Intrinsics.checkNotNullExpressionValue(descContext, "context");
                desc = profileItem.desc(descContext);
            }
            else {
                desc = I18nUtilKt.getTranslation(subcatI18n, AppUtils.getLanguageCode());
                if(desc != null) {
                    if(!shouldShowProfileView) {
                        desc = null;
                    }
                    if(desc == null) {
                        Context descContext = this.context;
                        Intrinsics.checkNotNullExpressionValue(descContext, "context");
                        desc = profileItem.desc(descContext);
                    }
                }
                else {
                    Context descContext = this.context;
                    Intrinsics.checkNotNullExpressionValue(descContext, "context");
                    desc = profileItem.desc(descContext);
                }
            }
        }

        ViewExtensionsKtKt.setTextAndVisibility(descView, desc);
        // When isEnabled, exactly one of three layouts is applied: blurred items first, then
        // diff-vote mode, then plain. Each layout sets the visibility of tvMBTI, tvxwx and
        // ivMBTIIcon itself.
        if(isEnabled) {
            // Blurred layout: tvMBTI and the icon are shown, tvxwx is gone, text is 16sp, and top
            // padding and min width are 0. blurProfileView is logged before this binding and
            // blurProfileBind after it.
            if(IsTypeBlurredKt.isTypeBlurred(profileItem)) {
                Analytics3.logEvt("blurProfileView");
                View mbtiView = this.binding.tvMBTI;
                Intrinsics.checkNotNullExpressionValue(mbtiView, "tvMBTI");
                mbtiView.setVisibility(0);
                View xwxView = this.binding.tvxwx;
                Intrinsics.checkNotNullExpressionValue(xwxView, "tvxwx");
                xwxView.setVisibility(8);
                this.binding.tvMBTI.setTextSize(16.0f);
                View paddedView = this.binding.tvMBTI;
                Intrinsics.checkNotNullExpressionValue(paddedView, "tvMBTI");
                paddedView.setPadding(paddedView.getPaddingLeft(), 0, paddedView.getPaddingRight(), paddedView.getPaddingBottom());
                View mbtiIconView = this.binding.ivMBTIIcon;
                Intrinsics.checkNotNullExpressionValue(mbtiIconView, "ivMBTIIcon");
                mbtiIconView.setVisibility(0);
                Object result;
                // Any failure reading the current user's config is caught and treated as no
                // config, so the fallbacks below still apply.
                try {
                    result = (UserConfigs) UserContext.Companion.getCurrent().getUserConfigState().getValue();
                }
                catch(Throwable throwable) {
                    result = null;
                }

                UserConfigs userConfigs = (UserConfigs) result;
                Image blurredImage;
                Object picUrl;
                // Glide gets the configured blurred picture URL, or the bundled ic_profile_play
                // resource id when the config, its image or its URL is null.
                if(userConfigs == null
                        || (blurredImage = userConfigs.getProfilePersonalityTypeBlurredImage()) == null
                        || (picUrl = blurredImage.getPicURL()) == null) {
                    picUrl = pdb.app.profilebase.R.drawable.ic_profile_play;
                }

                requestBuilder.load(picUrl).into(this.binding.ivMBTIIcon);
                this.binding.tvMBTI.setMinWidth(0);
                TextView blurTextView = this.binding.tvMBTI;
                String blurredText;
                // Configured blurred text wins; otherwise the localized profile_type_blur_reveal
                // string is shown.
                if(userConfigs == null
                        || (blurredText = userConfigs.getProfilePersonalityTypeBlurredText()) == null) {
                    blurredText = this.context.getString(pdb.app.wording.R.string.profile_type_blur_reveal);
                }

                blurTextView.setText(blurredText);
                Analytics3.logEvt("blurProfileBind");
            }
            else if(profileItem.isDiffVoteMode()) {
                // Diff-vote layout: both text views are visible, the icon is gone, text is 20sp
                // with min width toPx(58), zero top padding and gray_04 color. Each view gets
                // two-line spanned text with a small caption over the value.
                this.binding.tvMBTI.setMinWidth(DensityUtils.toPx(58));
                View mbtiView = this.binding.tvMBTI;
                Intrinsics.checkNotNullExpressionValue(mbtiView, "tvMBTI");
                mbtiView.setVisibility(0);
                View xwxView = this.binding.tvxwx;
                Intrinsics.checkNotNullExpressionValue(xwxView, "tvxwx");
                xwxView.setVisibility(0);
                this.binding.tvMBTI.setTextSize(20.0f);
                View mbtiIconView = this.binding.ivMBTIIcon;
                Intrinsics.checkNotNullExpressionValue(mbtiIconView, "ivMBTIIcon");
                mbtiIconView.setVisibility(8);
                View paddedView = this.binding.tvMBTI;
                Intrinsics.checkNotNullExpressionValue(paddedView, "tvMBTI");
                paddedView.setPadding(paddedView.getPaddingLeft(), 0, paddedView.getPaddingRight(), paddedView.getPaddingBottom());
                TextView mbtiColorView = this.binding.tvMBTI;
                Context colorContext = this.context;
                Intrinsics.checkNotNullExpressionValue(colorContext, "context");
                mbtiColorView.setTextColor(ViewExtensionsKtKt.getColorCompat(colorContext, R.color.gray_04));
                TextView mbtiTextView = this.binding.tvMBTI;
                EmptyFunctionA emptyFunctionA = EmptyFunctionA.INSTANCE;
                SpannableStringBuilder mbtiBuilder = new PBDTextView.SafeSpannableStringBuilder("", emptyFunctionA);
                Object[] spanObjs = new Object[2];
                spanObjs[0] = new AbsoluteSizeSpan(DensityUtils.spToPx(8, this.context));
                spanObjs[1] = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                // start is read before appending, so the two spans cover exactly the caption. With
                // the empty builder, start is 0 and the range ends at the caption's length.
                int start = mbtiBuilder.length();
                mbtiBuilder.append(this.context.getString(pdb.app.wording.R.string.common_user));
                int index = 0;
                while(index < 2) {
                    // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE, so text appended after the
                    // range end, such as the following newline and value, is not pulled into the
                    // 8sp centered caption spans.
                    mbtiBuilder.setSpan(spanObjs[index], start, mbtiBuilder.length(), 17);
                    ++index;
                }

                mbtiBuilder.append("\n");
                int mbtiTextSize = DensityUtils.spToPx(12, this.context);
                Context greenContext = this.context;
                Intrinsics.checkNotNullExpressionValue(greenContext, "context");
                int greenColor = ViewExtensionsKtKt.getColorCompat(greenContext, R.color.pbdgreen_04);
                // Value line: 12sp pbdgreen_04 via SizeColorSpan over the gray base color,
                // covering only the mbtiDisplay text.
                SizeColorSpan sizeColorSpan = new SizeColorSpan(mbtiTextSize, greenColor, false, 0);
                int start1 = mbtiBuilder.length();
                mbtiBuilder.append(profileItem.mbtiDisplay());
                mbtiBuilder.setSpan(sizeColorSpan, start1, mbtiBuilder.length(), 17);
                // A SpannedString copy is handed to the view, so the builder's later state does
                // not reach it.
                mbtiTextView.setText(new SpannedString(mbtiBuilder));
                TextView xwxColorView = this.binding.tvxwx;
                Context xwxColorContext = this.context;
                Intrinsics.checkNotNullExpressionValue(xwxColorContext, "context");
                xwxColorView.setTextColor(ViewExtensionsKtKt.getColorCompat(xwxColorContext, R.color.gray_04));
                TextView xwxTextView = this.binding.tvxwx;
                EmptyFunctionB emptyFunctionB = EmptyFunctionB.INSTANCE;
                SpannableStringBuilder xwxBuilder = new PBDTextView.SafeSpannableStringBuilder("", emptyFunctionB);
                Object[] spanObjs1 = new Object[2];
                spanObjs1[0] = new AbsoluteSizeSpan(DensityUtils.spToPx(8, this.context));
                spanObjs1[1] = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                int start2 = xwxBuilder.length();
                xwxBuilder.append(this.context.getString(pdb.app.wording.R.string.common_consensus));
                int index1 = 0;
                while(index1 < 2) {
                    xwxBuilder.setSpan(spanObjs1[index1], start2, xwxBuilder.length(), 17);
                    ++index1;
                }

                xwxBuilder.append("\n");
                // Unlike tvMBTI, the tvxwx value line is also centered, and it uses 12sp gray_03
                // rather than green.
                AlignmentSpan.Standard alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                Object[] spanObjs2 = new Object[2];
                spanObjs2[0] = alignmentSpan;
                int xwxTextSize = DensityUtils.spToPx(12, this.context);
                Context grayContext = this.context;
                Intrinsics.checkNotNullExpressionValue(grayContext, "context");
                int grayColor = ViewExtensionsKtKt.getColorCompat(grayContext, R.color.gray_03);
                spanObjs2[1] = new SizeColorSpan(xwxTextSize, grayColor, false, 0);
                int start3 = xwxBuilder.length();
                xwxBuilder.append(profileItem.xwxDisplay());
                int index2 = 0;
                while(index2 < 2) {
                    xwxBuilder.setSpan(spanObjs2[index2], start3, xwxBuilder.length(), 17);
                    ++index2;
                }

                xwxTextView.setText(new SpannedString(xwxBuilder));
            }
            else {
                // Plain layout: both text views are visible and the icon is gone. Text is 20sp
                // with min width toPx(58) and 18dp top padding, showing plain mbtiDisplay and
                // xwxDisplay strings.
                View mbtiView = this.binding.tvMBTI;
                Intrinsics.checkNotNullExpressionValue(mbtiView, "tvMBTI");
                mbtiView.setVisibility(0);
                View xwxView = this.binding.tvxwx;
                Intrinsics.checkNotNullExpressionValue(xwxView, "tvxwx");
                xwxView.setVisibility(0);
                View mbtiIconView = this.binding.ivMBTIIcon;
                Intrinsics.checkNotNullExpressionValue(mbtiIconView, "ivMBTIIcon");
                mbtiIconView.setVisibility(8);
                this.binding.tvMBTI.setTextSize(20.0f);
                this.binding.tvMBTI.setMinWidth(DensityUtils.toPx(58));
                View paddedView = this.binding.tvMBTI;
                Intrinsics.checkNotNullExpressionValue(paddedView, "tvMBTI");
                int topPadding = DensityUtils.dpToPx(18, this.context);
                paddedView.setPadding(paddedView.getPaddingLeft(), topPadding, paddedView.getPaddingRight(), paddedView.getPaddingBottom());
                this.binding.tvMBTI.setText(profileItem.mbtiDisplay());
                this.binding.tvxwx.setText(profileItem.xwxDisplay());
            }
        }
        else {
            // When isEnabled is false, the icon and both text views of the personality block are
            // hidden.
            View mbtiIconView = this.binding.ivMBTIIcon;
            Intrinsics.checkNotNullExpressionValue(mbtiIconView, "ivMBTIIcon");
            mbtiIconView.setVisibility(8);
            View mbtiView = this.binding.tvMBTI;
            Intrinsics.checkNotNullExpressionValue(mbtiView, "tvMBTI");
            mbtiView.setVisibility(8);
            View xwxView = this.binding.tvxwx;
            Intrinsics.checkNotNullExpressionValue(xwxView, "tvxwx");
            xwxView.setVisibility(8);
        }

        View moreView = this.binding.ivProfileMore;
        Intrinsics.checkNotNullExpressionValue(moreView, "ivProfileMore");
        // The more button follows shouldReveal, which bindDefaults may have turned off.
        moreView.setVisibility(shouldReveal ? 0 : 8);
        // isBlurred decides whether tvCommentCount is shown; when shown, it lists votes, plus
        // comments if there are any.
        if(!isBlurred) {
            View commentCountView = this.binding.tvCommentCount;
            Intrinsics.checkNotNullExpressionValue(commentCountView, "tvCommentCount");
            commentCountView.setVisibility(8);
        }
        else {
            View commentCountView = this.binding.tvCommentCount;
            Intrinsics.checkNotNullExpressionValue(commentCountView, "tvCommentCount");
            commentCountView.setVisibility(0);
            TextView commentCountText = this.binding.tvCommentCount;
            StringBuilder countBuilder = new StringBuilder();
            countBuilder.append(profileItem.voteCount());
            // Comments appear only when positive: 12 votes and 3 comments give "12/3", while 12
            // votes and 0 comments give "12".
            if(profileItem.commentCount() > 0) {
                countBuilder.append("/");
                countBuilder.append(profileItem.commentCount());
            }

            commentCountText.setText(countBuilder.toString());
            Drawable voteIcon;
            // Gray only when the user has neither commented nor voted; either action turns the
            // text and icon green.
            if(!profileItem.isCommented() && !profileItem.isVoteByMe()) {
                TextView colorView = this.binding.tvCommentCount;
                Context colorContext = this.context;
                Intrinsics.checkNotNullExpressionValue(colorContext, "context");
                colorView.setTextColor(ViewExtensionsKtKt.getColorCompat(colorContext, R.color.gray_05));
                voteIcon = this.getGrayVoteIcon();
            }
            else {
                TextView colorView = this.binding.tvCommentCount;
                Context colorContext = this.context;
                Intrinsics.checkNotNullExpressionValue(colorContext, "context");
                colorView.setTextColor(ViewExtensionsKtKt.getColorCompat(colorContext, R.color.pbdgreen_04));
                voteIcon = this.getGreenVoteIcon();
            }

            Intrinsics.checkNotNull(voteIcon);
            // The vote icon goes on the left at its intrinsic size, and the other sides are
            // cleared.
            this.binding.tvCommentCount.setCompoundDrawablesWithIntrinsicBounds(voteIcon, null, null, null);
        }

        // isVisible decides whether tvFavoriteCount is shown with savedCount. It is green when the
        // user saved the item and gray otherwise.
        if(!isVisible) {
            View favoriteCountView = this.binding.tvFavoriteCount;
            Intrinsics.checkNotNullExpressionValue(favoriteCountView, "tvFavoriteCount");
            favoriteCountView.setVisibility(8);
        }
        else {
            View favoriteCountView = this.binding.tvFavoriteCount;
            Intrinsics.checkNotNullExpressionValue(favoriteCountView, "tvFavoriteCount");
            favoriteCountView.setVisibility(0);
            this.binding.tvFavoriteCount.setText(String.valueOf(profileItem.savedCount()));
            Drawable saveIcon;
            if(profileItem.isSavedByMe()) {
                TextView colorView = this.binding.tvFavoriteCount;
                Context colorContext = this.context;
                Intrinsics.checkNotNullExpressionValue(colorContext, "context");
                colorView.setTextColor(ViewExtensionsKtKt.getColorCompat(colorContext, R.color.pbdgreen_04));
                saveIcon = this.getGreenSaveIcon();
            }
            else {
                TextView colorView = this.binding.tvFavoriteCount;
                Context colorContext = this.context;
                Intrinsics.checkNotNullExpressionValue(colorContext, "context");
                colorView.setTextColor(ViewExtensionsKtKt.getColorCompat(colorContext, R.color.gray_05));
                saveIcon = this.getGraySaveIcon();
            }

            Intrinsics.checkNotNull(saveIcon);
            this.binding.tvFavoriteCount.setCompoundDrawablesWithIntrinsicBounds(saveIcon, null, null, null);
        }

        View iconLayout = this.binding.iconLayout;
        Intrinsics.checkNotNullExpressionValue(iconLayout, "iconLayout");
        View commentCountView = this.binding.tvCommentCount;
        Intrinsics.checkNotNullExpressionValue(commentCountView, "tvCommentCount");
        // iconLayout is hidden only when neither counter is VISIBLE. For example, isBlurred false
        // with isVisible true keeps it VISIBLE, because the save counter is shown.
        int showIcons = 1;
        if(commentCountView.getVisibility() != 0) {
            View favoriteCountView = this.binding.tvFavoriteCount;
            Intrinsics.checkNotNullExpressionValue(favoriteCountView, "tvFavoriteCount");
            if(favoriteCountView.getVisibility() != 0) {
                showIcons = 0;
            }
        }

        iconLayout.setVisibility(showIcons != 0 ? 0 : 8);
    }

    /**
     * Returns the gray vote drawable from its Lazy, so bind hands the same instance to
     * tvCommentCount on every call that needs it.
     */
    public final Drawable getGrayVoteIcon() {
        return (Drawable)this.grayVoteIcon$delegate.getValue();
    }

    public final Drawable getGreenVoteIcon() {
        return (Drawable)this.greenVoteIcon$delegate.getValue();
    }

    public final Drawable getGraySaveIcon() {
        return (Drawable)this.graySaveIcon$delegate.getValue();
    }

    public final Drawable getGreenSaveIcon() {
        return (Drawable)this.greenSaveIcon$delegate.getValue();
    }
}
