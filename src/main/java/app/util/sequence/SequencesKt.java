/*
 * Turns an iterator into a sequence and limits sequences to a single pass.
 */
package app.util.sequence;

import java.util.Iterator;

class SequencesKt extends SequencesBase
{
	public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) 
	{
		l1.g_2.e(iterator, "<this>");
		return constrainOnce(new Sequence<T>() {
			@Override
			public Iterator<T> iterator() {
				// Hands back the same iterator object on every call, which is why the result is
				// wrapped by constrainOnce.
				return (Iterator<T>) iterator;
			}
		});
	}

	public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) 
	{
		l1.g_2.e(sequence, "<this>");
		// A sequence that is already a SequenceOnce is returned as is, so repeated calls don't
		// nest wrappers.
		return !(sequence instanceof SequenceOnce) ? (Sequence)(new SequenceOnce(sequence)) : (Sequence)sequence;
	}
}
