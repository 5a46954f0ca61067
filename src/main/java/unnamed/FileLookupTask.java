/*
 * Holds three unrelated roles in one class, chosen by which of its three constructors built the
 * instance. The no-argument constructor fills the fields with drawable id arrays that
 * getTintForResource searches when it picks a tint for a drawable. The list constructor builds a
 * case-insensitive index of named entries, which getRank and hasBaseFile use to find and order
 * files. The six-argument constructor wires the object to a MainActivity as a progress listener:
 * every callback first checks the cancellation token and then posts to the UI thread or hands off
 * to the activity. The fields are typed Object or Serializable and each method casts them, so a
 * method only works on an instance from the matching constructor. Otherwise the cast throws
 * ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class FileLookupTask implements ProgressListener {
    /**
     * Holds a drawable id array, a trimmed label or null, or the string that onComplete passes
     * first to storeArchivePassword, depending on the constructor.
     */
    public final Serializable label;
    /**
     * Holds a drawable id array checked for colorControlNormal tinting, the original name of the
     * first entry described as base, or the second string given to storeArchivePassword.
     */
    public final Serializable baseName;
    /**
     * Holds a drawable id array, the trimmed name or "unknown", or the CancellableOperation that
     * every listener callback checks first.
     */
    public final Object cancelToken;
    /**
     * Holds a drawable id array, the lower-cased base name used by hasBaseFile and getRank, or the
     * ExtractResult used for progress scaling and export.
     */
    public final Object baseKey;
    /**
     * Holds a drawable id array, an unmodifiable copy of the entry list, or the File handed to
     * exportToTarget.
     */
    public final Object entries;
    /**
     * Holds a drawable id array, a map from lower-cased entry name to entry index, or the
     * MainActivity that receives UI work.
     */
    public final Object host;

    /**
     * Fills every field with an int[] of drawable ids. getTintForResource searches only baseName,
     * entries and host, so only those three arrays affect tinting.
     */
    public FileLookupTask() {
        label = new int[] {
            R.drawable.abc_textfield_search_default_mtrl_alpha,
            R.drawable.abc_textfield_default_mtrl_alpha,
            R.drawable.abc_ab_share_pack_mtrl_alpha
        };
        baseName = new int[] {
            R.drawable.abc_ic_commit_search_api_mtrl_alpha,
            R.drawable.abc_seekbar_tick_mark_material,
            R.drawable.abc_ic_menu_share_mtrl_alpha,
            R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
            R.drawable.abc_ic_menu_cut_mtrl_alpha,
            R.drawable.abc_ic_menu_selectall_mtrl_alpha,
            R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        };
        cancelToken = new int[] {
            R.drawable.abc_textfield_activated_mtrl_alpha,
            R.drawable.abc_textfield_search_activated_mtrl_alpha,
            R.drawable.abc_cab_background_top_mtrl_alpha,
            R.drawable.abc_text_cursor_material,
            R.drawable.abc_text_select_handle_left_mtrl,
            R.drawable.abc_text_select_handle_middle_mtrl,
            R.drawable.abc_text_select_handle_right_mtrl
        };
        baseKey = new int[] {
            R.drawable.abc_popup_background_mtrl_mult,
            R.drawable.abc_cab_background_internal_bg,
            R.drawable.abc_menu_hardkey_panel_mtrl_mult
        };
        entries = new int[] {
            R.drawable.abc_tab_indicator_material,
            R.drawable.abc_textfield_search_material
        };
        host = new int[] {
            R.drawable.abc_btn_check_material,
            R.drawable.abc_btn_radio_material,
            R.drawable.abc_btn_check_material_anim,
            R.drawable.abc_btn_radio_material_anim
        };
    }

    /**
     * Builds the name index from a list whose non-null elements must be NamedValue. Any other
     * element type fails the cast in the loop with ClassCastException.
     */
    public FileLookupTask(String label, List entries, String name) {
        // A null, empty or whitespace-only label is stored as null, and any other label is stored
        // trimmed, so " A " becomes "A".
        this.label = label != null && !label.trim().isEmpty() ?
                label.trim() :
                null;

        // A missing or blank name falls back to the literal "unknown", so this field is never null
        // for this constructor.
        this.cancelToken = name != null &&
                       !name.trim().isEmpty() ?
                name.trim() :
                "unknown";

        List copy;
        // The list is copied, so later changes to the caller's list do not reach the stored
        // entries or the index built below.
        if (entries != null) {
            copy = new ArrayList<>(entries);
        } else {
            copy = Collections.EMPTY_LIST;
        }

        // The wrapper keeps callers from changing the stored copy through this field.
        this.entries = Collections.unmodifiableList(copy);
        this.host = new HashMap<>();

        String baseEntry = null;
        for (NamedValue entry : (List<NamedValue>) copy) {
            if (entry == null) {
                continue;
            }
            String entryName = entry.name;
            if (entryName.trim().isEmpty()) {
                continue;
            }
            // Locale.ROOT keeps lower-casing independent of the device language, so the same name
            // always maps to the same key.
            String key = entryName.toLowerCase(Locale.ROOT);
            // The first entry wins for a given key: "Disc.bin" at index 2 followed by "DISC.BIN"
            // at index 5 leaves "disc.bin" mapped to 2.
            if (!((HashMap) this.host).containsKey(key)) {
                ((HashMap) this.host).put(key, entry.index);
            }
            // Only the first entry whose description equals "base", ignoring case, becomes the
            // base. Its name is kept as given, untrimmed.
            if (baseEntry == null &&
                "base".equalsIgnoreCase(entry.description)) {
                baseEntry = entryName;
            }
        }

        this.baseName = baseEntry;
        // The lower-cased base is what hasBaseFile and getRank compare file names against. It is
        // null when no entry was described as base.
        this.baseKey = this.baseName != null ?
                ((String) this.baseName).toLowerCase(Locale.ROOT) :
                null;
    }

    /**
     * Wires the listener callbacks. host must be the activity that receives UI work, and
     * cancelToken must be the operation whose cancellation silences every callback.
     */
    public FileLookupTask(
        MainActivity host,
        CancellableOperation cancelToken,
        ExtractResult baseKey,
        String label,
        String baseName,
        File entries) {
        this.host = host;
        this.cancelToken = cancelToken;
        this.baseKey = baseKey;
        this.label = label;
        this.baseName = baseName;
        this.entries = entries;
    }

    /**
     * Linear search; an empty array yields false.
     */
    public static boolean contains(int[] values, int value) {
        for (int item : values) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of the state sets matters because ColorStateList uses the first set that matches
     * the view's state. EMPTY_STATE_SET matches any state, so it must stay last as the fallback to
     * baseColor. Pressed and focused both show the theme highlight composited over baseColor, and
     * disabled uses the disabled form of colorButtonNormal.
     */
    public static ColorStateList buildTintList(Context context, int baseColor) {
        int[] colors = new int[4];
        int highlight = ThemeAttrs.getThemeAttrColor(context, R.attr.colorControlHighlight);
        colors[0] = ThemeAttrs.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
        colors[1] = androidx.core.graphics.ColorUtils.compositeColors(highlight, baseColor);
        colors[2] = androidx.core.graphics.ColorUtils.compositeColors(highlight, baseColor);
        colors[3] = baseColor;
        int[][] states = {
            ThemeAttrs.DISABLED_STATE_SET,
            ThemeAttrs.PRESSED_STATE_SET,
            ThemeAttrs.FOCUSED_STATE_SET,
            ThemeAttrs.EMPTY_STATE_SET
        };
        return new ColorStateList(states, colors);
    }

    /**
     * With no label and no entries, the index is empty and there is no base. getRank then returns
     * -1 for every non-null file, and hasBaseFile returns false. The given name ends up in
     * cancelToken, or "unknown" if blank.
     */
    public static FileLookupTask fromName(String baseName) {
        return new FileLookupTask(null,
                                  Collections.EMPTY_LIST, baseName);
    }

    /**
     * Builds a three-layer rating drawable with every star rendered at the pixel size of
     * dimenResId. A loaded star that is already a BitmapDrawable of exactly that size is reused as
     * is. Any other drawable is rasterised into a new ARGB_8888 bitmap of that size first.
     */
    public static LayerDrawable createStarRating(DrawableLoader loader, Context context, int dimenResId) {
        int size = context.getResources().getDimensionPixelSize(dimenResId);
        Drawable full = loader.getDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable half = loader.getDrawable(context, R.drawable.abc_star_half_black_48dp);
        BitmapDrawable bgFull;
        BitmapDrawable bgClone;

        if (full instanceof BitmapDrawable &&
            full.getIntrinsicWidth() == size &&
            full.getIntrinsicHeight() == size) {
            bgFull = (BitmapDrawable) full;
            // The clone shares the bitmap but is a separate drawable, so the tile mode set on it
            // below leaves bgFull untouched.
            bgClone = new BitmapDrawable(bgFull.getBitmap());
        } else {
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            full.setBounds(0, 0, size, size);
            full.draw(canvas);
            bgFull = new BitmapDrawable(bmp);
            bgClone = new BitmapDrawable(bmp);
        }

        // Horizontal repeat lets the progress layer draw a row of stars across its bounds from a
        // single star bitmap.
        bgClone.setTileModeX(Shader.TileMode.REPEAT);

        BitmapDrawable halfDrawable;
        if (half instanceof BitmapDrawable &&
            half.getIntrinsicWidth() == size &&
            half.getIntrinsicHeight() == size) {
            halfDrawable = (BitmapDrawable) half;
        } else {
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            half.setBounds(0, 0, size, size);
            half.draw(canvas);
            halfDrawable = new BitmapDrawable(bmp);
        }

        LayerDrawable ratingDrawable =
                new LayerDrawable(
                        new Drawable[] {bgFull, halfDrawable, bgClone});

        // These ids let a ProgressBar-based widget such as RatingBar find the background,
        // secondaryProgress and progress layers by id. Layer 0 is the full star, layer 1 the half
        // star and layer 2 the tiled star.
        ratingDrawable.setId(0, android.R.id.background);
        ratingDrawable.setId(1, android.R.id.secondaryProgress);
        ratingDrawable.setId(2, android.R.id.progress);

        return ratingDrawable;
    }

    /**
     * mutate() is called before the filter so the color filter is applied to this drawable's own
     * state rather than to state it may share with other drawables from the same resource. A null
     * mode is replaced by DrawableManager.DEFAULT_MODE.
     */
    public static void applyTint(
        Drawable drawable, int color, PorterDuff.Mode mode) {
        drawable.mutate().setColorFilter(
                DrawableManager.getPorterDuffColorFilter(
                        color, mode == null ? DrawableManager.DEFAULT_MODE : mode));
    }

    @Override
    public void onMessage(String message) {
        // After cancellation, messages are dropped instead of being shown.
        if (((CancellableOperation) this.cancelToken).isCancelled()) return;

        ((MainActivity) this.host).runOnUiThread(
                new ShowMessageTask(this, message, 1));
    }

    @Override
    public void onProgress(int percent, String stage) {
        Activity activity = (MainActivity) this.host;
        // The cancellation check comes before any scaling or posting, so no progress reaches the
        // UI once the operation is cancelled.
        if (((CancellableOperation) this.cancelToken).isCancelled()) return;

        // Scale into 0-89 when there is an export target
        int cappedPercent =
                ((ExtractResult) this.baseKey).hasExportTarget()
                        ? MainActivity.scaleProgress(
                                  percent, 0, 89)
                        : percent;

        // The posted UiUpdateTask carries the possibly scaled percent, the stage text and the code
        // 5.
        activity.runOnUiThread(
                new UiUpdateTask(
                        this, cappedPercent, stage, 5));
    }

    /**
     * The specific resource ids are tested first, then the three id arrays filled by the
     * no-argument constructor. This method must therefore run on an instance from that
     * constructor. It returns null when the id matches nothing.
     */
    public ColorStateList getTintForResource(Context context,
                                             int resId) {
        if (resId == R.drawable.abc_edit_text_material) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_edittext);
        }

        if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_switch_track);
        }

        if (resId == R.drawable.abc_switch_thumb_material) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList baseColor =
                    ThemeAttrs.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);

            // A stateful theme colour already has a disabled variant, so that variant is read from
            // it. Otherwise a disabled form of the plain colour is derived.
            if (baseColor != null && baseColor.isStateful()) {
                states[0] = ThemeAttrs.DISABLED_STATE_SET;
                colors[0] = baseColor.getColorForState(states[0], 0);

                states[1] = ThemeAttrs.CHECKED_STATE_SET;
                // Checked thumbs take the activated control colour in both branches. The order is
                // disabled, then checked, then the empty fallback, so the first matching set wins.
                colors[1] = ThemeAttrs.getThemeAttrColor(context, R.attr.colorControlActivated);

                states[2] = ThemeAttrs.EMPTY_STATE_SET;
                colors[2] = baseColor.getDefaultColor();
            } else {
                states[0] = ThemeAttrs.DISABLED_STATE_SET;
                colors[0] = ThemeAttrs.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);

                states[1] = ThemeAttrs.CHECKED_STATE_SET;
                colors[1] = ThemeAttrs.getThemeAttrColor(context, R.attr.colorControlActivated);

                states[2] = ThemeAttrs.EMPTY_STATE_SET;
                colors[2] = ThemeAttrs.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            }

            return new ColorStateList(states, colors);
        }

        if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return buildTintList(context,
                                 ThemeAttrs.getThemeAttrColor(context, R.attr.colorButtonNormal));
        }

        if (resId == R.drawable.abc_btn_borderless_material) {
            // With a base of 0, which is fully transparent, the pressed and focused colours come
            // out as the highlight composited over transparent, and the default colour stays
            // transparent.
            return buildTintList(context, 0);
        }

        if (resId == R.drawable.abc_btn_colored_material) {
            return buildTintList(context,
                                 ThemeAttrs.getThemeAttrColor(context, R.attr.colorAccent));
        }

        if (resId == R.drawable.abc_spinner_mtrl_am_alpha ||
            resId == R.drawable.abc_spinner_textfield_background_material) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_spinner);
        }

        // The drawable id arrays are only searched after every specific id above, so an id listed
        // in both places gets the specific tint.
        if (contains((int[]) this.baseName, resId)) {
            return ThemeAttrs.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
        }

        if (contains((int[]) this.entries, resId)) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_default);
        }

        if (contains((int[]) this.host, resId)) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
        }

        if (resId == R.drawable.abc_seekbar_thumb_material) {
            return ColorResources.getColorStateList(
                    context, R.color.abc_tint_seek_thumb);
        }

        return null;
    }

    /**
     * Requires an instance from the list constructor. Returns true when any non-null File in the
     * list has a lower-cased name equal to the base key. For example, base "Track.CUE" matches a
     * file named "TRACK.cue". Elements must be File, or the cast fails.
     */
    public boolean hasBaseFile(ArrayList files) {
        String baseName = (String) this.baseName;
        if (baseName == null || baseName.trim().isEmpty()) return false;

        int sz = files.size();

        for (int i = 0; i < sz; ++i) {
            File f = (File) files.get(i);
            if (f == null) continue;
            // baseKey is non-null here because a non-blank baseName from the list constructor
            // always gets a lower-cased key.
            String baseKey = (String) this.baseKey;
            String name = f.getName();
            if (baseKey.equals(
                        name != null ? name.toLowerCase(Locale.ROOT) : "")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCancelled() { return ((CancellableOperation) this.cancelToken).isCancelled(); }

    /**
     * Ranks a file by name. The base file gets 0, a listed entry gets its index plus one, and a
     * null file or an unknown name gets -1. For example, entry "a.bin" at index 3 ranks 4. The
     * base check comes first, so the base ranks 0 even though it is also in the index map.
     */
    public int getRank(File file) {
        if (file == null) return -1;
        String name = file.getName();
        String key = name != null ? name.toLowerCase(Locale.ROOT) : "";
        String baseKey = (String) this.baseKey;
        if (baseKey != null && baseKey.equals(key)) return 0;
        Integer order = (Integer) ((HashMap) this.host).get(key);
        return order != null ? order + 1 : -1;
    }

    @Override
    public void onComplete(String archivePath) {
        MainActivity activity = (MainActivity) this.host;
        // A cancelled operation neither stores the password nor starts the export.
        if (((CancellableOperation) this.cancelToken).isCancelled()) return;

        String entryHash = (String) this.label;
        String archivePath2 = (String) this.baseName;
        // The password is stored before the export is started, using the label and baseName
        // strings from the six-argument constructor.
        activity.storeArchivePassword(entryHash, archivePath2);

        activity.exportToTarget((File) this.entries, (ExtractResult) this.baseKey);
    }

    @Override
    public void onError(String message) {
        // Errors are posted as type 0, while onMessage uses type 1.
        if (((CancellableOperation) this.cancelToken).isCancelled()) return;

        ((MainActivity) this.host).runOnUiThread(
                new ShowMessageTask(this, message, 0));
    }
}
