/*
 * Stores variable-length bit codes in a binary trie and decodes one symbol at a time from a byte
 * buffer that uses 0xFF 0x00 stuffing. insert fills the trie level by level, and decode walks it
 * bit by bit, most significant bit first. decode resumes at byte buf.count and bit buf.head, then
 * moves both past the code. It lowers buf.tail by the bytes it passed and leaves the symbol in the
 * static lastValue.
 */
package unnamed;

public final class HuffmanTable {
    /**
     * Result of the last successful decode; the next call overwrites it.
     */
    public static int lastValue;
    private TrieNode root;

    HuffmanTable() {
        root = new TrieNode();
    }

    /**
     * Calling this in order of code length gives consecutive codes; for example, inserting three
     * values at depth 2 gives codes 00, 01 and 10.
     */
    public final boolean insert(int depth, int value) {
        return insertAt(root, depth, value);
    }

    /**
     * Places the value at the leftmost free slot at this depth, with the left subtree searched
     * before the right; it returns false when every slot at that depth is taken or blocked by a
     * leaf.
     */
    private boolean insertAt(TrieNode node, int depth, int value) {
        while (true) {
            if (depth == 1) {
                if (node.left == null) {
                    node.left = new TrieNode(value);
                    return true;
                }
                if (node.right == null) {
                    node.right = new TrieNode(value);
                    return true;
                }
                return false;
            }

            if (node.left == null) {
                node.left = new TrieNode();
                depth--;
                node = node.left;
                continue;
            }
            // Only interior nodes are searched, because a leaf ends a code and cannot have
            // children.
            if (!node.left.leaf &&
                    insertAt(node.left, depth - 1, value)) {
                return true;
            }
            if (node.right == null) {
                node.right = new TrieNode();
                depth--;
                node = node.right;
                continue;
            }
            if (node.right.leaf) {
                return false;
            }
            depth--;
            node = node.right;
        }
    }

    public final boolean decode(IntBuffer buf) {
        TrieNode node = root;

        int pos = buf.count;
        int startPos = buf.count;
        // Number of bits already used from the current byte, from 0 to 7.
        int bitPos = buf.head;
        int current = buf.values[pos];
        pos++;

        // 0xFF followed by 0x00 is a stuffed byte; any other value after 0xFF ends the data
        if (current == 0xFF) {
            while (buf.values[pos] == 0xFF) {
                pos++;
            }
            if (buf.values[pos] != 0x00) {
                return false;
            }
            pos++;
        }
        // Shifting by bitPos puts the next unread bit at 0x80, which the loop tests.
        int shifted = current << bitPos;

        while (true) {
            boolean reset = false;
            int result;

            if ((shifted & 0x80) != 0) {
                result = 0x80;
            } else {
                result = 0x00;
            }

            if (result != 0x00) {
                node = node.right;
            } else {
                node = node.left;
            }
            bitPos++;

            // A missing child means the bits match no code; the walk restarts at the root, and
            // bitPos = 8 forces the next byte to load.
            if (node == null) {
                node = root;
                bitPos = 8;
                reset = true;
            }

            if (!reset && node.leaf) {
                break;
            }
            // When the byte is used up, count moves to the next byte, and a stuffed 0xFF 0x00 pair
            // is skipped the same way as at the start.
            if (bitPos == 8) {
                bitPos = 0;
                buf.count = pos;
                shifted = buf.values[pos];
                pos++;

                if (shifted == 0xFF) {
                    while (buf.values[pos] == 0xFF) {
                        pos++;
                    }
                    if (buf.values[pos] != 0x00) {
                        // A marker ends the data; tail is still lowered by the bytes already
                        // passed.
                        buf.tail -= buf.count - startPos;
                        return false;
                    }
                    pos++;
                }
                continue;
            }
            shifted <<= 1;

            if (shifted == 123456789) {
                return true;
            }
        }

        buf.head = bitPos;
        // A code that ends exactly at a byte boundary moves count past that byte and resets the
        // bit offset to 0.
        if (bitPos == 8) {
            buf.count = pos;
            buf.head = 0;
        }

        // Bytes consumed by this code, including stuffing, are taken from tail.
        int offset = buf.count - startPos;
        buf.tail -= offset;

        lastValue = node.value;
        return true;
    }
}
