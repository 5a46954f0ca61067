package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Depending on the constructor used: Bitmap compressing transcoder, bottom sheet state command
 * or alert dialog builder.
 */
public final class DialogCompressHandler implements
        AccessibilityViewCommand, ResourceTranscoder {

    /**
     * The meaning of payload depends on the constructor: a compress format, a bottom sheet
     * behavior, or dialog params. Each method casts it to the type it expects.
     */
    public final Object payload;
    public final int value;

    /**
     * An enum argument such as Bitmap.CompressFormat is Serializable, so overload resolution picks
     * this constructor over the Object one.
     */
    public DialogCompressHandler(int value, Serializable payload) {
        this.value = value;
        this.payload = payload;
    }

    /**
     * 执行资源转换操作，将Bitmap资源转换为字节数组形式
     * Performs resource conversion operation, converting Bitmap resource to byte array form
     *
     * @param resource 待转换的可释放Bitmap资源 Releasable Bitmap resource to be converted
     * @param options 资源编码配置选项 Resource encoding configuration options
     * @return 包含压缩后Bitmap数据的BytesResource实例 BytesResource instance containing compressed Bitmap data
     */
    @Override
    public Resource transcode(Resource resource, Options options) {
        // The value field is the compression quality. The input resource is recycled once its
        // bytes are copied out.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((Bitmap)resource.get())
                .compress((Bitmap.CompressFormat)payload, value, stream);
        resource.recycle();
        return new BytesResource(stream.toByteArray());
    }

    public DialogCompressHandler(int which, Object message) {
        this.payload = message;
        this.value = which;
    }

    /**
     * Defaults to JPEG at quality 100.
     */
    public DialogCompressHandler() {
        this.payload = Bitmap.CompressFormat.JPEG;
        this.value = 100;
    }

    /**
     * The resolved theme id is kept in value and later passed to the dialog constructor.
     */
    public DialogCompressHandler(Context context) {
        int themeResId = resolveDialogTheme(context, 0);
        this.payload = new DialogParams(
                new ContextThemeWrapper(context,
                        resolveDialogTheme(context, themeResId)));
        this.value = themeResId;
    }

    @Override
    public boolean perform(View v, AccessibilityViewCommand.CommandArguments arguments) {
        ((BottomSheetBehavior)payload).setState(value);
        // Always reports the click as handled.
        return true;
    }

    public AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(((DialogParams)payload).context, value);
        DialogParams P = (DialogParams)payload;
        AlertDialog.Builder C = builder;
        // A custom view takes the place of the title and icon.
        if (P.customView != null) {
            C.setCustomTitle(P.customView);
        } else {
            if (P.title != null) {
                C.setTitle(P.title);
            }

            if (P.icon != null) {
                C.setIcon(P.icon);
            }
        }

        if (P.adapter != null) {
            ListAdapter adapter = P.adapter != null
                    ? P.adapter
                    : new ArrayAdapter<CharSequence>(P.context,
                    android.R.layout.select_dialog_singlechoice, android.R.id.text1);

            if (P.singleChoice) {
                // The list is in single-choice mode with checkedItem preselected.
                C.setSingleChoiceItems(adapter, P.checkedItem, P.onClickListener);
            } else {
                C.setAdapter(adapter, P.onClickListener);
            }
        }

        // Every dialog built here is cancelable. Cancel and dismiss listeners are cleared, and
        // only a key listener is copied over.
        C.setCancelable(true);
        AlertDialog dialog = C.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogInterface.OnKeyListener mOnKeyListener = ((DialogParams)payload).onKeyListener;
        if (mOnKeyListener != null) {
            dialog.setOnKeyListener(mOnKeyListener);
        }

        return dialog;
    }

    /** A theme id of 0x01000000 or above is used as is; otherwise the context's alertDialogTheme. */
    public static int resolveDialogTheme(Context context, int resid) {
        if (((resid >>> 24) & 0xFF) >= 1) {
            return resid;
        }
        android.util.TypedValue outValue = new android.util.TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }
}
