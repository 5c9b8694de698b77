package net.minecraft.network.codec;

/** Stand-in for net.minecraft.network.codec.StreamMemberEncoder: (value, buffer). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
