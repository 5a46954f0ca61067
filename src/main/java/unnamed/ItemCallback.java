package unnamed;

/**
 * The rename callback of a document's action menu (ArchiveDialogClickListener2); it is the
 * ExtractListener that showRenameDialog reports the rename to.
 */
public interface ItemCallback extends ExtractListener {
}
