package unnamed;

/** Volume of a parse in progress; ParseState keeps a slot for it, nothing fills it yet. */
public final class VolumeInfo {
}
