// Stand-in for FML's IConfigSpec: a config spec the host loads from a TOML file and unloads.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Loads the values from the file, or the defaults when it does not exist. */
    void load(Path file);

    void unload();
}
