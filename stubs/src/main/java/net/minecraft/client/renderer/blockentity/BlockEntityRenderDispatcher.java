// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Finds the renderer of a block entity by its type; renderers are made on a resource reload. */
public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
    private final Font font;
    private final EntityModelSet entityModelSet;
    private final EntityRenderDispatcher entityRenderer;

    public BlockEntityRenderDispatcher(Font font, EntityModelSet entityModelSet, EntityRenderDispatcher entityRenderer) {
        this.font = font;
        this.entityModelSet = entityModelSet;
        this.entityRenderer = entityRenderer;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
        // The context here gets no block or item renderer, unlike the game's, which is made with
        // both.
        renderers = BlockEntityRenderers.createEntityRenderers(
                new BlockEntityRendererProvider.Context(this, entityRenderer, entityModelSet, font));
    }
}
