// Stand-in for coroutine internals: the parallelism check and the empty job state.
package unnamed;

public final class Internals {
    /** State of a job that is active and has no nodes. */
    public static final IncompleteState EMPTY = new IncompleteState() {
        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public StateNodeList getList() {
            return null;
        }

        @Override
        public String toString() {
            return "Empty";
        }
    };

    private Internals() {
    }

    public static void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }
}
