// Stand-in for NeoForge's FMLPaths; the game directory is the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Only CONFIGDIR here; NeoForge's FMLPaths also has GAMEDIR and MODSDIR.
 */
public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Paths.get("").toAbsolutePath().resolve("config");
    }
}
