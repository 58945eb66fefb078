/*
 * Renders townsfolk as player-shaped mobs using the player model layer, textured by their look and
 * scaled by its size and girth. Characters hidden for this client are skipped before the frustum
 * check. Layers are added in order, hair panel before emblem.
 */
package net.cynelix.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.entity.TownsfolkEntity;

public class TownsfolkRenderer extends HumanoidMobRenderer<TownsfolkEntity, PlayerModel<TownsfolkEntity>> {

    @Override // characters hidden for this client are not rendered
    public boolean shouldRender(TownsfolkEntity entity, Frustum frustum, double x, double y, double z) {
        // The hiddenForMe test only applies when the townsfolk is a CharacterEntity; all others
        // fall through to the normal culling.
        if (entity instanceof net.cynelix.entity.CharacterEntity c && net.cynelix.entity.CharacterEntity.hiddenForMe.test(c)) {
            return false;
        }
        return super.shouldRender(entity, frustum, x, y, z);
    }

    public TownsfolkRenderer(EntityRendererProvider.Context context) {
        super(context, new TownsfolkModel(context.bakeLayer(ModelLayers.PLAYER)), 0.45f);
        addLayer(new TownsfolkHairBackLayer(this)); // loose hair first
        addLayer(new MarineEmblemLayer(this));
    }

    @Override
    protected void scale(TownsfolkEntity folk, com.mojang.blaze3d.vertex.PoseStack pose, float partialTick) {
        float s = folk.look().scale();
        float g = folk.look().girth();
        // Girth widens x and z only; scale 1.1 with girth 1.2 gives 1.32 wide by 1.1 tall.
        pose.scale(s * g, s, s * g);
        // The shadow radius follows the height scale but ignores girth.
        shadowRadius = 0.45f * s;
    }

    @Override
    public ResourceLocation getTextureLocation(TownsfolkEntity folk) {
        return TownsfolkSkins.get(folk.look());
    }
}
