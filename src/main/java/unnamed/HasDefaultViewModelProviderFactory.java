package unnamed;

/**
 * An owner that hands default extras to the ViewModel factories it is asked for.
 */
public interface HasDefaultViewModelProviderFactory {
    ForwardingSink getDefaultViewModelCreationExtras();
}
