package from.discorde.ucl.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The config is built during static initialisation of this class, so the first reference to the
 * class does the file I/O.
 */
public class UnnamedCommonLibrary {
    public static final Logger LOGGER = LoggerFactory.getLogger(UnnamedCommonLibrary.class);

    //this is the configuration instance, physically you will need to replace the class name and the wrapper name.
    public static final ExampleConfiguration EXAMPLE_CONFIGURATION = ExampleConfiguration.createAndLoad();




    public static void initialize () {
        LOGGER.info("Unnamed Common Library initialized.");
        // Logging these fields proves the config was loaded before the loader's init finished.
        LOGGER.info("Example configuration loaded: {}", EXAMPLE_CONFIGURATION.size );
        LOGGER.info("Example configuration loaded: {}", EXAMPLE_CONFIGURATION.enabled );
    }
}
