package pdb.app.repo.collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public interface CollectionInfo {
    String authorCover();

    String authorID();

    String authorName();

    String desc();

    String id();

    void increaseItemCount(int count);

    Boolean isLiked();

    int itemCount();

    Integer likedCount();

    String name();

    void setIsLke(boolean liked);

    default Integer sortCapacityLimit() {
        return CollectionInfoDefaults.sortCapacityLimit2(this);
    }

    void updateNameDesc(String name, String desc);

    long updateTimeMillis();

    /**
     * Fallbacks for implementations with no author, like or sort data: getters return null and
     * mutators do nothing.
     */
    public static abstract class CollectionInfoDefaults {
        public static Integer sortCapacityLimit2(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        @Nullable
        public static String authorName2(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        @Nullable
        public static String authorCover2(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        @Nullable
        public static Boolean isLiked2(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        @Nullable
        public static Integer likedCount2(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        /**
         * No-op by default. Only implementations that track likes keep the new value.
         */
        public static void setIsLike(@NotNull CollectionInfo collectionInfo, boolean liked) {
        }

        @Nullable
        public static String authorID2(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        /**
         * Rejects null arguments even though the default stores nothing, so callers fail the same
         * way on every implementation.
         */
        public static void updateNameDesc2(@NotNull CollectionInfo collectionInfo, @NotNull String name, @NotNull String description) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(description, "description");
        }
    }
}
