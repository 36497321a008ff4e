/*
 * Pairs an Identified id with a Contact that getNode hands back.
 */
package unnamed;

public class NodeHolder extends Identified {
    protected Contact node;

    public NodeHolder(int _id, Contact _node) {
        super(_id);
        node = _node;        
    }
    
    public Contact getNode() {
        return node;
    }
}
