/*
 * Sends lifecycle events through a lifecycle registry: onCreate reaches performCreate, which
 * restores saved state and sends ON_CREATE. onStart sends ON_RESUME, and onStop sends ON_DESTROY
 * and drops the registry, so the next lifecycle access creates a fresh one. Back presses go to the
 * AndroidX dispatcher, which falls back to the platform handler through a static helper. Key
 * events pass through KeyEventDispatcher with a KeyEventForwarder. Subclasses that override
 * onCreate, onStart, setContentView or setTitle must call super to keep these paths working.
 */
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

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import com.evbevan.mixia.R;

/**
 * Dialog that keeps its own lifecycle, saved-state and back-press dispatcher, and routes content,
 * title and views through an AppCompatDelegate.
 */
public abstract class ThemedDialog extends Dialog implements LifecycleOwner, SavedStateRegistryOwner, OnBackPressedDispatcherOwner {
  /**
   * Created on first use by each accessor, and set back to null after ON_DESTROY.
   */
  public LifecycleRegistry lifecycleRegistry;
  public final SavedStateRegistryController savedStateController = SavedStateRegistryController.create(this);
  /**
   * The fallback runs when no enabled callback takes the back press and calls the platform
   * onBackPressed.
   */
  public final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(() -> callSuperOnBackPressed(this));
  /**
   * Passed to KeyEventDispatcher in dispatchKeyEvent.
   */
  public final KeyEventForwarder inflaterFactory;
  public AppCompatDelegate delegate;

  /**
   * Zero means use the theme's dialogTheme attribute, for example 0 becomes that attribute's
   * resource id; any nonzero id is returned unchanged.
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
    // The id is resolved for the super call and again for the delegate, which is given the same
    // theme.
    super(context, resolveThemeId(context, themeResId));
    inflaterFactory = new KeyEventForwarder(this);
    final AppCompatDelegate delegate = getDelegate();
    int resolvedTheme = resolveThemeId(context, themeResId);
    delegate.setTheme(resolvedTheme);
    // The delegate is first created with no saved state; onCreate calls it again with the real
    // bundle.
    delegate.onCreate(null);
  }

  // Lets the back-press fallback reach the platform implementation.
  public static void callSuperOnBackPressed(ThemedDialog dialog) {
    dialog.superOnBackPressed();
  }

  @Override
  public final void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
    // The delegate builds the sub-decor first, adds the view to its content parent and tells the
    // window callback that content changed, which addView alone does not do.
    final AppCompatDelegate delegate = getDelegate();
    delegate.addContentView(view, params);
  }

  @Override
  public final SavedStateRegistry getSavedStateRegistry() {
    return savedStateController.getSavedStateRegistry();
  }

  @Override
  public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
    return onBackPressedDispatcher;
  }

  public final AppCompatDelegate getDelegate() {
    // The delegate is created once and reused by every later call.
    if (delegate == null) {
      final Context context = getContext();
      final Window window = getWindow();
      delegate = AppCompatDelegate.create(this, null);
    }
    return delegate;
  }

  public final void performCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // From API 33 on, the dispatcher is linked to the platform back-invoked dispatcher so system
    // back gestures reach it.
    if (Build.VERSION.SDK_INT >= 33) {
      OnBackInvokedDispatcher backInvokedDispatcher = getOnBackInvokedDispatcher();
      onBackPressedDispatcher.setOnBackInvokedDispatcher(backInvokedDispatcher);
    }
    // The restore has to come before ON_CREATE, because the controller rejects a restore once the
    // lifecycle has moved past INITIALIZED.
    savedStateController.performRestore(savedInstanceState);
    LifecycleRegistry reg = lifecycleRegistry;
    if (reg == null) {
      reg = new LifecycleRegistry(this);
      lifecycleRegistry = reg;
    }
    reg.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
  }

  @Override
  public final void onBackPressed() {
    // The dispatcher runs enabled callbacks first and reaches super.onBackPressed only through the
    // fallback.
    onBackPressedDispatcher.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    final AppCompatDelegate delegate = getDelegate();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // The delegate's view factory is installed only when the inflater has none, because an
    // inflater accepts only one factory.
    if (inflater.getFactory() == null) {
      delegate.installViewFactory();
    } else {
      // an existing factory is left in place
      inflater.getFactory2();
    }
    // The lifecycle reaches CREATED before the delegate sees the saved state.
    performCreate(savedInstanceState);
    getDelegate().onCreate(savedInstanceState);
  }

  @Override
  public final void dismiss() {
    super.dismiss();
    final AppCompatDelegate delegate = getDelegate();
    // The delegate is destroyed after the window is dismissed.
    delegate.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    LifecycleRegistry reg = lifecycleRegistry;
    if (reg == null) {
      reg = new LifecycleRegistry(this);
      lifecycleRegistry = reg;
    }
    // Moving straight to ON_RESUME also gives observers ON_START, because the registry passes
    // through each state in between.
    reg.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
  }

  public final void performDestroy() {
    LifecycleRegistry reg = lifecycleRegistry;
    if (reg == null) {
      reg = new LifecycleRegistry(this);
      lifecycleRegistry = reg;
    }
    reg.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    // Dropping the registry means the next access starts a new lifecycle from INITIALIZED.
    lifecycleRegistry = null;
    // The platform onStop is called from here, not from onStop itself.
    super.onStop();
  }

  @Override
  public final void onStop() {
    performDestroy();
    final AppCompatDelegate delegate = getDelegate();
    ActionBar ab = delegate.getSupportActionBar();
    if (ab != null) {
      // Turning the animation off also cancels a running one.
      ab.setShowHideAnimationEnabled(false);
    }
  }

  /**
   * Lets other code reach the platform key dispatch, which the override below hides.
   */
  public final boolean superDispatchKeyEvent(KeyEvent event) {
    return super.dispatchKeyEvent(event);
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    View decor = getWindow().getDecorView();
    KeyEventForwarder listener = inflaterFactory;
    // KeyEventDispatcher passes the event to the forwarder and decor view first, and to this
    // dialog's own handling after them.
    return KeyEventDispatcher.dispatchKeyEvent(listener, decor, this, event);
  }

  @Override
  public final LifecycleRegistry getLifecycle() {
    LifecycleRegistry reg = lifecycleRegistry;
    if (reg == null) {
      reg = new LifecycleRegistry(this);
      lifecycleRegistry = reg;
    }
    return reg;
  }

  @Override
  public final Bundle onSaveInstanceState() {
    Bundle outState = super.onSaveInstanceState();
    // Saved-state providers write into the same bundle the platform created.
    savedStateController.performSave(outState);
    return outState;
  }

  @Override
  public final void invalidateOptionsMenu() {
    final AppCompatDelegate delegate = getDelegate();
    delegate.invalidateOptionsMenu();
  }

  @Override
  public void setContentView(int layoutResID) {
    final AppCompatDelegate delegate = getDelegate();
    delegate.setContentView(layoutResID);
  }

  @Override
  public void setContentView(View view) {
    final AppCompatDelegate delegate = getDelegate();
    delegate.setContentView(view);
  }

  @Override
  public void setContentView(View contentView, ViewGroup.LayoutParams params) {
    AppCompatDelegate b = getDelegate();
    b.setContentView(contentView, params);
  }

  @Override
  public final void setTitle(int titleId) {
    super.setTitle(titleId);
    // The delegate takes the resolved text, so the resource id is looked up here.
    String str = getContext().getString(titleId);
    final AppCompatDelegate delegate = getDelegate();
    delegate.setTitle(str);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    final AppCompatDelegate delegate = getDelegate();
    delegate.setTitle(title);
  }

  @Override
  public final View findViewById(int id) {
    final AppCompatDelegate delegate = getDelegate();
    // The delegate builds the sub-decor first, then looks the id up in the window.
    return delegate.findViewById(id);
  }

  private void superOnBackPressed() {
    super.onBackPressed();
  }
}
