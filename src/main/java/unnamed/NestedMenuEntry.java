package unnamed;

/** One shown level of a NestedMenuPopup: the popup window it is shown in. */
public class NestedMenuEntry {
    public final MenuPopupPresenter window;

    public NestedMenuEntry(MenuPopupPresenter window) {
        this.window = window;
    }
}
