package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.window.OnBackInvokedDispatcher;

import com.evbevan.mixia.R;

/**
 * Dialog that keeps its own lifecycle, saved-state and back-press dispatcher, and routes content,
 * title and views through a DialogDelegate.
 */
public abstract class ThemedDialog extends Dialog implements LifecycleOwner, LifecycleOwner2, OnBackPressedDispatcherOwner {
  public androidx.lifecycle.a lifecycleRegistry;
  public final SavedStateController savedStateController = new SavedStateController(this);
  public final androidx.activity.a onBackPressedDispatcher = new androidx.activity.a(new CallWrapper(6, this));
  public final KeyEventForwarder inflaterFactory;
  public DialogDelegate delegate;

  /**
   * A theme id of 0 means the context theme's dialogTheme attribute is used; any nonzero id is
   * returned unchanged.
   */
  private static int resolveThemeId(Context context, int resId) {
    if (resId == 0) {
      TypedValue out = new TypedValue();
      context.getTheme().resolveAttribute(R.attr.dialogTheme, out, true);
      resId = out.resourceId;
    }
    return resId;
  }

  public ThemedDialog(Context context, int themeResId) {
    super(context, resolveThemeId(context, themeResId));
    inflaterFactory = new KeyEventForwarder(this);
    // The window already exists after super, and getDelegate hands it to the delegate.
    final DialogDelegateBase delegate = getDelegate();
    // The resolved id is not kept by super, so it is resolved again here so that the delegate gets
    // the same theme as the window.
    int resolvedTheme = resolveThemeId(context, themeResId);
    ((DialogDelegate) delegate).themeResId = resolvedTheme;
    delegate.create();
  }

  // Lets the back-press fallback reach the platform implementation.
  public static void callSuperOnBackPressed(ThemedDialog dialog) {
    dialog.superOnBackPressed();
  }

  @Override
  public final void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
    // The sub-decor must be built first, because its content parent is looked up right after.
    final DialogDelegate delegate = (DialogDelegate) getDelegate();
    delegate.ensureSubDecor();
    ViewGroup parent = (ViewGroup) delegate.subDecor.findViewById(android.R.id.content);
    parent.addView(view, params);
    // The window callback is told that content changed, which addView alone does not do.
    delegate.windowCallback.notifyContentChanged(delegate.window.getCallback());
  }

  @Override
  public final SavedStateStore getSavedStateStore() {
    return (SavedStateStore) savedStateController.registry;
  }

  /**
   * The delegate is created once, on first use; later calls return the same instance.
   */
  public final DialogDelegateBase getDelegate() {
    if (delegate == null) {
      // reads the shared executor before the first delegate is created
      final SerialExecutor executor = DialogDelegateBase.serialExecutor;
      final Context context = getContext();
      final Window window = getWindow();
      delegate = new DialogDelegate(context, window, this, this);
    }
    return delegate;
  }

  /**
   * Order matters: platform onCreate first, then on API 33+ back events are linked to the platform
   * dispatcher, then saved state is restored before ON_CREATE so observers see restored values.
   */
  public final void performCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= 33) {
      OnBackInvokedDispatcher backInvokedDispatcher = getOnBackInvokedDispatcher();
      onBackPressedDispatcher.e = backInvokedDispatcher;
      onBackPressedDispatcher.c(onBackPressedDispatcher.g);
    }
    savedStateController.restore(savedInstanceState);
    // Any of the lifecycle entry points may run first, so each creates the registry if it is
    // missing.
    androidx.lifecycle.a reg = lifecycleRegistry;
    if (reg == null) {
      reg = new androidx.lifecycle.a(this);
      lifecycleRegistry = reg;
    }
    reg.d(LifecycleEvent.ON_CREATE);
  }

  @Override
  public final void onBackPressed() {
    onBackPressedDispatcher.b();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    final DialogDelegate delegate = (DialogDelegate) getDelegate();
    LayoutInflater inflater = LayoutInflater.from(delegate.context);
    // LayoutInflater accepts only one factory, so the delegate is installed only when none is set.
    if (inflater.getFactory() == null) {
      inflater.setFactory2(delegate);
    } else {
      // an existing factory is left in place
      inflater.getFactory2();
    }
    performCreate(savedInstanceState);
    getDelegate().create();
  }

  @Override
  public final void dismiss() {
    // The platform dismiss runs first, and the delegate is destroyed afterwards.
    super.dismiss();
    final DialogDelegateBase delegate = getDelegate();
    delegate.destroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    androidx.lifecycle.a reg = lifecycleRegistry;
    if (reg == null) {
      reg = new androidx.lifecycle.a(this);
      lifecycleRegistry = reg;
    }
    // Starting moves the lifecycle straight to ON_RESUME.
    reg.d(LifecycleEvent.ON_RESUME);
  }

  public final void performDestroy() {
    androidx.lifecycle.a reg = lifecycleRegistry;
    if (reg == null) {
      reg = new androidx.lifecycle.a(this);
      lifecycleRegistry = reg;
    }
    reg.d(LifecycleEvent.ON_DESTROY);
    // After ON_DESTROY the registry is dropped, so a later start or getLifecycle builds a fresh
    // one.
    lifecycleRegistry = null;
    // The platform onStop is reached only through here, because the onStop override does not call
    // super itself.
    super.onStop();
  }

  @Override
  public final void onStop() {
    // Stopping ends the lifecycle with ON_DESTROY. Action bar animation is then disabled and any
    // running animation is cancelled.
    performDestroy();
    final DialogDelegate delegate = (DialogDelegate) getDelegate();
    delegate.initActionBar();
    ActionBarDelegate ab = delegate.actionBar;
    if (ab != null) {
      ab.animationEnabled = false;
      ActionBarCallback cb = ab.runningAnimation;
      if (cb != null) {
        cb.cancel();
      }
    }
  }

  /**
   * This lets the key forwarder reach platform dispatch without re-entering the override below.
   */
  public final boolean superDispatchKeyEvent(KeyEvent event) {
    return super.dispatchKeyEvent(event);
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    View decor = getWindow().getDecorView();
    KeyEventForwarder listener = inflaterFactory;
    return FolderZipper.dispatchKeyEventCompat(listener, decor, this, event);
  }

  @Override
  public final androidx.lifecycle.a getLifecycle() {
    androidx.lifecycle.a reg = lifecycleRegistry;
    if (reg == null) {
      reg = new androidx.lifecycle.a(this);
      lifecycleRegistry = reg;
    }
    return reg;
  }

  @Override
  public final Bundle onSaveInstanceState() {
    Bundle outState = super.onSaveInstanceState();
    savedStateController.save(outState);
    return outState;
  }

  @Override
  public final void invalidateOptionsMenu() {
    final DialogDelegateBase delegate = (DialogDelegateBase) getDelegate();
    delegate.invalidateOptionsMenu();
  }

  @Override
  public void setContentView(int layoutResID) {
    final DialogDelegateBase delegate = getDelegate();
    delegate.setContentView(layoutResID);
  }

  @Override
  public void setContentView(View view) {
    final DialogDelegateBase delegate = getDelegate();
    delegate.setContentView(view);
  }

  @Override
  public void setContentView(View contentView, ViewGroup.LayoutParams params) {
    DialogDelegateBase b = getDelegate();
    b.setContentView(contentView, params);
  }

  @Override
  public final void setTitle(int titleId) {
    super.setTitle(titleId);
    String str = getContext().getString(titleId);
    final DialogDelegateBase delegate = (DialogDelegateBase) getDelegate();
    delegate.setTitle(str);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    final DialogDelegateBase delegate = (DialogDelegateBase) getDelegate();
    delegate.setTitle(title);
  }

  @Override
  public final View findViewById(int id) {
    final DialogDelegate delegate = (DialogDelegate) getDelegate();
    delegate.ensureSubDecor();
    return delegate.window.findViewById(id);
  }

  /**
   * onBackPressed is routed to the dispatcher, so this is the only path to the platform back
   * behaviour.
   */
  private void superOnBackPressed() {
    super.onBackPressed();
  }
}
