/*
 * Generic callback that maps two arguments of types P1 and P2 to a result R.
 */
package app.functional;

public interface BinaryFunction<P1, P2, R> {
    R apply(P1 param1, P2 param2);
}
