package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController.RecycleListView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Depending on the constructor used: Bitmap compressing transcoder, bottom sheet state command
 * or alert dialog builder.
 */
public final class DialogCompressHandler implements
        ResourceEncoder, ResourceTranscoder {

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
        int themeResId = AlertDialogCompat.resolveDialogTheme(context, 0);
        this.payload = new DialogParams(
                new ContextThemeWrapper(context,
                        AlertDialogCompat.resolveDialogTheme(context, themeResId)));
        this.value = themeResId;
    }

    @Override
    public boolean onClick(View v) {
        ((BottomSheetBehavior)payload).H(value);
        // Always reports the click as handled.
        return true;
    }

    public AlertDialogCompat createDialog() {
        AlertDialogCompat dialog = new AlertDialogCompat(((DialogParams)payload).context, value);
        DialogParams P = (DialogParams)payload;
        DialogController C = dialog.controller;
        // A custom view takes the place of the title and icon. Existing views are updated only if
        // they are already created.
        if (P.customView != null) {
            C.customView = P.customView;
        } else {
            if (P.title != null) {
                C.title = P.title;
                if (C.titleView != null) {
                    C.titleView.setText(P.title);
                }
            }

            if (P.icon != null) {
                C.icon = P.icon;
                if (C.iconView != null) {
                    C.iconView.setVisibility(View.VISIBLE);
                    C.iconView.setImageDrawable(P.icon);
                }
            }
        }

        if (P.adapter != null) {
            RecycleListView listView =
                    (RecycleListView) P.inflater
                    .inflate(C.listItemLayout, null);

            int layout = P.singleChoice ? C.singleChoiceItemLayout
                    : C.multiChoiceItemLayout;
            ListAdapter adapter = P.adapter != null
                    ? (ListAdapter) P.adapter
                    : new DefaultArrayAdapter(P.context,
                    layout, android.R.id.text1, null);
            C.adapter = adapter;
            C.checkedItem = P.checkedItem;

            if (P.onClickListener != null) {
                listView.setOnItemClickListener(new OnItemClickAdapter(P, C));
            }

            if (P.singleChoice) {
                // 1 is ListView.CHOICE_MODE_SINGLE.
                listView.setChoiceMode(1);
            }

            C.listView = listView;
        }

        // Every dialog built here is cancelable. Cancel and dismiss listeners are cleared, and
        // only a key listener is copied over.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        MenuDialogListener mOnKeyListener = ((DialogParams)payload).onKeyListener;
        if (mOnKeyListener != null) {
            dialog.setOnKeyListener(mOnKeyListener);
        }

        return dialog;
    }
}
