/*
 * A node of HuffmanTable's code trie; the value constructor makes a leaf, and the other makes an
 * interior node.
 */
package unnamed;

public final class TrieNode {
    TrieNode left;
    TrieNode right;
    boolean leaf;
    int value;

    public TrieNode() {
        left = null;
        right = null;
        leaf = false;
    }

    public TrieNode(int value) {
        left = null;
        right = null;
        leaf = true;
        this.value = value;
    }
}
