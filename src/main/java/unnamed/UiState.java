package unnamed;

/**
 * MainActivity's slot for UI state kept across a recreation. Nothing is stored in it yet: the
 * activity's state goes through onSaveInstanceState.
 */
public final class UiState {
}
