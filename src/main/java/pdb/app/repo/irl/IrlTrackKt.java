/*
 * Bridges DeezerItem music entries to playback and to IRLTrack records. playTrack stops the shared
 * player when the item or its URL is missing and otherwise plays the parsed URL; playTrack$default
 * fills in paused from IRLTrack's volume-muted state. getDisplayName formats the music and artist
 * names as text, and toIRLTrack copies fields into an IRLTrack while tagging its provider.
 */
package pdb.app.repo.irl;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pdb.app.repo.deezer.DeezerItem;
import pdb.app.repo.deezer.Track;

import kotlin.jvm.internal.Intrinsics;
import unnamed.PlayerManager;

public abstract class IrlTrackKt {
    public static final void playTrack(@Nullable DeezerItem deezerItem, boolean paused) {
        String url = deezerItem != null ? deezerItem.getUrl() : null;
        // A null item, a null URL and an empty URL all stop playback via stop(true) instead of
        // playing.
        if (url == null || url.length() == 0) {
            PlayerManager.getPlayer().stop(true);
        } else {
            // true ^ paused equals !paused, so paused=true passes false, true, false for the last
            // three flags and paused=false passes true, true, true.
            PlayerManager.getPlayer().play(Uri.parse(deezerItem != null ? deezerItem.getUrl() : null), !paused, true, true ^ paused);
        }
    }

    @NotNull
    public static final String getDisplayName(@NotNull DeezerItem deezerItem) {
        Intrinsics.checkNotNullParameter(deezerItem, "<this>");
        StringBuilder sb = new StringBuilder();
        sb.append(deezerItem.getMusicName());
        // Without an artist the music name alone is returned, e.g. "Song"; with one the result is
        // "Song - Artist".
        if (deezerItem.getArtistName() == null || deezerItem.getArtistName().length() == 0) {
            return sb.toString();
        }
        sb.append(" - ");
        sb.append(deezerItem.getArtistName());
        String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    @NotNull
    public static final IRLTrack toIRLTrack(@NotNull DeezerItem deezerItem) {
        Intrinsics.checkNotNullParameter(deezerItem, "<this>");
        String cover = deezerItem.getCover();
        String artistName = deezerItem.getArtistName();
        String url = deezerItem.getUrl();
        // Null cover, artist and URL become empty strings; provider is "deezer" for a Track, the
        // item's own provider for an IRLTrack and "unknown" otherwise, while music name and id
        // pass through unchanged.
        return new IRLTrack(cover == null ? "" : cover, artistName == null ? "" : artistName, url == null ? "" : url, deezerItem instanceof Track ? "deezer" : deezerItem instanceof IRLTrack ? ((IRLTrack) deezerItem).getProvider() : "unknown", deezerItem.getMusicName(), deezerItem.getId());
    }

    // When bit 0 of mask is set, paused defaults to the shared IRL track state.
    public static void playTrack$default(DeezerItem deezerItem, boolean paused, int mask, Object marker) {
        if ((mask & 1) != 0) {
            // Only Boolean.TRUE counts as muted; a null or false value leaves paused false.
            paused = Intrinsics.areEqual(IRLTrack.Companion.getVolumeMuted().getValue(), Boolean.TRUE);
        }
        playTrack(deezerItem, paused);
    }
}
