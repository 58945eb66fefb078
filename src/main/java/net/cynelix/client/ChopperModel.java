package net.cynelix.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.cynelix.entity.ChopperEntity;
import net.cynelix.entity.ChopperForm;
import net.cynelix.entity.ChopperParts;

/**
 * Chopper's rig, baked from {@link ChopperParts}: the part tree is looked up
 * from the same part list that built the layer definition. One model per form.
 */
public class ChopperModel extends HierarchicalModel<ChopperEntity> {

    private final ModelPart root;
    private final ChopperForm form;
    private final Map<String, ModelPart> parts = new HashMap<>();
    /** Pixels to lower a standing body when sitting (cube-derived). */
    private final float sitDrop;
    /** Whether this form has shins to tuck. */
    private final boolean hasShins;

    public ChopperModel(ModelPart root, ChopperForm form) {
        this.root = root;
        this.form = form;
        // Each part looks up its parent in this map, so the part list must name a parent before
        // its children.
        for (ChopperParts.Part p : ChopperParts.get(form).parts) {
            ModelPart parent = p.parent() == null ? root : parts.get(p.parent());
            parts.put(p.name(), parent.getChild(p.name()));
        }
        ChopperParts.Part leg = null, shin = null;
        for (ChopperParts.Part p : ChopperParts.get(form).parts) {
            if (p.name().equals("leg_l")) leg = p;
            if (p.name().equals("shin_l")) shin = p;
        }
        this.hasShins = shin != null;
        // Half the depth of the first left-leg cube, used to place the seat.
        float half = 1f;
        // Only the first cube of leg_l counts. A leg with no cubes keeps half = 1.
        for (ChopperParts.Box b : ChopperParts.get(form).boxesOf("leg_l")) {
            half = b.d / 2f;
            break;
        }
        // 24 is the ground line in model pixels. With leg_l at y 18 and a 4px-deep cube: 24 - (18
        // + 2) = 4px drop. GUARD never drops.
        this.sitDrop = (leg == null || form == ChopperForm.GUARD)
                ? 0f : (24f - (leg.y() + half));
    }

    public static ModelLayerLocation layer(ChopperForm form) {
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath("onepiece", "chopper"), form.id);
    }

    public static LayerDefinition createLayer(ChopperForm form) {
        ChopperParts.Model m = ChopperParts.get(form);
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        // Same rule as the constructor: parents must come before children, or defs.get returns
        // null.
        for (ChopperParts.Part p : m.parts) {
            CubeListBuilder cubes = CubeListBuilder.create();
            for (ChopperParts.Box b : m.boxesOf(p.name())) {
                cubes.texOffs(b.u, b.v).addBox(b.x, b.y, b.z, b.w, b.h, b.d,
                        new CubeDeformation(b.inflate));
            }
            PartDefinition parent = p.parent() == null
                    ? mesh.getRoot() : defs.get(p.parent());
            defs.put(p.name(), parent.addOrReplaceChild(p.name(), cubes,
                    PartPose.offsetAndRotation(p.x(), p.y(), p.z(), p.rx(), p.ry(), p.rz())));
        }
        // Texture width is fixed at 128 for every form, and only the height varies per form.
        return LayerDefinition.create(mesh, 128, m.texH);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    private ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public void setupAnim(ChopperEntity entity, float limbSwing, float amount,
                          float age, float netHeadYaw, float headPitch) {
        // Everything below adds to the pose, so without this reset the angles would pile up frame
        // after frame.
        root.getAllParts().forEach(ModelPart::resetPose);

        float walk = limbSwing * 0.6662f;
        float swing = Mth.cos(walk) * amount;
        // Goes 0 → 1 → 0 as attackTime runs from 0 to 1, peaking mid-swing.
        float attack = Mth.sin(attackTime * (float) Math.PI);

        ModelPart head = part("head");
        if (head != null) {
            // The walking form turns its head only half as far as the look direction.
            head.yRot += netHeadYaw * Mth.DEG_TO_RAD * (form == ChopperForm.WALK ? 0.5f : 1f);
            head.xRot += Mth.clamp(headPitch, -30f, 30f) * Mth.DEG_TO_RAD;
        }

        // Legs share one swing; the knees fold on alternate halves of the stride.
        swingPair("leg_l", "leg_r", swing * 1.1f);
        // Each shin only folds one way, the left while cos is negative and the right while it is
        // positive.
        bend("shin_l", Math.max(0f, -Mth.cos(walk)) * amount * 1.2f);
        bend("shin_r", Math.max(0f, Mth.cos(walk)) * amount * 1.2f);

        // The walking form swings its arms a little wider.
        if (form == ChopperForm.WALK) {
            swingPair("arm_r", "arm_l", swing * 0.9f);
        } else {
            swingPair("arm_r", "arm_l", swing * 0.8f);
        }
        // Elbows bend as the arms sweep, leading with the swing.
        bend("forearm_l", -0.25f - Math.max(0f, swing) * 0.3f);
        bend("forearm_r", -0.25f - Math.max(0f, -swing) * 0.3f);

        // Breathe at rest, bounce on the way.
        float breathe = Mth.sin(age * 0.08f) * 0.25f;
        ModelPart body = part("body");
        if (body != null) {
            // Model y grows downward, so the bounce lowers the body.
            body.y += breathe * 0.4f + Math.abs(Mth.sin(walk)) * amount * 0.6f;
        }
        ModelPart ball = part("ball");
        if (ball != null) {
            ball.y += Math.abs(Mth.sin(walk)) * amount * 1.2f + breathe;
            ball.xRot += Mth.sin(walk) * amount * 0.08f;
        }
        // The hat tilts back with speed and sways with the stride.
        ModelPart hat = part("hat");
        if (hat != null) {
            hat.xRot += -amount * 0.18f + Mth.sin(age * 0.11f) * 0.025f;
            hat.zRot += Mth.sin(walk * 0.5f) * amount * 0.08f
                    + Mth.cos(age * 0.07f) * 0.02f;
        }
        // Antlers tremble on every step.
        for (String a : new String[]{"antler_l", "antler_r"}) {
            ModelPart p = part(a);
            if (p != null) p.xRot += Mth.sin(walk) * amount * 0.05f;
        }

        // Attack: each form fights with its own body.
        if (attackTime > 0f) {
            switch (form) {
                case HORN -> {
                    if (head != null) head.xRot += 0.7f * attack;
                }
                case KUNG_FU -> {
                    // Kick and punch alternate every 12 ticks of age: ticks 0–11 kick, 12–23
                    // punch, and so on.
                    boolean kick = ((int) (age / 12f)) % 2 == 0;
                    if (kick) bend("leg_r", -1.6f * attack);
                    else bend("arm_r", -1.9f * attack);
                }
                case GUARD -> {
                    if (ball != null) ball.xRot += 0.5f * attack;
                }
                default -> {
                    bend("arm_r", -1.8f * attack);
                    bend("forearm_r", 0.3f * attack);
                    if (body != null) body.yRot += 0.3f * attack;
                }
            }
        }

        // Runs last because sit assigns leg and arm rotations, replacing the walk and attack
        // values.
        if (entity.isInSittingPose()) sit();
    }

    /** Lower the body and pose legs and arms for sitting; forms with shins tuck them too. */
    private void sit() {
        if (form == ChopperForm.GUARD) return; // GUARD keeps its pose
        for (String n : new String[]{"body", "head", "arm_l", "arm_r", "leg_l", "leg_r"}) {
            ModelPart p = part(n);
            if (p != null) p.y += sitDrop;
        }
        for (int s = 0; s < 2; s++) { // 0=l, 1=r
            ModelPart leg = part(s == 0 ? "leg_l" : "leg_r");
            ModelPart shin = part(s == 0 ? "shin_l" : "shin_r");
            float out = s == 0 ? -1f : 1f;
            if (leg != null) {
                if (hasShins) {
                    // Assigned, not added, so walk swing does not leak into the seated pose.
                    leg.xRot = -2.2f;       // thigh up
                    leg.yRot = out * 0.25f;
                    if (shin != null) shin.xRot = 1.55f; // shin hangs down
                } else {
                    leg.xRot = -1.5f;       // solid leg points forward
                    leg.yRot = out * 0.15f;
                }
            }
        }
        for (int s = 0; s < 2; s++) { // 0=l, 1=r
            ModelPart arm = part(s == 0 ? "arm_l" : "arm_r");
            ModelPart forearm = part(s == 0 ? "forearm_l" : "forearm_r");
            float out = s == 0 ? -1f : 1f;
            if (arm != null) {
                switch (form) {
                    case WALK -> {
                        // Added on top of sitDrop, which has already moved the arm.
                        arm.y += 5.5f;      // short arms hang lower
                        arm.xRot = -1.5f;   // ...and rest forward
                    }
                    case ARM -> {           // arms fold up to guard
                        arm.xRot = -0.45f;
                        arm.zRot = out * -0.3f;
                        if (forearm != null) forearm.xRot = -1.3f;
                    }
                    case MONSTER -> {
                        arm.xRot = -0.9f;
                        if (forearm != null) forearm.xRot = -0.8f;
                    }
                    default -> arm.xRot = hasShins ? -0.8f : -0.35f;
                }
            }
        }
    }

    /** Swing two limbs in opposition. */
    private void swingPair(String a, String b, float angle) {
        ModelPart pa = part(a);
        ModelPart pb = part(b);
        // Opposite signs: one limb goes forward as the other goes back.
        if (pa != null) pa.xRot += angle;
        if (pb != null) pb.xRot -= angle;
    }

    private void bend(String name, float angle) {
        // Parts a form lacks are skipped, so every form can share the same animation calls.
        ModelPart p = part(name);
        if (p != null) p.xRot += angle;
    }
}
