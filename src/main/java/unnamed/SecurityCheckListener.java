package unnamed;

/**
 * Receives the outcome of SecurityCheck's asynchronous checks. SecurityCheck accepts it but does
 * not call it: the checks only log what they find.
 */
public interface SecurityCheckListener {
}
