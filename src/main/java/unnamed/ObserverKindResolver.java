/*
 * Classifies an observer class as kind 1 or kind 2 and memoizes the answer in kindCache. Kind 2
 * means constructors of generated adapter classes were found, either for the class itself or
 * gathered from its observer supertypes, and stored in adapterCache. Kind 1 covers classes with no
 * canonical name, classes with OnEvent-annotated methods, and any class with a kind-1 observer
 * supertype. Each kind-2 answer stores its adapterCache entry first, so reading a supertype's
 * adapters after resolving it finds a list.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class ObserverKindResolver {
    public static final HashMap kindCache = new HashMap();
    public static final HashMap adapterCache = new HashMap();

    public static int getObserverKind(Class klass) {
        Integer num = (Integer) kindCache.get(klass);
        if (num != null) {
            return num.intValue();
        }
        int i = 1;
        // Classes without a canonical name, such as anonymous or local ones, stay kind 1.
        if (klass.getCanonicalName() != null) {
            List adapters = null;
            Constructor constructor;
            try {
                Package aPackage = klass.getPackage();
                String header = klass.getCanonicalName();
                String pkg = aPackage != null ? aPackage.getName() : "";
                if (!pkg.isEmpty()) {
                    header = header.substring(pkg.length() + 1);
                }
                // Builds the adapter name from the class's name inside its package. For
                // a.b.Outer.Inner the package a.b is removed, dots become underscores, and the
                // suffix gives a.b.Outer_Inner_LifecycleAdapter; a class in the default package
                // keeps its full name.
                String str = StringsKt.replace(header, ".", "_", false).concat("_LifecycleAdapter");
                constructor = Class.forName(pkg.isEmpty() ? str : pkg + "." + str).getDeclaredConstructor(klass);
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
            } catch (ClassNotFoundException notFound) {
                // A missing adapter class is a normal case and falls through to the annotation
                // checks. An adapter lacking a constructor that takes klass is treated as fatal.
                constructor = null;
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            if (constructor != null) {
                adapterCache.put(klass, CollectionsKt.listOf(constructor));
                i = 2;
            } else {
                CallbackInfoCache infoCache = CallbackInfoCache.INSTANCE;
                HashMap knownClasses = infoCache.knownClasses;
                Boolean known = (Boolean) knownClasses.get(klass);
                boolean hasAnnotatedMethods;
                // The annotation scan runs once per class, and a negative result is remembered in
                // knownClasses as FALSE.
                if (known == null) {
                    Method[] declaredMethods;
                    try {
                        declaredMethods = klass.getDeclaredMethods();
                    } catch (NoClassDefFoundError e) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.",
                                e);
                    }
                    hasAnnotatedMethods = false;
                    for (Method method : declaredMethods) {
                        if (method.getAnnotation(OnEvent.class) != null) {
                            infoCache.createInfo(klass, declaredMethods);
                            hasAnnotatedMethods = true;
                            break;
                        }
                    }
                    if (!hasAnnotatedMethods) {
                        knownClasses.put(klass, Boolean.FALSE);
                    }
                } else {
                    hasAnnotatedMethods = known;
                }
                if (!hasAnnotatedMethods) {
                    // With no adapter and no annotated methods, the class inherits from its
                    // observer supertypes. The superclass's adapter list is copied first, then
                    // each observer interface's list is appended, and any kind-1 supertype makes
                    // this class kind 1 at once.
                    Class superclass = klass.getSuperclass();
                    if (superclass != null && LifecycleListener.class.isAssignableFrom(superclass)) {
                        if (getObserverKind(superclass) == 1) {
                            kindCache.put(klass, i);
                            return i;
                        }
                        adapters = new ArrayList((Collection) adapterCache.get(superclass));
                    }
                    for (Class cls : klass.getInterfaces()) {
                        if (cls != null && LifecycleListener.class.isAssignableFrom(cls)) {
                            if (getObserverKind(cls) == 1) {
                                kindCache.put(klass, i);
                                return i;
                            }
                            if (adapters == null) {
                                adapters = new ArrayList();
                            }
                            adapters.addAll((Collection) adapterCache.get(cls));
                        }
                    }
                    // adapters stays null when no supertype is an observer type, which leaves the
                    // class at kind 1.
                    if (adapters != null) {
                        adapterCache.put(klass, adapters);
                        i = 2;
                    }
                }
            }
        }
        kindCache.put(klass, i);
        return i;
    }

    /**
     * Each reflective failure of the adapter constructor is wrapped in a RuntimeException that
     * keeps the cause.
     */
    public static void instantiate(Constructor constructor, LifecycleListener obj) {
        try {
            constructor.newInstance(obj);
            // any generated adapter instance fails the expected cast
            throw new ClassCastException();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        }
    }
}
