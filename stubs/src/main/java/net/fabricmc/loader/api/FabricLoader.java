// Stand-in for Fabric Loader's FabricLoader: the run directory (property bondcraft.runDir, else the working directory) and its config folder.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The run directory; read on each call so a test can point it elsewhere. */
    public Path getGameDir() {
        return Path.of(System.getProperty("bondcraft.runDir", System.getProperty("user.dir"))).toAbsolutePath();
    }

    /** {@code <run dir>/config}, created if missing. */
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot create " + dir, e);
        }
    }
}
