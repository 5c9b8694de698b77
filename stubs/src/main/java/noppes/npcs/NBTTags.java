package noppes.npcs;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

/** Stand-in for noppes.npcs.NBTTags: only what quabetia calls. */
public class NBTTags {
    /** The running server (set by the game when it starts), null on a client without one. */
    public static MinecraftServer server;

    /** Mixin target: the registries NBT is saved against. */
    public static HolderLookup.Provider getProvider() {
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }
}
