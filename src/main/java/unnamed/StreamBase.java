package unnamed;

/** Marker of the stream types of the archive code. */
public interface StreamBase {
}
