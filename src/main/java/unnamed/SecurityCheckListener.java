package unnamed;

/**
 * Receives the outcome of SecurityCheck's asynchronous checks, on the checking thread: the full
 * check reports once, the background monitor each time it finds a threat.
 */
public interface SecurityCheckListener {
    void onSecurityCheckResult(boolean secure);
}
