/*
 * Drives ExampleConfiguration.createAndLoad and save against config/ucl/config.json under the
 * working directory. Stored values are read, missing fields are filled with defaults and written
 * back, and an empty file gives defaults. Malformed JSON raises IllegalStateException and leaves
 * the file as it was. All four tests share that one file, so each writes or deletes it before
 * loading rather than relying on what an earlier test left.
 */
package from.discorde.ucl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ExampleConfigurationTest {
    private static final Path FILE = Path.of("config", "ucl", "config.json");

    /**
     * Returns the file as parsed after createAndLoad has had the chance to rewrite it; directories
     * are created because a fresh working directory has no config/ucl folder.
     */
    private static JsonObject writeAndLoad(String json) throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        ExampleConfiguration.createAndLoad();
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    @Test
    void readsStoredValuesAndWritesBackMissingFields() throws Exception {
        writeAndLoad("{\"size\": 32, \"enabled\": false}");
        ExampleConfiguration config = ExampleConfiguration.createAndLoad();
        assertEquals(32, config.size);
        assertFalse(config.enabled);

        // Only size is stored here, so enabled must come back as its default, true, once the
        // missing field has been written out.
        JsonObject written = writeAndLoad("{\"size\": 8}");
        assertEquals(8, written.get("size").getAsInt());
        assertTrue(written.get("enabled").getAsBoolean());
    }

    @Test
    void emptyFileGivesDefaultsAndIsRewritten() throws Exception {
        JsonObject written = writeAndLoad("");
        assertEquals(16, written.get("size").getAsInt());
        assertTrue(written.get("enabled").getAsBoolean());
        assertEquals(16, ExampleConfiguration.createAndLoad().size);
    }

    @Test
    void brokenFileThrowsAndIsKept() throws Exception {
        String broken = "{\"size\": 64, \"enabled\": false";
        assertThrows(IllegalStateException.class, () -> writeAndLoad(broken));
        assertEquals(broken, Files.readString(FILE));
    }

    @Test
    void savePersistsAChange() throws Exception {
        Files.deleteIfExists(FILE);
        ExampleConfiguration config = ExampleConfiguration.createAndLoad();
        config.size = 48;
        config.save();
        assertEquals(48, ExampleConfiguration.createAndLoad().size);
    }
}
