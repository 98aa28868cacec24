// Stand-in for the coroutine job core: holds the job state that its nodes attach to.
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * state is Internals.EMPTY, a single node, a StateNodeList, or a final result once complete.
 */
public class JobCore {
    public static final AtomicReferenceFieldUpdater STATE = AtomicReferenceFieldUpdater.newUpdater(JobCore.class, Object.class, "state");

    public volatile Object state = Internals.EMPTY;
}
