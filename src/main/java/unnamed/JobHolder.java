/*
 * Holds a reference to one IncompleteState, fixed at construction.
 */
package unnamed;

public final class JobHolder {
    public final IncompleteState job;

    public JobHolder(IncompleteState job) {
        this.job = job;
    }
}
