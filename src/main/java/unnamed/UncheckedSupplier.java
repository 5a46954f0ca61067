/*
 * Adapts a commons-io IOSupplier to java.util.function.Supplier. get returns the loader's value,
 * and an IOException goes through IcuFormatUtils.wrapIoException, whose result get throws.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Supplier;

public final class UncheckedSupplier implements Supplier {
    public final org.apache.commons.io.function.IOSupplier loader;

    public UncheckedSupplier(org.apache.commons.io.function.IOSupplier loader) {
        this.loader = loader;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        try {
            return this.loader.get();
        } catch (IOException e) {
            throw IcuFormatUtils.wrapIoException(e);
        }
    }
}
