/*
 * Holds a byte type plus an int position and length, with no behavior.
 */
package unnamed;

final public class Span {
	public byte type;
	public int position;
	public int length;
}
