package net.cynelix.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.cynelix.entity.BigBirdEntity;
import net.cynelix.entity.WildBeast;

/**
 * One model for the whole wildlife family: the geometry lives in a JSON spec
 * per creature and the runtime model is built from it.
 *
 * The spec stores each part as absolute pivot + rotation; offsets relative to
 * the parent are derived here.
 */
public class CreatureModel extends HierarchicalModel<Mob> {
    /** Creature geometry as read from its JSON spec. */
    public record Spec(String id, int texW, int texH, float scale, List<PartSpec> parts) {}
    /**
     * Pivot and rotation are absolute in model space, and each box holds eight floats: the
     * absolute "from" corner, the size, then the texture u and v.
     */
    public record PartSpec(String name, String parent, float[] pivot, float[] rot,
                           List<float[]> boxes /* x,y,z,sx,sy,sz,u,v */) {}

    // ---- spec loading ----

    private static final Map<String, Spec> SPECS = new HashMap<>();

    /**
     * The first call for an id reads its JSON and later calls return the same Spec. If the read
     * throws, nothing is stored, so the next call reads the file again.
     */
    public static Spec spec(String id) {
        return SPECS.computeIfAbsent(id, CreatureModel::read);
    }

    public static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath("onepiece", "creature/" + id), "main");
    }

    /**
     * Every part must carry a "parent" key, set to JSON null for top-level parts. A missing
     * resource or an I/O failure becomes an IllegalStateException naming the path.
     */
    private static Spec read(String id) {
        String path = "/assets/onepiece/creatures/" + id + ".json";
        try (InputStream in = CreatureModel.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("missing " + path);
            JsonObject o = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray tex = o.getAsJsonArray("texture");
            List<PartSpec> parts = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("parts")) {
                JsonObject p = e.getAsJsonObject();
                List<float[]> boxes = new ArrayList<>();
                for (JsonElement b : p.getAsJsonArray("boxes")) {
                    JsonObject bo = b.getAsJsonObject();
                    float[] f = floats(bo.getAsJsonArray("from")), s = floats(bo.getAsJsonArray("size")),
                            uv = floats(bo.getAsJsonArray("uv"));
                    boxes.add(new float[]{f[0], f[1], f[2], s[0], s[1], s[2], uv[0], uv[1]});
                }
                parts.add(new PartSpec(p.get("name").getAsString(),
                        p.get("parent").isJsonNull() ? null : p.get("parent").getAsString(),
                        floats(p.getAsJsonArray("pivot")), floats(p.getAsJsonArray("rot")), boxes));
            }
            // "texture" is read as [width, height].
            return new Spec(id, tex.get(0).getAsInt(), tex.get(1).getAsInt(),
                    o.get("scale").getAsFloat(), parts);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + path, e);
        }
    }

    private static float[] floats(JsonArray a) {
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }

    /**
     * Parts must be listed parent before child, because a child looks up its parent's definition
     * and pivot in maps filled by earlier iterations. Box corners become pivot-relative; for
     * example, from x = 2 with pivot x = -1 gives a box x of 3.
     */
    public static LayerDefinition createLayer(String id) {
        Spec spec = spec(id);
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        Map<String, float[]> pivots = new HashMap<>();
        for (PartSpec p : spec.parts()) {
            CubeListBuilder cubes = CubeListBuilder.create();
            for (float[] b : p.boxes()) {
                cubes.texOffs((int) b[6], (int) b[7]).addBox(
                        b[0] - p.pivot()[0], b[1] - p.pivot()[1], b[2] - p.pivot()[2],
                        b[3], b[4], b[5]);
            }
            // A top-level part is measured from the origin, so its offset is its absolute pivot.
            float[] base = p.parent() == null ? new float[3] : pivots.get(p.parent());
            PartDefinition parent = p.parent() == null ? mesh.getRoot() : defs.get(p.parent());
            // The offset is the part's own pivot minus its parent's pivot. For example, pivot
            // (0,10,0) under a parent at (0,14,-2) gives (0,-4,2).
            PartPose pose = PartPose.offsetAndRotation(
                    p.pivot()[0] - base[0], p.pivot()[1] - base[1], p.pivot()[2] - base[2],
                    p.rot()[0], p.rot()[1], p.rot()[2]);
            // A repeated name under the same parent replaces the earlier child, and the later part
            // wins in both maps.
            defs.put(p.name(), parent.addOrReplaceChild(p.name(), cubes, pose));
            pivots.put(p.name(), p.pivot());
        }
        return LayerDefinition.create(mesh, spec.texW(), spec.texH());
    }

    // ---- runtime ----

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final String id;
    private final int segments;

    /**
     * Walks the spec in the same parent-first order as createLayer. The baked root must come from
     * this id's layer so that every named child exists.
     */
    public CreatureModel(ModelPart root, String id) {
        this.root = root;
        this.id = id;
        Spec spec = spec(id);
        for (PartSpec p : spec.parts()) {
            ModelPart parent = p.parent() == null ? root : parts.get(p.parent());
            parts.put(p.name(), parent.getChild(p.name()));
        }
        int n = 0;
        while (parts.containsKey("seg" + n)) n++;   // centipede rings
        segments = n;
    }

    @Override
    public ModelPart root() {
        return root;
    }

    private ModelPart p(String name) {
        return parts.get(name);
    }

    @Override
    public void setupAnim(Mob mob, float limbSwing, float limbSwingAmount,
                          float t, float netHeadYaw, float headPitch) {
        // Everything below adds to the rest pose, so without this reset the rotations would pile
        // up from frame to frame.
        root.getAllParts().forEach(ModelPart::resetPose);
        float amt = Math.min(1.0F, limbSwingAmount);
        float swing = limbSwing * 0.6662F;
        // Rises from 0 to 1 and back to 0 over one swing; attackTime 0.5 gives 1.
        float attack = attackTime > 0.0F ? Mth.sin(attackTime * (float) Math.PI) : 0.0F;
        boolean fish = mob instanceof WaterAnimal;
        // Riding mobs do not count as airborne, so their limbs keep the walking pose.
        boolean airborne = !mob.onGround() && !mob.isInWater() && !mob.isPassenger();

        ModelPart head = p("head");
        if (head != null && !fish) {
            head.yRot += netHeadYaw * Mth.DEG_TO_RAD * 0.6F;
            head.xRot += headPitch * Mth.DEG_TO_RAD * 0.5F;
        }
        // Shared jaw: chomps while hitting and now and then at rest.
        ModelPart jaw = p("jaw");
        if (jaw != null) {
            // The idle chomp fires only while the sine is above 0.97, a short blip in each cycle
            // of about 126 ticks (2π / 0.05).
            jaw.xRot += attack * 0.7F + (Mth.sin(t * 0.05F) > 0.97F ? 0.15F : 0.0F);
        }

        // quadruped trot
        walk("leg_fl", swing, amt, 0);
        // Diagonal legs share a phase, and the other diagonal runs half a cycle behind.
        walk("leg_br", swing, amt, 0);
        walk("leg_fr", swing, amt, Mth.PI);
        walk("leg_bl", swing, amt, Mth.PI);
        for (String side : new String[]{"l", "r"}) {
            ModelPart leg = p("leg_" + side);
            if (leg != null) {
                // This is an assignment, so two-legged creatures drop their rest-pose pitch for
                // the tuck or stride angle.
                if (airborne) leg.xRot = 1.1F;  // holding tuck
                else leg.xRot = Mth.cos(swing + (side.equals("l") ? 0 : Mth.PI)) * 1.1F * amt;
            }
        }
        ModelPart tail = p("tail");
        if (tail != null && !fish) {
            tail.yRot += Mth.sin(t * 0.08F) * 0.25F;
            tail.xRot += Mth.sin(t * 0.05F) * 0.05F;
        }
        ModelPart tail2 = p("tail2");
        if (tail2 != null && !fish) tail2.yRot += Mth.sin(t * 0.08F - 0.8F) * 0.3F;

        if (mob instanceof BigBirdEntity) {
            // Wings swing with the stride and beat down on an attack.
            swingArm("wing_l", swing, amt, 0, attack);
            swingArm("wing_r", swing, amt, Mth.PI, -attack);
        } else if (id.equals("big_bird_chick")) {
            ModelPart wl = p("wing_l"), wr = p("wing_r");
            float flap = Mth.sin(t * 0.7F) * 0.25F * (0.3F + amt);
            if (wl != null) wl.zRot -= flap;
            if (wr != null) wr.zRot += flap;
        } else {
            // For fish, gliding means out of water and off the ground. For everything else it is
            // the same as airborne.
            wings(t, airborne, fish ? !mob.isInWater() && !mob.onGround() : airborne, fish);
        }
        if (segments > 0) centipede(mob, t, swing, amt);
        if (fish) fish(mob, t, headPitch, amt);

        // Bears rear up as their stand amount grows, forelegs raised and
        // clawing on the attack.
        ModelPart body = p("body");
        if (mob instanceof WildBeast gen && gen.kind() == WildBeast.Kind.BEAR
                && body != null) {
            // The fractional part of t serves as the partial tick.
            float stand = gen.standAmount(t - (int) t);
            body.xRot -= 1.2F * stand;
            if (head != null) head.xRot += 1.0F * stand;
            ModelPart fl = p("leg_fl"), fr = p("leg_fr");
            if (fl != null && fr != null && stand > 0.01F) {
                // Blends from the walking angle to the raised claw as stand goes from 0 to 1.
                fl.xRot = fl.xRot * (1 - stand) + stand * (0.9F - attack * 1.6F);
                fr.xRot = fr.xRot * (1 - stand) + stand * (0.9F - Mth.sin(
                        attackTime * (float) Math.PI + 0.6F) * 0.6F);
            }
        } else if (mob instanceof WildBeast && attack > 0.0F) {
            // Other wild beasts strike with both forelegs while the head lunges in.
            ModelPart fl = p("leg_fl"), fr = p("leg_fr");
            if (fl != null) fl.xRot -= attack * 1.0F;
            if (fr != null) fr.xRot -= attack * 0.8F;
            if (head != null) head.z -= attack * 1.5F;
        }

        // small quadruped bob; fish, flyers and centipedes skip it
        if (body != null && !fish && !airborne && segments == 0) {
            // Twice the stride frequency gives one bob per step.
            body.y += Mth.cos(swing * 2) * 0.4F * amt;
        }
    }

    private void walk(String name, float swing, float amt, float phase) {
        ModelPart leg = p(name);
        if (leg != null) leg.xRot += Mth.cos(swing + phase) * 1.1F * amt;
    }

    /** Swings a limb with the stride; an attack raises it and rolls it outward. */
    private void swingArm(String name, float swing, float amt, float phase, float attack) {
        ModelPart w = p(name);
        if (w == null) return;
        w.xRot += Mth.cos(swing + phase) * 0.8F * amt
                - Math.abs(attack) * 1.4F;
        w.zRot += attack * 0.4F;
    }

    private void wings(float t, boolean flying, boolean fishGliding, boolean fish) {
        for (int s = 0; s < 2; s++) {
            String side = s == 0 ? "l" : "r";
            float sign = s == 0 ? 1 : -1;
            ModelPart w = p("wing_" + side), w2 = p("wing_" + side + "2");
            if (w == null) continue;
            if (fish) {
                if (fishGliding) {
                    w.zRot += sign * Mth.sin(t * 0.6F) * 0.08F;   // pectoral sweep
                } else {
                    w.yRot -= sign * 1.25F;   // fold flat; fish fins use the
                    w.zRot += sign * 0.15F;   // wing_* parts
                }
            } else if (flying) {
                float beat = Mth.sin(t * 0.32F);  // slow bird beat
                w.zRot -= sign * beat * 0.6F;
                if (w2 != null) w2.zRot -= sign * Mth.sin(t * 0.32F - 0.7F) * 0.35F;
            } else {
                w.yRot -= sign * 1.4F;  // folded back along the body
                w.zRot += sign * 0.25F;
                if (w2 != null) w2.yRot -= sign * 0.3F;
            }
        }
    }

    /** A travelling wave along the segments with legs stepping in sequence;
     *  aggression rears the front segments and works the fangs. */
    private void centipede(Mob mob, float t, float swing, float amt) {
        float speed = 0.3F + amt;
        for (int i = 0; i < segments; i++) {
            ModelPart seg = p("seg" + i);
            // seg0 is left out of the wave so the head end anchors it. Each later ring lags 0.7
            // rad behind the one before it.
            if (i > 0) seg.yRot += Mth.sin(t * 0.22F * speed - i * 0.7F) * 0.16F * speed;
            for (int s = 0; s < 2; s++) {
                ModelPart leg = p("cleg_" + i + (s == 0 ? "_l" : "_r"));
                if (leg == null) continue;
                leg.yRot += Mth.sin(swing * 1.6F + i * 0.9F + s * Mth.PI)
                        * 0.45F * Math.max(amt, 0.15F);
            }
        }
        float rear = mob.isAggressive() ? 1.0F : 0.0F;
        // seg0 always exists here, because segments > 0 means seg0 was found.
        p("seg0").xRot -= 0.45F * rear;
        if (segments > 1) p("seg1").xRot -= 0.25F * rear;
        if (segments > 2) p("seg2").xRot += 0.35F * rear;
        float bite = rear * Mth.sin(t * 0.5F) * 0.25F
                + (attackTime > 0.0F ? Mth.sin(attackTime * (float) Math.PI) * 0.4F : 0.0F);
        ModelPart fl = p("fang_l"), fr = p("fang_r");
        if (fl != null) fl.yRot += bite;
        if (fr != null) fr.yRot -= bite;
    }

    /** Each mob keeps its own beat phase that advances at its current rate,
     *  so a change of rate eases in instead of making the animation jump. */
    private static final Map<Mob, float[]> BEAT = new WeakHashMap<>();  // lastT, phase, rate

    /**
     * The rate eases toward the target by 15% of the gap per tick of dt, fully once dt reaches
     * about 6.7. A first call returns phase 0. Wrapping at 128π, a multiple of 2π, keeps the sine
     * continuous and the float small.
     */
    private static float beat(Mob mob, float t, float rate) {
        float[] s = BEAT.computeIfAbsent(mob, m -> new float[]{t, 0.0F, rate});
        float dt = t - s[0];
        if (dt < 0.0F || dt > 20.0F) dt = 0.0F;   // time went back or jumped
        s[2] += (rate - s[2]) * Math.min(1.0F, dt * 0.15F);
        s[1] = (s[1] + dt * s[2]) % (Mth.PI * 128.0F);
        s[0] = t;
        return s[1];
    }

    /** Swimming: the body sways with the beat and tilts with pitch, the tail
     *  parts sweep out of phase, and fins, ears and trunk move on their own. */
    private void fish(Mob mob, float t, float headPitch, float amt) {
        boolean water = mob.isInWater();
        // Slow swim scaled by movement in water, fast flapping out of it.
        float rate = water ? 0.25F + amt * 0.35F : 0.9F;
        float ph = beat(mob, t, rate);
        ModelPart body = p("body");
        if (body != null) {
            body.xRot += headPitch * Mth.DEG_TO_RAD;
            body.yRot += Mth.sin(ph) * 0.05F;
            // Out of water a fish lies on its side, except a flying fish in the air.
            boolean lying = !water && (mob.onGround()
                    || !id.equals("flying_fish"));
            if (lying) {
                // Rolled a quarter turn onto its side and lowered 4 units.
                body.zRot += Mth.HALF_PI;
                body.y -= 4.0F;
            }
        }
        // Tail beat: the two tail parts out of phase.
        ModelPart tail = p("tail"), tail2 = p("tail2");
        if (tail != null) tail.yRot += Mth.sin(ph) * 0.35F;
        if (tail2 != null) tail2.yRot += Mth.sin(ph - 0.9F) * 0.35F;
        // Fins flutter, mirrored by side.
        for (String side : new String[]{"l", "r"}) {
            ModelPart fin = p("fin_" + side);
            if (fin != null) fin.zRot += (side.equals("l") ? 1 : -1)
                    * Mth.sin(t * 0.15F) * 0.15F;
            // Ears: slow flap, sign by side.
            ModelPart ear = p("ear_" + side);
            if (ear != null) ear.zRot += (side.equals("l") ? 1 : -1)
                    * Mth.sin(t * 0.1F) * 0.12F;
        }
        ModelPart trunk = p("trunk"), trunk2 = p("trunk2");
        if (trunk != null) trunk.xRot += Mth.sin(t * 0.07F) * 0.1F;
        if (trunk2 != null) trunk2.xRot += Mth.sin(t * 0.07F - 0.6F) * 0.15F;
    }

    public String id() {
        return id;
    }
}
