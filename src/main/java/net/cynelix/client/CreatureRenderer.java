/*
 * Draws each creature family member with its own CreatureModel, built from the baked layer for
 * that id, using the texture named after the id and scaling the pose stack by the factor stored in
 * its spec.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** One renderer for the whole family: it owns the texture and the scale. */
public class CreatureRenderer extends MobRenderer<Mob, CreatureModel> {
    /** Every family member, id == model id == texture name. */
    public static final String[] IDS = {
            "big_tiger", "wild_bear", "giant_centipede",
            "wild_boar", "monstrous_bird", "big_bird", "big_bird_chick",
            "news_coo", "panda_shark", "elephant_tuna", "flying_fish"
    };

    private final ResourceLocation texture;
    private final float scale;

    public CreatureRenderer(EntityRendererProvider.Context context, String id, float shadow) {
        // The model gets the same id as the layer so it can find each spec part's child under the
        // baked root.
        super(context, new CreatureModel(context.bakeLayer(CreatureModel.layer(id)), id), shadow);
        this.texture = ResourceLocation.fromNamespaceAndPath("onepiece",
                "textures/entity/wildlife/" + id + ".png");
        // The spec is cached per id, so this reuses the JSON read for the layer; a missing spec
        // file throws IllegalStateException.
        this.scale = CreatureModel.spec(id).scale();
    }

    @Override
    public ResourceLocation getTextureLocation(Mob entity) {
        return texture;
    }

    @Override
    protected void scale(Mob entity, PoseStack poseStack, float partialTick) {
        // Uniform scale, so a spec scale of 1.5 draws the creature 1.5 times larger on every axis.
        poseStack.scale(scale, scale, scale);
    }
}
