/*
 * Builds, once at class load, a fixed table of eight members on au5.FqNames owners, each mapped to
 * a Name (for example the "keys" member maps to "keySet"). From it the static block derives a
 * reverse map from each mapped Name to its keys' g() names, a set of ClassId-based names, the key
 * set, and the set of the keys' g() names. The getters only hand out these shared static
 * collections.
 */
package unnamed;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BuiltinSpecialMembers {
    public static final BuiltinSpecialMembers INSTANCE = new BuiltinSpecialMembers();
    public static final Map builtinNamesMap;
    public static final Map builtinOwnersMap;
    public static final Set builtinSetNames;
    public static final Set builtinKeys;
    public static final Set builtinNameSet;

    public final Map getBuiltinMap() {
        return builtinNamesMap;
    }

    /**
     * Reads the reverse map built at load: "size" is the mapped Name of two keys, so its list is
     * fi0.j0 applied to both keys' g() names, in table order.
     */
    public final List getBuiltinNamesFor(Name name) {
        Intrinsics.checkNotNullParameter(name, "name1");
        List list = (List)builtinOwnersMap.get(name);
        // A Name that no key maps to, such as "count", gets xh0.m() instead of null.
        if (list == null) list = xh0.m();
        return list;
    }

    public final Set getBuiltinKeys() {
        return builtinKeys;
    }

    public final Set getBuiltinNameSet() {
        return builtinNameSet;
    }

    static {
        Map map = zj3.l(new Pair[] {
            te6.a(zz.b(au5.FqNames.s, "name"), au5.k),
            te6.a(zz.b(au5.FqNames.s, "ordinal"), Name.g("ordinal")),
            te6.a(zz.a(au5.FqNames.V, "size"), Name.g("size")),
            te6.a(zz.a(au5.FqNames.Z, "size"), Name.g("size")),
            te6.a(zz.b(au5.FqNames.g, "length"), Name.g("length")),
            te6.a(zz.a(au5.FqNames.Z, "keys"), Name.g("keySet")),
            te6.a(zz.a(au5.FqNames.Z, "values"), Name.g("values")),
            te6.a(zz.a(au5.FqNames.Z, "entries"), Name.g("entrySet"))
        });
        builtinNamesMap = map;
        Iterable entries = (Iterable)map.entrySet();
        ArrayList shortNamePairs = new ArrayList<>(yh0.x(entries, 10));
        // Pairs each key's g() name with its mapped Name, in the table's iteration order.
        for (Map.Entry entry : (Iterable<Map.Entry>)entries) {
            shortNamePairs.add(new Pair(((FqName)entry.getKey()).g(), entry.getValue()));
        }
        // group the short names by the name they map to
        Map groupedNames = new LinkedHashMap<>();
        for (Pair pair : (ArrayList<Pair>)shortNamePairs) {
            Name name = (Name)pair.getSecond();
            Object names = groupedNames.get(name);
            if (names == null) {
                names = new ArrayList<>();
                groupedNames.put(name, names);
            }
            ((List)names).add((Name)pair.getFirst());
        }
        // Each grouped list is replaced by fi0.j0 of it, and the LinkedHashMap keeps the order in
        // which mapped Names were first seen.
        Map ownersMap = new LinkedHashMap<>(yj3.e(groupedNames.size()));
        for (Map.Entry entry : (Set<Map.Entry>)groupedNames.entrySet()) {
            ownersMap.put(entry.getKey(), fi0.j0((Iterable)entry.getValue()));
        }
        builtinOwnersMap = ownersMap;
        LinkedHashSet classIds = new LinkedHashSet<>();
        for (Map.Entry entry : (Set<Map.Entry>)builtinNamesMap.entrySet()) {
            yz2 classMap = yz2.a;
            // The parent from e() must resolve through yz2.a.n to a ClassId, and checkNotNull
            // throws during class initialisation if any owner cannot be resolved.
            FqNameUnsafe ownerName = ((FqName)entry.getKey()).e().j();
            Intrinsics.checkNotNullExpressionValue(ownerName, "toUnsafe(...)");
            ClassId classId = classMap.n(ownerName);
            Intrinsics.checkNotNull(classId);
            // The LinkedHashSet drops duplicate results.
            classIds.add(classId.b().c((Name)entry.getValue()));
        }
        builtinSetNames = classIds;
        // keySet() is a live view of builtinNamesMap, so the two always agree.
        builtinKeys = builtinNamesMap.keySet();
        Iterable keys = (Iterable)builtinKeys;
        Collection shortNames = new ArrayList<>(yh0.x(keys, 10));
        for (FqName key : (Iterable<FqName>)keys) {
            shortNames.add(key.g());
        }
        builtinNameSet = fi0.m1(shortNames);
    }
}
