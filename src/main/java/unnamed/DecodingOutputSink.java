/*
 * Adapts a Writer held as a Commons IO origin: getWriter returns it directly, while
 * getOutputStream wraps it so that bytes written are decoded into characters for it.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;

// 输出解码适配器
// 将数据解码后写入输出流
public final class DecodingOutputSink extends org.apache.commons.io.build.AbstractOrigin {

    public DecodingOutputSink(Object output) {
        super(output);
    }

    @Override
    public final OutputStream getOutputStream(OpenOption... options) throws IOException {
        int bufferSize = org.apache.commons.io.IOUtils.DEFAULT_BUFFER_SIZE;
        DecodingReaderFactory factory = new DecodingReaderFactory();
        factory.decoder = factory.getCharset().newDecoder();
        // get() must hold a Writer, otherwise this cast throws ClassCastException.
        DecodingReaderFactory configured = (DecodingReaderFactory) factory.setWriter((Writer) get());
        // The platform default charset is applied after the writer is set.
        configured.applyCharset(Charset.defaultCharset());
        return (OutputStream) configured.get();
    }

    @Override
    public final Writer getWriter(Charset cs, OpenOption... options) {
        return (Writer) get();
    }
}
