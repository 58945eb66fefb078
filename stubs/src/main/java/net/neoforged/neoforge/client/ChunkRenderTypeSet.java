// Stand-in for net.neoforged.neoforge.client.ChunkRenderTypeSet of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

/** The chunk layers a block model draws in, in the game's layer order. */
public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet of(RenderType... renderTypes) {
        return of(List.of(renderTypes));
    }

    /**
     * A render type that is not a chunk layer is silently dropped here, whereas NeoForge throws
     * IllegalArgumentException for it.
     */
    public static ChunkRenderTypeSet of(java.util.Collection<RenderType> renderTypes) {
        Set<RenderType> set = new LinkedHashSet<>();
        for (RenderType layer : RenderType.chunkBufferLayers()) {
            if (renderTypes.contains(layer)) set.add(layer);
        }
        return new ChunkRenderTypeSet(set);
    }

    public static ChunkRenderTypeSet none() {
        return new ChunkRenderTypeSet(Set.of());
    }

    public boolean isEmpty() {
        return types.isEmpty();
    }

    public boolean contains(RenderType renderType) {
        return types.contains(renderType);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return types.iterator();
    }
}
