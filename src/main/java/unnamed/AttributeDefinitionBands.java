package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.harmony.pack200.AttributeDefinitionBands.AttributeDefinition;
import org.apache.commons.compress.harmony.pack200.CpBands;

/**
 * The lists of commons-compress' pack200 AttributeDefinitionBands that AttributeBandConsumer fills
 * (private there), and the step that fills them.
 */
public class AttributeDefinitionBands {
    public final CpBands cpBands;
    public final List<AttributeDefinition> attributeDefinitions = new ArrayList<>();
    public final List<AttributeDefinition> classAttributeLayouts = new ArrayList<>();
    public final List<AttributeDefinition> fieldAttributeLayouts = new ArrayList<>();
    public final List<AttributeDefinition> methodAttributeLayouts = new ArrayList<>();
    public final List<AttributeDefinition> codeAttributeLayouts = new ArrayList<>();

    public AttributeDefinitionBands(CpBands cpBands) {
        this.cpBands = cpBands;
    }

    /**
     * Adds a definition of name and layout at the first free index, to the list of its context:
     * 0 class, 1 field, 2 method, 3 code.
     */
    public static void d(AttributeDefinitionBands bands, int[] indices, int context, String name, String layout) {
        AttributeDefinition definition = new AttributeDefinition(indices[0], context,
                bands.cpBands.getCPUtf8(name), bands.cpBands.getCPUtf8(layout));
        bands.attributeDefinitions.add(definition);
        switch (context) {
            case 0:
                bands.classAttributeLayouts.add(definition);
                break;
            case 1:
                bands.fieldAttributeLayouts.add(definition);
                break;
            case 2:
                bands.methodAttributeLayouts.add(definition);
                break;
            case 3:
                bands.codeAttributeLayouts.add(definition);
                break;
            default:
                break;
        }
    }
}
