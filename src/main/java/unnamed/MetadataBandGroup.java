/*
 * Rebuilds annotations from the unpack200 metadata bands by reading them as streams: each band has
 * its own cursor field, T gives the tag of every value in turn, and each tag takes the next item
 * from its case band. Because all cursors are shared state, annotations must be read in the order
 * they were packed; reading one out of order shifts every later value. Array and nested annotation
 * values recurse, drawing further tags from T and counts from the nest bands.
 */
package unnamed;

import java.util.Iterator;

import org.apache.commons.compress.harmony.unpack200.CpBands;
import org.apache.commons.compress.harmony.unpack200.bytecode.AnnotationsAttribute.Annotation;
import org.apache.commons.compress.harmony.unpack200.bytecode.AnnotationsAttribute.ElementValue;
import org.apache.commons.compress.harmony.unpack200.bytecode.CPUTF8;

/**
 * The annotation reading of commons-compress' unpack200 MetadataBandGroup that
 * MetadataArrayFactory calls (private there), over the group's public bands.
 */
public class MetadataBandGroup extends org.apache.commons.compress.harmony.unpack200.MetadataBandGroup {
    public final CpBands cpBands;
    /**
     * Must be set before any annotation holding a nested annotation is read; the '@' case reads
     * names only from it.
     */
    public Iterator<CPUTF8> nestname_RU_Iterator;
    public int anno_N_Index;
    /**
     * Cursor into T, shared by top-level and nested values alike.
     */
    public int T_index;
    public int caseI_KI_Index, caseD_KD_Index, caseF_KF_Index, caseJ_KJ_Index, casec_RS_Index, caseet_RS_Index,
            caseec_RU_Index, cases_RU_Index, casearray_N_Index, nesttype_RS_Index, nestpair_N_Index;

    public MetadataBandGroup(String type, CpBands cpBands) {
        super(type, cpBands);
        this.cpBands = cpBands;
    }

    // Annotation j of the current parameter (anno_N_Index has moved past it).
    public static Annotation b(MetadataBandGroup group, int[] pairCounts, Iterator namesIterator, int j) {
        // The type comes from row anno_N_Index - 1, so the caller must already have advanced
        // anno_N_Index past the current parameter.
        return group.getAnnotation(group.type_RS[group.anno_N_Index - 1][j], pairCounts[j], namesIterator);
    }

    private Annotation getAnnotation(CPUTF8 type, int pairCount, Iterator<CPUTF8> namesIterator) {
        CPUTF8[] elementNames = new CPUTF8[pairCount];
        ElementValue[] elementValues = new ElementValue[pairCount];
        for (int j = 0; j < pairCount; j++) {
            elementNames[j] = namesIterator.next();
            // Example: pairCount 2 with T holding 'I' then 's' gives caseI_KI[caseI_KI_Index] and
            // cases_RU[cases_RU_Index], and T_index moves on by 2.
            int t = T[T_index++];
            elementValues[j] = new ElementValue(t, getNextValue(t));
        }
        return new Annotation(pairCount, type, elementNames, elementValues);
    }

    // The next value of tag t from its case band.
    private Object getNextValue(int t) {
        switch (t) {
            case 'B':
            case 'C':
            case 'I':
            case 'S':
            case 'Z':
                // The five integer-like tags share one band and one cursor.
                return caseI_KI[caseI_KI_Index++];
            case 'D':
                return caseD_KD[caseD_KD_Index++];
            case 'F':
                return caseF_KF[caseF_KF_Index++];
            case 'J':
                return caseJ_KJ[caseJ_KJ_Index++];
            case 'c':
                return casec_RS[casec_RS_Index++];
            case 'e':
                // An enum value joins its type and constant name with ':' and looks the pair up as
                // a name-and-type entry; both cursors advance together.
                return cpBands.cpNameAndTypeValue(caseet_RS[caseet_RS_Index++] + ":" + caseec_RU[caseec_RU_Index++]);
            case 's':
                return cases_RU[cases_RU_Index++];
            case '[':
                // The element count comes from casearray_N, and each element reads its own tag
                // from T, so nested arrays recurse to any depth.
                ElementValue[] nestedArray = new ElementValue[casearray_N[casearray_N_Index++]];
                for (int i = 0; i < nestedArray.length; i++) {
                    int nextT = T[T_index++];
                    nestedArray[i] = new ElementValue(nextT, getNextValue(nextT));
                }
                return nestedArray;
            case '@':
                CPUTF8 type = nesttype_RS[nesttype_RS_Index++];
                return getAnnotation(type, nestpair_N[nestpair_N_Index++], nestname_RU_Iterator);
            default:
                // An unknown tag yields null and moves no case cursor, though its T entry is
                // already consumed.
                return null;
        }
    }
}
