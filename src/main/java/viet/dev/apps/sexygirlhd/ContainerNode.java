/*
 * Holds child nodes in an array that starts with four slots and doubles when full; visit does
 * nothing with them.
 */
package viet.dev.apps.sexygirlhd;

import java.util.Arrays;

public class ContainerNode extends Node implements NodeParent {
    public Node[] children;
    public int childCount;

    public ContainerNode() {
        children = new Node[4];
        childCount = 0;
    }

    @Override
    public void addChild(Node node) {
        // Null and the node itself are ignored, while duplicates are kept. Example: adding a fifth
        // child grows the array from 4 slots to 8.
        if (node == this || node == null) {
            return;
        }

        int required = childCount + 1;
        Node[] current = children;
        // Grow the array when it is full.
        if (required > current.length) {
            children = Arrays.copyOf(current, current.length * 2);
        }
        Node[] target = children;
        int index = childCount;
        target[index] = node;
        childCount = index + 1;
    }

    @Override
    public void visit(NodeVisitor visitor) {
    }

    @Override
    public void removeAllChildren() {
        childCount = 0;
        Arrays.fill(children, null);
    }
}
