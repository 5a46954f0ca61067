/*
 * Adapts a two-string callback to AttributeDefinitionBands.d, passing along the bands, index array
 * and index captured at construction. Each argument is cast to String, so a non-string argument
 * throws ClassCastException.
 */
package unnamed;

import java.util.function.BiConsumer;

public final class AttributeBandConsumer implements BiConsumer {

    public final AttributeDefinitionBands bands;
    public final int[] indices;
    public final int index;

    public AttributeBandConsumer(AttributeDefinitionBands bands, int[] indices, int index) {
        this.bands = bands;
        this.indices = indices;
        this.index = index;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        AttributeDefinitionBands.d(this.bands, this.indices, this.index, (String) obj, (String) obj2);
    }
}
