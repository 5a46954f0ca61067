package unnamed;

import android.util.SparseArray;

import androidx.emoji2.text.EmojiMetadata;

/**
 * A trie node for multi-key sequence lookup.
 * 多键序列查找的 trie 节点。
 *
 * <p>Used to build a tree structure where each node stores:
 * <ul>
 *   <li>A mapping from int keys to child nodes</li>
 *   <li>An optional value at this node (for terminal nodes)</li>
 * </ul>
 * 用于构建树结构，其中每个节点存储：
 * <ul>
 *   <li>整数键到子节点的映射</li>
 *   <li>该节点的可选值（用于终端节点）</li>
 * </ul>
 */
public final class TrieNode {
    /**
     * Child nodes mapping from key to TrieNode.
     * 子节点映射，从键到 TrieNode。
     */
    public final SparseArray children;

    /**
     * The value at this node (null if not a terminal node).
     * 此节点的值（如果不是终端节点则为 null）。
     */
    public EmojiMetadata value;

    /**
     * Creates a new trie node with initial capacity for children.
     * 创建一个具有初始子节点容量的新 trie 节点。
     *
     * @param initialChildrenCapacity Initial capacity hint for the children map
     */
    public TrieNode(int initialChildrenCapacity) {
        children = new SparseArray(initialChildrenCapacity);
    }

    /**
     * Recursively inserts a value into this trie.
     * 向此 trie 递归插入值。
     *
     * <p>Creates child nodes as needed for each key in the path.
     * The value is placed at the node reached once level equals height.
     * 根据路径中的每个键创建所需的子节点。
     * 当 level 等于 height 时，值被放置在到达的节点上。</p>
     *
     * @param value The mapper providing the keys and stored as the value
     * @param level The current key index
     * @param height The last key index
     */
    public final void insert(EmojiMetadata value, int level, int height) {
        // keyAt(level) picks the key for this depth; each recursive call moves one level down.
        final int currentByte = value.getCodepointAt(level);
        final SparseArray<TrieNode> children = this.children;
        TrieNode child = children == null ? null : children.get(currentByte);
        if (child == null) {
            // New nodes start with room for one child, since most paths branch little.
            child = new TrieNode(1);
            children.put(value.getCodepointAt(level), child);
        }
        // The value lands on the node reached by keyAt(height). For level 0 and height 2 it sits
        // three nodes down, on the path keyAt(0), keyAt(1), keyAt(2).
        if (height > level) {
            child.insert(value, level + 1, height);
        } else {
            // A second insert with the same key path replaces the earlier value.
            child.value = value;
        }
    }
}
