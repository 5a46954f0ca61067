package unnamed;

import androidx.fragment.app.Fragment;

import java.util.UUID;

/**
 * A Fragment with the unique id it is saved under (the fragment's own id is package-private).
 */
public class HostFragment extends Fragment {
    public final String uniqueId = UUID.randomUUID().toString();
}
