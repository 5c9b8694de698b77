package net.neoforged.neoforge.network.handling;

/** Stand-in for net.neoforged.neoforge.network.handling.IPayloadHandler: handles one received payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
