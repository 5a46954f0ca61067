package unnamed;

public interface ItemFilter {
    /**
     * Predicate over MenuEntry items. The caller decides what a true or false result does.
     */
    public boolean accept(MenuEntry item);
}
