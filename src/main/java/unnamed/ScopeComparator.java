/*
 * Orders Scope objects by lexicographic comparison of their URI strings, and exposes one shared
 * comparator instance.
 */
package unnamed;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator 
{
    public static final ScopeComparator INSTANCE;

    static 
    {
        INSTANCE = new ScopeComparator();
    }

    @Override
    public final int compare(Object obj, Object obj2) 
    {
        // Both arguments must be Scope; any other type throws ClassCastException, and a null
        // argument throws NullPointerException.
        Scope scope = (Scope) obj;
        Scope otherScope = (Scope) obj2;
        Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
        return scope.getScopeUri().compareTo(otherScope.getScopeUri());
    }
}
