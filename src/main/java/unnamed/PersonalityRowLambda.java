/*
 * Draws one lazy-list item: a padded horizontal row holding the localized personality label in
 * gray 14sp text, followed by a vertically centered premium badge. It follows the node-emitting
 * sequence Compose uses for a Row. It opens replaceable groups, creates or reuses a layout node,
 * and sets the measure policy, composition locals and key hash on it. Then it applies the
 * modifier, emits the two children and closes everything in reverse order. PreferenceSheetLambdas
 * registers it under the same key its trace uses.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import pdb.app.base.R$color;
import pdb.app.wording.R$string;

public final class PersonalityRowLambda extends Lambda implements Function3 {
    /**
     * The single stateless instance, wrapped once by PreferenceSheetLambdas.
     */
    public static final PersonalityRowLambda INSTANCE = new PersonalityRowLambda();

    public PersonalityRowLambda() {
        super(3);
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((LazyItemScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(LazyItemScope lazyItemScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(lazyItemScope, "$this$item");
        // When the changed flags under mask 0x51 equal 16 and skipping is allowed, the whole row
        // from the previous pass is kept.
        if ((changed & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1703870691, changed, -1, "pdb.app.user.irl.preference.ComposableSingletons$IRLPreferenceSheetKt.lambda-3.<anonymous> (IRLPreferenceSheet.kt:645)");
            }
            Modifier.Companion companion = Modifier.Companion;
            // The arguments run start, top, end, bottom, so the row gets 12dp left and right and
            // 8dp top and bottom.
            Modifier modifier = PaddingKt.padding_qDBjuR0(companion, Dp.constructor_impl(12), Dp.constructor_impl(8), Dp.constructor_impl(12), Dp.constructor_impl(8));
            // spacedBy(4dp) places a 4dp gap between the label and the badge.
            Arrangement.HorizontalOrVertical arrangement = Arrangement.INSTANCE.spacedBy_0680j_4(Dp.constructor_impl(4));
            // This group is closed by the last endReplaceableGroup. Start and end calls must stay
            // balanced in number and order, or the composer's group structure breaks.
            composer.startReplaceableGroup(693286680);
            Alignment.Companion companion2 = Alignment.Companion;
            // The measure policy combines the 4dp spacing with top alignment; the badge later
            // overrides alignment for itself only.
            MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(arrangement, companion2.getTop(), composer, 6);
            composer.startReplaceableGroup(-1323940314);
            // The key hash and locals are read before the node starts, so they describe this call
            // site's position.
            int currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
            ComposeUiNode.Companion companion3 = ComposeUiNode.Companion;
            Function0 constructor = companion3.getConstructor();
            Function3 materializer = LayoutKt.modifierMaterializerOf(modifier);
            // Emitting a UI node needs a matching applier; invalidApplier is called when it is
            // missing.
            if (!(composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            // On first composition a node is built with the ComposeUiNode constructor; on
            // recomposition the existing node is reused.
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Composer updaterComposer = Updater.constructor_impl(composer);
            // Updater.set_impl writes a value to the node only when inserting or when it differs
            // from the remembered one.
            Updater.set_impl(updaterComposer, rowMeasurePolicy, companion3.getSetMeasurePolicy());
            Updater.set_impl(updaterComposer, currentCompositionLocalMap, companion3.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash = companion3.getSetCompositeKeyHash();
            // Applies the key hash only on insert or when it differs from the remembered value,
            // then remembers it for the next comparison.
            if (updaterComposer.getInserting() || !Intrinsics.areEqual(updaterComposer.rememberedValue(), currentCompositeKeyHash)) {
                updaterComposer.updateRememberedValue(currentCompositeKeyHash);
                updaterComposer.apply(currentCompositeKeyHash, setCompositeKeyHash);
            }
            // Materializes the padding modifier onto the node before any child is emitted.
            materializer.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, 0);
            composer.startReplaceableGroup(2058660585);
            RowScope rowScopeInstance = RowScopeInstance.INSTANCE;
            String stringResource = StringResources_androidKt.stringResource(R$string.personality, composer, 0);
            // With fontSize 14sp and lineHeight 19.6sp, the line height is 1.4 times the font
            // size; letterSpacing 0.42sp is 0.03 of it.
            long fontSize = TextUnitKt.getSp(14);
            long lineHeight = TextUnitKt.getSp(19.6);
            FontWeight fontWeight = new FontWeight(400);
            long textColor = ColorResources_androidKt.colorResource(R$color.gray_04, composer, 0);
            long letterSpacing = TextUnitKt.getSp(0.42);
            // Every direct Text parameter is left at its default, so the TextStyle alone sets
            // color, size, weight, spacing and line height.
            TextKt.Text__4IGK_g(stringResource, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    new TextStyle(textColor, fontSize, fontWeight, null, null, null, null, letterSpacing, null, null, null, 0L, null,
                    null, null, 0, 0, lineHeight, null, null, null, 0, 0, null, 16646008, null), composer, 0, 0, 65534);
            // align(CenterVertically) centers only the badge, overriding the row's top alignment.
            PremiumBannerKt.PremiumBadge(rowScopeInstance.align(companion, companion2.getCenterVertically()), composer, 0, 0);
            // Closes in reverse order of opening: the content group, then the node, then the two
            // outer groups.
            composer.endReplaceableGroup();
            composer.endNode();
            composer.endReplaceableGroup();
            composer.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
