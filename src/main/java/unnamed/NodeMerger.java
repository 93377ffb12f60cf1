/*
 * Combines the nodes looked up in level_2_nodes by each leaf name into one node, merging into
 * lreader when it is given.
 */
package unnamed;

import java.util.Map;

public abstract class NodeMerger {
    public static Node merge(Node lreader, String[] leafs, Map level_2_nodes) {
        int i;
        int length;
        if (lreader == null) {
            if (leafs == null) {
                return null;
            }
            length = leafs.length;
            if (length == 1) {
                // With no base and one leaf, the map's own node is returned rather than a copy, so
                // later merges into the result change the stored node.
                return (Node) level_2_nodes.get(leafs[0]);
            }
            if (length > 1) {
                // Several leaves with no base build a fresh Node; an empty leafs array falls
                // through and returns null.
                Node reader = new Node();
                for (int i2 = 0; i2 < length; i2++) {
                    reader.mergeFrom((Node) level_2_nodes.get(leafs[i2]));
                }
                return reader;
            }
        } else if (leafs != null && leafs.length == 1) {
            // A non-null lreader is changed in place and returned.
            lreader.mergeFrom((Node) level_2_nodes.get(leafs[0]));
            return lreader;
        } else if (leafs != null && leafs.length > 1) {
            length = leafs.length;
            for (i = 0; i < length; i++) {
                lreader.mergeFrom((Node) level_2_nodes.get(leafs[i]));
            }
        }
        return lreader;
    }
}
