package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for net.minecraft.client.renderer.MultiBufferSource: only what quabetia calls. */
public interface MultiBufferSource {
    /** getBuffer: the buffer that draws with the render type. */
    VertexConsumer m_6299_(RenderType type);

    default VertexConsumer getBuffer(RenderType type) {
        return m_6299_(type);
    }

    /** One buffer a render type. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return builders.computeIfAbsent(type, key -> new BufferBuilder(key.m_173186_()));
        }

        /** Draws (drops) what was buffered. */
        public void endBatch() {
            builders.clear();
        }
    }
}
