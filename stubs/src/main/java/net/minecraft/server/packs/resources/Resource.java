// Stand-in for the host: one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Holds a pack id and a stream supplier; each open call asks the supplier for a new stream, and
 * openAsReader decodes it as UTF-8.
 */
public class Resource {
    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final String packId;
    private final IoSupplier streamSupplier;

    public Resource(String packId, IoSupplier streamSupplier) {
        this.packId = packId;
        this.streamSupplier = streamSupplier;
    }

    public String sourcePackId() {
        return packId;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }
}
