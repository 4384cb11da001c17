/*
 * Loaded by NeoForge as mod ucl, it runs the shared library setup and logs completion.
 */
package from.discorde.neoforge;

import from.discorde.ucl.common.UnnamedCommonLibrary;

import net.neoforged.fml.common.Mod;

@Mod("ucl")
public class NeoforgeEntrypoint {
    public NeoforgeEntrypoint() {
        UnnamedCommonLibrary.initialize();
        UnnamedCommonLibrary.LOGGER.info("Neoforge initialised.");
    }
}
