// Stand-in for the coroutine context plus operation: joins two contexts into one.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ContextOps {
    private ContextOps() {
    }

    /**
     * Each element of added replaces the element of base with the same key; the rest of base is
     * kept in its order, and added elements come after it.
     */
    public static ExecContext plus(ExecContext base, ExecContext added) {
        if (added == EmptyExecContext.INSTANCE) {
            return base;
        }
        // Unlike Kotlin's CoroutineContext.plus, no element here is moved to the end for the
        // continuation interceptor key, so the order is always base's remaining elements, then the
        // added one.
        return (ExecContext) added.fold(base, (accumulator, element) -> {
            ExecContext rest = ((ExecContext) accumulator).minusKey(element.getKey());
            if (rest == EmptyExecContext.INSTANCE) {
                return element;
            }
            List<ContextElement> elements = new ArrayList<>();
            rest.fold(elements, (list, kept) -> {
                elements.add(kept);
                return list;
            });
            elements.add(element);
            return new CombinedContext(elements);
        });
    }

    /** Two or more elements with distinct keys. */
    private static final class CombinedContext implements ExecContext {
        private final List<ContextElement> elements;

        CombinedContext(List<ContextElement> elements) {
            this.elements = elements;
        }

        @Override
        public ContextElement get(ContextKey key) {
            for (ContextElement element : elements) {
                ContextElement found = element.get(key);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        @Override
        public Object fold(Object initial, FoldOperation operation) {
            Object accumulator = initial;
            for (ContextElement element : elements) {
                accumulator = element.fold(accumulator, operation);
            }
            return accumulator;
        }

        @Override
        public ExecContext plus(ExecContext context) {
            return ContextOps.plus(this, context);
        }

        @Override
        public ExecContext minusKey(ContextKey key) {
            List<ContextElement> kept = new ArrayList<>();
            for (ContextElement element : elements) {
                if (element.minusKey(key) != EmptyExecContext.INSTANCE) {
                    kept.add(element);
                }
            }
            if (kept.size() == elements.size()) {
                return this;
            }
            if (kept.isEmpty()) {
                return EmptyExecContext.INSTANCE;
            }
            return kept.size() == 1 ? kept.get(0) : new CombinedContext(kept);
        }

        @Override
        public String toString() {
            return elements.toString();
        }
    }
}
