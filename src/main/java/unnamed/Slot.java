/*
 * Holds one typed value; InfoScreen treats type 1 as a picture entry.
 */
package unnamed;

public final class Slot {

    byte type;
    int intValue;
    String stringValue;
    Object objectValue;

    public Slot() {
    }
}
