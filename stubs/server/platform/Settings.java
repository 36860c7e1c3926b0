// Stand-in platform server (see PlatformServer): the plain settings file beside it, read at each
// request so that a run may change it. Keys starting with "mosdk_" are the config reply's appVars;
// initResult and modified are the reply's own fields.
package platform;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class Settings {
    private final Path file;
    /** Values a run sets over the file's, for this run only. */
    public final Properties overrides = new Properties();

    Settings(Path file) {
        this.file = file;
    }

    public Properties all() {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            p.load(r);
        } catch (Exception e) {
            throw new IllegalStateException("settings: " + file, e);
        }
        p.putAll(overrides);
        return p;
    }

    public String get(String key) {
        return all().getProperty(key, "");
    }
}
