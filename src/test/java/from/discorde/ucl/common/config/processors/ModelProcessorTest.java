/*
 * Checks the @Configuration annotation processor end to end by compiling small sources with javac
 * at test time. One test loads the generated wrapper through a URLClassLoader and drives
 * createAndLoad and save by reflection against config/testmod/config.json. It covers defaults,
 * stored values, saving, and a type mismatch that must throw and leave the file untouched. The
 * other test checks that an interface, an enum and a record each get one rejection message.
 */
package from.discorde.ucl.common.config.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/** Compiles sources with the built classes on the processor path, without naming the processor. */
class ModelProcessorTest {
    /**
     * Returns whether javac reported no errors, with diagnostics collected in messages for
     * assertion output. Each source is saved in out under its first declared type name, because
     * javac wants a public type in a file of that name; class files land in out too.
     */
    private static boolean compile(Path out, StringWriter messages, String... sources) throws Exception {
        Files.createDirectories(out);
        String[] names = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            // The lazy prefix stops at the first keyword followed by a space, and the capture
            // replaces the whole text, so "public class TestModel {...}" becomes TestModel.
            String name = sources[i].replaceAll("(?s).*?(?:class|interface|enum|record) (\\w+).*", "$1");
            names[i] = Files.writeString(out.resolve(name + ".java"), sources[i]).toString();
        }
        String classpath = System.getProperty("java.class.path");
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> options = List.of("-classpath", classpath, "--processor-path", classpath, "-d", out.toString());
        return javac.getTask(messages, null, null, options, null, javac.getStandardFileManager(null, null, null)
                .getJavaFileObjects(names)).call();
    }

    @Test
    void generatedWrapperCreatesLoadsAndSavesItsConfig() throws Exception {
        Path out = Path.of("processor", "wrapper");
        StringWriter messages = new StringWriter();
        assertTrue(compile(out, messages, """
                package testmod;
                @from.discorde.ucl.common.config.annotations.Configuration(wrapperName = "TestConfig", folder = "testmod")
                public class TestModel {
                    public int count = 3;
                    public String name = "default";
                }
                """), messages.toString());
        Path file = Path.of("config", "testmod", "config.json");
        Files.deleteIfExists(file);

        // The test's own loader is the parent, so the compiled classes can reach the library
        // classes on the test classpath; closing the loader releases its hold on out.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {out.toUri().toURL()}, getClass().getClassLoader())) {
            Class<?> wrapper = loader.loadClass("testmod.TestConfig");
            // The wrapper extends the annotated model, so the model's public fields, such as
            // count, are reached through the wrapper class.
            assertEquals("testmod.TestModel", wrapper.getSuperclass().getName());
            Field count = wrapper.getField("count");

            Object config = wrapper.getMethod("createAndLoad").invoke(null);
            assertEquals(3, count.getInt(config));
            assertTrue(Files.readString(file).contains("\"name\": \"default\""));

            // Stored values override the field initialisers, so the next load should give 5, not
            // 3.
            Files.writeString(file, "{\"count\": 5, \"name\": \"changed\"}");
            config = wrapper.getMethod("createAndLoad").invoke(null);
            assertEquals(5, count.getInt(config));

            count.setInt(config, 9);
            wrapper.getMethod("save").invoke(config);
            assertEquals(9, count.getInt(wrapper.getMethod("createAndLoad").invoke(null)));

            // A string stands where an int is expected. Reflection wraps the resulting
            // IllegalStateException in InvocationTargetException, and the stored text must survive
            // unchanged.
            Files.writeString(file, "{\"count\": \"many\"}");
            InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                    () -> wrapper.getMethod("createAndLoad").invoke(null));
            assertInstanceOf(IllegalStateException.class, thrown.getCause());
            assertEquals("{\"count\": \"many\"}", Files.readString(file));
        }
    }

    @Test
    void onlyClassesMayBeMarked() throws Exception {
        String annotation = "@from.discorde.ucl.common.config.annotations.Configuration(wrapperName = \"W%d\", folder = \"f\")\n";
        StringWriter messages = new StringWriter();
        assertFalse(compile(Path.of("processor", "rejected"), messages,
                annotation.formatted(1) + "interface MarkedInterface {}",
                annotation.formatted(2) + "enum MarkedEnum {}",
                annotation.formatted(3) + "record MarkedRecord() {}"));
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is exactly how
        // often the message appears; each of the three marked non-classes should add one.
        assertEquals(3, messages.toString().split("@Configuration can only be applied to classes", -1).length - 1,
                messages.toString());
    }
}
