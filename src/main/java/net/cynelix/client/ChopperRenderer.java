/*
 * Renders the Chopper entity with a model, shadow and texture chosen by its current form. The
 * constructor bakes one model per form and prepares two texture paths per form, one set for before
 * the timeskip and one for after. Before each frame, render swaps in the form's model and shadow
 * radius. scale then resizes the pixel-built model to the form's height.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.entity.ChopperEntity;
import net.cynelix.entity.ChopperForm;
import net.cynelix.entity.ChopperParts;

/** Renders Chopper with the model and texture of his current form. */
public class ChopperRenderer extends MobRenderer<ChopperEntity, ChopperModel> {

    private final Map<ChopperForm, ChopperModel> models = new EnumMap<>(ChopperForm.class);
    private final Map<ChopperForm, ResourceLocation> textures = new EnumMap<>(ChopperForm.class);
    private final Map<ChopperForm, ResourceLocation> postTimeskip =
            new EnumMap<>(ChopperForm.class);

    public ChopperRenderer(EntityRendererProvider.Context context) {
        // The base class needs a model at construction, so the BASE form's model and shadow are
        // passed here; render replaces both every frame.
        super(context, new ChopperModel(
                context.bakeLayer(ChopperModel.layer(ChopperForm.BASE)), ChopperForm.BASE),
                ChopperForm.BASE.shadow);
        for (ChopperForm f : ChopperForm.values()) {
            // Every form's layer is baked here, so each form needs a registered layer definition.
            models.put(f, new ChopperModel(context.bakeLayer(ChopperModel.layer(f)), f));
            // Pre- and post-timeskip each have their own texture set.
            textures.put(f, ResourceLocation.fromNamespaceAndPath("onepiece",
                    "textures/entity/chopper/" + f.id + ".png"));
            postTimeskip.put(f, ResourceLocation.fromNamespaceAndPath("onepiece",
                    "textures/entity/chopper_post_timeskip/" + f.id + ".png"));
        }
    }

    @Override
    public void render(ChopperEntity entity, float yaw, float partialTick,
                       PoseStack pose,
                       MultiBufferSource buffers, int light) {
        ChopperForm f = entity.form();
        // This must run before super.render, which draws with this.model.
        this.model = models.get(f);
        this.shadowRadius = f.shadow;
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ChopperEntity entity) {
        // The isPostTimeskip flag selects which texture map to use, and the current form picks the
        // entry within it.
        return (entity.isPostTimeskip() ? postTimeskip : textures).get(entity.form());
    }

    /**
     * Scales the pixel-authored model so its height in pixels matches the
     * form's height in blocks.
     */
    @Override
    protected void scale(ChopperEntity entity, PoseStack pose,
                         float partialTick) {
        ChopperForm f = entity.form();
        // For example, a form 1.0 block tall whose model is 32 px high gives s = 16 / 32 = 0.5.
        float s = f.height * 16f
                / ChopperParts.get(f).heightPx;
        pose.scale(s, s, s);
    }
}
