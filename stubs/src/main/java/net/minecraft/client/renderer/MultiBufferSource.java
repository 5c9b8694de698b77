package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for net.minecraft.client.renderer.MultiBufferSource: only what quabetia calls. */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type); // getBuffer

    default VertexConsumer getBuffer(RenderType type) {
        return m_6299_(type);
    }

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return new BufferBuilder(type.m_173186_());
        }

        /**
         * Empty here, unlike Minecraft, which draws and ends the pending buffers.
         */
        public void endBatch() {
        }
    }
}
