// Stand-in for a job's node list: the head of the circular list of nodes attached to an active job.
package unnamed;

public final class StateNodeList extends LinkedNode implements IncompleteState {
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public StateNodeList getList() {
        return this;
    }
}
