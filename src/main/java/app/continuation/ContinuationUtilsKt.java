/*
 * Returns the intercepted form of a continuation when it is a ContinuationImpl that yields one,
 * and otherwise the continuation itself, after a null check on the argument.
 */
package app.continuation;

import coroutine.context.Continuation;

import app.coroutine.jvm.ContinuationImpl;
import app.internal.Guards;

class ContinuationUtilsKt {
    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Guards.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl continuationImpl;
        if (!(continuation instanceof ContinuationImpl)) {
            continuationImpl = null;
        } else {
            continuationImpl = (ContinuationImpl) continuation;
        }
        if (continuationImpl != null) {
            Continuation<Object> intercepted = continuationImpl.intercepted();
            // A null result keeps the original continuation instead of returning null.
            if (intercepted != null) {
                continuation = intercepted;
            }
        }
        return (Continuation<T>) continuation;
    }
}
