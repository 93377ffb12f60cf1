/*
 * Renders one user as an online-user cell in Jetpack Compose, or emits nothing when the user is
 * null. userInterestDetailItem pulls display values out of the UserItem (thumbnail, last-seen
 * time, MBTI, gender icon, age, name, region, label), remembers the name and label across
 * recompositions, and hands them to UserCellKt.NearbyOnlineUserCell. The three nested Function1
 * classes turn the cell's String callbacks into calls that pass the whole user. The two
 * restart-scope classes let the runtime run the function again with the same arguments. On every
 * path, each group the composer starts must be ended before the function returns.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.List;

import pdb.app.common.UserLabels;
import pdb.app.network.bean.Image;
import pdb.app.repo.post.PostImage;
import pdb.app.repo.user.AgeStatus;
import pdb.app.repo.user.GenderStatus;
import pdb.app.repo.user.UserItem;
import pdb.app.repo.user.UserRegion;

public abstract class OnlineInterestUserDetailViewKt {
    /**
     * The i argument holds the caller's change flags, three bits per parameter above a low bit.
     * The defaults mask marks parameters that should take their default value, and only
     * startChatState has one, selected by the 4 bit.
     */
    public static final void userInterestDetailItem(UserItem user, boolean isLiked, StartChatState startChatState, Function1 onRequestToChat, Function1 onLikeClick, Function1 onUserClick, Composer composer, int i, int defaults) {
        Integer age;
        Image picURL;
        Intrinsics.checkNotNullParameter(onRequestToChat, "onRequestToChat");
        Intrinsics.checkNotNullParameter(onLikeClick, "onLikeClick");
        Intrinsics.checkNotNullParameter(onUserClick, "onUserClick");
        // Opens the restart group for this call; both return paths below close it with
        // endRestartGroup.
        Composer composerStartRestartGroup = composer.startRestartGroup(1603059938);
        // Example: defaults = 4 makes startChatState2 NONE even if another state was passed, while
        // defaults = 0 uses the argument as given.
        StartChatState startChatState2 = (defaults & 4) != 0 ? StartChatState.NONE : startChatState;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1603059938, i, -1, "pdb.app.profilebase.onlines.UserInterestDetailItem (OnlineInterestUserDetailView.kt:105)");
        }
        // A null user draws nothing, but the trace and group still have to be closed and a restart
        // scope registered, or the composer's group stack is left unbalanced.
        if (user == null) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            // When endRestartGroup returns null there is no scope to update, so nothing is
            // registered.
            ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composerStartRestartGroup.endRestartGroup();
            if (scopeUpdateScopeEndRestartGroup != null) {
                // Re-runs this composable when its scope is recomposed.
                final class EmptyItemRestartScope extends Lambda implements Function2 {
                    final UserItem user;
                    final boolean isLiked;
                    final StartChatState startChatState;
                    final Function1 onRequestToChat;
                    final Function1 onLikeClick;
                    final Function1 onUserClick;
                    final int changed;
                    final int defaults;

                    @Override
                    public Object invoke(Object composer2, Object changedParam) {
                        invoke((Composer) composer2, ((Number) changedParam).intValue());
                        return Unit.INSTANCE;
                    }

                    public final void invoke(Composer composer2, int composerParam) {
                        // Re-entry sets the low bit of the stored flags through updateChangedFlags
                        // and keeps the original defaults mask, so a restart resolves
                        // startChatState the same way.
                        OnlineInterestUserDetailViewKt.userInterestDetailItem(user, isLiked, startChatState, onRequestToChat, onLikeClick, onUserClick, composer2, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
                    }

                    EmptyItemRestartScope(UserItem user, boolean isLiked, StartChatState startChatState, Function1 onRequestToChat, Function1 onLikeClick, Function1 onUserClick, int changed, int defaults) {
                        super(2);
                        this.user = user;
                        this.isLiked = isLiked;
                        this.startChatState = startChatState;
                        this.onRequestToChat = onRequestToChat;
                        this.onLikeClick = onLikeClick;
                        this.onUserClick = onUserClick;
                        this.changed = changed;
                        this.defaults = defaults;
                    }
                }
                scopeUpdateScopeEndRestartGroup.updateScope(new EmptyItemRestartScope(user, isLiked, startChatState2, onRequestToChat, onLikeClick, onUserClick, i, defaults));
            }
            return;
        }
        // The Context is read from the composition locals only to format the display name below.
        Context context = (Context) composerStartRestartGroup.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        String id = user.getId();
        List<PostImage> listLatestIRLImages = user.latestIRLImages();
        // firstOrNull gives null for an empty list, so a null or empty image list falls through to
        // the cover URL, as does a first image without a safe thumbnail.
        PostImage aiUrl = listLatestIRLImages != null ? (PostImage) CollectionsKt.firstOrNull(listLatestIRLImages) : null;
        String safeThumbUrl = aiUrl != null ? aiUrl.getSafeThumbUrl() : null;
        if (safeThumbUrl == null) {
            safeThumbUrl = user.coverUrl();
        }
        String str = safeThumbUrl;
        Long lastSeen = user.lastSeen();
        // Hides the last-seen time when the user does not show online status, even if a time
        // exists.
        if (!user.showOnline()) {
            lastSeen = null;
        }
        String strMbti = user.mbti();
        GenderStatus genderStatusGenderStatus = user.genderStatus();
        // The gender icon URL is null if the status, its icon or its URL is missing.
        String picURL2 = (genderStatusGenderStatus == null || (picURL = genderStatusGenderStatus.getIcon()) == null) ? null : picURL.getPicURL();
        AgeStatus ageStatusAgeStatus = user.ageStatus();
        if (ageStatusAgeStatus != null) {
            // Age is passed only when shown and positive: a shown age of 0 or a hidden age of 25
            // both become null.
            if (!ageStatusAgeStatus.getShown() || ageStatusAgeStatus.getAge() <= 0) {
                age = null;
            } else {
                age = ageStatusAgeStatus.getAge();
            }
        } else {
            age = null;
        }
        String str2 = user.getId();
        // The name is remembered in its own replaceable group and recomputed only when the user id
        // changed or the slot is still empty. A changed field under the same id keeps the old
        // name.
        composerStartRestartGroup.startReplaceableGroup(-1724701394);
        boolean zChanged = composerStartRestartGroup.changed(str2);
        Object objRememberedValue = composerStartRestartGroup.rememberedValue();
        if (zChanged || objRememberedValue == Composer.Companion.getEmpty()) {
            objRememberedValue = UserNameFormatter.format(user, context);
            composerStartRestartGroup.updateRememberedValue(objRememberedValue);
        }
        String str3 = (String) objRememberedValue;
        composerStartRestartGroup.endReplaceableGroup();
        UserRegion userRegionRegion = user.region();
        String shortDisplay = userRegionRegion != null ? userRegionRegion.getShortDisplay() : null;
        String id2 = user.getId();
        String strMbti2 = user.mbti();
        composerStartRestartGroup.startReplaceableGroup(-1724696750);
        boolean zChangedId = composerStartRestartGroup.changed(id2);
        // Both changed calls run on every pass because each one reads and writes its own slot, and
        // the non-short-circuit | keeps that. The label is rebuilt if either the id or the MBTI
        // changed.
        boolean zChanged2 = composerStartRestartGroup.changed(strMbti2) | zChangedId;
        Object objRememberedValue2 = composerStartRestartGroup.rememberedValue();
        if (zChanged2 || objRememberedValue2 == Composer.Companion.getEmpty()) {
            objRememberedValue2 = UserLabels.mbtiLabel(user);
            composerStartRestartGroup.updateRememberedValue(objRememberedValue2);
        }
        String str4 = (String) objRememberedValue2;
        composerStartRestartGroup.endReplaceableGroup();
        // Each adapter checks that the cell passed a non-null String, then ignores it and forwards
        // the captured user to the caller's callback.
        final class LikeClickLambda extends Lambda implements Function1 {
            final Function1 onLikeClick;
            final UserItem user;

            @Override
            public Object invoke(Object it) {
                invoke((String) it);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                onLikeClick.invoke(user);
            }

            LikeClickLambda(Function1 onLikeClick, UserItem user) {
                super(1);
                this.onLikeClick = onLikeClick;
                this.user = user;
            }
        }
        final class RequestToChatLambda extends Lambda implements Function1 {
            final Function1 onRequestToChat;
            final UserItem user;

            @Override
            public Object invoke(Object it) {
                invoke((String) it);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                onRequestToChat.invoke(user);
            }

            RequestToChatLambda(Function1 onRequestToChat, UserItem user) {
                super(1);
                this.onRequestToChat = onRequestToChat;
                this.user = user;
            }
        }
        final class UserClickLambda extends Lambda implements Function1 {
            final Function1 onUserClick;
            final UserItem user;

            @Override
            public Object invoke(Object it) {
                invoke((String) it);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                onUserClick.invoke(user);
            }

            UserClickLambda(Function1 onUserClick, UserItem user) {
                super(1);
                this.onUserClick = onUserClick;
                this.user = user;
            }
        }
        // Two parameters' change bits are relayed to the cell. (i << 21) & 234881024 moves bits
        // 4–6, which belong to isLiked, up to bits 25–27, the slot of the ninth argument. (i >> 3)
        // & 112 moves bits 7–9, which belong to startChatState, down to bits 4–6 of the second
        // flag word, where the twelfth argument sits.
        UserCellKt.NearbyOnlineUserCell(id, str, lastSeen, strMbti, picURL2, age, str3, shortDisplay, isLiked, str4, false, startChatState2, new LikeClickLambda(onLikeClick, user), new RequestToChatLambda(onRequestToChat, user), new UserClickLambda(onUserClick, user), composerStartRestartGroup, (i << 21) & 234881024, (i >> 3) & 112, 1024);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Same closing step as in the null branch, reached after the cell has been emitted.
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup2 = composerStartRestartGroup.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup2 != null) {
            // Re-runs this composable when its scope is recomposed.
            final class ItemRestartScope extends Lambda implements Function2 {
                final UserItem user;
                final boolean isLiked;
                final StartChatState startChatState;
                final Function1 onRequestToChat;
                final Function1 onLikeClick;
                final Function1 onUserClick;
                final int changed;
                final int defaults;

                @Override
                public Object invoke(Object composer2, Object changedParam) {
                    invoke((Composer) composer2, ((Number) changedParam).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer composer2, int composerParam) {
                    OnlineInterestUserDetailViewKt.userInterestDetailItem(user, isLiked, startChatState, onRequestToChat, onLikeClick, onUserClick, composer2, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
                }

                ItemRestartScope(UserItem user, boolean isLiked, StartChatState startChatState, Function1 onRequestToChat, Function1 onLikeClick, Function1 onUserClick, int changed, int defaults) {
                    super(2);
                    this.user = user;
                    this.isLiked = isLiked;
                    this.startChatState = startChatState;
                    this.onRequestToChat = onRequestToChat;
                    this.onLikeClick = onLikeClick;
                    this.onUserClick = onUserClick;
                    this.changed = changed;
                    this.defaults = defaults;
                }
            }
            scopeUpdateScopeEndRestartGroup2.updateScope(new ItemRestartScope(user, isLiked, startChatState2, onRequestToChat, onLikeClick, onUserClick, i, defaults));
        }
    }
}
