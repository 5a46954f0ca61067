/*
 * Holds one dex file's part of a baseline profile: the names and checksum that identify the dex,
 * its type and method id counts, and its class and method data.
 */
package unnamed;

import java.util.TreeMap;

/** One dex file's entry of an ART baseline profile (copied profile installer). */
public final class DexProfileEntry {
    public final String apkName;
    public final String dexName;
    public final long dexChecksum;
    /**
     * Unlike the identifying fields, this and the next field stay writable so they can be set
     * after construction, as can classes.
     */
    public long typeIdCount;
    public int hotMethodRegionSize;
    public final int numMethodIds;
    public int[] classes;
    /**
     * A TreeMap keeps the method entries ordered by key.
     */
    public final TreeMap<Integer, Integer> methods;

    public DexProfileEntry(String apkName, String dexName, long dexChecksum, long typeIdCount, int hotMethodRegionSize,
                           int numMethodIds, int[] classes, TreeMap<Integer, Integer> methods) {
        this.apkName = apkName;
        this.dexName = dexName;
        this.dexChecksum = dexChecksum;
        this.typeIdCount = typeIdCount;
        this.hotMethodRegionSize = hotMethodRegionSize;
        this.numMethodIds = numMethodIds;
        this.classes = classes;
        this.methods = methods;
    }
}
