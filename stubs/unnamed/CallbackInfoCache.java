// Stand-in for the lifecycle callback cache: which observer classes have @OnEvent methods, and those methods.
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CallbackInfoCache {
    public static final CallbackInfoCache INSTANCE = new CallbackInfoCache();

    /** TRUE for a class with @OnEvent methods, FALSE for one scanned without any. */
    public final HashMap knownClasses = new HashMap();
    public final HashMap callbackMethods = new HashMap();

    /**
     * Collects the class's @OnEvent methods, made accessible, and marks the class as known.
     */
    public List<Method> createInfo(Class klass, Method[] declaredMethods) {
        List<Method> methods = new ArrayList<>();
        // Only the given methods count in this stub, unlike the lifecycle cache, which also merges
        // superclass and interface handlers and checks their parameters.
        for (Method method : declaredMethods) {
            if (method.getAnnotation(OnEvent.class) != null) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        this.callbackMethods.put(klass, methods);
        this.knownClasses.put(klass, Boolean.valueOf(!methods.isEmpty()));
        return methods;
    }
}
