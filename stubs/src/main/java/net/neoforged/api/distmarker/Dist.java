package net.neoforged.api.distmarker;

/** Stand-in for net.neoforged.api.distmarker.Dist: only what quabetia calls. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
