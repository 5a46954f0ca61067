/*
 * Wraps a Throwable, which the constructor passes to requireNonNull first, as a serializable
 * failure value. Its hash comes from the exception, and two failures are equal when areEqual
 * judges their exceptions equal.
 */
package unnamed;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class ResultFailure implements Serializable {

    public final Throwable exception;

    public ResultFailure(@NotNull Throwable exception) {
        Preconditions.requireNonNull(exception, "exception");
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ResultFailure && Preconditions.areEqual(this.exception, ((ResultFailure) other).exception);
    }

    @Override
    public final int hashCode() {
        return exception.hashCode();
    }

    @Override
    public final String toString() {
        // Renders as "Failure(" followed by the exception's own toString and ")".
        return "Failure(" + exception + ')';
    }
}
