/*
 * Attaches one throwable to another as suppressed. The nested holder looks up Throwable's
 * addSuppressed and getSuppressed by reflection once, when it is first touched. suppress invokes
 * the addSuppressed it found, or does nothing if none was found. createSink returns a new
 * DefaultExceptionReporter to callers that need a Counter.
 */
package app.throwable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.counter.Counter;
import app.counter.DefaultExceptionReporter;
import app.lang.Checks;
import app.util.ArrayUtils;

public class ThrowableSuppressor {
    public void suppress(Throwable cause, Throwable exception) {
        Checks.checkParameterNotNull(cause, "cause");
        Checks.checkParameterNotNull(exception, "exception");
        // When addSuppressed was not found the call does nothing, and exception is dropped.
        Method method = SuppressionMethods.addSuppressedMethod;
        if (method != null) {
            try {
                method.invoke(cause, exception);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Reflection failures are rethrown as they are; an InvocationTargetException is
                // not unwrapped.
                throw sneakyThrow(e);
            }
        }
    }

    public Counter createSink() {
        return new DefaultExceptionReporter();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }

    private static final class SuppressionMethods {
        public static final Method addSuppressedMethod;
        public static final SuppressionMethods INSTANCE = new SuppressionMethods();
        public static final Method getSuppressedMethod;

        // Looks up Throwable's suppression methods reflectively; each stays null when not available.
        static {
            Method[] methods = Throwable.class.getMethods();
            Checks.checkValueNotNull(methods, "throwableMethods");
            Method method = null;
            for (Method candidate : methods) {
                if (Checks.areEqual(candidate.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = candidate.getParameterTypes();
                    Checks.checkValueNotNull(parameterTypes, "it.parameterTypes");
                    // Only an addSuppressed whose first parameter type is Throwable is taken,
                    // while getSuppressed below is matched by name alone.
                    if (Checks.areEqual(ArrayUtils.first(parameterTypes), Throwable.class)) {
                        method = candidate;
                        break;
                    }
                }
            }
            addSuppressedMethod = method;
            Method method2 = null;
            for (Method candidate : methods) {
                if (Checks.areEqual(candidate.getName(), "getSuppressed")) {
                    method2 = candidate;
                    break;
                }
            }
            getSuppressedMethod = method2;
        }
    }
}
