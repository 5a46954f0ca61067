/*
 * Adapts MetadataBandGroup.b to IntFunction. The band group, index array and iterator are fixed at
 * construction, so apply passes only the int along with them.
 */
package unnamed;

import java.util.Iterator;
import java.util.function.IntFunction;

public final class MetadataArrayFactory implements IntFunction {
    public final MetadataBandGroup bandGroup;
    public final int[] indices;
    public final Iterator iterator;

    public MetadataArrayFactory(MetadataBandGroup metadataBandGroup, int[] iArray, Iterator iterator) {
        this.bandGroup = metadataBandGroup;
        this.indices = iArray;
        this.iterator = iterator;
    }

    @Override
    public final Object apply(int i) {
        return MetadataBandGroup.b(this.bandGroup, this.indices, this.iterator, i);
    }
}
