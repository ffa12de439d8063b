/*
 * Copies a sequence's elements, in iteration order, into a collection.
 */
package app.util.sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class CollectionsKt extends CollectionsBase 
{
	public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) 
	{
		l1.g_2.e(sequence, "<this>");
		l1.g_2.e(destination, "destination");
		
		Iterator<? extends T> iterator = sequence.iterator();
		
		while(iterator.hasNext()) 
		{
			T element = iterator.next();
			destination.add(element);
		}
		
		// The same destination passed in is returned, with the new elements added after any it
		// already held.
		return destination;
	}

	public static <T> List<T> toList(Sequence<? extends T> sequence) 
	{
		l1.g_2.e(sequence, "<this>");
		return (List)b1.g_2.d(toArrayList(sequence));
	}
	
	public static final <T> List<T> toArrayList(Sequence<? extends T> sequence) 
	{
		l1.g_2.e(sequence, "<this>");
		// Fills a new ArrayList through toCollection.
		return (List)toCollection(sequence, (Collection)(new ArrayList()));
	}
}
