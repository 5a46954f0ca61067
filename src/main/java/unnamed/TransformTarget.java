package unnamed;

/** What ApkInstallUtils.applyTransform moves; no subclass in the app takes that role. */
public interface TransformTarget {
}
