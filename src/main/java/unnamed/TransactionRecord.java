package unnamed;

import java.util.ArrayList;

/**
 * The parts of a fragment back-stack record that BackStackState saves: its ops (ViewState) and
 * the transaction's settings.
 */
public class TransactionRecord {
    public final ArrayList ops = new ArrayList();
    public boolean addedToBackStack;
    public int transitionKind;
    public String name;
    public int index = -1;
    public int titleRes;
    public CharSequence title;
    public int shortTitleRes;
    public CharSequence shortTitle;
    public ArrayList sharedSourceNames;
    public ArrayList sharedTargetNames;
    public boolean reorderingAllowed;
}
