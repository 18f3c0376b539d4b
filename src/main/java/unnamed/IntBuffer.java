/*
 * Holds an int array with count, head and tail fields and no methods.
 */
package unnamed;

public final class IntBuffer {

    int[] values;

    int count;

    int head;

    int tail;
}
