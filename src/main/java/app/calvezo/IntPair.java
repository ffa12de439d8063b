package app.calvezo;

/**
 * Mutable pair of ints; both fields stay writable after construction.
 */
public class IntPair {
	public int first;
	public int second; 
	
	public IntPair(int f, int s) {
		first = f;
		second = s;
	}
}
