/*
 * Holds a badge's appearance and content settings and writes them to a Parcel so they can be
 * restored later. Boxed Integer and Boolean fields may be null; writeSerializable lets a null
 * value make the round trip, and the primitive fields go through writeInt. CREATOR rebuilds
 * instances and must read the values back in exactly the order writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class BadgeState implements Parcelable {
    /**
     * Any field added to or moved in writeToParcel needs a matching read at the same position in
     * this creator, or every later value is read into the wrong field.
     */
    public static final Parcelable.Creator<BadgeState> CREATOR = new ParcelCreator(3);
    public Integer badgeRadius;
    public Integer badgeShadow;
    public Integer badgeWidthDp;
    public Boolean autoVisible;
    public int version;
    public Integer iconRes;
    public Integer number;
    public Integer badgeTextColor;
    public Integer backgroundColor;
    public Integer badgeColor;
    public Integer badgeHeight;
    public Integer badgeWidth;
    public String text;
    public Locale locale;
    public CharSequence contentDescription;
    public CharSequence contentDescriptionNumber;
    public int contentDescriptionQuantity;
    public int numberResId;
    public Integer verticalOffset;
    public Integer textColor;
    public Integer badgeStyle;
    public Integer badgeGravity;
    public Integer overlayAlpha;
    public Integer maxCharacterCount;
    public Integer maxDefault;
    public int alpha;
    public int maxNumber;
    public int minNumber;
    public int horizontalOffset;
    public Boolean visible;

    /**
     * Gives non-null values to alpha, the three -2 counters and visible, while every boxed Integer
     * stays null until set.
     */
    public BadgeState() {
        this.alpha = 255;
        this.maxNumber = -2;
        this.minNumber = -2;
        this.horizontalOffset = -2;
        this.visible = Boolean.TRUE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write sequence is the format itself: version first, then each field in this order,
        // mixing writeInt, writeString and writeSerializable.
        parcel.writeInt(this.version);
        parcel.writeSerializable(this.iconRes);
        parcel.writeSerializable(this.number);
        parcel.writeSerializable(this.badgeTextColor);
        parcel.writeSerializable(this.backgroundColor);
        parcel.writeSerializable(this.badgeColor);
        parcel.writeSerializable(this.badgeHeight);
        parcel.writeSerializable(this.badgeWidth);
        parcel.writeInt(this.alpha);
        parcel.writeString(this.text);
        parcel.writeInt(this.maxNumber);
        parcel.writeInt(this.minNumber);
        parcel.writeInt(this.horizontalOffset);
        // CharSequence values are flattened to String, so any spans are lost on parceling, and a
        // null description is written as a null string.
        CharSequence string = this.contentDescription;
        String charSequence = null;
        parcel.writeString(string != null ? string.toString() : null);
        CharSequence charSequence2 = this.contentDescriptionNumber;
        if (charSequence2 != null) {
            charSequence = charSequence2.toString();
        }
        parcel.writeString(charSequence);
        parcel.writeInt(this.contentDescriptionQuantity);
        parcel.writeSerializable(this.verticalOffset);
        parcel.writeSerializable(this.textColor);
        parcel.writeSerializable(this.badgeStyle);
        parcel.writeSerializable(this.badgeGravity);
        parcel.writeSerializable(this.overlayAlpha);
        parcel.writeSerializable(this.maxCharacterCount);
        parcel.writeSerializable(this.maxDefault);
        parcel.writeSerializable(this.badgeWidthDp);
        parcel.writeSerializable(this.badgeRadius);
        parcel.writeSerializable(this.badgeShadow);
        parcel.writeSerializable(this.visible);
        parcel.writeSerializable(this.locale);
        parcel.writeSerializable(this.autoVisible);
    }

    /**
     * Unlike the no-argument constructor, this leaves every field at its Java default, so alpha is
     * 0, the counters are 0 and visible is null.
     */
    public BadgeState(int ignored) {}
}
