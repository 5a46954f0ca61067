/*
 * Ties an okio AsyncTimeout to a socket. When the timeout fires, the socket is closed so that
 * blocked reads or writes fail. The timeout is surfaced as a SocketTimeoutException.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SocketTimeoutHandler extends okio.AsyncTimeout {
    public final Socket s;

    public SocketTimeoutHandler(Socket s) {
        super();
        this.s = s;
    }

    @Override
    public final IOException newTimeoutException(IOException cause) {
        // The message is always "timeout". Any original I/O error is chained as the cause.
        SocketTimeoutException e = new SocketTimeoutException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    @Override
    public final void timedOut() {
        Socket socket = this.s;
        try {
            // A close that throws an Exception is logged at WARNING and swallowed.
            socket.close();
        } catch (Exception e) {
            Logger logger = Logs.logger;
            Level level = Level.WARNING;
            StringBuilder sb = new StringBuilder("Failed to close timed out socket ");
            sb.append(socket);
            logger.log(level, sb.toString(), e);
        } catch (AssertionError e3) {
            // An AssertionError is swallowed only when ApkInstallUtils.isGetsocknameFailure
            // accepts it. Any other AssertionError propagates.
            if (ApkInstallUtils.isGetsocknameFailure(e3)) {
                Logger logger2 = Logs.logger;
                Level level2 = Level.WARNING;
                StringBuilder sb2 = new StringBuilder("Failed to close timed out socket ");
                sb2.append(socket);
                logger2.log(level2, sb2.toString(), e3);
                return;
            }
            throw e3;
        }
    }
}
