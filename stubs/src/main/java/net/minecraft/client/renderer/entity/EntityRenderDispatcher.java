// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Finds the renderer of an entity: players by skin model, everything else by type. The renderers
 * are made from the registered providers on a resource reload, which the host runs (and then posts
 * the loader's AddLayers event with {@link #renderers}, {@link #getSkinMap()} and {@link #context()}).
 */
public class EntityRenderDispatcher {
    public Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    private final ItemInHandRenderer itemInHandRenderer;
    private final EntityModelSet entityModels;
    private final Font font;
    private EntityRendererProvider.Context context;

    public EntityRenderDispatcher(Minecraft minecraft, EntityModelSet entityModels, Font font) {
        this.entityModels = entityModels;
        this.font = font;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft, this);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.getSkin().model());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    /** The context the current renderers were made with (stand-in: for the host's AddLayers event). */
    public EntityRendererProvider.Context context() {
        return context;
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
        context = new EntityRendererProvider.Context(this, itemInHandRenderer, entityModels, font);
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createPlayerRenderers(context);
    }
}
