/*
 * Default proxy whose preInit ignores the config directory; ClientProxy overrides it.
 */
package top.quabetia;

import java.io.File;

public class CommonProxy {
    public void preInit(File configDirectory) {}
}
