/*
 * Gathers the twelve shape parameters of a ShapeAppearanceModel in public fields: four corner
 * treatments, four corner sizes and four edge treatments. validate copies them into a new model. A
 * caller either starts from the no-argument constructor's defaults and overwrites some fields, or
 * uses the int constructor and fills every field before calling validate. Because validate assigns
 * references, the model and this builder hold the same treatment and size objects.
 */
package unnamed;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

/**
 * Builder of a ShapeAppearanceModel (Material's ShapeAppearanceModel.Builder): the corner
 * treatments and sizes and the edge treatments, set directly as fields.
 */
public final class ShapeAppearanceBuilder {
    /**
     * Each corner treatment gives the shape of a corner and pairs with the CornerSize field of the
     * same corner below.
     */
    public CornerTreatment topLeftCorner;
    public CornerTreatment topRightCorner;
    public CornerTreatment bottomLeftCorner;
    public CornerTreatment bottomRightCorner;
    /**
     * With the default AbsoluteCornerSize of 0, the rounded treatment draws what looks like a
     * square corner until a size is set.
     */
    public CornerSize topLeftCornerSize;
    public CornerSize topRightCornerSize;
    public CornerSize bottomLeftCornerSize;
    public CornerSize bottomRightCornerSize;
    public EdgeTreatment topEdge;
    public EdgeTreatment rightEdge;
    public EdgeTreatment bottomEdge;
    public EdgeTreatment leftEdge;

    /** Rounded corners of size 0 and plain edges, like a new ShapeAppearanceModel. */
    public ShapeAppearanceBuilder() {
        this.topLeftCorner = new RoundedCornerTreatment();
        this.topRightCorner = new RoundedCornerTreatment();
        this.bottomLeftCorner = new RoundedCornerTreatment();
        this.bottomRightCorner = new RoundedCornerTreatment();
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.topEdge = new EdgeTreatment();
        this.rightEdge = new EdgeTreatment();
        this.bottomEdge = new EdgeTreatment();
        this.leftEdge = new EdgeTreatment();
    }

    /** Leaves every field null; the caller sets all of them (ShapeAppearanceModel.toBuilder). */
    public ShapeAppearanceBuilder(int unused) {
    }

    /** Builds the model from the values set here (Material's Builder.build). */
    public ShapeAppearanceModel validate() {
        // The int constructor creates the model with nothing set, so every value comes from this
        // builder; a field left null here stays null in the model.
        ShapeAppearanceModel model = new ShapeAppearanceModel(0);
        model.topLeftCorner = this.topLeftCorner;
        model.topRightCorner = this.topRightCorner;
        model.bottomLeftCorner = this.bottomLeftCorner;
        model.bottomRightCorner = this.bottomRightCorner;
        model.topLeftCornerSize = this.topLeftCornerSize;
        model.topRightCornerSize = this.topRightCornerSize;
        model.bottomLeftCornerSize = this.bottomLeftCornerSize;
        model.bottomRightCornerSize = this.bottomRightCornerSize;
        model.topEdge = this.topEdge;
        model.rightEdge = this.rightEdge;
        model.bottomEdge = this.bottomEdge;
        model.leftEdge = this.leftEdge;
        return model;
    }
}
