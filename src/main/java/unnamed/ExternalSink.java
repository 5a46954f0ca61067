package unnamed;

/** Type of ApkInstallUtils.sharedCache, a slot that nothing in the app fills or reads. */
public interface ExternalSink {
}
