package unnamed;

/**
 * A result that is answered later: the reply to a call, or a task.
 */
public interface PendingResult {
}
