package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.SavedStateHandle;

import java.util.Iterator;
import java.util.Map;
import androidx.savedstate.SavedStateRegistry;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Writes the restored state and the lazily created store of an activity into a {@link Bundle}.
 */
public final class SavedStateProvider implements SavedStateRegistry.SavedStateProvider {

  public SavedStateProvider(
      SavedStateRegistry registry,
      final ComponentActivity activity
  ) {
    // registry must be non-null; it is checked before any field is set.
    Intrinsics.checkNotNullParameter(registry, "savedStateRegistry");
    this.registry = registry;
    StoreFactory factory = new StoreFactory(3, activity);
    // The store is reached through lazyProvider on every save.
    lazyProvider = LazyKt.lazy(factory);
  }

  @Override
  public Bundle saveState() {
    Bundle result = new Bundle();
    // When nothing was restored, the result starts empty.
    Bundle restoredState = this.restoredState;
    if (restoredState != null) {
      result.putAll(restoredState);
    }
    Iterator iterator =
        ((LruCacheStore) lazyProvider.getValue()).cache.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      String key = (String) entry.getKey();
      Object provider = entry.getValue();
      result.putBundle(key, ((SavedStateHandle) provider).savedStateProvider().saveState());
    }
    restored = false;
    return result;
  }

  public final SavedStateRegistry registry;

  /**
   * Lazily created store whose entries are written on save.
   */
  public final Lazy lazyProvider;

  /**
   * State restored earlier, copied into every saved bundle.
   */
  public Bundle restoredState;

  public boolean restored;
}
