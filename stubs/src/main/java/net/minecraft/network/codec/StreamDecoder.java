package net.minecraft.network.codec;

/** Stand-in for net.minecraft.network.codec.StreamDecoder. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
