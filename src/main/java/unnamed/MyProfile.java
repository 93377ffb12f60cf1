/*
 * Immutable value pairing a UserItem with an optional cover object, compared, hashed and printed
 * using both fields.
 */
package unnamed;

import pdb.app.repo.user.UserItem;

public final class MyProfile {
    public final UserItem a;
    public final Object b;

    public MyProfile(UserItem user, Object cover) {
        // user goes through NullChecks.checkParameter before it is stored, while cover may be
        // null.
        NullChecks.checkParameter(user, "user");
        this.a = user;
        this.b = cover;
    }

    public final Object getCover() {
        return this.b;
    }

    public final UserItem getUser() {
        return this.a;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MyProfile)) {
            return false;
        }
        MyProfile myProfile = (MyProfile) other;
        return NullChecks.areEqual(this.a, myProfile.a) && NullChecks.areEqual(this.b, myProfile.b);
    }

    @Override
    public int hashCode() {
        // The result is 31 times the user hash plus the cover hash, with a null cover counting as
        // 0. For a user hash of 5 and no cover, the result is 155.
        int hashCode = this.a.hashCode() * 31;
        Object obj = this.b;
        return hashCode + (obj == null ? 0 : obj.hashCode());
    }

    @Override
    public String toString() {
        return "MyProfile(user=" + this.a + ", cover=" + this.b + ")";
    }
}
