package from.discorde.ucl.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Exemple de classe de configuration avec gestion automatique du chemin .minecraft/config
 * et initialisation via createAndLoad().
 */
public final class ExampleConfiguration extends ExampleConfigModel {
    // Instance statique de Gson
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .serializeNulls()
            .create();

    private ExampleConfiguration() {
        // Constructeur privé
    }

    /**
     * Charge la configuration depuis le dossier config ou la crée depuis le modèle d'usine si absente.
     *
     * @return l'instance de la configuration
     */
    public static ExampleConfiguration createAndLoad() {
        // The path is resolved again on every call, so the file location follows whichever loader
        // is present at that moment.
        Path configDir = getConfigDir();
        Path file = configDir.resolve("ucl").resolve("config.json");

        // A missing or empty file yields a fresh instance holding the model defaults; a file that
        // exists but cannot be read or parsed makes load throw, so it is not overwritten here.
        ExampleConfiguration config = load(file);

        // Sauvegarder pour appliquer les valeurs par défaut (importantes si nouveaux champs)
        save(file, config);

        return config;
    }

    /**
     * Récupère le chemin du dossier .minecraft/config
     */
    private static Path getConfigDir() {
        // Essaie Fabric d'abord (par reflection)
        try {
            // Reflection keeps Fabric off the compile classpath; any failure, including
            // ClassNotFoundException, falls through to the next loader.
            Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object instance = fabricLoader.getMethod("getInstance").invoke(null);
            return (Path) fabricLoader.getMethod("getConfigDir").invoke(instance);
        } catch (Exception ignored) {}

        // Puis NeoForge (par reflection)
        try {
            Class<?> fmlPaths = Class.forName("net.neoforged.fml.loading.FMLPaths");
            // CONFIGDIR is read as an object and its get method is called by name, so the exact
            // type of that field is not needed at compile time.
            Object configDir = fmlPaths.getField("CONFIGDIR").get(null);
            return (Path) configDir.getClass().getMethod("get").invoke(configDir);
        } catch (Exception ignored) {}

        // Fallback : .minecraft/config
        return Paths.get(System.getProperty("user.home")).resolve(".minecraft").resolve("config");
    }

    /**
     * Charge la configuration depuis un fichier JSON.
     */
    private static ExampleConfiguration load(Path file) {
        try {
            // The parent folder is created even when only reading, so the save that follows can
            // write into it.
            Files.createDirectories(file.getParent());
            if (!Files.exists(file)) {
                // Pas de fichier => créer depuis le modèle
                return new ExampleConfiguration();
            }

            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                ExampleConfiguration loaded = GSON.fromJson(r, ExampleConfiguration.class);
                // Gson returns null for an empty file; a default instance is used instead.
                return loaded != null ? loaded : new ExampleConfiguration();
            }
        } catch (Exception e) {
            if (Files.exists(file)) {
                throw new IllegalStateException("Cannot read config file " + file, e);
            }
            return new ExampleConfiguration();
        }
    }

    /**
     * Sauvegarde la configuration en JSON.
     */
    private static void save(Path file, ExampleConfiguration config) {
        // Write failures are swallowed, so a read-only folder leaves the game running with
        // in-memory values.
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(config, w);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Sauvegarde l'instance courante dans le fichier.
     */
    public void save() {
        Path configDir = getConfigDir();
        Path file = configDir.resolve("ucl").resolve("config.json");
        save(file, this);
    }
}
