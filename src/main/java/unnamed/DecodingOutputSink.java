package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;

// 输出解码适配器
// 将数据解码后写入输出流
public final class DecodingOutputSink extends OutputOrigin {

    /**
     * The wrapped object must be a Writer, because both getters cast it.
     */
    public DecodingOutputSink(Object output) {
        super(output);
    }

    @Override
    public final OutputStream getOutputStream(OpenOption... options) throws IOException {
        int bufferSize = WriterBackedStream.BUFFER_SIZE;
        DecodingReaderFactory factory = new DecodingReaderFactory();
        factory.decoder = factory.getCharset().newDecoder();
        DecodingReaderFactory configured = (DecodingReaderFactory) factory.setWriter((Writer) origin);
        configured.applyCharset(Charset.defaultCharset());
        return new WriterBackedStream(configured.getWriter(), configured.decoder, configured.getBufferSize());
    }

    @Override
    public final Writer getWriter(Charset cs, OpenOption... options) {
        return (Writer) origin;
    }
}
