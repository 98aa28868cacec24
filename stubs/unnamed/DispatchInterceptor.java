// Stand-in for the continuation interceptor: the context element that decides where work runs.
package unnamed;

public interface DispatchInterceptor extends ContextElement {
    /**
     * This element when the key is its own key or a SubKey that finds it, else null.
     */
    DispatchInterceptor getElement(ContextKey key);
}
