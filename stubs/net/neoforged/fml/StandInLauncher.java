// Stand-in for NeoForge's mod loading: constructs the @Mod class whose id the mods.toml names.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.common.Mod;

public final class StandInLauncher {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        launch(args[0]);
    }

    public static Object launch(String entryClassName) throws Exception {
        String modId = readModId();
        Class<?> entry = Class.forName(entryClassName);
        Mod mod = entry.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId)) {
            throw new IllegalStateException(entryClassName + " is not the @Mod(\"" + modId + "\") entry point");
        }
        // Only a no-argument constructor is used here, whereas NeoForge can also pass arguments
        // such as the mod's event bus to a @Mod constructor.
        return entry.getDeclaredConstructor().newInstance();
    }

    private static String readModId() throws IOException {
        try (InputStream in = StandInLauncher.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) {
                throw new IllegalStateException("META-INF/neoforge.mods.toml is not on the classpath");
            }
            Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException("META-INF/neoforge.mods.toml names no modId");
            }
            return matcher.group(1);
        }
    }
}
