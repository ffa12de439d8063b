/*
 * Joins ProviderBase and a_2 for type V and adds current(), which returns a V.
 */
package app.util.provider;

import app.functional.a_2;

public interface Provider<V> extends ProviderBase<V>, a_2<V>
{
	V current();
}
