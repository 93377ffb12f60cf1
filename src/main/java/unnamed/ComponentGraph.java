/*
 * Checks a list of components for dependency cycles. buildGraph maps each provided type, keyed by
 * the type plus a set flag, to the nodes of its providers, then links each node to the providers
 * of its direct dependencies. validateGraph runs a topological sort over those nodes: it
 * repeatedly removes a node nothing links to and strips that node's links from its neighbours. If
 * fewer nodes are removed than the list has components, the components still caught in links are
 * reported in a DependencyCycleException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ComponentGraph {

    public static Set buildGraph(List list) {
        // Maps each key to its providers; a key whose flag is false may hold at most one node.
        HashMap<ComponentKey, Set<Node>> map = new HashMap<>(list.size());
        for (Component component : (List<Component>) list) {
            // One Node per component, shared by all the keys that component provides, so the same
            // node can sit in several sets.
            Node node = new Node(component);
            for (ServiceKey serviceKey : (Set<ServiceKey>) component.getProvidedTypes()) {
                // The key's flag is the negation of isValue, so only non-value components may
                // share a type.
                ComponentKey key = new ComponentKey(serviceKey, !component.isValue());
                if (!map.containsKey(key)) {
                    map.put(key, new HashSet<>());
                }
                Set<Node> set = map.get(key);
                // Example: two value components that provide the same type produce equal keys with
                // the flag false, so the second one throws.
                if (!set.isEmpty() && !ComponentKey.isIntoSet(key)) {
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", serviceKey));
                }
                set.add(node);
            }
        }
        for (Set<Node> providers : map.values()) {
            for (Node node : providers) {
                for (Dependency dependency : (Set<Dependency>) node.getComponent().getDependencies()) {
                    // Only direct dependencies create links. A dependency type that no component
                    // provides finds no targets and adds nothing.
                    if (dependency.isDirect()) {
                        Set<Node> targets = map.get(new ComponentKey(dependency.getType(), dependency.isSet()));
                        if (targets != null) {
                            // The requiring node records each provider as a dependent, and each
                            // provider records the requiring node as a dependency, so links run
                            // from consumer to provider.
                            for (Node target : targets) {
                                node.addDependent(target);
                                target.addDependency(node);
                            }
                        }
                    }
                }
            }
        }
        Set<Node> nodes = new HashSet<>();
        // Node keeps identity equality, so a node listed under several keys is counted once here.
        for (Set<Node> providers : map.values()) {
            nodes.addAll(providers);
        }
        return nodes;
    }

    public static Set findRoots(Set set) {
        // Builds a new set of the nodes whose dependency set is empty, meaning no other node links
        // to them; the input set is left unchanged.
        HashSet hashSet = new HashSet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Node node = (Node) it.next();
            if (node.hasNoDependencies()) {
                hashSet.add(node);
            }
        }
        return hashSet;
    }

    public static void validateGraph(List list) {
        Set<Node> nodes = buildGraph(list);
        Set roots = findRoots(nodes);
        // Counts removed nodes; a full topological order removes each node exactly once.
        int processed = 0;
        while (!roots.isEmpty()) {
            Node node = (Node) roots.iterator().next();
            roots.remove(node);
            processed++;
            for (Node dependent : (Set<Node>) node.getDependents()) {
                // Example: if A requires only B, removing A empties B's dependencies and B becomes
                // the next candidate.
                dependent.removeDependency(node);
                if (dependent.hasNoDependencies()) {
                    roots.add(dependent);
                }
            }
        }
        // Success needs one removal for each component in the input list.
        if (processed == list.size()) {
            return;
        }
        List<Component> cycle = new ArrayList<>();
        for (Node node : nodes) {
            // Only nodes that still keep an unremoved incoming link and also link out to some
            // provider are reported; dependents sets are never shrunk.
            if (!node.hasNoDependencies() && !node.hasNoDependents()) {
                cycle.add(node.getComponent());
            }
        }
        throw new DependencyCycleException(cycle);
    }

    /**
     * Graph vertex for one component. dependents holds the providers it needs, dependencies holds
     * the nodes that need it, and only dependencies shrinks during validation.
     */
    public static class Node {
        public final Set dependents = new HashSet<>();
        public final Set dependencies = new HashSet<>();
        public final Component component;

        public Node(Component component) {
            this.component = component;
        }

        public void addDependent(Node node) {
            dependents.add(node);
        }

        public void addDependency(Node node) {
            dependencies.add(node);
        }

        public Component getComponent() {
            return component;
        }

        public Set getDependents() {
            return dependents;
        }

        public boolean hasNoDependents() {
            return dependents.isEmpty();
        }

        public boolean hasNoDependencies() {
            return dependencies.isEmpty();
        }

        public void removeDependency(Node node) {
            dependencies.remove(node);
        }
    }

    /**
     * Both the service type and the flag take part in equality and hashing, so the same type under
     * different flags maps to separate provider sets.
     */
    public static class ComponentKey {
        public final ServiceKey dependencyKey;
        public final boolean intoSet;

        public ComponentKey(ServiceKey dependencyKey, boolean intoSet) {
            this.dependencyKey = dependencyKey;
            this.intoSet = intoSet;
        }

        public static boolean isIntoSet(ComponentKey componentKey) {
            return componentKey.intoSet;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ComponentKey)) {
                return false;
            }
            ComponentKey componentKey = (ComponentKey) obj;
            if (!componentKey.dependencyKey.equals(this.dependencyKey) || componentKey.intoSet != this.intoSet) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Mixes the key hash with 1000003 and then XORs in the flag's hash, so two keys
            // differing only in the flag always hash differently.
            return ((this.dependencyKey.hashCode() ^ 1000003) * 1000003) ^ Boolean.valueOf(this.intoSet).hashCode();
        }
    }
}
