/*
 * Pairs a name with its bytes; Screen caches these objects and sizes them by data length.
 */
package unnamed;

public final class CachedFile {

    public String name;
    public byte[] data;

    public CachedFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
