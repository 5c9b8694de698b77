package net.minecraft.core;

/** Stand-in for net.minecraft.core.RegistryAccess: what Entity.registryAccess() returns. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
