package unnamed;

/** Shows or hides what a transition animates. */
public interface TransitionController {
    void setVisible(boolean visible);
}
