/*
 * Describes a collection by id, name, item count and update time, with optional author, like and
 * description data. Every optional member defaults to a static method in CollectionInfoDefaults
 * that returns null or does nothing, so an implementation overrides only what it holds. Callers
 * must treat a null author, like state, liked count or sort capacity as absent data, and setIsLke
 * and updateNameDesc change nothing unless overridden.
 */
package pdb.app.repo.collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public interface CollectionInfo {
    default String authorCover() {
        return CollectionInfoDefaults.authorCover(this);
    }

    default String authorID() {
        return CollectionInfoDefaults.authorID(this);
    }

    default String authorName() {
        return CollectionInfoDefaults.authorName(this);
    }

    /**
     * Unlike the other optional members, desc skips CollectionInfoDefaults and returns null
     * inline.
     */
    default String desc() {
        return null;
    }

    String id();

    void increaseItemCount(int count);

    default Boolean isLiked() {
        return CollectionInfoDefaults.isLiked(this);
    }

    int itemCount();

    default Integer likedCount() {
        return CollectionInfoDefaults.likedCount(this);
    }

    String name();

    /**
     * Forwards to setIsLike, which ignores the value.
     */
    default void setIsLke(boolean liked) {
        CollectionInfoDefaults.setIsLike(this, liked);
    }

    default Integer sortCapacityLimit() {
        return CollectionInfoDefaults.sortCapacityLimit(this);
    }

    default void updateNameDesc(String name, String desc) {
        CollectionInfoDefaults.updateNameDesc(this, name, desc);
    }

    long updateTimeMillis();

    public static abstract class CollectionInfoDefaults {
        public static Integer sortCapacityLimit(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        @Nullable
        public static String authorName(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        @Nullable
        public static String authorCover(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        @Nullable
        public static Boolean isLiked(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        @Nullable
        public static Integer likedCount(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        public static void setIsLike(@NotNull CollectionInfo collectionInfo, boolean liked) {
        }

        @Nullable
        public static String authorID(@NotNull CollectionInfo collectionInfo) {
            return null;
        }

        /**
         * Even this no-op default throws when name or description is null, so callers of
         * updateNameDesc must pass both non-null.
         */
        public static void updateNameDesc(@NotNull CollectionInfo collectionInfo, @NotNull String name, @NotNull String description) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(description, "description");
        }
    }
}
