/*
 * Context element under the exception-handler key that, below API 28, forwards an uncaught
 * throwable to the handler returned by Thread's static getUncaughtExceptionPreHandler method,
 * found by reflection. Nothing is dispatched from API 28 on, when the method is absent, or when it
 * returns something other than an UncaughtExceptionHandler.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerUncaughtHandler extends AbstractContextElement implements ContextElement {
    private volatile Object _preHandler;

    public PreHandlerUncaughtHandler() {
        super(HandlerKeys.EXCEPTION_HANDLER);
        // The element itself marks that no lookup has run yet; null is kept for a failed lookup,
        // so later calls do not retry it.
        this._preHandler = this;
    }

    public final void dispatchUncaught(Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object result = this._preHandler;
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
        Method preHandler;
        if (result != this) {
            preHandler = (Method) result;
        } else {
            // Looked up once and cached; a non-public or non-static method is treated as absent
            try {
                Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
                preHandler = !Modifier.isPublic(declaredMethod.getModifiers()) || !Modifier.isStatic(declaredMethod.getModifiers()) ? null : declaredMethod;
            } catch (Throwable e) {
                preHandler = null;
            }
            this._preHandler = preHandler;
        }
        // Called statically with no arguments; a handler it returns receives the current thread
        // and the throwable.
        result = preHandler != null ? preHandler.invoke(null, null) : null;
        if (result instanceof Thread.UncaughtExceptionHandler) {
            uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) result;
        }
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
