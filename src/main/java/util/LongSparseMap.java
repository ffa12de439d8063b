/*
 * Maps long keys to values with two parallel arrays kept sorted by key, so lookups are binary
 * searches over the first size slots. Removal only marks a slot with a tombstone and sets
 * needsCompaction; compact squeezes the marks out later, when size, keyAt or valueAt need dense
 * indexes or when an insert finds the arrays full. Insertion shifts later entries right, and
 * append skips the search when keys arrive in rising order.
 */
package util;

public class LongSparseMap<E> implements Cloneable {
    // Marks a removed slot until the arrays are compacted
    private static final Object TOMBSTONE = new Object();
    /**
     * Counts used slots, tombstones included, until compact runs.
     */
    private int size;
    private boolean needsCompaction = false;
    private long[] keys;
    private Object[] values;

    public LongSparseMap() {
        this(10);
    }

    /**
     * Capacity 0 shares the empty arrays, and the first insert then grows them; other capacities
     * are rounded by idealLongCapacity.
     */
    public LongSparseMap(int capacity) {
        if (capacity == 0) {
            this.keys = ArrayUtils.EMPTY_LONGS;
            this.values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            capacity = ArrayUtils.idealLongCapacity(capacity);
            this.keys = new long[capacity];
            this.values = new Object[capacity];
        }

    }

    /**
     * For example, with keys 1, 3, 5 and 7 and a tombstone at key 3, the live entries slide left
     * to give keys 1, 5 and 7 and size 3; keys stay sorted because relative order is kept.
     */
    private void compact() {
        int count = this.size;
        long[] keyArray = this.keys;
        Object[] valueArray = this.values;
        int target = 0;

        for (int source = 0; source < count; ++source) {
            Object value = valueArray[source];
            if (value != TOMBSTONE) {
                if (source != target) {
                    keyArray[target] = keyArray[source];
                    valueArray[target] = value;
                    // The vacated slot is nulled so the array keeps no stale reference to a moved
                    // value.
                    valueArray[source] = null;
                }

                ++target;
            }
        }

        this.needsCompaction = false;
        this.size = target;
    }

    public void append(long key, E value) {
        int count = this.size;
        // A key not above the last one could belong in the middle or replace an existing entry, so
        // put handles it; with keys 2 and 5, appending 4 goes through put.
        if (count != 0 && key <= this.keys[count - 1]) {
            this.put(key, value);
        } else {
            if (this.needsCompaction && count >= this.keys.length) {
                this.compact();
            }

            count = this.size;
            if (count >= this.keys.length) {
                int newCapacity = ArrayUtils.idealLongCapacity(count + 1);
                long[] newKeys = new long[newCapacity];
                Object[] newValues = new Object[newCapacity];
                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                this.keys = newKeys;
                this.values = newValues;
            }

            this.keys[count] = key;
            this.values[count] = value;
            ++count;
            this.size = count;
        }
    }

    /**
     * Only values are nulled; keys past size are ignored by every search, so they need no reset.
     */
    public void clear() {
        int count = this.size;
        Object[] valueArray = this.values;

        for(int index = 0; index < count; ++index) {
            valueArray[index] = null;
        }

        this.size = 0;
        this.needsCompaction = false;
    }

    @Override
    public LongSparseMap<E> clone() {
        try {
            // The arrays are copied so the two maps can change independently, but the value
            // objects themselves are shared.
            LongSparseMap copy = (LongSparseMap)super.clone();
            copy.keys = (long[])this.keys.clone();
            copy.values = (Object[])this.values.clone();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    public E get(long key) {
        return this.get(key, null);
    }

    public E get(long key, E defaultValue) {
        int index = ArrayUtils.binarySearch(this.keys, this.size, key);
        // A missing key and a tombstoned key both give defaultValue.
        return index >= 0 && this.values[index] != TOMBSTONE ? (E)this.values[index] : defaultValue;
    }

    public long keyAt(int index) {
        if (this.needsCompaction) {
            this.compact();
        }

        return this.keys[index];
    }

    public void put(long key, E value) {
        int index = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (index >= 0) {
            this.values[index] = value;
        } else {
            // A negative search result is the complement of the insertion point, so ~ recovers the
            // index at which the key belongs.
            index = ~index;
            // If the slot at the insertion point is a tombstone, it is reused in place; with keys
            // 1, 3 and 5 and key 3 deleted, putting 2 overwrites that slot and the order 1, 2, 5
            // still holds.
            if (index < this.size && this.values[index] == TOMBSTONE) {
                this.keys[index] = key;
                this.values[index] = value;
            } else {
                if (this.needsCompaction && this.size >= this.keys.length) {
                    this.compact();
                    // Compaction moves entries, so the insertion point is searched again.
                    index = ~ArrayUtils.binarySearch(this.keys, this.size, key);
                }

                if (this.size >= this.keys.length) {
                    int newCapacity = ArrayUtils.idealLongCapacity(this.size + 1);
                    long[] newKeys = new long[newCapacity];
                    Object[] newValues = new Object[newCapacity];
                    System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                    System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                    this.keys = newKeys;
                    this.values = newValues;
                }

                // Shifts the entries from index on one place right to open the slot.
                if (this.size - index != 0) {
                    System.arraycopy(this.keys, index, this.keys, index + 1, this.size - index);
                    System.arraycopy(this.values, index, this.values, index + 1, this.size - index);
                }

                this.keys[index] = key;
                this.values[index] = value;
                ++this.size;
            }
        }

    }

    public void delete(long key) {
        int index = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (index >= 0) {
            if (this.values[index] != TOMBSTONE) {
                this.values[index] = TOMBSTONE;
                this.needsCompaction = true;
            }
        }

    }

    /**
     * The index addresses the arrays as they stand, without compacting first; marking an already
     * removed slot again does not set needsCompaction.
     */
    public void removeAt(int index) {
        boolean removed = true;
        if (this.values[index] == TOMBSTONE) {
            removed = false;
        }

        this.needsCompaction |= removed;
        this.values[index] = TOMBSTONE;
    }

    public int size() {
        if (this.needsCompaction) {
            this.compact();
        }

        return this.size;
    }

    public E valueAt(int index) {
        if (this.needsCompaction) {
            this.compact();
        }

        return (E)this.values[index];
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop below walks dense indexes.
        if (this.size() <= 0) {
            return "{}";
        } else {
            StringBuilder builder = new StringBuilder(this.size * 28);
            builder.append('{');

            for(int index = 0; index < this.size; ++index) {
                if (index > 0) {
                    builder.append(", ");
                }

                builder.append(this.keyAt(index));
                builder.append('=');
                Object value = this.valueAt(index);
                // A map holding itself prints a placeholder, which avoids endless recursion
                // through toString.
                if (value != this) {
                    builder.append(value);
                } else {
                    builder.append("(this Map)");
                }
            }

            builder.append('}');
            return builder.toString();
        }
    }
}
