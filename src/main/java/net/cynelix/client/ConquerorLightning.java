package net.cynelix.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.cynelix.fruit.Ability;
import net.cynelix.haki.HakiRules;

import org.joml.Vector3f;

/** Conqueror's Haki lightning aura: forking body bolts around the holder and short arcs crawling over the body. */
public final class ConquerorLightning {
    private ConquerorLightning() {}

    // colour sets, indexed by colour(): red, black, gold-white
    private static final float[][] EDGE_RGB = {{1f, 0.10f, 0.16f}, {0f, 0f, 0f}, {1f, 0.76f, 0.12f}};
    private static final float[][] GLOW_RGB = {{0.95f, 0.06f, 0.10f}, {0.72f, 0.02f, 0.05f}, {1f, 1f, 1f}};
    private static final float[][] CORE_RGB = {{0.03f, 0.00f, 0.02f}, {0.95f, 0.35f, 0.35f}, {1f, 1f, 0.94f}};
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");
    /**
     * Indexed by colour(), so it needs one entry for each of the three colour sets.
     */
    private static final DustParticleOptions[] SPARK = {
            new DustParticleOptions(new Vector3f(0.66f, 0.03f, 0.05f), 1.2f),
            new DustParticleOptions(new Vector3f(0.72f, 0.03f, 0.05f), 1.2f),
            new DustParticleOptions(new Vector3f(1f, 0.95f, 0.8f), 1.2f),
    };

    /** Translucent colour-only ribbon layer: no depth write, sorted on upload. */
    private static final RenderType GLOW = RenderType.create("onepiece_conqueror_glow",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    private static final class Bolt {
        final boolean arc;
        final int color;                         // alternates 0/1: picks the Gear Fifth colour set
        final double yaw, pitch;                 // base heading
        final double drift, swaySpeed, swayPhase, reach, breathSpeed, breathPhase;
        final float width;
        /**
         * Two phases per joint. zigzag reads index k for the sideways push and k + KINKS for the
         * upward one, so both arrays need at least 2 * KINKS entries (22 for 11).
         */
        final double[] kinkPhase = new double[22];
        final double[] kinkSpeed = new double[22];
        final int[] forkAt;                      // joint of the main path each fork leaves from
        final net.minecraft.world.phys.Vec3[] forkDir;
        // start point on the body, scaled by the holder's size when drawn
        final net.minecraft.world.phys.Vec3 bodyOffset;
        final double bodyAngle, bodyRadius, bodyY;
        final double crawl, tangent;

        Bolt(Random r, boolean arc, int i, int total, int color) {
            this.arc = arc;
            this.color = color;
            // Spreads body bolts evenly around the holder, with a jitter of up to a fifth of a
            // slot. With 9 bolts each slot is 40 degrees and the jitter is at most 8.
            this.yaw = ((i + r.nextDouble() * 0.2) / total) * Math.PI * 2;
            // Arcs tilt anywhere from -60 to 60 degrees. Body bolts stay between -10 and 30, so
            // they are mostly level or rising.
            this.pitch = arc ? Math.toRadians(-60 + r.nextDouble() * 120) : Math.toRadians(-10 + r.nextDouble() * 40);
            this.drift = (r.nextBoolean() ? 1 : -1) * (0.012 + r.nextDouble() * 0.020);
            this.swaySpeed = 0.05 + r.nextDouble() * 0.06;
            this.swayPhase = r.nextDouble() * Math.PI * 2;
            this.reach = arc ? (0.2 + r.nextDouble() * 0.28) : (0.7 + r.nextDouble() * 0.35);
            this.breathSpeed = 0.14 + r.nextDouble() * 0.12;
            this.breathPhase = r.nextDouble() * Math.PI * 2;
            this.width = arc ? 0.035F : 0.17F + r.nextFloat() * 0.09F;       // body bolts are much wider than arcs
            for (int k = 0; k < kinkPhase.length; k++) {
                kinkPhase[k] = r.nextDouble() * Math.PI * 2;
                kinkSpeed[k] = 0.35 + r.nextDouble() * 0.50;
            }
            // body bolts get two or three forks, arcs none
            int forks = arc ? 0 : 2 + r.nextInt(2);
            forkAt = new int[forks];
            forkDir = new net.minecraft.world.phys.Vec3[forks];
            for (int f = 0; f < forks; f++) {
                // Yields joints 2..9. The main path has KINKS + 1 = 12 points, so a fork joint
                // must stay at or below 11.
                forkAt[f] = 2 + r.nextInt(8);                // fork joint along the main path
                // Gaussian direction with the vertical part damped by 0.6, so forks spread more
                // sideways than up or down.
                forkDir[f] = new net.minecraft.world.phys.Vec3(r.nextGaussian(), r.nextGaussian() * 0.6, r.nextGaussian()).normalize();
            }
            // offsets in body units, scaled by the holder's scale when drawn
            this.bodyOffset = new net.minecraft.world.phys.Vec3(0, 1.1, 0);
            // Stratified heights: arc i lands in its own band of the 0.08..1.88 range, about 0.064
            // per band for 28 arcs, so arcs cover the body evenly. Body bolts use 0.
            this.bodyY = arc ? (0.08 + ((i + r.nextDouble()) / total) * 1.80) : 0;
            // Ring radius by height band: 0.36 in the middle, 0.30 above 1.5, 0.24 low down.
            this.bodyRadius = bodyY > 1.5 ? 0.30 : (bodyY > 0.75 ? 0.36 : 0.24);
            // Stepping by the golden angle, about 137.5 degrees, keeps neighbouring arcs from
            // lining up around the body.
            this.bodyAngle = i * GOLDEN_ANGLE + r.nextDouble() * 0.3;
            // arcs circle the body; tangent picks which way they point along the circle
            this.crawl = 0.035;
            this.tangent = r.nextBoolean() ? Math.PI / 2 : -Math.PI / 2;
        }
    }

    private static final class Aura {
        final float radius;
        float body = 1F;         // the holder's scale, refreshed while rendering
        final List<Bolt> bolts = new ArrayList<>();
        int age, stopping = -1, lastSeen; // lastSeen = age at the last repeated start; stopping = -1 while running
        ConquerorLoop loop;      // crackle loop, started once the aura has run LOOP_AFTER ticks

        Aura(float radius) {
            this.radius = radius;
            Random r = new Random();
            // Main bolts come first in the list, then arcs. Arcs start their colour alternation on
            // the opposite value.
            for (int i = 0; i < MAIN_BOLTS; i++) bolts.add(new Bolt(r, false, i, MAIN_BOLTS, i % 2));
            for (int i = 0; i < ARC_BOLTS; i++) bolts.add(new Bolt(r, true, i, ARC_BOLTS, (i + 1) % 2));
        }

        // grows in over GROW ticks, retracts over RETRACT ticks once stopping
        private static final int GROW = 6, RETRACT = 6; // ticks
        /**
         * Example: age 3 gives 0.5 while running, and with stopping 3 as well it gives 0.25. It is
         * 0 once stopping + partial reaches RETRACT.
         */
        float extent(float partial) {
            float grow = Math.min(1F, (age + partial) / GROW);
            if (stopping < 0) return grow;
            return grow * Math.max(0F, 1F - (stopping + partial) / RETRACT);
        }
    }

    private static final int MAIN_BOLTS = 9, ARC_BOLTS = 28, KINKS = 11;
    private static final int LOOP_AFTER = 44; // ticks before the crackle loop starts
    private static final double DRIFT = 0.016, CRAWL = 0.035, GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));
    /** Auras by entity id. */
    private static final Map<Integer, Aura> AURAS = new HashMap<>();
    /** World the auras belong to; entity ids are reused, so a change of world drops them all. */
    private static Object shownIn;
    private static final int STALE = 30; // ticks without a repeated start before an aura retracts on its own

    /**
     * Returns true only when a new aura was created.
     */
    public static boolean start(int entityId, float radius) {
        checkWorld();
        Aura existing = AURAS.get(entityId);
        // a running aura is only kept alive, never restarted
        if (existing != null && existing.stopping < 0) {
            existing.lastSeen = existing.age; // refreshes the stale timer
            return false;
        }
        AURAS.put(entityId, new Aura(radius)); // also replaces a retracting aura
        return true;
    }

    public static void stop(int entityId) {
        Aura aura = AURAS.get(entityId);
        // Only moves a running aura into retraction, so a second stop does not restart the retract
        // count.
        if (aura != null && aura.stopping < 0) aura.stopping = 0;
    }

    public static void clear() {
        AURAS.clear();
    }

    /** When the client's level changes, fades out every aura's sound and drops all auras. */
    private static void checkWorld() {
        Object level = net.minecraft.client.Minecraft.getInstance().level;
        // Compared by identity: any new level object, including null, drops every aura.
        if (level == shownIn) return;
        shownIn = level;
        for (Aura aura : AURAS.values()) {
            if (aura.loop != null) aura.loop.fadeOut();
        }
        AURAS.clear();
    }

    /** 0..1 - how hard a block at this point should quiver while an aura is alive. */
    public static float rumble(net.minecraft.world.phys.Vec3 pos) {
        if (!HakiRules.conquerorVisuals()) return 0;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        float strongest = 0;
        for (Map.Entry<Integer, Aura> e : AURAS.entrySet()) {
            net.minecraft.world.entity.Entity holder = mc.level == null ? null
                    : mc.level.getEntity(e.getKey());
            if (holder == null) continue;
            Aura aura = e.getValue();
            // Example: radius 4 reaches 6 blocks, and a block 3 away gets 0.5 times the extent.
            // Uses the extent at the start of the tick.
            double d = holder.position().distanceTo(pos);
            // reaches 1.5x the aura radius and scales with the aura's extent
            float s = (float) Math.max(0, 1 - d / (aura.radius * 1.5)) * aura.extent(0);
            strongest = Math.max(strongest, s);
        }
        return strongest;
    }

    public static void tick() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        checkWorld();
        Iterator<Map.Entry<Integer, Aura>> it = AURAS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Aura> e = it.next();
            Aura aura = e.getValue();
            net.minecraft.world.entity.Entity holder = mc.level == null ? null
                    : mc.level.getEntity(e.getKey());
            // age counts every tick, retraction included, so the stale check compares it against
            // the age at the last repeated start.
            aura.age++;
            if (aura.stopping >= 0) aura.stopping++;
            else if (aura.age - aura.lastSeen > STALE) aura.stopping = 0; // no repeated start for too long
            // stopping passes RETRACT one tick after the extent has reached 0, so the retraction
            // plays out fully before the aura is dropped. A dropped loop keeps ticking through its
            // own fade.
            if (holder == null || !holder.isAlive() || aura.stopping > Aura.RETRACT) {
                if (aura.loop != null) aura.loop.fadeOut();
                it.remove();
                continue;
            }
            // the crackle loop joins once the aura has run LOOP_AFTER ticks
            if (aura.loop == null && aura.stopping < 0 && aura.age >= LOOP_AFTER) {
                aura.loop = new ConquerorLoop(holder);
                mc.getSoundManager().play(aura.loop);
            }
            // Called on every retracting tick. fadeOut ignores repeats, so the fade starts only
            // once.
            if (aura.loop != null && aura.stopping >= 0) aura.loop.fadeOut();
            float extent = aura.extent(0);
            // occasional sparks at the tips of the body bolts
            for (Bolt bolt : aura.bolts) {
                // Each body bolt sparks with a 12% chance per tick. mc.level is non-null here
                // because holder was looked up in it.
                if (bolt.arc || !HakiRules.conquerorVisuals() || mc.level.random.nextFloat() > 0.12F) continue;
                java.util.List<net.minecraft.world.phys.Vec3> path = path(bolt, holder.position(), aura, aura.age, extent);
                // The tip is the last of the KINKS + 1 path points.
                net.minecraft.world.phys.Vec3 tip = path.get(path.size() - 1);
                mc.level.addParticle(SPARK[colour(bolt, holder)], tip.x, tip.y, tip.z, 0, 0.02, 0);
            }
        }
    }

    public static void renderWithPlayer(RenderPlayerEvent.Post event) {
        if (AURAS.isEmpty() || !HakiRules.conquerorVisuals()) return;
        Aura aura = AURAS.get(event.getEntity().getId());
        if (aura == null) return;
        float partial = event.getPartialTick();
        float extent = aura.extent(partial);
        if (extent <= 0) return;
        // follow the holder's current scale
        net.minecraft.world.entity.Entity holder = event.getEntity();
        if (holder instanceof net.minecraft.world.entity.LivingEntity le) aura.body = le.getScale();
        // Vertices are made relative to the holder, the origin of the player render pose, and eye
        // is the camera in those same coordinates.
        net.minecraft.world.phys.Vec3 at = holder.getPosition(partial);
        net.minecraft.world.phys.Vec3 eye = net.minecraft.client.Minecraft.getInstance().gameRenderer
                .getMainCamera().getPosition().subtract(at);
        org.joml.Matrix4f pose = event.getPoseStack().last().pose();
        float time = aura.age + partial;
        for (boolean solidPass : new boolean[]{false, true}) {
            // first the translucent glow layers, then the solid cores
            VertexConsumer vc = event.getMultiBufferSource().getBuffer(solidPass
                    ? RenderType.entityCutoutNoCull(WHITE)
                    : (Shaders.active() ? RenderType.lightning() : GLOW));
            for (Bolt bolt : aura.bolts) drawBolt(vc, solidPass, pose, at, eye, bolt, at, aura, time, extent, colour(bolt, holder));
        }
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || AURAS.isEmpty()) return;
        if (!HakiRules.conquerorVisuals()) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // in first person the player model is not rendered, so the own aura is drawn here
        if (!mc.options.getCameraType().isFirstPerson()) return;
        Aura aura = AURAS.get(mc.player.getId());
        if (aura == null) return;
        aura.body = mc.player.getScale();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float extent = aura.extent(partial);
        if (extent <= 0) return;
        net.minecraft.world.phys.Vec3 cam = event.getCamera().getPosition();
        org.joml.Matrix4f pose = event.getPoseStack().last().pose();
        net.minecraft.world.phys.Vec3 at = mc.player.getPosition(partial);
        float time = aura.age + partial;
        for (boolean solidPass : new boolean[]{false, true}) {
            VertexConsumer vc = mc.renderBuffers().bufferSource().getBuffer(solidPass
                    ? RenderType.entityCutoutNoCull(WHITE)
                    : (Shaders.active() ? RenderType.lightning() : GLOW));
            // Here the pose is camera-relative, so positions are taken relative to the camera and
            // the eye sits at the origin.
            for (Bolt bolt : aura.bolts) drawBolt(vc, solidPass, pose, cam, net.minecraft.world.phys.Vec3.ZERO, bolt, at, aura, time, extent, colour(bolt, mc.player));
        }
    }

    /** Colour set: 0 outside Gear Fifth, otherwise 1 or 2 by the bolt's colour. */
    private static int colour(Bolt bolt, net.minecraft.world.entity.Entity holder) {
        // Returns 0, 1 or 2, matching the three entries of the colour tables and SPARK.
        return FruitClient.gear(holder) == Ability.GEAR_FIFTH ? 1 + bolt.color : 0;
    }

    /** The bolt's direction right now: body bolts drift and sway around their heading, arcs turn with their crawl. */
    private static net.minecraft.world.phys.Vec3 heading(Bolt bolt, float time) {
        if (bolt.arc) {
            // The arc's yaw follows its start angle around the body, so it keeps pointing along
            // the circle as it crawls. Its sway is faster and wider than a body bolt's.
            double yaw = bolt.bodyAngle + time * bolt.crawl + bolt.tangent
                    + 0.6 * Math.sin(time * bolt.swaySpeed * 4 + bolt.swayPhase);
            double pitch = bolt.pitch + 0.5 * Math.sin(time * bolt.swaySpeed * 5 + bolt.swayPhase * 2);
            return new net.minecraft.world.phys.Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
        }
        // A DRIFT of 0.016 rad per tick turns every body bolt one full circle in about 393 ticks,
        // on top of its own sway.
        double yaw = bolt.yaw + time * DRIFT + 0.22 * Math.sin(time * bolt.swaySpeed + bolt.swayPhase);
        double pitch = bolt.pitch + 0.25 * Math.sin(time * bolt.swaySpeed * 1.3 + bolt.swayPhase * 2);
        return new net.minecraft.world.phys.Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
    }

    /** The bolt's reach: arcs flash on and off scaled by the holder's size; body bolts breathe
     *  scaled by the aura radius. */
    private static double length(Bolt bolt, Aura aura, float time, float extent) {
        if (bolt.arc) {
            // only the top of the sine shows, so arcs strike and vanish
            double flash = Math.sin(time * bolt.breathSpeed * 4 + bolt.breathPhase);
            // Example: flash 0.4 gives sqrt(0.25) = 0.5 of the full reach. The square root makes
            // the strike jump out quickly.
            return flash <= 0.2 ? 0 : bolt.reach * aura.body * Math.sqrt((flash - 0.2) / 0.8) * extent;
        }
        double breath = 0.5 + 0.5 * Math.sin(time * bolt.breathSpeed + bolt.breathPhase);
        double scale = bolt.arc ? 1.0 : aura.radius;
        // Body bolts swing between 0.35 and 1.0 of radius * reach. With radius 4 and reach 0.8
        // that is 1.12 to 3.2 blocks.
        return scale * bolt.reach * (bolt.arc ? (0.6 + 0.4 * breath) : (0.35 + 0.65 * breath)) * extent;
    }

    /** World-space zigzag polyline of one bolt this frame. */
    private static java.util.List<net.minecraft.world.phys.Vec3> path(Bolt bolt, net.minecraft.world.phys.Vec3 holderPos, Aura aura, float time, float extent) {
        // Body bolts start 1.1 body units up. Arcs replace this with a point on their ring.
        net.minecraft.world.phys.Vec3 start = holderPos.add(bolt.bodyOffset.scale(aura.body));
        if (bolt.arc) {
            // Same crawl angle as in heading(), so the arc's start and its direction turn
            // together.
            double a = bolt.bodyAngle + time * bolt.crawl;
            double rad = bolt.bodyRadius * aura.body;
            start = holderPos.add(Math.cos(a) * rad, bolt.bodyY * aura.body, Math.sin(a) * rad);
        }
        net.minecraft.world.phys.Vec3 dir = heading(bolt, time);
        double len = length(bolt, aura, time, extent);
        return zigzag(start, dir, len, bolt, time, 0);
    }

    /**
     * Zigzag of KINKS segments from start along dir. Each joint is pushed sideways and up by its own
     * sine, square-rooted so the jags stay large; the tip gets half the offset.
     */
    private static java.util.List<net.minecraft.world.phys.Vec3> zigzag(net.minecraft.world.phys.Vec3 start, net.minecraft.world.phys.Vec3 dir, double len, Bolt bolt, float time, int phaseShift) {
        // A reference axis nearly parallel to dir would give a near-zero cross product, so steep
        // headings cross with X instead of Y.
        net.minecraft.world.phys.Vec3 side = dir.cross(Math.abs(dir.y) > 0.9
                ? new net.minecraft.world.phys.Vec3(1, 0, 0) : new net.minecraft.world.phys.Vec3(0, 1, 0)).normalize();
        net.minecraft.world.phys.Vec3 up = dir.cross(side).normalize();
        // Jag amplitude is 0.9 of one segment length: len 2.2 over 11 segments gives 0.18.
        double amp = len / KINKS * 0.9;
        java.util.List<net.minecraft.world.phys.Vec3> points = new java.util.ArrayList<>();
        points.add(start);
        for (int i = 1; i <= KINKS; i++) {
            net.minecraft.world.phys.Vec3 p = start.add(dir.scale(len * i / KINKS));
            // phaseShift changes which phases a path uses, so forks (shift 3 + f) jag differently
            // from the main path. The modulo keeps k in 0..KINKS-1.
            int k = ((i - 1) + phaseShift) % KINKS;
            double a = Math.sin(time * bolt.kinkSpeed[k] + bolt.kinkPhase[k]);
            double b = Math.sin(time * bolt.kinkSpeed[k + KINKS] + bolt.kinkPhase[k + KINKS]);
            // Example: sin 0.25 becomes 0.5.
            a = Math.signum(a) * Math.sqrt(Math.abs(a));
            b = Math.signum(b) * Math.sqrt(Math.abs(b));
            double taper = i == KINKS ? 0.5 : 1.0; // half offset at the tip
            points.add(p.add(side.scale(a * amp * taper)).add(up.scale(b * amp * taper)));
        }
        return points;
    }

    private static void drawBolt(VertexConsumer out, boolean solidPass, org.joml.Matrix4f pose,
                                 net.minecraft.world.phys.Vec3 origin, net.minecraft.world.phys.Vec3 eye,
                                 Bolt bolt, net.minecraft.world.phys.Vec3 at, Aura aura, float time, float extent, int colour) {
        // arcs between strikes are not drawn
        if (bolt.arc && length(bolt, aura, time, extent) < 0.02) return;
        java.util.List<net.minecraft.world.phys.Vec3> main = path(bolt, at, aura, time, extent);
        java.util.List<java.util.List<net.minecraft.world.phys.Vec3>> paths = new java.util.ArrayList<>();
        java.util.List<Float> widths = new java.util.ArrayList<>();
        paths.add(main);
        widths.add(bolt.width);
        // forks leave the main bolt at their joint and point off its heading (body bolts only)
        net.minecraft.world.phys.Vec3 dir = heading(bolt, time);
        double len = length(bolt, aura, time, extent);
        for (int f = 0; f < bolt.forkAt.length; f++) {
            // Adding 0.8 of the random direction bends the fork off the heading while keeping it
            // roughly outward.
            net.minecraft.world.phys.Vec3 forkDir = dir.add(bolt.forkDir[f].scale(0.8)).normalize();
            // Forks reach 0.2 to 0.4 of the main length, each pulsing on its own phase.
            double forkLen = len * (0.3 + 0.1 * Math.sin(time * 0.2 + f));
            // Each fork starts at a jagged joint of the main path, so it stays attached as the
            // path moves.
            paths.add(zigzag(main.get(bolt.forkAt[f]), forkDir, forkLen, bolt, time, 3 + f));
            widths.add(bolt.width * 0.55F);
        }
        // the black set is drawn with the red one
        if (colour == 1) colour = 0;
        float[] edge = EDGE_RGB[colour];
        float[] glow = GLOW_RGB[colour];
        float[] core = CORE_RGB[colour];
        // flicker of the glow
        float surge = 0.85F + 0.15F * (float) Math.sin(time * 1.7 + bolt.breathPhase * 3);
        float fade = Math.min(1F, extent * 1.5F); // alpha only, widths are unchanged
        for (int p = 0; p < paths.size(); p++) {
            // Colour 0 is split across both passes. The other colour sets draw only in the glow
            // pass.
            if (colour == 0) {
                // Solid cores have no alpha, so they appear only once fade exceeds 0.3, that is,
                // once extent is above 0.2.
                if (solidPass) {
                    // opaque dark cores
                    if (fade > 0.3F)
                        solidRibbon(out, pose, origin, eye, paths.get(p), widths.get(p) * 0.85F, core);
                } else {
                    // wide faint edge, then the brighter glow, both pushed back from the camera
                    ribbon(out, pose, origin, eye, paths.get(p), widths.get(p) * 4.2F, edge, 0.4F * fade * surge, 0.04);
                    ribbon(out, pose, origin, eye, paths.get(p), widths.get(p) * 2.0F, glow, 0.90F * fade, 0.02);
                }
            } else if (!solidPass) {
                // three translucent layers: edge, glow and core
                ribbon(out, pose, origin, eye, paths.get(p), widths.get(p) * 2.1F, edge, 0.95F * fade, 0);
                ribbon(out, pose, origin, eye, paths.get(p), widths.get(p) * 1.4F, glow, 0.85F * fade * surge, 0);
                ribbon(out, pose, origin, eye, paths.get(p), widths.get(p) * 0.45F, core, 0.95F * fade * surge, 0);
            }
        }
    }

    /** Opaque camera-facing ribbon for the solid pass, at full brightness and overlapping at the joints. */
    private static void solidRibbon(VertexConsumer out, org.joml.Matrix4f pose,
                                    net.minecraft.world.phys.Vec3 origin, net.minecraft.world.phys.Vec3 eye,
                                    java.util.List<net.minecraft.world.phys.Vec3> path, float width, float[] rgb) {
        for (int i = 0; i + 1 < path.size(); i++) {
            net.minecraft.world.phys.Vec3 a = path.get(i).subtract(origin);
            net.minecraft.world.phys.Vec3 b = path.get(i + 1).subtract(origin);
            net.minecraft.world.phys.Vec3 along = b.subtract(a);
            // Skips zero-length segments and those seen end-on, where no side direction exists.
            if (along.lengthSqr() < 1.0e-6) continue;
            // Crossing with the direction to the eye turns the quad to face the camera.
            net.minecraft.world.phys.Vec3 side = along.cross(eye.subtract(a.add(b).scale(0.5)));
            if (side.lengthSqr() < 1.0e-8) continue;
            side = side.normalize().scale(width / 2);
            net.minecraft.world.phys.Vec3 ext = along.normalize().scale(width / 4);
            a = a.subtract(ext);
            b = b.add(ext);
            for (net.minecraft.world.phys.Vec3 v : new net.minecraft.world.phys.Vec3[]{
                    a.subtract(side), a.add(side), b.add(side), b.subtract(side)}) {
                // entityCutoutNoCull needs colour, UV, overlay, light and normal on every vertex.
                // UV 0.5 samples the middle of the WHITE texture.
                out.addVertex(pose, (float) v.x, (float) v.y, (float) v.z)
                        .setColor(rgb[0], rgb[1], rgb[2], 1F)
                        .setUv(0.5F, 0.5F)
                        .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                        .setLight(15728880)
                        .setNormal(0, 1, 0);
            }
        }
    }

    /**
     * One camera-facing quad per segment, lengthened so the joints overlap; back pushes the layer
     * that far away from the eye.
     */
    private static void ribbon(VertexConsumer out, org.joml.Matrix4f pose, net.minecraft.world.phys.Vec3 origin, net.minecraft.world.phys.Vec3 eye,
                               java.util.List<net.minecraft.world.phys.Vec3> path, float width, float[] rgb, float alpha, double back) {
        if (alpha <= 0.01F) return; // invisible
        for (int i = 0; i + 1 < path.size(); i++) {
            net.minecraft.world.phys.Vec3 a = path.get(i).subtract(origin);
            net.minecraft.world.phys.Vec3 b = path.get(i + 1).subtract(origin);
            if (back > 0) {
                // push the segment away from the camera so the layers stack
                net.minecraft.world.phys.Vec3 away = a.add(b).scale(0.5).subtract(eye).normalize().scale(back);
                a = a.add(away);
                b = b.add(away);
            }
            net.minecraft.world.phys.Vec3 along = b.subtract(a);
            if (along.lengthSqr() < 1.0e-6) continue;
            net.minecraft.world.phys.Vec3 toCam = eye.subtract(a.add(b).scale(0.5));
            // Side is perpendicular to both the segment and the view line, which turns the quad to
            // face the camera.
            net.minecraft.world.phys.Vec3 side = along.cross(toCam);
            if (side.lengthSqr() < 1.0e-8) continue;
            side = side.normalize().scale(width / 2);
            // segment joints: extend along the line
            net.minecraft.world.phys.Vec3 ext = along.normalize().scale(width / 4);
            a = a.subtract(ext);
            b = b.add(ext);
            vertex(out, pose, a.subtract(side), rgb, alpha);
            vertex(out, pose, a.add(side), rgb, alpha);
            vertex(out, pose, b.add(side), rgb, alpha);
            vertex(out, pose, b.subtract(side), rgb, alpha);
        }
    }

    private static void vertex(VertexConsumer out, org.joml.Matrix4f pose, net.minecraft.world.phys.Vec3 p, float[] rgb, float alpha) {
        // GLOW takes position and colour only. Alpha is capped at 1.
        out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(rgb[0], rgb[1], rgb[2], Math.min(1F, alpha));
    }
}
