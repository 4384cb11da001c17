package from.discorde.neoforge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

class NeoforgeEntrypointTest {
    @Test
    void startingTheModWritesTheDefaultConfig() throws Exception {
        Path file = Path.of("config", "ucl", "config.json");
        // Deleting first makes the asserts check a freshly written default file, not one left by
        // another test.
        Files.deleteIfExists(file);

        StandInLauncher.launch(NeoforgeEntrypoint.class.getName());

        String json = Files.readString(file);
        assertTrue(json.contains("\"enabled\": true"), json);
        assertTrue(json.contains("\"size\": 16"), json);
    }
}
