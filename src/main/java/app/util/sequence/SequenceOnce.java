/*
 * Wraps a sequence so that it can be iterated only once.
 */
package app.util.sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class SequenceOnce<T> implements Sequence<T> 
{
	private final AtomicReference<Sequence<T>> ref;
	
    public SequenceOnce(Sequence<? extends T> sequence) 
    {
        super();
        l1.g_2.e(sequence, "sequence");
        this.ref = new AtomicReference(sequence);
    }

    @Override
    public Iterator<T> iterator() 
    {
        // getAndSet(null) is atomic, so even with concurrent callers only the first iterator()
        // call gets the wrapped sequence; every later call finds null and throws
        // IllegalStateException.
        Sequence<T> sequenceRef = (Sequence)this.ref.getAndSet(null);
        if (sequenceRef == null) 
        {
            throw new IllegalStateException("This sequence can be consumed only once.");
        } 
        else 
        {
            return sequenceRef.iterator();
        }
    }
}
