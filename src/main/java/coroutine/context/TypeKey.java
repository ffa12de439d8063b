/*
 * A key for a subtype element that can also match a base key. topKey records the root base key,
 * following a chain of TypeKeys down to it, and isKeyOf accepts either this key or that root.
 * tryCast applies the supplied function to an element to get it as E.
 */
package coroutine.context;

import app.functional.UnaryFunction;
import internal.Intrinsics;

public abstract class TypeKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final CoroutineContext.Key<?> topKey;
    private final UnaryFunction<CoroutineContext.Element,E> safeCast;

    public TypeKey(CoroutineContext.Key<B> baseKey, UnaryFunction<? super CoroutineContext.Element,? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (UnaryFunction<CoroutineContext.Element, E>) safeCast;
        if (baseKey instanceof TypeKey) {
            // Nested TypeKeys inherit their base's root, so a subtype at any depth matches the
            // same top key.
            this.topKey = ((TypeKey)baseKey).topKey;
        } else {
            this.topKey = (CoroutineContext.Key<?>)baseKey;
        }
    }

    public final boolean isKeyOf(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == (CoroutineContext.Key) this || this.topKey == key;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (E)this.safeCast.apply(element);
    }
}
