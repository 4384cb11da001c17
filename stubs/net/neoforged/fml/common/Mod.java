// Stand-in for NeoForge's @Mod annotation; the real one comes with the game, never in the mod's jar.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
    /** The mod id, as named in META-INF/neoforge.mods.toml. */
    String value();
}
