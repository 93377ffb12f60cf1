/*
 * Binds a Displayable item to the views of a profile list row. The cover gets rounded corners once
 * at construction. bindData then loads the cover and category icon through the given Glide request
 * and sets the title, description, hot badge, profile count and labels. It also shows or hides the
 * optional views according to the flags and the data.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.RequestBuilder;
import java.util.ArrayList;
import android.view.View;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.profilebase.databinding.ItemProfileListsBinding;
import pdb.app.wording.R;

public final class ProfileListViewHolder2 {
    public final ItemProfileListsBinding binding;

    public ProfileListViewHolder2(ItemProfileListsBinding binding) {
        this.binding = binding;
        PDBImageView ivCover = binding.ivCover;
        Intrinsics.checkNotNullExpressionValue(ivCover, "ivCover");
        // The cover is clipped to a 4 dp rounded outline once per holder, not on every bind.
        ViewExtensionsKtKt.clipToRoundedOutlineDp(ivCover, 4);
    }

    // Default-argument entry point: bit 8 of the mask leaves showSubcategoryMore at false.
    public static void bindData$default(
            ProfileListViewHolder2 holder,
            Displayable data,
            RequestBuilder<Drawable> glideRequest,
            boolean showHot,
            boolean showSubcategoryMore,
            int mask,
            Object marker
    ) {
        holder.bindData(data, glideRequest, showHot, (mask & 8) != 0 ? false : showSubcategoryMore);
    }

    public final void bindData(
            Displayable data,
            RequestBuilder<Drawable> glideRequest,
            boolean showHot,
            boolean showSubcategoryMore
    ) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(glideRequest, "glideRequest");
        // The root view's context serves both the title fallback and the plural string lookup
        // below.
        Context context = binding.getRoot().getContext();

        View ivSubcategoryMore = binding.ivSubcategoryMore;
        Intrinsics.checkNotNullExpressionValue(ivSubcategoryMore, "ivSubcategoryMore");
        ivSubcategoryMore.setVisibility(showSubcategoryMore ? View.VISIBLE : View.GONE);

        View ivCatIcon = binding.ivCatIcon;
        Intrinsics.checkNotNullExpressionValue(ivCatIcon, "ivCatIcon");
        // The icon is hidden when its URL is null or empty, although a load with that URL is still
        // issued below.
        boolean isIconEmpty = data.catIconUrl() == null || data.catIconUrl().length() == 0;
        ivCatIcon.setVisibility(isIconEmpty ? View.GONE : View.VISIBLE);

        // Both loads reuse the same request builder, each targeting a different image view.
        glideRequest.load(data.coverUrl()).into(binding.ivCover);
        glideRequest.load(data.catIconUrl()).into(binding.ivCatIcon);

        // The title prefers the translation of the i18 value; if i18 is null or no translation
        // comes back, data.title(context) is used.
        String localizedTitle = data.i18() == null
                ? null
                : I18nUtil.INSTANCE.getTranslationIfEnabled(data.i18());
        binding.tvTitle.setText(
                (localizedTitle == null
                        ? data.title(context)
                        : localizedTitle)
        );
        binding.tvDesc.setText(data.desc());
        View tvHot = binding.tvHot;
        Intrinsics.checkNotNullExpressionValue(tvHot, "tvHot");
        tvHot.setVisibility(showHot ? View.VISIBLE : View.GONE);

        android.widget.TextView tvProfileCount = binding.tvProfileCount;
        Intrinsics.checkNotNullExpressionValue(tvProfileCount, "tvProfileCount");
        Number l = data.profileCount();

        // Zero or negative counts are treated like a missing count: l becomes null and null text
        // is passed. A count of 5 instead yields the x_profiles plural for quantity 5 with the
        // argument "5".
        if (l.intValue() <= 0) l = null;
        ViewExtensionsKtKt.setTextAndVisibility(tvProfileCount, l != null
                ? context.getResources().getQuantityString(R.plurals.x_profiles, l.intValue(), String.valueOf(l.intValue()))
                : null);

        // A null label list becomes an empty list; otherwise the labels are copied into a new
        // ArrayList before updating the view.
        binding.labelsView.updateLabels(data.label() == null
                ? CollectionsKt.<CharSequence>emptyList()
                : new ArrayList<CharSequence>(data.label()));
    }
}
