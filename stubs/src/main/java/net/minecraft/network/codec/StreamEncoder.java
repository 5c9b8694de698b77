package net.minecraft.network.codec;

/** Stand-in for net.minecraft.network.codec.StreamEncoder: (buffer, value). */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
