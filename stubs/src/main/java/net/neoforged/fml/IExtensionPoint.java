package net.neoforged.fml;

/** Stand-in for net.neoforged.fml.IExtensionPoint: marks what a mod may offer on its container. */
public interface IExtensionPoint {
}
