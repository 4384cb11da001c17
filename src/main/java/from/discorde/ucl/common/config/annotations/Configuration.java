package from.discorde.ucl.common.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SOURCE retention is enough because only the annotation processor reads it; it is absent from the
 * class files.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Configuration {
    /**
     * The wrapper is emitted in the model's own package under this simple name, and the name must
     * not clash with an existing class.
     */
    String wrapperName(); // Nom de la classe wrapper souhaitée
    /**
     * Used as a subfolder of the config directory; the file inside is always config.json.
     */
    String folder();      // Nom du dossier de configuration
}
