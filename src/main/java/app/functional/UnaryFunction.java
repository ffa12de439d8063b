/*
 * Generic callback that maps one argument of type P1 to a result of type R.
 */
package app.functional;

public interface UnaryFunction<P1, R> {
    R apply(P1 param);
}
