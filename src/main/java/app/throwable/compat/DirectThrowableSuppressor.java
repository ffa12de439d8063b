/*
 * Suppresses by calling Throwable.addSuppressed directly rather than through the reflective
 * lookup, after the same non-null checks.
 */
package app.throwable.compat;

import app.lang.Checks;
import app.throwable.ThrowableSuppressor;

public class DirectThrowableSuppressor extends ThrowableSuppressor {
    @Override
    public void suppress(Throwable cause, Throwable exception) {
        Checks.checkParameterNotNull(cause, "cause");
        Checks.checkParameterNotNull(exception, "exception");
        cause.addSuppressed(exception);
    }
}
