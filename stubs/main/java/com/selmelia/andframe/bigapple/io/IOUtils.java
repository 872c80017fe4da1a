// Replacement of the maker's library (bigapple io), written from the app's calls: read a stream into a String.
package com.selmelia.andframe.bigapple.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * 读完整个流并按charset解码，读完后关闭流。
     */
    public static String toString(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
