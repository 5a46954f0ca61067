package unnamed;

/** Handles the back key of a dialog; true means the key was used and the dialog stays open. */
public interface EmptyBackHandler {
    boolean handleBack();
}
