package app.calvezo;

/**
 * A speaker (first) and its level (second); both fields stay writable after construction.
 */
public class SpeakerLevel {
	public int first;
	public int second; 
	
	public SpeakerLevel(int f, int s) {
		first = f;
		second = s;
	}
}
