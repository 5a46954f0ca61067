/*
 * Gathers many small Glide, Retrofit, coroutine and card helpers into one class whose instances
 * differ only by typeId, which a few methods switch on. Type 20 makes data a ByteBuffer rather
 * than an InputStream, types 10, 21 and 23 pick loaders in build, and type 7 changes toString.
 * Static decoders turn Base64, hex, text or byte arrays into ByteString values. fromAttributes
 * validates a style's insets and shape, and updateCardRadius syncs a card's background drawable
 * and shadow padding. Most of the interface methods do nothing or return a fixed answer.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ByteArrayLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;
import com.evbevan.mixia.model.ApiResponse;
import com.google.android.material.shape.AbsoluteCornerSize;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import kotlin.text.Charsets;
import kotlinx.coroutines.DisposableHandle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared implementation of several small callbacks and helpers; {@link #typeId} selects the behaviour where it differs.
 */
public class CalendarItemStyle implements StreamSource, Encoder, ResourceTranscoder, ModelLoaderFactory, Callback, DisposableHandle, ProgressListener, ReleaseListener, BitmapPool, ByteArrayLoader.Converter {
  
  /**
   * Marked volatile, so a thread reading it sees the latest assignment.
   */
  public static volatile CalendarItemStyle defaultInstance = new CalendarItemStyle(1);

  public static final CalendarItemStyle typeTwo = new CalendarItemStyle(2);
  
  public static final CalendarItemStyle typeThree = new CalendarItemStyle(3);
  
  public static final CalendarItemStyle typeFour = new CalendarItemStyle(4);
  
  public static final CalendarItemStyle typeFive = new CalendarItemStyle(5);
  
  public static final CalendarItemStyle typeSix = new CalendarItemStyle(6);
  
  public static final CalendarItemStyle typeSeven = new CalendarItemStyle(7);
  
  public static final CalendarItemStyle typeEight = new CalendarItemStyle(8);
  
  public static final CalendarItemStyle typeNine = new CalendarItemStyle(9);
  
  public static final CalendarItemStyle typeTen = new CalendarItemStyle(10);
  
  public static final CalendarItemStyle typeEleven = new CalendarItemStyle(11);
  
  public static final CalendarItemStyle typeTwelve = new CalendarItemStyle(12);
  
  public static final CalendarItemStyle typeThirteen = new CalendarItemStyle(13);
  
  /**
   * Read by getDataClass, convert, build and toString; any value that none of them matches takes
   * the default branch.
   */
  public final int typeId;

  public CalendarItemStyle(int typeId) {
    this.typeId = typeId;
  }

  /**
   * Reads the attributes of the given style, checks that its insets are not negative and returns a new instance
   * of type 28.
   *
   * @param context           The context for accessing resources.
   * @param styleResId        The style resource id to extract attributes from.
   */
  @NonNull
  public static CalendarItemStyle fromAttributes(@NonNull Context context, @StyleRes int styleResId) {
    // A zero style id is rejected before any resources are read.
    Preconditions.checkArgument(
        "Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0);

    TypedArray a =
        context.obtainStyledAttributes(styleResId, MaterialAttrIds.floatingAttrs);

    // Attribute indices map to left 0, top 2, right 1, bottom 3, and an absent attribute gives 0.
    Rect marginInsets =
        new Rect(a.getDimensionPixelOffset(0, 0),
            a.getDimensionPixelOffset(2, 0),
            a.getDimensionPixelOffset(1, 0),
            a.getDimensionPixelOffset(3, 0));

    Toaster.applyColorAttr(context, a, 4);

    Toaster.applyColorAttr(context, a, 9);

    Toaster.applyColorAttr(context, a, 7);

    a.getDimensionPixelSize(8, 0);

    AbsoluteCornerSize cornerSize = new AbsoluteCornerSize(0);
    int cornerFamily = a.getResourceId(5, 0);
    int cornerSizeRes = a.getResourceId(6, 0);
    // The corner family and corner size resource ids are 0 when absent, and the shape built from
    // them is validated immediately.
    ShapeAppearanceModel.fromAttributes(context, cornerFamily, cornerSizeRes, cornerSize)
        .validate();

    // The TypedArray is recycled once all reads are done; the insets are already copied into the
    // Rect, so the checks below still work.
    a.recycle();

    CalendarItemStyle style = new CalendarItemStyle(28);
    // Each side must be non-negative; the checks run after the new instance has been created.
    Preconditions.checkArgumentNonnegative(marginInsets.left);
    Preconditions.checkArgumentNonnegative(marginInsets.top);
    Preconditions.checkArgumentNonnegative(marginInsets.right);
    Preconditions.checkArgumentNonnegative(marginInsets.bottom);
    return style;
  }

  @Override
  public boolean isReady(@NonNull StateToken stateToken) {
    return false;
  }

  /**
   * Decodes the specified Base64 or Base64Url string into a new ByteString.
   *
   * The input is decoded through the following alphabet based on the indices:
   *
   *    * [0..25] = 'A'..'Z'
   *    * [26..51] = 'a'..'z'
   *    * [52..61] = '0'..'9'
   *    * 62 = '+' or '-'
   *    * 63 = '/' or '_'
   *    * '\r', '\n', ' ' and '\t' are skipped
   *    * trailing '=' and whitespace are dropped
   *
   * @return the decoded bytes, or null if the input is not valid Base64 encoded data.
   */
  @Nullable
  public static ByteString decodeBase64(@NonNull String base64) {
    Preconditions.requireNonNull(base64, "<this>");
    byte[] table = Base64Alphabet.table;

    // Trailing '=' and whitespace are trimmed only from the end; an '=' anywhere else matches no
    // branch below, and the call returns null.
    int length = base64.length();
    while (length > 0) {
      char charAt = base64.charAt(length - 1);
      if ((charAt != '=') && (charAt != '\n') && (charAt != '\r') && (charAt != ' ') && (charAt != '\t')) {
        break;
      }
      length--;
    }
    // This is an upper bound of 6 bits per character, computed in long so that length * 6 cannot
    // overflow int. For example, 4 characters give 3 bytes and 3 characters give 18 / 8 = 2.
    int outLength = (int) (((long) length) * 6 / 8);
    byte[] out = new byte[outLength];
    int outCount = 0;
    int inCount = 0;
    int word = 0;
    int pos = 0;
    while (pos < length) {
      char charAt = base64.charAt(pos);
      int bits;
      // Each range bound is the character just past 'Z', 'z' or '9'. The offsets work out because
      // 'a' minus 'G' is 26 and '0' plus 4 is 52.
      if ('A' <= charAt && charAt < '[') {
        bits = charAt - 'A';
      } else if ('a' <= charAt && charAt < '{') {
        bits = charAt - 'G';
      } else if ('0' <= charAt && charAt < ':') {
        bits = charAt + 4;
      } else if (charAt == '+' || charAt == '-') {
        bits = 62;
      } else if (charAt == '/' || charAt == '_') {
        bits = 63;
      } else if (charAt == '\n' || charAt == '\r' || charAt == ' ' || charAt == '\t') {
        // Inner whitespace is skipped without counting, so the estimate can exceed the bytes
        // written; the array is trimmed at the end.
        pos++;
        continue;
      } else {
        return null;
      }
      // Each character adds 6 bits, and every fourth character flushes 24 bits as three bytes.
      // Older bits shifted above bit 23 are never read, since each byte cast keeps only 8 bits.
      word = (word << 6) | bits;
      inCount++;
      if (inCount % 4 == 0) {
        out[outCount] = (byte) (word >> 16);
        out[outCount + 1] = (byte) (word >> 8);
        out[outCount + 2] = (byte) word;
        outCount += 3;
      }
      pos++;
    }

    // A single leftover character holds only 6 bits, which is too few for a byte, so the input is
    // rejected. Two leftover characters (12 bits) yield one byte, and three (18 bits) yield two.
    int remainder = inCount % 4;
    if (remainder == 1) {
      return null;
    }
    if (remainder == 2) {
      // Shifting left by 12 moves the 12 leftover bits to bits 12..23, and shifting right by 16
      // keeps their top 8. The low 4 padding bits are dropped.
      out[outCount] = (byte) (word << 12 >> 16);
      outCount++;
    } else if (remainder == 3) {
      // Shifting left by 6 aligns the 18 leftover bits to 24, and the top two bytes are taken; the
      // low 2 padding bits are dropped.
      int shifted = word << 6;
      out[outCount] = (byte) (shifted >> 16);
      out[outCount + 1] = (byte) (shifted >> 8);
      outCount += 2;
    }
    // Only inner whitespace makes the estimate larger than outCount; in that case the array is cut
    // to the bytes actually written.
    if (outCount != outLength) {
      out = Arrays.copyOf(out, outCount);
      Preconditions.checkNotNull(out, "copyOf(this, newSize)");
    }

    return new ByteString(out);
  }

  /**
   * Decodes the specified hexadecimal string into a ByteString, two characters per byte.
   *
   * @throws IllegalArgumentException if the string has an odd length.
   */
  public static ByteString decodeHex(String hex) {
    // An odd length cannot form whole bytes, so it is rejected with the input included in the
    // message.
    if (hex.length() % 2 != 0) {
      String message = "Unexpected hex string: ".concat(hex);
      throw new IllegalArgumentException(message.toString());
    }
    int size = hex.length() / 2;
    byte[] result = new byte[size];
    for (int i = 0; i < size; i++) {
      int index = i * 2;
      // Each byte is the first character's value shifted left by 4 plus the second's value; for
      // example, values 1 and 15 give 16 + 15 = 31.
      int high = FileArchiveUtils.hexDigitValue(hex.charAt(index)) << 4;
      int low = FileArchiveUtils.hexDigitValue(hex.charAt(index + 1));
      result[i] = (byte) (low + high);
    }
    return new ByteString(result);
  }

  /**
   * Returns a new ByteString holding the UTF-8 bytes of the string, with the string kept as its text.
   */
  @NonNull
  public static ByteString fromString(@NonNull String text) {
    Preconditions.requireNonNull(text, "<this>");
    byte[] bytes = text.getBytes(Charsets.UTF_8);
    Preconditions.checkNotNull(bytes, "this as java.lang.String).getBytes(charset)");
    ByteString byteString = new ByteString(bytes);
    // The bytes and the stored utf8 text come from the same string, so they agree.
    byteString.utf8 = text;
    return byteString;
  }

  public static ByteString fromBytes(byte[] array) {
    int size = array.length;
    Toaster.checkBounds(array.length, 0, size);
    // The range copy means that later writes to the caller's array do not change the ByteString.
    byte[] copy = Arrays.copyOfRange(array, 0, size);
    return new ByteString(copy);
  }

  @Override
  public Resource transcode(Resource resource, Options options) {
    return resource;
  }

  @Override
  public Class getDataClass() {
    // Type 20 reports ByteBuffer and every other type reports InputStream, which matches what
    // convert returns for the same type.
    switch (typeId){
      case 20:
        return ByteBuffer.class;
      default:
        return InputStream.class;
    }
  }

  @Override
  public void onStateChanged(StateToken item, boolean dispose) {}

  @Override
  public void onReleased(Releasable result) {}

  @Override
  public boolean encode(Object data, File file, Options ops) {
    try {
      ByteBuffer byteBuffer = (ByteBuffer) data;
      ByteBufferUtil.toFile(byteBuffer, file);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public void onWarning(@NonNull String message) {}

  public void onEvent(int errorCode, @NonNull String description) {}

  @Nullable
  @Override
  public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
    // Nothing is pooled: obtain and getDirty both allocate a new bitmap of the requested size and
    // config, and put recycles any bitmap handed back.
    return Bitmap.createBitmap(width, height, config);
  }

  @NonNull
  @Override
  public Bitmap getDirty(int width, int height, @NonNull Bitmap.Config config) {
    return Bitmap.createBitmap(width, height, config);
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  public void put(@NonNull Bitmap bitmap) {
    bitmap.recycle();
  }

  // Nothing is pooled, so there is nothing to trim or clear.
  @Override
  public void trimTo(int level) {}

  @Override
  public void clearAll() {}

  @Override
  public Object convert(byte[] data) {
    switch (typeId){
      case 20:
        return ByteBuffer.wrap(data);
      default:
        return new ByteArrayInputStream(data);
    }
  }

  @Override
  public void onMessage(@NonNull String message) {}

  public void onLevel(int level) {}

  @Override
  public void onRecycle(@NonNull Releasable value) {
    value.release();
  }

  @Override
  public void onError(@NonNull String message) {}

  @Override
  public void onFailure(@NonNull Call call, @NonNull Throwable t) {
    Log.e("ApiClient", "Failed to report visit: " + t.getMessage());
  }

  @Override
  public void onResponse(@NonNull Call call, @NonNull Response response) {
    // A visit counts as reported only when the HTTP status is successful, the body is present and
    // the body's isSuccess is true. Otherwise the logged text is, in that order of checks, the
    // HTTP code, a fixed empty-body message, or the body's code and message.
    if (response.isSuccessful() && response.body() != null && ((ApiResponse) response.body()).isSuccess()) {
      // Visit reported successfully
    } else {
      // Visit reporting failed; only logged
      final String errorMsg = !response.isSuccessful()
          ? "HTTP " + response.code()
          : (response.body() == null ? "响应体为空" : "code=" + ((ApiResponse) response.body()).getCode() + ", " + ((ApiResponse) response.body()).getMessage());
      Log.e("ApiClient", "Failed to report visit: " + errorMsg);
    }
  }

  @Override
  public void dispose() {}

  @NonNull
  @Override
  public ModelLoader build(@NonNull MultiModelLoaderFactory context) {
    // For example, type 21 returns a ByteArrayLoader whose converter is type 20, so bytes are
    // wrapped as a ByteBuffer. Type 23 uses type 22, which takes the default InputStream branch in
    // convert.
    switch (typeId){
      case 10:
        return UnitModelLoader.getInstance();
      case 21:
        return new ByteArrayLoader(new CalendarItemStyle(20));
      case 23:
        return new ByteArrayLoader(new CalendarItemStyle(22));
      default:
        // A loader that handles no model.
        return new ModelLoader() {
          @Override
          public LoadData buildLoadData(@NonNull Object model, int width, int height, @NonNull Options options) {
            return null;
          }

          @Override
          public boolean handles(@NonNull Object model) {
            return false;
          }
        };
    }
  }

  @Override
  public void teardown() {}

  @NonNull
  @Override
  public String toString() {
    switch (typeId){
      // Only type 7 prints "NonDisposableHandle"; every other type uses Object's toString.
      case 7:
        return "NonDisposableHandle";
    }
    return super.toString();
  }

  public void updateCardRadius(CardViewDelegate holder, float cornerRadius){
    RoundRectDrawable card = ((RoundRectDrawable) holder.getCardBackground());
    CardView cardView = ((CardView) holder.getCardView());
    boolean useCompatPadding = cardView.getUseCompatPadding();
    boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
    // The drawable is updated and redrawn only when the radius, the compat padding or the
    // corner-overlap setting has changed.
    if (cornerRadius != card.cornerRadius || card.compatPadding != useCompatPadding || card.preventCorners != preventCornerOverlap) {
      card.cornerRadius = cornerRadius;
      card.compatPadding = useCompatPadding;
      card.preventCorners = preventCornerOverlap;
      card.updateBounds(null);
      card.invalidateSelf();
    }

    // Without compat padding there is no shadow padding. With it, the padding is computed from the
    // drawable's radius and shadow size and rounded up to whole pixels, with the same value on the
    // left and right and the same on the top and bottom.
    if (!cardView.getUseCompatPadding()) {
      holder.setShadowPadding(0, 0, 0, 0);
    } else {
      RoundRectDrawable self = (RoundRectDrawable) holder.getCardBackground();
      float cornerRadius1 = self.cornerRadius;
      float maxShadowSize = self.shadowSize;
      int horizontalPadding = (int) Math.ceil(CardMath.calculateHorizontalPadding(cornerRadius1, maxShadowSize, cardView.getPreventCornerOverlap()));
      int verticalPadding = (int) Math.ceil(CardMath.calculateVerticalPadding(cornerRadius1, maxShadowSize, cardView.getPreventCornerOverlap()));
      holder.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
  }
}
