/*
 * A context with no elements, kept as one serializable instance. get finds nothing, fold returns
 * the initial value untouched, and minusKey returns the same instance. readResolve swaps any
 * deserialized copy for INSTANCE, so identity checks against INSTANCE still hold.
 */
package coroutine.context;

import java.io.Serializable;

import app.functional.BinaryFunction;
import internal.Intrinsics;

public final class EmptyContext implements CoroutineContext, Serializable {
    public final static EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public <R> R fold(R initial, BinaryFunction<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public int hashCode() {
        // A constant hash is consistent with there being a single instance.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
