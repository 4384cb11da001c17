package from.discorde.ucl.common;

/**
 * Defaults set here are what a new or empty config file falls back to.
 */
public class ExampleConfigModel {
    public boolean enabled = true;
    public int size = 16;
}
