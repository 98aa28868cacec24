// Stand-in for the state of a job that has not completed: active or not, with its nodes if listed.
package unnamed;

public interface IncompleteState {
    boolean isActive();

    /**
     * The job's node list, or null when the state holds at most one node itself.
     */
    StateNodeList getList();
}
