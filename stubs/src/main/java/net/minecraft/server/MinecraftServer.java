package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for net.minecraft.server.MinecraftServer: only what quabetia calls. */
public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();

    public ServerLevel overworld() { return overworld; }
    public RegistryAccess registryAccess() { return overworld.registryAccess(); }
    /**
     * Ticks only the overworld, unlike Minecraft's server.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) { overworld.tick(hasTimeLeft); }
}
