// Stand-in for the accumulating function passed to a context's fold.
package unnamed;

public interface FoldOperation {
    Object apply(Object accumulator, ContextElement element);
}
