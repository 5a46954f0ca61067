/*
 * Rebuilds a BadgeState from a parcel by reading each field back in a fixed sequence. The sequence
 * is the only link to the writer: a reordered or added field shifts every later read, giving wrong
 * values or a ClassCastException.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * CREATOR of BadgeState (kind 3): reads the fields in the order BadgeState.writeToParcel writes
 * them.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Every field set below overwrites whatever the constructor put there; kind is not read,
        // so each instance builds a BadgeState.
        BadgeState state = new BadgeState(0);
        state.version = parcel.readInt();
        // Boxed fields go through readSerializable so a null written for an unset option comes
        // back as null.
        state.iconRes = (Integer) parcel.readSerializable();
        state.number = (Integer) parcel.readSerializable();
        state.badgeTextColor = (Integer) parcel.readSerializable();
        state.backgroundColor = (Integer) parcel.readSerializable();
        state.badgeColor = (Integer) parcel.readSerializable();
        state.badgeHeight = (Integer) parcel.readSerializable();
        state.badgeWidth = (Integer) parcel.readSerializable();
        // alpha, maxNumber, minNumber, horizontalOffset and contentDescriptionQuantity are plain
        // ints, so they always come back with a value.
        state.alpha = parcel.readInt();
        state.text = parcel.readString();
        state.maxNumber = parcel.readInt();
        state.minNumber = parcel.readInt();
        state.horizontalOffset = parcel.readInt();
        state.contentDescription = parcel.readString();
        state.contentDescriptionNumber = parcel.readString();
        state.contentDescriptionQuantity = parcel.readInt();
        state.verticalOffset = (Integer) parcel.readSerializable();
        state.textColor = (Integer) parcel.readSerializable();
        state.badgeStyle = (Integer) parcel.readSerializable();
        state.badgeGravity = (Integer) parcel.readSerializable();
        state.overlayAlpha = (Integer) parcel.readSerializable();
        state.maxCharacterCount = (Integer) parcel.readSerializable();
        state.maxDefault = (Integer) parcel.readSerializable();
        state.badgeWidthDp = (Integer) parcel.readSerializable();
        state.badgeRadius = (Integer) parcel.readSerializable();
        state.badgeShadow = (Integer) parcel.readSerializable();
        // Boolean and Locale also travel as serializables and keep null for an unset value.
        state.visible = (Boolean) parcel.readSerializable();
        state.locale = (Locale) parcel.readSerializable();
        state.autoVisible = (Boolean) parcel.readSerializable();
        return state;
    }

    @Override
    public Object[] newArray(int size) {
        // The array type matches the objects createFromParcel returns.
        return new BadgeState[size];
    }
}
