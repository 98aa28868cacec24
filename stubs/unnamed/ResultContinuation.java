// Stand-in for the Play services task continuation: turns a finished task's value into the next task.
package unnamed;

public interface ResultContinuation {
    PendingResult then(Object value);
}
