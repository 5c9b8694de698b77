package noppes.npcs;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

/** Stand-in for noppes.npcs.NBTTags: only what quabetia calls. */
public class NBTTags {
    public static MinecraftServer server;

    public static HolderLookup.Provider getProvider() {
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }
}
