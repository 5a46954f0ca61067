/*
 * Coder built from a copy of LZMA2Options: encode wraps the given stream with the options' output
 * stream, the method id is 33, and a one-byte properties value derived from the dictionary size is
 * exposed to the container.
 */
package unnamed;

public final class LzmaCoder extends Toaster implements Coder {
    public final byte[] encodedProps;
    public final org.tukaani.xz.LZMA2Options properties;

    public LzmaCoder(org.tukaani.xz.LZMA2Options encoderProperties) {
        super(18);
        this.encodedProps = new byte[1];
        // Mode 0 writes a zero byte without looking at the dictionary size.
        if (encoderProperties.getMode() == 0) {
            this.encodedProps[0] = 0;
        } else {
            // Dictionary size is floored at 4096 before taking its distance slot minus 23; for
            // 4096, 4095 has top bit 11 and next bit 1, so the slot is 23 and the byte is 0.
            this.encodedProps[0] = (byte) (org.tukaani.xz.lzma.LZMAEncoder.getDistSlot(Math.max(encoderProperties.getDictSize(), 4096) - 1) - 23);
        }
        // Holds a clone, so later changes to the caller's options object do not change what this
        // coder encodes with.
        this.properties = (org.tukaani.xz.LZMA2Options) encoderProperties.clone();
    }

    @Override // unnamed.Coder
    public final boolean supportsEndMarker() {
        return true;
    }

    @Override // unnamed.Coder
    public final org.tukaani.xz.FinishableOutputStream encode(org.tukaani.xz.FinishableOutputStream baseOutputStream, CalendarItemStyle calendarItemStyle) {
        // Buffers come from the library's default array cache.
        return this.properties.getOutputStream(baseOutputStream, org.tukaani.xz.ArrayCache.getDefaultCache());
    }

    @Override // unnamed.Coder
    public final byte[] getCoderProperties() {
        return this.encodedProps;
    }

    @Override // unnamed.Coder
    public final long getMethodId() {
        return 33L;
    }
}
