/*
 * Carries a result to a target and hands it over when run, so a worker thread can post it to
 * another thread; kind decides how target and value are cast.
 */
package unnamed;

/**
 * Answers a result on the thread it is posted to: kind 16 reports a Throwable to a callback, kind
 * 17 answers a picked document's {name, bytes} map, kind 18 answers why it could not be read.
 */
public final class DeferredCall implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public DeferredCall(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 16:
                // Throwables that are not Exceptions, such as Errors, are wrapped so onError still
                // gets an Exception.
                Throwable failure = (Throwable) value;
                ((ResultCallback) target).onError(failure instanceof Exception ? (Exception) failure : new Exception(failure));
                return;
            case 17:
                ((Result) target).success(value);
                return;
            // Every kind other than 16 and 17 treats value as an Exception and answers error code
            // file with its message.
            default:
                ((Result) target).error("file", ((Exception) value).getMessage(), null);
        }
    }
}
