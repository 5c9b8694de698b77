package net.minecraft.core;

/** Stand-in for net.minecraft.core.HolderLookup: only what quabetia calls. */
public interface HolderLookup {
    /** The registries that data is saved against; the stand-in has no registry content to look up. */
    interface Provider {
    }
}
