// Stand-in for net.minecraft.client.renderer.MultiBufferSource of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands out one vertex buffer per render type. */
@FunctionalInterface
public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer, new LinkedHashMap<>());
    }

    VertexConsumer getBuffer(RenderType type);

    /** Keeps one open builder per type until its batch is ended (nothing is drawn then). */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final Map<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer, Map<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // The game ends the previous shared-buffer batch when another type starts; here
            // several stay open together.
            return startedBuilders.computeIfAbsent(type, t -> new BufferBuilder(
                    fixedBuffers.getOrDefault(t, sharedBuffer), t.mode(), t.format()));
        }

        public void endLastBatch() {
            // The game ends only the last shared-buffer batch; this ends all.
            endBatch();
        }

        public void endBatch() {
            for (RenderType type : new java.util.ArrayList<>(startedBuilders.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = startedBuilders.remove(type);
            if (builder != null) {
                var mesh = builder.build();
                if (mesh != null) mesh.close();
            }
        }
    }
}
