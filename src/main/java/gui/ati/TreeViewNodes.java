package gui.ati;

/**
 *  Depth of each node in the tree view
 */
public interface TreeViewNodes
{
    /**
     * These values are DefaultMutableTreeNode.getLevel depths below the hidden root, which is at
     * level 0.
     */
    public final static int LEVEL_FAMILY = 1;
    public final static int LEVEL_GROUP = 2;
    public final static int LEVEL_DEVICE = 3;
}
