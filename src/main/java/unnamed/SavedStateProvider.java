package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes the restored state and the lazily created store of an activity into a {@link Bundle}.
 */
public final class SavedStateProvider implements BundleSaver {

  public SavedStateProvider(
      CompoundButtonHelper registry,
      final ComponentActivity activity
  ) {
    // registry must be non-null; it is checked before any field is set.
    Checks.requireNonNull(registry, "savedStateRegistry");
    this.registry = registry;
    StoreFactory factory = new StoreFactory(3, activity);
    // The store is reached through lazyProvider on every save.
    lazyProvider = new LazyValue(factory);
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
    if (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      String key = (String) entry.getKey();
      Object provider = entry.getValue();
      throw new ClassCastException();
    }
    // Reached only when the store has no entries; any entry makes this method throw instead.
    restored = false;
    return result;
  }

  public final CompoundButtonHelper registry;

  /**
   * Lazily created store whose entries are written on save.
   */
  public final LazyValue lazyProvider;

  /**
   * State restored earlier, copied into every saved bundle.
   */
  public Bundle restoredState;

  public boolean restored;
}
