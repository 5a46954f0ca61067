package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * TextView 系列工具类。
 *
 * <p>该类负责读取与设置文本方向、布局方向、文本语言环境以及相对方向的 Drawable。</p>
 */
public abstract class TextViewHelper2 {
   /**
    * 将指定视图的文本方向更新为给定值。
    *
    * @param view 目标视图。
    * @param layoutDirection 新的文本方向。
    */
   public static void setTextDirection(View view, int layoutDirection) {
      // The value is passed to setTextDirection, so it must be a text-direction constant despite
      // the parameter name.
      view.setTextDirection(layoutDirection);
   }

   /**
    * 查询视图当前的文本方向。
    *
    * @param view 目标视图。
    * @return 当前文本方向。
    */
   public static int getTextDirection(View view) {
      return view.getTextDirection();
   }

   /**
    * 读取视图的布局方向。
    *
    * @param view 目标视图。
    * @return 当前布局方向。
    */
   public static int getLayoutDirection(View view) {
      return view.getLayoutDirection();
   }

   /**
    * 返回 TextView 当前的文本语言环境。
    *
    * @param textView 目标文本视图。
    * @return 文本语言环境。
    */
   public static Locale getTextLocale(TextView textView) {
      return textView.getTextLocale();
   }

   /**
    * 为 TextView 设置相对方向的四周 Drawable。
    *
    * @param textView 目标文本视图。
    * @param start 起始端 Drawable。
    * @param top 顶部 Drawable。
    * @param end 结束端 Drawable。
    * @param bottom 底部 Drawable。
    */
   public static void setRelativeDrawables(TextView textView, Drawable start, Drawable top, Drawable end,
                                           Drawable bottom) {
      // Start and end follow the layout direction and swap sides in RTL. These drawables keep
      // their existing bounds, so setBounds must already have been called or they will not show.
      textView.setCompoundDrawablesRelative(start, top, end, bottom);
   }

   /**
    * 为 TextView 设置相对方向的四周图标资源。
    *
    * @param textView 目标文本视图。
    * @param start 起始端图标资源。
    * @param top 顶部图标资源。
    * @param end 结束端图标资源。
    * @param bottom 底部图标资源。
    */
   public static void setRelativeDrawableIds(TextView textView, int start, int top, int end, int bottom) {
      // A resource id of 0 leaves that side without a drawable. Bounds come from each drawable's
      // intrinsic size.
      textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
   }

   /**
    * 为 TextView 设置相对方向的四周 Drawable（带固有边界）。
    *
    * @param textView 目标文本视图。
    * @param start 起始端 Drawable，可为 {@code null}。
    * @param top 顶部 Drawable，可为 {@code null}。
    * @param end 结束端 Drawable，可为 {@code null}。
    * @param bottom 底部 Drawable，可为 {@code null}。
    */
   public static void setRelativeDrawablesWithIntrinsicBounds(TextView textView, Drawable start, Drawable top,
                                                              Drawable end, Drawable bottom) {
      // Each non-null drawable is sized to its intrinsic width and height, overwriting any bounds
      // set earlier.
      textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
   }

   /**
    * 获取 TextView 的相对方向四周 Drawable。
    *
    * @param textView 目标文本视图。
    * @return 长度为 4 的 Drawable 数组，分别对应起始、顶部、结束与底部。
    */
   public static Drawable[] getRelativeDrawables(TextView textView) {
      // Entries for sides with no drawable are null.
      return textView.getCompoundDrawablesRelative();
   }
}
