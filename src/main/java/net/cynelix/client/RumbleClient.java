/*
 * Keeps a client-side list of timed strike effects received from the network and draws each one
 * every frame as camera-facing quads. handle stamps an incoming Effect with the current game time,
 * or shortens a matching dome when a kind-21 message arrives with no duration. tick prunes expired
 * entries, spawns short crackle bolts around players whose gear is Ability.AMARU, and trails spark
 * particles behind the flying beasts. render dispatches on the integer kind to one routine per
 * shape, and every routine ends in ribbon or disc, which write quads relative to the camera.
 * register must run once so that tick and render receive events.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.fruit.Ability;
import net.cynelix.fruit.FruitNetwork;
import net.cynelix.fruit.ReviveServer;
import net.cynelix.fruit.RumbleServer;

import org.joml.Matrix4f;

/**
 * Client-side rendering of strike effects, drawn as glowing ribbons and camera-facing discs.
 * Each effect is animated from the game time at which it arrived.
 */
public final class RumbleClient {

    /** Additive glow for lightning, fire and light. */
    private static final RenderType GLOW = RenderType.create("onepiece_rumble_glow",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /** Translucent flat-shaded cloud bodies. */
    private static final RenderType SMOKE = RenderType.create("onepiece_rumble_cloud",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Colour triples are red, green and blue in 0..1, handed straight to vertex. Each family has
     * an outer, mid and core shade, drawn at shrinking width and rising alpha so the centre reads
     * hottest.
     */
    private static final float[] GLOW_RGB = {0.32F, 0.66F, 1.0F};
    private static final float[] CORE_RGB = {0.9F, 0.97F, 1.0F};
    private static final float[] FIRE_OUT = {1.0F, 0.30F, 0.04F};
    private static final float[] FIRE_MID = {1.0F, 0.58F, 0.10F};
    private static final float[] FIRE_CORE = {1.0F, 0.93F, 0.62F};
    private static final float[] FROST_OUT = {0.32F, 0.55F, 1.0F};
    private static final float[] FROST_MID = {0.72F, 0.88F, 1.0F};
    private static final float[] FROST_CORE = {0.97F, 0.99F, 1.0F};
    private static final float[] SOUL_OUT = {0.25F, 0.85F, 0.75F};
    private static final float[] SOUL_CORE = {0.85F, 1.0F, 0.95F};
    private static final float[] LAW_OUT = {0.30F, 0.70F, 1.0F};
    private static final float[] LAW_MID = {0.68F, 0.90F, 1.0F};
    private static final float[] LAW_CORE = {0.95F, 1.0F, 1.0F};
    private static final float[] HEART = {1.0F, 0.25F, 0.32F};

    /**
     * kind picks the renderer in render's switch (0 to 26). from and to are two world points whose
     * roles vary by kind: column treats from as ground and to as sky, and roomDome uses only from
     * as its centre. start is the client game time on arrival, ticks the lifetime, size a scale
     * factor, and seed feeds every Random the shape uses.
     */
    private record Effect(int kind, Vec3 from, Vec3 to, long start, int ticks, float size, int seed) {}

    /**
     * Shared by handle, tick and render. tick and render walk it with for-each loops, so it must
     * not be changed from inside those loops or from another thread while they run.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();

    private RumbleClient() {}

    /**
     * Calling this a second time would attach a second pair of listeners, so every effect would be
     * drawn twice and crackle bolts spawned twice per tick.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(RumbleClient::render);
        NeoForge.EVENT_BUS.addListener(RumbleClient::tick);
    }

    /**
     * Ignored while no level is loaded. For every other message it appends one Effect, except a
     * kind-21 message with ticks of zero or less, which acts as a close signal for an existing
     * dome.
     */
    public static void handle(FruitNetwork.Bolt b) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Vec3 from = new Vec3(b.fx(), b.fy(), b.fz());
        if (b.kind() == 21 && b.ticks() <= 0) {
            // Room closed: cut the matching dome's life short so it fades out.
            long now = mc.level.getGameTime();
            // A dome matches when its centre lies within 0.5 blocks of the message point (squared
            // distance under 0.25), and every match is shortened. Its new lifetime is ten ticks
            // past now, but never longer than before. Example: start 100, ticks 600, now 150 gives
            // ticks 60; roomDome's alpha (ticks - t)/12 is about 0.83 at t 50 and reaches 0 at t
            // 60, and tick removes it after that.
            EFFECTS.replaceAll(x -> x.kind() == 21 && x.from().distanceToSqr(from) < 0.25
                    ? new Effect(x.kind(), x.from(), x.to(), x.start(),
                    (int) Math.min(x.ticks(), now - x.start() + 10), x.size(), x.seed()) : x);
            return;
        }
        // start comes from the client's own game time, not from the message, so every animation
        // here is timed from arrival.
        Effect e = new Effect(b.kind(), from, new Vec3(b.tx(), b.ty(), b.tz()),
                mc.level.getGameTime(), b.ticks(), b.size(), b.seed());
        EFFECTS.add(e);
        // The bird and the tiger carry their cry with them as they fly.
        if (e.kind() == 1) mc.getSoundManager().play(new Flying(e, RumbleServer.HINO_SCREECH.get()));
        // Flying keeps a reference to this same record, so the sound moves along exactly the path
        // that bird and tiger are drawn on.
        if (e.kind() == 2) mc.getSoundManager().play(new Flying(e, RumbleServer.KITEN_ROAR.get()));
    }

    /** A sound that follows an effect along its path. */
    private static final class Flying extends AbstractTickableSoundInstance {
        /**
         * Read every tick to place the sound; the record never changes, because handle's
         * replaceAll builds new records instead.
         */
        private final Effect effect;

        /**
         * Volume 2.0 with the PLAYERS category. Pitch is drawn from [0.95, 1.05) so repeated cries
         * differ a little, and follow runs here so the first position is set before the sound
         * manager ever reads x, y and z.
         */
        Flying(Effect effect, SoundEvent sound) {
            super(sound, SoundSource.PLAYERS, RandomSource.create());
            this.effect = effect;
            this.volume = 2.0F;
            this.pitch = 0.95F + random.nextFloat() * 0.10F;
            follow();
        }

        /**
         * Puts the sound at the same linear point the beast is drawn at. p is elapsed over
         * lifetime, capped at 1, and it falls back to 0 (the start point) while no level is
         * loaded. Example: start 100, ticks 20, now 110 gives p 0.5, midway between from and to.
         */
        private void follow() {
            Minecraft mc = Minecraft.getInstance();
            float p = mc.level == null ? 0F : Math.min(1F,
                    (mc.level.getGameTime() - effect.start()) / (float) effect.ticks());
            Vec3 at = effect.from().add(effect.to().subtract(effect.from()).scale(p));
            this.x = at.x;
            this.y = at.y;
            this.z = at.z;
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            // The sound outlives the effect by 20 ticks, sitting at the target once p reaches 1,
            // so the cry is not cut off on arrival.
            if (mc.level == null || mc.level.getGameTime() - effect.start() > effect.ticks() + 20) {
                this.stop();
                return;
            }
            follow();
        }
    }

    /**
     * Extra ticks an effect survives past its lifetime. Only the bird, tiger and dragon (kinds 1
     * to 3) get five; tick's pruning and fade both add this value to ticks.
     */
    private static int linger(Effect e) {
        return switch (e.kind()) {
            case 1, 2, 3 -> 5;
            default -> 0;
        };
    }

    /**
     * Runs once per client tick. With no level loaded it empties the list, so effects from a world
     * that was left are not drawn in the next one.
     */
    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            EFFECTS.clear();
            return;
        }
        long now = mc.level.getGameTime();
        // An effect goes once more than ticks + linger game ticks have passed since start.
        // Example: a bird with start 100 and ticks 10 is kept through now 115 and dropped at 116.
        // The second test drops entries stamped more than 40 ticks ahead of now, which only
        // happens when the game time has moved back below their start.
        EFFECTS.removeIf(e -> (now - e.start() > e.ticks() + linger(e)) || now < e.start() - 40);
        // Small bolts crackle around anyone wearing Amaru, except our own first-person view.
        RandomSource r = mc.level.getRandom();
        // Crackle for every player in the level whose gear is AMARU, skipping the local player
        // only while the camera is in first person.
        for (Player p : mc.level.players()) {
            if (FruitClient.gear(p) == Ability.AMARU && !(p == mc.player && mc.options.getCameraType().isFirstPerson())) {
                double h = p.getBbHeight(), w = p.getBbWidth();
                for (int i = 0; i < 2; i++) {
                    // The bolt starts at a random point inside the player's bounding box and
                    // reaches a Gaussian distance away, shorter vertically (0.3 of height) than
                    // sideways.
                    Vec3 a = p.position().add((r.nextDouble() - 0.5) * w, r.nextDouble() * h, (r.nextDouble() - 0.5) * w);
                    Vec3 b = a.add(r.nextGaussian() * w, r.nextGaussian() * h * 0.3, r.nextGaussian() * w);
                    // Kind 0 with a lifetime of three ticks. Since removal happens before these
                    // adds, each qualifying player carries about eight live crackle bolts: two per
                    // tick over four ticks.
                    EFFECTS.add(new Effect(0, a, b, now, 3, 0.35F, r.nextInt()));
                }
            }
        }
        // Sparks trail the flying beasts.
        for (Effect e : EFFECTS) {
            // Only the beasts (kinds 1 to 3) get sparks; every other kind is skipped.
            if (e.kind() != 1 && e.kind() != 2 && e.kind() != 3) continue;
            // The same capped linear position that Flying.follow uses, so during the linger ticks
            // the sparks keep coming from the target point.
            float p = Math.min(1F, (now - e.start()) / (float) e.ticks());
            Vec3 at = e.from().add(e.to().subtract(e.from()).scale(p));
            // One spark per beast per tick, scattered with a 0.5-block Gaussian spread around the
            // beast's position.
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    at.x + r.nextGaussian() * 0.5, at.y + r.nextGaussian() * 0.5, at.z + r.nextGaussian() * 0.5, 0, 0, 0);
        }
    }

    /**
     * Draws after entities. Nothing is done when the list is empty, and the stage test keeps the
     * work to one stage per frame.
     */
    private static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || EFFECTS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The partial tick makes t fractional, so motion stays smooth between game ticks even
        // though start is a whole tick.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Every routine subtracts this camera position from world points before writing vertices,
        // so pose only has to handle the view rotation and small camera-relative numbers reach the
        // buffer.
        Vec3 cam = event.getCamera().getPosition();
        Matrix4f pose = event.getPoseStack().last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        long now = mc.level.getGameTime();
        boolean clouds = false;
        // A quick scan for any cloud (kind 5), so the SMOKE buffer is only requested when some
        // cloud body will actually be drawn.
        for (Effect e : EFFECTS) clouds |= e.kind() == 5;
        if (clouds) {
            VertexConsumer smoke = buffers.getBuffer(SMOKE);
            for (Effect e : EFFECTS) {
                if (e.kind() == 5) {
                    // With a smoke buffer and a null out buffer, cloud draws only its puff bodies
                    // and returns; its bolts come in the second pass below.
                    cloud(smoke, null, pose, cam, e, now - e.start() + partial);
                }
            }
        }
        // While Shaders.active() returns true the vanilla lightning render type is used; otherwise
        // the GLOW type defined at the top is used.
        VertexConsumer out = buffers.getBuffer(Shaders.active() ? RenderType.lightning() : GLOW);
        for (Effect e : EFFECTS) {
            float t = (now - e.start()) + partial;
            // Entries stamped ahead of the current game time are skipped until their start
            // arrives.
            if (t < 0) continue;
            switch (e.kind()) {
                case 0 -> bolt(out, pose, cam, e, t);
                case 1 -> bird(out, pose, cam, e, t);
                case 2 -> tiger(out, pose, cam, e, t);
                case 3 -> dragon(out, pose, cam, e, t);
                case 4 -> stream(out, pose, cam, e, t);
                // The second cloud call passes a null smoke buffer, so it draws only the crackling
                // bolts and flash inside the bank.
                case 5 -> cloud(null, out, pose, cam, e, t);
                case 6 -> flash(out, pose, cam, e, t);
                case 7 -> column(out, pose, cam, e, t);
                case 8 -> fist(out, pose, cam, e, t);
                case 9 -> sun(out, pose, cam, e, t);
                case 10 -> cross(out, pose, cam, e, t);
                case 11 -> pillar(out, pose, cam, e, t);
                case 12 -> lance(out, pose, cam, e, t);
                case 13 -> fireFlash(out, pose, cam, e, t);
                case 14 -> slash(out, pose, cam, e, t, false);
                case 15 -> slash(out, pose, cam, e, t, true);
                case 16 -> streak(out, pose, cam, e, t);
                case 17 -> frostRing(out, pose, cam, e, t);
                case 18 -> clef(out, pose, cam, e, t);
                case 19 -> soul(out, pose, cam, e, t);
                case 20 -> guard(out, pose, cam, e, t);
                case 21 -> roomDome(out, pose, cam, e, t);
                case 22 -> cut(out, pose, cam, e, t);
                case 23 -> gamma(out, pose, cam, e, t);
                case 24 -> swap(out, pose, cam, e, t);
                case 25 -> cube(out, pose, cam, e, t);
                case 26 -> wille(out, pose, cam, e, t);
                // Unknown kinds, including numbers above 26 or below 0, draw nothing but still
                // expire through tick.
                default -> { }
            }
        }
    }

    // ---- motion helpers ----

    /** Seeded per-interval dice: every client agrees, and the shapes jitter in time. */
    private static Random dice(Effect e, float t, int every, int salt) {
        // The seed changes only when the whole number of every-tick windows in t changes, so
        // within one window every frame redraws an identical jagged shape. Example: seed 5, every
        // 2, salt 0: t 3.7 gives 155 + 1·7919 = 8074, and t 4.0 gives 155 + 2·7919 = 15993. salt
        // keeps two streams of the same effect apart.
        return new Random(e.seed() * 31L + (long) t / every * 7919L + salt);
    }

    /**
     * Full strength until the last tail fraction of ticks + linger, then a straight fall to zero,
     * never below it. Example: ticks 20, linger 0, tail 0.6: alpha is 1 while t < 8, 0.5 at t 14,
     * and 0 at t 20.
     */
    private static float fade(Effect e, float t, float tail) {
        float total = e.ticks() + linger(e);
        float p = t / total;
        return p < 1F - tail ? 1F : Math.max(0F, (1F - p) / tail);
    }

    /** A randomly jagged path of kinks segments, each inner point offset by up to amp. */
    private static List<Vec3> jag(Vec3 a, Vec3 b, int kinks, double amp, Random r) {
        // Returns kinks + 1 points. The ends are exactly a and b, and each inner point sits at an
        // even fraction along the line, pushed by up to amp along two axes at right angles to it.
        List<Vec3> pts = new ArrayList<>();
        Vec3 d = b.subtract(a);
        // Crossing with the x axis when the path is nearly vertical avoids a near-zero cross
        // product with the y axis. The length checks that follow also cover a zero-length path,
        // giving fixed fallback axes.
        Vec3 side = d.cross(Math.abs(d.normalize().y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0));
        side = side.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : side.normalize();
        Vec3 up = d.cross(side);
        up = up.lengthSqr() < 1e-8 ? new Vec3(0, 1, 0) : up.normalize();
        pts.add(a);
        for (int i = 1; i < kinks; i++) {
            // Inner point i sits at fraction i/kinks of the way, plus independent uniform offsets
            // in [-amp, amp] along side and up.
            pts.add(a.add(d.scale((double) i / kinks))
                    .add(side.scale((r.nextDouble() * 2 - 1) * amp))
                    .add(up.scale((r.nextDouble() * 2 - 1) * amp)));
        }
        pts.add(b);
        return pts;
    }

    private static List<Vec3> jag(Vec3 a, Vec3 b, double width, Random r) {
        // Kinks grow with length, 1.4 per block, clamped to 3..28. The offset is capped at 0.9 of
        // one segment's length, so the bolt never folds back on itself. Example: len 10 and width
        // 0.14 give 14 kinks, segments of 0.714, and amp = min(0.643, 0.88) = 0.643.
        double len = a.distanceTo(b);
        int kinks = (int) Math.max(3, Math.min(28, len * 1.4));
        return jag(a, b, kinks, Math.min(len / kinks * 0.9, 0.6 + width * 2.0), r);
    }

    /** The standard bright bolt body: glow -> mid -> white-hot core. */
    private static void glowPath(VertexConsumer out, Matrix4f pose, Vec3 cam, List<Vec3> path, float width, float alpha) {
        // Three passes along the same path: a wide faint halo at 3.2 times width, a body at 1.3
        // times, and a white core at 0.45 times with near-full alpha.
        ribbon(out, pose, cam, path, width * 3.2F, GLOW_RGB, 0.22F * alpha);
        ribbon(out, pose, cam, path, width * 1.3F, GLOW_RGB, 0.80F * alpha);
        ribbon(out, pose, cam, path, width * 0.45F, CORE_RGB, 0.95F * alpha);
    }

    /** A zigzag bolt that sprouts its own shorter forks. */
    private static void forked(VertexConsumer out, Matrix4f pose, Vec3 cam, Vec3 a, Vec3 b,
                               float width, float alpha, Random r) {
        // The main bolt is drawn from a to b, then forks branch from its inner points, using the
        // same Random so the whole shape is set by the caller's dice.
        List<Vec3> main = jag(a, b, width, r);
        glowPath(out, pose, cam, main, width, alpha);
        double len = a.distanceTo(b);
        // Bolts shorter than two blocks stay unforked.
        if (len < 2) return;
        // The bound 1 + r.nextInt(2) is redrawn at each check, so there is always one fork and a
        // second only when the later draw returns 1.
        for (int f = 0; f < 1 + r.nextInt(2); f++) {
            // The fork's root is an inner point of the main path, indices 1 to size-2; jag always
            // yields at least four points here, so that range is never empty.
            Vec3 at = main.get(1 + r.nextInt(Math.max(1, main.size() - 2)));
            Vec3 dir = b.subtract(a).normalize().add(r.nextGaussian() * .7, r.nextGaussian() * .7,
                    r.nextGaussian() * .7).normalize();
            // Each fork heads roughly along the main direction with Gaussian scatter, runs 15% to
            // 35% of the main length, and is drawn at half width and 0.8 alpha.
            glowPath(out, pose, cam, jag(at, at.add(dir.scale(len * (0.15 + r.nextDouble() * 0.2))), width * .5, r),
                    width * .5F, alpha * .8F);
        }
    }

    // ---- per-verb renderers ----

    /** A forked bolt that re-strikes every couple of ticks. */
    private static void bolt(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Reshaped every two ticks by dice. The extra 0.75 to 1 factor on the fade makes the bolt
        // flicker as it re-strikes.
        Random r = dice(e, t, 2, 0);
        float alpha = fade(e, t, .6F) * (0.75F + 0.25F * r.nextFloat());
        forked(out, pose, cam, e.from(), e.to(), 0.14F * e.size(), alpha, r);
    }

    /** Gathers in the sky, then strikes down with a column and arcs across the ground. */
    private static void column(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // In this kind from is the ground point and to the sky point.
        Vec3 ground = e.from(), sky = e.to();
        // The first 58% of the lifetime is the gathering phase. Example: ticks 20 gives gather
        // 11.6, so at t 5.8 the phase progress p is 0.5.
        float gather = e.ticks() * 0.58F;
        float s = e.size();
        Random r = dice(e, t, 2, 0);
        if (t < gather) {
            // Gathering: forks converge on the sky point, with a swelling light at the centre.
            float p = t / gather;
            // The gathering radius shrinks from 3.5·size at p 0 to 1.4·size at p 1.
            double radius = 3.5 * s * (1.0 - 0.6 * p);
            for (int i = 0; i < 7; i++) {
                Vec3 dir = new Vec3(r.nextGaussian(), r.nextGaussian() * 0.5, r.nextGaussian()).normalize();
                // Seven forks, each running from the radius inward to a fifth of it, so they
                // appear to converge on the sky point; their alpha brightens from 0.5 to 1.
                forked(out, pose, cam, sky.add(dir.scale(radius)), sky.add(dir.scale(radius * 0.2)),
                        0.12F * s, 0.5F + 0.5F * p, r);
            }
            disc(out, pose, cam, sky, (float) (0.6 + 1.2 * p) * s, GLOW_RGB, 0.35F * p, 12);
            return;
        }
        // The fall: three bolts and a column, arcs across the ground, and a fading flash.
        float p = (t - gather) / (e.ticks() - gather);
        float alpha = Math.max(0, 1.0F - p * p);
        for (int i = 0; i < 3; i++) {
            Vec3 off = new Vec3(r.nextGaussian() * 0.4 * s, 0, r.nextGaussian() * 0.4 * s);
            // The first bolt is the heavy trunk at 0.9·size; the other two are 0.4·size. Each
            // bottom offset is 30% of the top offset, so the bolts narrow toward the ground.
            forked(out, pose, cam, sky.add(off), ground.add(off.scale(0.3)), (i == 0 ? 0.9F : 0.4F) * s, alpha, r);
        }
        List<Vec3> straight = List.of(sky, ground);
        ribbon(out, pose, cam, straight, 4.5F * s, GLOW_RGB, 0.25F * alpha);
        for (int i = 0; i < 8; i++) {
            // Eight ground arcs at 45-degree steps, each turned by up to 0.5 radians more,
            // reaching 3·size outward at 0.2 to 0.7 blocks above the ground.
            double a = i * Math.PI / 4 + r.nextDouble() * 0.5;
            Vec3 tip = ground.add(Math.cos(a) * 3 * s, 0.2 + r.nextDouble() * 0.5, Math.sin(a) * 3 * s);
            glowPath(out, pose, cam, jag(ground.add(0, 0.2, 0), tip, 0.2, r), 0.15F * s, alpha);
        }
        disc(out, pose, cam, ground.add(0, 0.5, 0), 2.5F * s * (1 - p * 0.5F), CORE_RGB, 0.5F * alpha, 14);
    }

    /** A burst of forked lightning in all directions. */
    private static void flash(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Its own linear fade over ticks, without fade or linger. The reach climbs from 15% of
        // size to full size by p of about 0.34.
        float p = t / e.ticks();
        float alpha = Math.max(0, 1.0F - p);
        float reach = e.size() * Math.min(1.0F, 0.15F + p * 2.5F); // the sphere spreads fast
        Random fixed = new Random(e.seed()); // the sphere layout is the shape's identity
        Random r = dice(e, t, 2, 1);         // while the bolts crackle in lockstep
        // The bolt count grows with size: size 4 gives 16 bolts.
        int n = 10 + (int) (e.size() * 1.5);
        for (int i = 0; i < n; i++) {
            Vec3 dir = new Vec3(fixed.nextGaussian(), fixed.nextGaussian() * 0.6,
                    fixed.nextGaussian()).normalize();
            forked(out, pose, cam, e.from(), e.from().add(dir.scale(reach * (0.7 + 0.3 * fixed.nextDouble()))),
                    0.12F + e.size() * 0.02F, alpha, r);
        }
        // The core disc reaches full size by p 0.2 and the outer glow by p of about 0.27; both
        // fade with alpha.
        disc(out, pose, cam, e.from(), e.size() * 0.55F * Math.min(1.0F, 0.2F + p * 4), CORE_RGB, 0.7F * alpha, 16);
        disc(out, pose, cam, e.from(), e.size() * 0.9F * Math.min(1.0F, 0.2F + p * 3), GLOW_RGB, 0.35F * alpha, 16);
    }

    /** A spray of forked bolts along a beam that reaches out toward the target. */
    private static void stream(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // extend reaches 1 at a third of the lifetime, after which the beam holds full length.
        float p = t / e.ticks();
        float extend = Math.min(1.0F, p * 3.0F); // the beam reaches out over its first instant
        float alpha = fade(e, t, .4F);
        Vec3 dir = e.to().subtract(e.from());
        double len = dir.length();
        dir = dir.normalize();
        Random r = dice(e, t, 2, 0);
        // Eleven bolts scattered about the beam direction. Each tip reaches 55% to 100% of the
        // current length, and the first three are over twice as thick as the rest.
        for (int i = 0; i < 11; i++) {
            Vec3 d = dir.add(r.nextGaussian() * .22, r.nextGaussian() * .22, r.nextGaussian() * .22).normalize();
            Vec3 tip = e.from().add(d.scale(len * extend * (0.55 + 0.45 * r.nextDouble())));
            forked(out, pose, cam, e.from(), tip, (i < 3 ? 0.45F : 0.2F) * e.size(), alpha, r);
        }
        ribbon(out, pose, cam, List.of(e.from(), e.from().add(dir.scale(len * extend))), 3.5F * e.size(),
                GLOW_RGB, 0.18F * alpha);
    }

    // ---- beast construction: a local frame and limbs drawn as jagged ribbons ----

    /** A local frame: at + fwd*x*s + up*y*s + side*z*s. */
    private record Frame(Vec3 at, Vec3 fwd, Vec3 up, Vec3 side) {
        /**
         * x runs along fwd, y along up and z along side, all multiplied by the scale s.
         */
        Vec3 p(double x, double y, double z, double s) {
            return at.add(fwd.scale(x * s)).add(up.scale(y * s)).add(side.scale(z * s));
        }
    }

    /**
     * A zero direction falls back to +x, and a vertical one to side = +z. For a level direction,
     * up = side × fwd points toward +y; for example, fwd +x gives side +z and up +y.
     */
    private static Frame frame(Vec3 at, Vec3 dir) {
        Vec3 fwd = dir.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : dir.normalize();
        Vec3 side = fwd.cross(new Vec3(0, 1, 0));
        side = side.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : side.normalize();
        return new Frame(at, fwd, side.cross(fwd).normalize(), side);
    }

    /** Draw a limb as one jagged path through the given points. */
    private static void limb(VertexConsumer out, Matrix4f pose, Vec3 cam, float width, float alpha,
                             Random r, Vec3... pts) {
        // Each pair of points becomes a three-kink jag that strays up to 12% of that stretch's
        // length. Later pieces drop their first point so that joints are not repeated in the
        // joined path.
        List<Vec3> path = new ArrayList<>();
        for (int i = 0; i + 1 < pts.length; i++) {
            List<Vec3> piece = jag(pts[i], pts[i + 1], 3,
                    pts[i].distanceTo(pts[i + 1]) * 0.12, r);
            if (i > 0) piece.remove(0);
            path.addAll(piece);
        }
        glowPath(out, pose, cam, path, width, alpha);
    }

    /** A lightning bird flying from start to target, flapping its wings. */
    private static void bird(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Position follows the capped linear progress, so in its linger ticks the bird hovers at
        // the target while still flapping. The frame's forward axis always points from start to
        // target.
        float p = Math.min(1.0F, t / e.ticks());
        Frame f = frame(e.from().add(e.to().subtract(e.from()).scale(p)), e.to().subtract(e.from()));
        double s = 1.7 * e.size();
        // flap swings between -1 and 1 with a period of about 5.7 ticks.
        double flap = Math.sin(t * 1.1);
        float alpha = fade(e, t, .15F);
        float w = 0.10F * (float) s;
        Random r = dice(e, t, 2, 0);
        // head, neck, body, tail
        limb(out, pose, cam, w, alpha, r,
                f.p(1.25, 0.05, 0, s), f.p(0.9, 0.12, 0, s), f.p(0.5, 0.15, 0, s), f.p(-0.6, 0.0, 0, s));
        // The tail is a closed loop from the body's end out to two tips on either side and back.
        limb(out, pose, cam, w * 0.8F, alpha, r,
                f.p(-0.6, 0.0, 0, s), f.p(-1.1, 0.05, 0.35, s), f.p(-1.15, 0.05, -0.35, s), f.p(-0.6, 0.0, 0, s));
        // wings, flapping
        for (int side = -1; side <= 1; side += 2) {
            // The wing tip swings from -0.7 to 1.1 in height, and the mid joint moves half as far,
            // so the wing bends as it beats.
            double tipY = 0.2 + 0.9 * flap;
            double midY = 0.2 + 0.45 * flap;
            // Each wing is a loop from the shoulder through the mid joint and tip and back near
            // the body; side of ±1 mirrors it across the body.
            limb(out, pose, cam, w, alpha, r,
                    f.p(0.35, 0.12, 0.10 * side, s), f.p(0.15, midY, 0.75 * side, s),
                    f.p(-0.25, tipY, 1.65 * side, s), f.p(-0.45, midY * 0.6, 0.80 * side, s),
                    f.p(-0.35, 0.05, 0.10 * side, s));
        }
    }

    /** A lightning tiger bounding along the path, pouncing at the end. */
    private static void tiger(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // p is capped at 1, so the tiger stays at the target through its linger ticks.
        float p = Math.min(1.0F, t / e.ticks());
        Vec3 d = e.to().subtract(e.from());
        // Hop height follows sin(πp), peaking midway at a fifth of the distance but never above 3
        // blocks. Example: a 10-block leap rises 2 blocks at p 0.5.
        double hop = Math.sin(Math.PI * p) * Math.min(3.0, d.length() * 0.2);
        // Hops in an arc, with the body kept near level.
        Frame f = frame(e.from().add(d.scale(p)).add(0, hop - 0.7 * e.size(), 0), d.multiply(1, 0.25, 1));
        // The body scale is 1.4 times size, and s feeds every Frame.p call below.
        double s = 1.4 * e.size();
        // Gallop phase; the fore and hind legs use this phase and the phase opposite it.
        double g = t * 0.8;
        // pounce stays 0 until p reaches 0.6, then rises linearly to 1 at arrival: p 0.8 gives
        // 0.5.
        double pounce = Math.max(0, Math.min(1, (p - 0.6) / 0.4)); // the pounce over the last stretch
        float alpha = fade(e, t, .15F);
        float w = 0.09F * (float) s;
        Random r = dice(e, t, 2, 0);
        // back and belly
        limb(out, pose, cam, w * 1.4F, alpha, r,
                f.p(0.75, 0.76, 0, s), f.p(0.45, 0.86, 0, s), f.p(0.0, 0.72, 0, s), f.p(-0.5, 0.77, 0, s),
                f.p(-0.80, 0.70, 0, s));
        // The belly line, below and parallel to the back.
        limb(out, pose, cam, w, alpha, r,
                f.p(0.6, 0.42, 0, s), f.p(0.0, 0.37, 0, s), f.p(-0.6, 0.44, 0, s));
        // neck, head and jaw, opening as it pounces
        double open = 0.06 + 0.10 * pounce;
        // A short neck stroke from the shoulder up to the back of the head.
        limb(out, pose, cam, w * 1.2F, alpha, r,
                f.p(0.75, 0.76, 0, s), f.p(0.90, 0.86, 0, s));
        // The head outline, from the neck over the crown to the upper snout tip.
        limb(out, pose, cam, w, alpha, r,
                f.p(0.86, 0.80, 0, s), f.p(0.86, 1.08, 0, s), f.p(1.05, 1.18, 0, s),
                f.p(1.25, 1.06, 0, s), f.p(1.32, 0.92, 0, s), f.p(1.47, 0.90, 0, s));
        // The lower jaw drops by open, from 0.06 at rest to 0.16 at full pounce.
        limb(out, pose, cam, w * 0.85F, alpha, r,
                f.p(1.12, 0.80, 0, s), f.p(1.42, 0.76 - open, 0, s));              // jaw, opening down
        // An upper fang hanging from the snout.
        limb(out, pose, cam, w * 0.5F, alpha, r,
                f.p(1.44, 0.90, 0, s), f.p(1.44, 0.82, 0, s));
        // A lower fang that moves down with the jaw.
        limb(out, pose, cam, w * 0.5F, alpha, r,
                f.p(1.38, 0.76 - open, 0, s), f.p(1.38, 0.83 - open, 0, s));
        // legs gallop, reaching forward as it pounces
        double a = Math.sin(g), b = Math.sin(g + Math.PI);
        // Ears, legs, claws and stripes are drawn once per side, with side of ±1 mirroring their z
        // offsets.
        for (int side = -1; side <= 1; side += 2) {
            // ear
            limb(out, pose, cam, w * 0.7F, alpha, r,
                    f.p(0.94, 1.14, 0.15 * side, s), f.p(0.91, 1.27, 0.18 * side, s),
                    f.p(1.02, 1.24, 0.17 * side, s), f.p(1.04, 1.15, 0.15 * side, s));
            // foreleg
            Vec3 frontPaw = f.p(0.5 + 0.35 * a + 0.55 * pounce, 0.40 * pounce, 0.20 * side, s);
            // The foreleg goes from shoulder through knee to paw. The paw swings 0.35 with the
            // gallop and reaches 0.55 further forward at full pounce.
            limb(out, pose, cam, w * 1.1F, alpha, r,
                    f.p(0.50, 0.76, 0.20 * side, s), f.p(0.50 + 0.20 * a + 0.3 * pounce, 0.36 + 0.25 * pounce, 0.20 * side, s),
                    frontPaw);
            // hind leg
            Vec3 hindPaw = f.p(-0.55 + 0.35 * b - 0.35 * pounce, 0.05 * pounce, 0.20 * side, s);
            // The hind leg uses the opposite phase b, and the pounce pushes its paw back.
            limb(out, pose, cam, w * 1.1F, alpha, r,
                    f.p(-0.55, 0.74, 0.20 * side, s), f.p(-0.68 + 0.20 * b - 0.2 * pounce, 0.40, 0.20 * side, s), hindPaw);
            // claws on the front paw once the pounce is under way
            if (pounce > 0.2) {
                // Three short claws fan sideways from the front paw once pounce passes 0.2.
                for (int c = -1; c <= 1; c++) {
                    limb(out, pose, cam, w * 0.35F, alpha, r, frontPaw,
                            frontPaw.add(f.fwd().scale(0.14 * s)).add(f.side().scale(0.05 * c * s)).add(f.up().scale(-0.06 * s)));
                }
            }
            // barring stripes along the flank
            for (double x : new double[]{0.35, 0.12, -0.10, -0.32, -0.55}) {
                // Five bent stripes per flank at fixed positions along the body.
                limb(out, pose, cam, w * 0.45F, alpha, r,
                        f.p(x, 0.80, 0.05 * side, s), f.p(x - 0.06, 0.62, 0.20 * side, s), f.p(x + 0.02, 0.48, 0.21 * side, s));
            }
        }
        // tail, swishing
        double swish = Math.sin(t * 0.3) * 0.15;
        // The tail sways sideways by up to 0.15 at its tip with a slow period of about 21 ticks.
        limb(out, pose, cam, w, alpha, r,
                f.p(-0.8, 0.70, 0, s), f.p(-1.15, 0.55, swish * 0.5, s),
                f.p(-1.5, 0.50, swish, s), f.p(-1.75, 0.68, swish, s), f.p(-1.85, 0.86, swish * 0.6, s));
    }

    /** A lightning dragon whose swaying serpentine body follows its head along the path. */
    private static void dragon(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // The head rides the capped linear progress; the body trails it.
        float p = Math.min(1.0F, t / e.ticks());
        Vec3 d = e.to().subtract(e.from());
        double len = d.length();
        Vec3 dir = d.normalize();
        double s = e.size();
        float alpha = fade(e, t, .15F);
        Random r = dice(e, t, 2, 0);
        Vec3 head = e.from().add(d.scale(p));
        Frame f = frame(head, d); // fwd/side/up measured from the head
        // body: a serpentine spine trailing behind the head, sine-swayed sideways and bobbing up
        List<Vec3> body = new ArrayList<>();
        // Seventeen spine points joined by sixteen segments.
        int n = 16;
        for (int i = 0; i <= n; i++) {
            // Spine point i sits i·0.95·size behind the head, but never further back than the
            // distance travelled, so early on the body bunches up at the start. Example: length
            // 20, p 0.1, size 1 caps it at 2, so point 2 is 1.9 back and every later point is 2
            // back.
            double back = Math.min(len * p, i * 0.95 * s);
            // The sway and bob waves travel down the body. The min(1, i/3) ramp keeps point 0
            // exactly on the head and lets the motion build over the first three points.
            double sway = Math.sin(t * 0.5 - i * 0.55) * 0.9 * s * Math.min(1, i / 3.0);
            double bob = Math.cos(t * 0.4 - i * 0.5) * 0.45 * s * Math.min(1, i / 3.0);
            body.add(head.subtract(dir.scale(back)).add(f.side().scale(sway)).add(f.up().scale(bob)));
        }
        for (int i = 0; i < n; i++) {
            // Width falls from full at the head segment to about 0.30 at the last one (1 -
            // 15/16·0.75).
            float taper = 1.0F - (float) i / n * 0.75F; // thinning toward the tail
            glowPath(out, pose, cam, jag(body.get(i), body.get(i + 1), 2, 0.15 * s, r),
                    0.32F * (float) s * taper, alpha);
        }
        // The base stroke width for the head, jaw and side strokes.
        float w = 0.12F * (float) s;
        // head: snout axis plus jaw
        limb(out, pose, cam, w, alpha, r,
                head, f.p(1.30, 0.25, 0, s), f.p(1.00, 0.05, 0, s));
        // The lower jaw line, from the head down and forward.
        limb(out, pose, cam, w, alpha, r,
                head, f.p(1.15, -0.40, 0, s));
        // two strokes on each side of the head
        for (int side = -1; side <= 1; side += 2) {
            // Each side gets a stroke sweeping back and up and a thinner one sweeping out and
            // down.
            limb(out, pose, cam, w * 0.8F, alpha, r,
                    f.p(0.2, 0.25, 0.20 * side, s), f.p(-0.5, 0.8, 0.45 * side, s), f.p(-0.9, 1.0, 0.5 * side, s));
            limb(out, pose, cam, w * 0.5F, alpha, r,
                    f.p(1.0, 0.0, 0.15 * side, s), f.p(0.6, -0.3, 0.9 * side, s), f.p(0.0, -0.5, 1.3 * side, s));
        }
    }

    /** A thunder cloud that forms over the target, then drifts toward the start. */
    private static void cloud(VertexConsumer smoke, VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Grows at the target until 0.78 of its life, then drifts to just above the start.
        float form = e.ticks() * 0.78F;
        // The bank grows at the target until 78% of its life. Example: ticks 50 gives form 39, so
        // at t 19.5 the radius is 0.65 of size.
        float radius;
        Vec3 centre;
        if (t < form) {
            float p = t / form;
            radius = e.size() * (0.3F + 0.7F * p);
            centre = e.to();
        } else {
            // After forming, the centre moves from the target toward a point 0.6·radius above the
            // start, eased by p² so the drift starts slowly.
            float p = Math.min(1.0F, (t - form) / (e.ticks() - form));
            radius = e.size();
            centre = e.to().add(e.from().add(0, radius * 0.6, 0).subtract(e.to()).scale(p * p));
        }
        // Reseeded on every call, so each puff keeps its direction, depth, size and turning sense
        // from frame to frame.
        Random fixed = new Random(e.seed()); // the bank's shape is its identity
        if (smoke != null) {
            // Forty-six puffs, each a 10-sided disc at 0.6 alpha.
            int puffs = 46;
            for (int i = 0; i < puffs; i++) {
                Vec3 dir = new Vec3(fixed.nextGaussian(), fixed.nextGaussian(), fixed.nextGaussian()).normalize();
                double depth = 0.45 + 0.5 * fixed.nextDouble();
                double turn = t * 0.02 * (fixed.nextBoolean() ? 1 : -1); // slow roil
                // Each puff's offset is turned about the vertical axis by turn radians, clockwise
                // or counter-clockwise as nextBoolean chose.
                Vec3 off = new Vec3(dir.x * Math.cos(turn) - dir.z * Math.sin(turn), dir.y,
                        dir.x * Math.sin(turn) + dir.z * Math.cos(turn));
                // Grey between 0.10 and 0.20 with a faint blue tint; puffs above the centre are
                // lighter.
                float shade = 0.10F + 0.10F * (float) Math.max(0, off.y); // lit from above
                disc(smoke, pose, cam, centre.add(off.scale(radius * depth)), radius * (0.35F + 0.25F * fixed.nextFloat()),
                        new float[]{shade, shade, shade + 0.04F}, 0.6F, 10);
            }
            return;
        }
        // Bolts crackle inside the cloud, with an occasional flash.
        Random r = dice(e, t, 2, 3);
        // Four bolts per two-tick window, each running between two random points on a sphere at
        // 70% of the cloud radius.
        for (int i = 0; i < 4; i++) {
            Vec3 a = centre.add(new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).normalize().scale(radius * 0.7));
            Vec3 b = centre.add(new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).normalize().scale(radius * 0.7));
            forked(out, pose, cam, a, b, 0.25F, 0.6F + 0.4F * r.nextFloat(), r);
        }
        // A glow flash shows in about one window in three.
        if (r.nextInt(3) == 0) disc(out, pose, cam, centre, radius * 0.8F, GLOW_RGB, 0.25F, 14);
    }

    // ---- fire ----

    private static void flame(VertexConsumer out, Matrix4f pose, Vec3 cam, Vec3 a, Vec3 b,
                              float width, float alpha, float t, int seed) {
        // Unlike the lightning paths, the wobble here comes from sines of t and seed, so flames
        // ripple smoothly every frame instead of jumping every two ticks.
        Vec3 d = b.subtract(a);
        double len = d.length();
        // A degenerate span or near-invisible alpha draws nothing.
        if (len < 1e-3 || alpha <= 0.01F) return;
        Vec3 side = d.cross(Math.abs(d.normalize().y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        Vec3 up = d.cross(side).normalize();
        // Four to thirty points, 1.5 per block.
        int n = (int) Math.max(4, Math.min(30, len * 1.5));
        List<Vec3> path = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            double f = (double) i / n;
            // The sin(πf) envelope pins both ends to a and b, so the wobble is widest mid-flame.
            double w = Math.sin(f * 9.0 - t * 0.9 + seed) * width * 0.35 * Math.sin(Math.PI * f);
            double v = Math.cos(f * 7.0 - t * 0.7 + seed * 2) * width * 0.25 * Math.sin(Math.PI * f);
            path.add(a.add(d.scale(f)).add(side.scale(w)).add(up.scale(v)));
        }
        ribbon(out, pose, cam, path, width * 2.8F, FIRE_OUT, 0.25F * alpha);
        ribbon(out, pose, cam, path, width * 1.3F, FIRE_MID, 0.75F * alpha);
        ribbon(out, pose, cam, path, width * 0.5F, FIRE_CORE, 0.9F * alpha);
    }

    /**
     * Four stacked discs: a wide flickering outer layer, a mid layer, a core and a white-hot
     * centre. Ten short flames then rise off it.
     */
    private static void fireball(VertexConsumer out, Matrix4f pose, Vec3 cam, Vec3 at, float radius,
                                 float alpha, float t, Random r) {
        float flicker = 0.9F + 0.1F * (float) Math.sin(t * 2.3);
        disc(out, pose, cam, at, radius * 1.5F * flicker, FIRE_OUT, 0.35F * alpha, 18);
        disc(out, pose, cam, at, radius * flicker, FIRE_MID, 0.85F * alpha, 18);
        disc(out, pose, cam, at, radius * 0.7F, FIRE_CORE, 0.9F * alpha, 16);
        disc(out, pose, cam, at, radius * 0.35F, CORE_RGB, 0.9F * alpha, 12);
        for (int i = 0; i < 10; i++) { // licking flames climbing off the core
            // The +0.3 on y biases the flames upward.
            Vec3 dir = new Vec3(r.nextGaussian(), r.nextGaussian() * 0.8 + 0.3, r.nextGaussian()).normalize();
            // Each flame runs from 0.6 of the radius to between 1.2 and 1.6 of it, with the loop
            // index as its wobble seed.
            flame(out, pose, cam, at.add(dir.scale(radius * 0.6)),
                    at.add(dir.scale(radius * (1.2 + 0.4 * r.nextFloat()))), radius * 0.18F, alpha, t, i);
        }
    }

    /** A burning arm shoots out with a fireball at its head. */
    private static void fist(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // The arm reaches full length at 30% of the lifetime.
        float p = Math.min(1.0F, t / (e.ticks() * 0.3F)); // the arm whips out fast
        float alpha = fade(e, t, .5F);
        float s = e.size();
        Vec3 d = e.to().subtract(e.from());
        Vec3 head = e.from().add(d.scale(p));
        // fire rushes along the arm in flickering segments
        int segs = 6;
        // Six segments whose width grows toward the fist, from 0.25·size to about 0.71·size at the
        // last one.
        for (int k = 0; k < segs; k++) {
            Vec3 a = e.from().add(head.subtract(e.from()).scale((double) k / segs));
            Vec3 b = e.from().add(head.subtract(e.from()).scale((double) (k + 1) / segs));
            float w = s * (0.25F + 0.55F * k / segs);
            // Three flames per segment, each seeded differently, overlap into a thicker flickering
            // body.
            for (int j = 0; j < 3; j++) flame(out, pose, cam, a, b, w, alpha, t, e.seed() + j * 13 + k);
        }
        // the fireball at the fist
        fireball(out, pose, cam, head, 1.0F * s, alpha, t, dice(e, t, 2, 0));
    }

    /** A flaming spear darting toward the target. */
    private static void lance(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Arrives at 60% of the lifetime. The max(1, ...) keeps a very short lifetime from
        // dividing by a value under one.
        float p = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.6F));
        Vec3 d = e.to().subtract(e.from());
        if (d.lengthSqr() < 1e-4) return;
        Vec3 head = e.from().add(d.scale(p));
        // Tail length is the distance travelled, capped at 2.5·size + 0.5, so the spear grows out
        // of the start point and then keeps a fixed length.
        Vec3 tail = head.subtract(d.normalize().scale(Math.min(d.length() * p, 2.5 * e.size() + 0.5)));
        float alpha = fade(e, t, .3F);
        flame(out, pose, cam, tail, head, 0.3F * e.size(), alpha, t, e.seed());
        disc(out, pose, cam, head, 0.35F * e.size(), FIRE_CORE, 0.8F * alpha, 10);
    }

    /** A flaming cross flying toward the target. */
    private static void cross(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Flies out over the first 40% of the lifetime.
        float p = Math.min(1.0F, t / (e.ticks() * 0.4F)); // the cross flies out
        float alpha = fade(e, t, .45F);
        float s = e.size();
        Vec3 d = e.to().subtract(e.from());
        if (d.lengthSqr() < 1e-4) return;
        Frame f = frame(e.from().add(d.scale(p)), d);
        // Half-arm length is 2·size; the arms start at 30% of that and reach full length at p 0.7.
        double arm = 2.0 * s * Math.min(1.0, 0.3 + p);
        // the vertical and horizontal bars
        flame(out, pose, cam, f.at().add(f.up().scale(arm)), f.at().subtract(f.up().scale(arm)), 0.5F * s, alpha, t, e.seed());
        // The horizontal bar, seeded apart from the vertical one so the two wobble differently.
        flame(out, pose, cam, f.at().add(f.side().scale(arm)), f.at().subtract(f.side().scale(arm)), 0.5F * s, alpha, t, e.seed() + 7);
        // and the trail back to the start
        flame(out, pose, cam, e.from(), f.at(), 0.3F * s, alpha * .6F, t, e.seed() + 3);
        disc(out, pose, cam, f.at(), 0.8F * s, FIRE_CORE, 0.7F * alpha, 14);
    }

    /** Flames rise in a column topped by a fireball. */
    private static void pillar(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // The column reaches its top at 25% of the lifetime.
        float p = Math.min(1.0F, t / (e.ticks() * 0.25F));
        float alpha = fade(e, t, .5F);
        float s = e.size();
        Vec3 base = e.from();
        Vec3 top = base.add(e.to().subtract(base).scale(p));
        // six flames turning around the column
        for (int i = 0; i < 6; i++) {
            // Six flames spaced 60 degrees apart, turning 0.25 radians per tick.
            double a = i * Math.PI / 3 + t * 0.25;
            Vec3 off = new Vec3(Math.cos(a) * 0.9 * s, 0, Math.sin(a) * 0.9 * s);
            // Each flame's top sits at 60% of its base offset, so the column narrows upward.
            flame(out, pose, cam, base.add(off), top.add(off.scale(0.6)), 0.55F * s, alpha, t, e.seed() + i * 5);
        }
        ribbon(out, pose, cam, List.of(base, top), 4.5F * s, FIRE_OUT, 0.2F * alpha);
        fireball(out, pose, cam, top, 1.2F * s, alpha, t, dice(e, t, 2, 1));
    }

    /** A sun that swells at the start, then glides to the target. */
    private static void sun(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // It forms for the first 0.6 of its life, then moves.
        float form = e.ticks() * 0.6F, radius;
        Vec3 at;
        if (t < form) {
            // The radius grows from 15% to full size while the sun sits at the start.
            radius = e.size() * (0.15F + 0.85F * t / form);
            at = e.from();
        } else {
            float p = Math.min(1.0F, (t - form) / (e.ticks() - form));
            radius = e.size();
            // Smoothstep easing p²(3 - 2p): p 0.25 gives 0.156 of the way, and p 0.5 gives exactly
            // half.
            at = e.from().add(e.to().subtract(e.from()).scale(p * p * (3 - 2 * p)));
        }
        // Alpha ramps in from 0.2 and is full by t 3.2; this routine never lowers it, and the sun
        // vanishes when tick drops the effect.
        fireball(out, pose, cam, at, radius, Math.min(1.0F, t / 4 + 0.2F), t, dice(e, t, 2, 2));
    }

    /** A burst of flames from one point. */
    private static void fireFlash(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Shaped like flash, but with eighteen flames whose directions are biased upward by the
        // +0.35 on y.
        float p = t / e.ticks();
        float alpha = Math.max(0, 1.0F - p);
        float reach = e.size() * Math.min(1.0F, 0.15F + p * 2.5F);
        Random fixed = new Random(e.seed());
        for (int i = 0; i < 18; i++) {
            Vec3 dir = new Vec3(fixed.nextGaussian(), fixed.nextGaussian() * 0.5 + 0.35,
                    fixed.nextGaussian()).normalize();
            flame(out, pose, cam, e.from(), e.from().add(dir.scale(reach * (0.6 + 0.4 * fixed.nextDouble()))),
                    0.4F + e.size() * 0.05F, alpha, t, i);
        }
        disc(out, pose, cam, e.from(), e.size() * 0.6F * Math.min(1.0F, 0.2F + p * 4), FIRE_CORE, 0.7F * alpha, 18);
        disc(out, pose, cam, e.from(), e.size() * Math.min(1.0F, 0.2F + p * 3), FIRE_OUT, 0.35F * alpha, 18);
    }

    // ---- ice ----

    private static void frostLine(VertexConsumer out, Matrix4f pose, Vec3 cam, List<Vec3> path,
                                  float width, float alpha) {
        // The frost counterpart of glowPath, with its own widths and alphas.
        ribbon(out, pose, cam, path, width * 3.2F, FROST_OUT, 0.28F * alpha);
        ribbon(out, pose, cam, path, width * 1.5F, FROST_MID, 0.75F * alpha);
        ribbon(out, pose, cam, path, width * 0.55F, FROST_CORE, 0.95F * alpha);
    }

    /** A swept blade or sickle: ribbon width peaks mid-arc. */
    private static void crescent(VertexConsumer out, Matrix4f pose, Vec3 cam, List<Vec3> pts,
                                 int total, float maxW, float alpha) {
        // Width follows sin(π·u), with u the centre of each segment as a fraction of total.
        // Because total is the full arc count, a half-drawn sweep shows only the thin start and
        // the swelling middle. Example: total 24 gives width 0.065·maxW for segment 0 and about
        // maxW for segment 11.
        for (int i = 0; i + 1 < pts.size(); i++) {
            float u = (i + 0.5F) / total;
            float w = maxW * (float) Math.sin(Math.PI * Math.min(1.0F, Math.max(0.0F, u)));
            // Each segment is drawn as its own two-point path so it can carry its own width.
            frostLine(out, pose, cam, List.of(pts.get(i), pts.get(i + 1)), w, alpha);
        }
    }

    /** An ice crescent slash, flat or upright, flying to the target when it is far. */
    private static void slash(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t, boolean upright) {
        // Far targets get a flying slash; near ones are slashed in place.
        Vec3 d = e.to().subtract(e.from());
        // Only a target more than 1.5 blocks away makes the slash fly; otherwise it stays at the
        // start.
        boolean flies = d.length() > 1.5;
        float fly = flies ? Math.min(1.0F, t / Math.max(1, e.ticks() * 0.6F)) : 0;
        Vec3 mid = e.from().add(d.scale(fly)); // the sweep's centre, on its way to the mark
        Frame f = frame(mid, d);
        // The blade's plane: upright or flat, tilted a little.
        double tilt = (new Random(e.seed()).nextDouble() - 0.5) * 0.6;
        // across lies in the blade's plane, at right angles to forward: up for an upright slash,
        // side for a flat one, tilted by the seeded angle of up to ±0.3 radians.
        Vec3 across = upright ? f.up().scale(Math.cos(tilt)).add(f.side().scale(Math.sin(tilt)))
                : f.side().scale(Math.cos(tilt)).add(f.up().scale(Math.sin(tilt)));
        float radius = e.size();
        // The arc draws in over the first quarter of the lifetime.
        float sweep = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.25F)); // the sweep draws in fast
        float alpha = fade(e, t, .6F);
        // The arc's centre is set back by one radius so that the middle of the arc (angle 0) lands
        // exactly on mid.
        Vec3 centre = mid.subtract(f.fwd().scale(radius));
        // The arc spans 150 degrees, centred on the forward direction.
        double span = Math.toRadians(150);
        int n = 24;
        // A main arc and a fainter echo behind it.
        for (int layer = 0; layer < 2; layer++) {
            // The second layer is set 0.35 radius further back at 0.35 alpha, as a trailing echo.
            Vec3 c = centre.subtract(f.fwd().scale(layer * 0.35 * radius));
            List<Vec3> pts = new ArrayList<>();
            // The float bound lets the point count grow with sweep: at sweep 0.5 points 0 to 12
            // are drawn. Fewer than two points draw nothing.
            for (int i = 0; i <= n * sweep; i++) {
                double a = (-0.5 + (double) i / n) * span;
                pts.add(c.add(f.fwd().scale(Math.cos(a) * radius)).add(across.scale(Math.sin(a) * radius)));
            }
            if (pts.size() >= 2) crescent(out, pose, cam, pts, n, 0.32F * radius, alpha * (layer == 0 ? 1.0F : 0.35F));
        }
    }

    /** An ice shot streaking toward the target. */
    private static void streak(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // The streak reaches the target at 15% of the lifetime.
        float reveal = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.15F));
        float alpha = fade(e, t, .7F);
        float s = e.size();
        Vec3 end = e.from().add(e.to().subtract(e.from()).scale(reveal));
        // Nothing is drawn until the revealed end has moved from the start.
        if (end.distanceToSqr(e.from()) < 1e-4) return;
        frostLine(out, pose, cam, List.of(e.from(), end), 0.22F * s, alpha);
        // frost streaks alongside the shot
        Random r = dice(e, t, 2, 0);
        Frame f = frame(e.from(), e.to().subtract(e.from()));
        for (int i = 0; i < 4; i++) {
            // Each side streak is offset by up to 0.7·size along up and 0.4·size along side.
            Vec3 off = f.up().scale((r.nextDouble() - .5) * 1.4 * s).add(f.side().scale((r.nextDouble() - .5) * .8 * s));
            // a0 falls in [0, 0.5) and a1 runs 0.3 to 0.7 past it, capped at 1, as fractions of
            // the revealed length.
            double a0 = r.nextDouble() * 0.5, a1 = Math.min(1, a0 + 0.3 + r.nextDouble() * 0.4);
            Vec3 a = e.from().add(end.subtract(e.from()).scale(a0)).add(off);
            Vec3 b = e.from().add(end.subtract(e.from()).scale(a1)).add(off);
            ribbon(out, pose, cam, List.of(a, b), 0.08F * s, FROST_MID, 0.6F * alpha);
        }
    }

    /** An expanding ring of frost on the ground with radial cracks. */
    private static void frostRing(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // The ring spreads over the first 30% of the lifetime, from 15% to full size.
        float grow = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.3F));
        float radius = e.size() * (0.15F + 0.85F * grow);
        float alpha = fade(e, t, .55F);
        Vec3 c = e.from();
        // the expanding crack ring on the ground
        List<Vec3> ring = new ArrayList<>();
        // Forty-nine points, with the last equal to the first, so the ring closes.
        for (int i = 0; i <= 48; i++) {
            double a = i * Math.PI * 2 / 48;
            ring.add(c.add(Math.cos(a) * radius, 0, Math.sin(a) * radius));
        }
        frostLine(out, pose, cam, ring, 0.3F, alpha);
        // radial cracks and a fading frost sheet as it spreads
        Random r = new Random(e.seed());
        // Fourteen cracks at even angles, each turned by up to 0.3 radians. The Random is reseeded
        // per call, so the cracks keep their shape and only stretch with the radius.
        for (int k = 0; k < 14; k++) {
            double a = k * Math.PI * 2 / 14 + r.nextDouble() * 0.3;
            List<Vec3> crack = new ArrayList<>();
            double len = radius * (0.5 + 0.5 * r.nextDouble());
            for (int j = 0; j <= 5; j++) {
                double rr = len * j / 5.0;
                // A fresh wobble is drawn for every crack point, so each crack zigzags.
                double wob = (r.nextDouble() - .5) * 0.25;
                crack.add(c.add(Math.cos(a + wob) * rr, 0, Math.sin(a + wob) * rr));
            }
            ribbon(out, pose, cam, crack, 0.12F, FROST_MID, 0.55F * alpha);
        }
        // A faint sheet disc 0.3 above the ground, at half the ring radius.
        disc(out, pose, cam, c.add(0, 0.3, 0), radius * 0.5F, FROST_OUT, 0.15F * alpha, 20);
    }

    /** A clef shape traced in frost light. */
    private static void clef(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Uses only the x and y of each point that ReviveServer.clefShape returns, laid onto the
        // frame's side and up axes.
        List<Vec3> shape = ReviveServer.clefShape();
        Frame f = frame(e.from(), e.to().subtract(e.from()));
        float reveal = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.3F));
        float alpha = fade(e, t, .5F);
        float s = e.size();
        List<Vec3> pts = new ArrayList<>();
        // The shape is traced point by point: at reveal 0.5 the first half of its points are
        // drawn.
        int n = (int) (shape.size() * reveal);
        for (int i = 0; i < n; i++) {
            Vec3 c = shape.get(i); // x mirrored onto the side axis, y up, z unused
            pts.add(f.at().add(f.side().scale(-c.x * s)).add(f.up().scale(c.y * s)));
        }
        if (pts.size() >= 2) frostLine(out, pose, cam, pts, 0.16F, alpha);
        disc(out, pose, cam, f.at(), 2.2F * s, FROST_OUT, 0.18F * alpha, 20);
    }

    // ---- soul ----

    /** A soul flying toward the target with a rippling trail. */
    private static void soul(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Reaches the target at half the lifetime and holds there while it fades.
        float p = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.5F));
        float alpha = fade(e, t, .5F);
        Vec3 d = e.to().subtract(e.from());
        Vec3 head = e.from().add(d.scale(p));
        if (head.distanceToSqr(e.from()) < 1e-4) return;
        Frame f = frame(e.from(), d);
        // a straight trail and a rippling one wound around it
        List<Vec3> trail = new ArrayList<>();
        List<Vec3> ripple = new ArrayList<>();
        // Seventeen points from the start to the current head.
        for (int i = 0; i <= 16; i++) {
            double u = i / 16.0;
            Vec3 at = e.from().add(head.subtract(e.from()).scale(u));
            trail.add(at);
            // The ripple's amplitudes (0.35 up, 0.25 sideways) are absolute blocks, not scaled by
            // size.
            ripple.add(at.add(f.up().scale(Math.sin(u * 12 + t * 0.8) * 0.35))
                    .add(f.side().scale(Math.cos(u * 9 + t) * 0.25)));
        }
        ribbon(out, pose, cam, trail, 2.4F, SOUL_OUT, 0.22F * alpha);
        ribbon(out, pose, cam, ripple, 0.5F, SOUL_CORE, 0.6F * alpha);
        ribbon(out, pose, cam, trail, 0.25F, FROST_CORE, 0.85F * alpha);
        disc(out, pose, cam, head, 0.9F, SOUL_OUT, 0.5F * alpha, 16);
        disc(out, pose, cam, head, 0.45F, SOUL_CORE, 0.9F * alpha, 16);
    }

    /** An upright crescent guard in front of the caster, pulsing. */
    private static void guard(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // from is the caster and to gives the facing direction.
        Frame f = frame(e.from(), e.to().subtract(e.from())); // fwd points at the foe
        float radius = e.size();
        // Pulses between 0.5 and 1 of the fade value, with a period of about 10.5 ticks.
        float alpha = fade(e, t, .25F) * (0.75F + 0.25F * (float) Math.sin(t * 0.6)); // pulsing, fading at the end
        // The arc's centre is set back 0.8 radius, so the guard's middle bulges 0.2 radius in
        // front of the caster.
        Vec3 c = e.from().subtract(f.fwd().scale(radius * 0.8));
        List<Vec3> pts = new ArrayList<>();
        int n = 20;
        for (int i = 0; i <= n; i++) {
            double a = (-0.5 + (double) i / n) * Math.toRadians(130);
            pts.add(c.add(f.fwd().scale(Math.cos(a) * radius)).add(f.up().scale(Math.sin(a) * radius)));
        }
        crescent(out, pose, cam, pts, n, 0.28F * radius, alpha);
    }

    // ---- law ----

    private static void lawLine(VertexConsumer out, Matrix4f pose, Vec3 cam, List<Vec3> path,
                                float width, float alpha) {
        ribbon(out, pose, cam, path, width * 3.2F, LAW_OUT, 0.30F * alpha);
        ribbon(out, pose, cam, path, width * 1.4F, LAW_MID, 0.8F * alpha);
        ribbon(out, pose, cam, path, width * 0.5F, LAW_CORE, 0.95F * alpha);
    }

    /** A ring of lines standing perpendicular to the camera view. */
    private static List<Vec3> facingRing(Vec3 cam, Vec3 at, double radius, int n, double turn) {
        // The ring lies in the plane facing the camera, built the same way as disc's right and up
        // axes. turn rotates its start angle so the two rings in swap can spin.
        Vec3 view = at.subtract(cam).normalize();
        Vec3 right = view.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(view).normalize();
        List<Vec3> ring = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            double a = turn + i * Math.PI * 2 / n;
            ring.add(at.add(right.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius)));
        }
        return ring;
    }

    /** A ring lying in an arbitrary plane. */
    private static List<Vec3> ring(Vec3 at, Vec3 u, Vec3 v, double radius, int n) {
        // n + 1 points around a closed circle in the plane of u and v, which are expected to be
        // unit length and at right angles.
        List<Vec3> ring = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            double a = i * Math.PI * 2 / n;
            ring.add(at.add(u.scale(Math.cos(a) * radius)).add(v.scale(Math.sin(a) * radius)));
        }
        return ring;
    }

    /** A translucent dome that inflates around its centre and fades out at the end of its life. */
    private static void roomDome(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Inflates with ease-out 1 - (1 - g)² over twelve ticks: at t 6, g is 0.5 and the radius
        // is 0.75 of size.
        float grow = Math.min(1.0F, t / 12); // inflates in moments
        float radius = e.size() * (1.0F - (1.0F - grow) * (1.0F - grow));
        // Fades over the last twelve ticks of ticks, which works with handle's shortening of a
        // closed dome, and pulses gently. Past the end the value goes negative and the check below
        // returns.
        float alpha = Math.min(1.0F, (e.ticks() - t) / 12) * (0.85F + 0.15F * (float) Math.sin(t * 0.15));
        if (alpha <= 0.01F || radius <= 0.05F) return;
        // The floor ring below is drawn 0.4 under this centre at radius √(r² - 0.16), where the
        // sphere crosses that height.
        Vec3 c = e.from();
        // The surface: faint lat/long quads (a cheap sphere), plus meridian arcs as threads.
        int lat = 12, lon = 24;
        for (int i = 0; i < lat; i++) {
            double a0 = -Math.PI / 2 + Math.PI * i / lat, a1 = -Math.PI / 2 + Math.PI * (i + 1) / lat;
            // Each cell is one quad from its four latitude and longitude corners, written straight
            // through vertex with camera-relative positions.
            for (int j = 0; j < lon; j++) {
                double b0 = Math.PI * 2 * j / lon, b1 = Math.PI * 2 * (j + 1) / lon;
                // a faint membrane: nearly transparent, so we never read as a block
                vertex(out, pose, sphere(c, radius, a0, b0).subtract(cam), LAW_OUT, 0.07F * alpha);
                vertex(out, pose, sphere(c, radius, a0, b1).subtract(cam), LAW_OUT, 0.07F * alpha);
                vertex(out, pose, sphere(c, radius, a1, b1).subtract(cam), LAW_OUT, 0.07F * alpha);
                vertex(out, pose, sphere(c, radius, a1, b0).subtract(cam), LAW_OUT, 0.07F * alpha);
            }
        }
        // latitude rings and meridians, so the sphere reads from any face of it
        for (int i = 1; i < lat; i++) {
            // Eleven inner latitudes; the poles are skipped.
            double a = -Math.PI / 2 + Math.PI * i / lat;
            List<Vec3> r = new ArrayList<>();
            // The longitude runs from 0 to 2π over 49 points, closing each latitude ring.
            for (int j = 0; j <= lon * 2; j++) r.add(sphere(c, radius, a, Math.PI * j / lon));
            ribbon(out, pose, cam, r, 0.05F, LAW_MID, 0.30F * alpha);
        }
        // Twelve half-meridians, 30 degrees apart, each running from the bottom pole to the top
        // and drifting slowly with t.
        for (int j = 0; j < lon / 2; j++) {
            double b = Math.PI * 2 * j / (lon / 2) + t * 0.004; // the meridians slowly turn
            List<Vec3> r = new ArrayList<>();
            for (int i = 0; i <= lat * 2; i++) r.add(sphere(c, radius, -Math.PI / 2 + Math.PI * i / (lat * 2), b));
            ribbon(out, pose, cam, r, 0.05F, LAW_MID, 0.22F * alpha);
        }
        // and a hard ring on the floor, where the boundary meets the ground
        lawLine(out, pose, cam, ring(c.subtract(0, 0.4, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                Math.sqrt(Math.max(0, radius * radius - 0.16)), 64), 0.12F, alpha * 0.8F);
    }

    /**
     * lat runs from -π/2 at the bottom to π/2 at the top, and lon turns about the vertical axis
     * from +x toward +z.
     */
    private static Vec3 sphere(Vec3 c, double r, double lat, double lon) {
        return c.add(Math.cos(lat) * Math.cos(lon) * r, Math.sin(lat) * r, Math.cos(lat) * Math.sin(lon) * r);
    }

    /** A cutting line drawn from the start to the target. */
    private static void cut(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // The line is drawn out over the first 12% of the lifetime.
        float reveal = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.12F));
        float alpha = fade(e, t, .65F);
        Vec3 end = e.from().add(e.to().subtract(e.from()).scale(reveal));
        if (end.distanceToSqr(e.from()) < 1e-4) return;
        lawLine(out, pose, cam, List.of(e.from(), end), 0.12F * e.size(), alpha);
        // a fainter line just above the cut
        Vec3 off = new Vec3(0, 0.08 * e.size(), 0);
        ribbon(out, pose, cam, List.of(e.from().add(off), end.add(off)), 0.05F * e.size(), LAW_CORE, 0.4F * alpha);
    }

    /** A beam driven to the target, then a burst there. */
    private static void gamma(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // The beam reaches the target over the first 0.3 of its life, then the burst spreads.
        float drive = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.3F));
        // The beam's fade comes from fade; the burst discs below fade further on their own.
        float alpha = fade(e, t, .5F);
        float s = e.size();
        // The tip reaches the target at 30% of the lifetime.
        Vec3 tip = e.from().add(e.to().subtract(e.from()).scale(drive));
        if (tip.distanceToSqr(e.from()) < 1e-4) return;
        // a pulsing beam
        float pulse = 0.8F + 0.2F * (float) Math.sin(t * 1.5);
        lawLine(out, pose, cam, List.of(e.from(), tip), 0.18F * s * pulse, alpha);
        disc(out, pose, cam, tip, 0.5F * s, LAW_CORE, 0.8F * alpha, 14);
        // The burst starts only once the beam has arrived.
        if (drive >= 1.0F) {
            // The burst: growing discs at the target, fading as they spread.
            float glow = (t - e.ticks() * 0.3F) / (e.ticks() * 0.7F);
            // glow runs from 0 at 30% of the lifetime to 1 at its end. Example: ticks 20 and t 13
            // give 0.5, an outer disc of 1.3·size and half the alpha.
            disc(out, pose, cam, e.to(), s * (0.6F + 1.4F * glow), LAW_OUT, 0.5F * alpha * (1 - glow), 18);
            disc(out, pose, cam, e.to(), s * (0.3F + 0.6F * glow), LAW_CORE, 0.7F * alpha * (1 - glow), 18);
        }
    }

    /** Two counter-rotating rings, one shrinking and one growing, fading out. */
    private static void swap(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // A linear fade over ticks, without fade or linger.
        float p = Math.min(1.0F, t / e.ticks());
        float alpha = 1.0F - p;
        float s = e.size();
        // two camera-facing rings turning opposite ways
        lawLine(out, pose, cam, facingRing(cam, e.from(), s * 0.7 * (1 - p * 0.6), 28, t * 0.3), 0.08F, alpha);
        // The inner ring grows from 0.45 to 0.675 of size while the outer one shrinks from 0.7 to
        // 0.28 of size.
        lawLine(out, pose, cam, facingRing(cam, e.from(), s * 0.45 * (1 + p * 0.5), 28, -t * 0.3), 0.05F, alpha * 0.7F);
        disc(out, pose, cam, e.from(), s * 0.6F * (1 - p), LAW_CORE, 0.6F * alpha, 16);
    }

    /** A turning wireframe cube with a heart-coloured core, flying to the target. */
    private static void cube(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        // Flies over the first 60% of the lifetime.
        float p = Math.min(1.0F, t / Math.max(1, e.ticks() * 0.6F));
        float alpha = fade(e, t, .35F);
        float s = e.size();
        // Smoothstep easing, as in sun.
        Vec3 c = e.from().add(e.to().subtract(e.from()).scale(p * p * (3 - 2 * p))); // eased travel
        double a = t * 0.25; // a slow turn
        // u and v are half-size horizontal axes turning with t, and w is the vertical half-size.
        Vec3 u = new Vec3(Math.cos(a), 0, Math.sin(a)).scale(s / 2);
        Vec3 v = new Vec3(-Math.sin(a), 0, Math.cos(a)).scale(s / 2);
        Vec3 w = new Vec3(0, s / 2, 0);
        Vec3[] k = new Vec3[8];
        // Bit 0 of the corner index picks the sign on u, bit 1 on v and bit 2 on w, giving the
        // eight corners.
        for (int i = 0; i < 8; i++)
            k[i] = c.add(u.scale((i & 1) == 0 ? -1 : 1)).add(v.scale((i & 2) == 0 ? -1 : 1)).add(w.scale((i & 4) == 0 ? -1 : 1));
        // Twelve edges, each joining two corners whose indices differ in exactly one bit.
        int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] ed : edges) lawLine(out, pose, cam, List.of(k[ed[0]], k[ed[1]]), 0.03F, alpha);
        disc(out, pose, cam, c, s * 0.45F, HEART, 0.8F * alpha * (0.8F + 0.2F * (float) Math.sin(t * 1.2)), 14);
    }

    /** Two expanding waves of rings with a flash at the centre. */
    private static void wille(VertexConsumer out, Matrix4f pose, Vec3 cam, Effect e, float t) {
        float alpha = fade(e, t, .6F);
        float s = e.size();
        // two waves, the second trailing the first
        for (int wave = 0; wave < 2; wave++) {
            // The second wave starts four ticks after the first, and each wave reaches full size
            // at 55% of the lifetime.
            float p = (t - wave * 4) / Math.max(1, e.ticks() * 0.55F);
            if (p <= 0) continue;
            p = Math.min(1.0F, p);
            // Ease-out growth: p 0.5 gives a radius of 0.75·size.
            double r = s * (1 - (1 - p) * (1 - p)); // fast, then bleeding off
            float a = alpha * (1 - p * 0.7F) * (wave == 0 ? 1 : 0.6F);
            // The wide ground ring lies flat in the x-z plane.
            lawLine(out, pose, cam, ring(e.from(), new Vec3(1, 0, 0), new Vec3(0, 0, 1), r, 48), 0.14F, a); // ground
            // Two upright rings, in the x-y and z-y planes, at 80% of the wave radius.
            lawLine(out, pose, cam, ring(e.from(), new Vec3(1, 0, 0), new Vec3(0, 1, 0), r * 0.8, 40), 0.08F, a * 0.7F);
            lawLine(out, pose, cam, ring(e.from(), new Vec3(0, 0, 1), new Vec3(0, 1, 0), r * 0.8, 40), 0.08F, a * 0.7F);
        }
        // a brief flash at the centre and a steadier glow
        float flash = Math.max(0, 1.0F - t / (e.ticks() * 0.4F));
        // The flash is gone by 40% of the lifetime; the outer disc below follows fade instead.
        disc(out, pose, cam, e.from(), s * 0.5F * (0.5F + flash), LAW_CORE, 0.85F * flash, 18);
        disc(out, pose, cam, e.from(), s * 0.9F, LAW_OUT, 0.35F * alpha, 18);
    }

    // ---- shared primitives ----

    private static void ribbon(VertexConsumer out, Matrix4f pose, Vec3 cam, List<Vec3> path,
                               float width, float[] rgb, float alpha) {
        // Faint ribbons are skipped before any vertex work.
        if (alpha <= 0.01F) return;
        for (int i = 0; i + 1 < path.size(); i++) {
            // Positions are made camera-relative here.
            Vec3 a = path.get(i).subtract(cam);
            Vec3 b = path.get(i + 1).subtract(cam);
            Vec3 along = b.subtract(a);
            if (along.lengthSqr() < 1e-6) continue;
            // -(a + b)/2 points from the segment's midpoint to the camera, so side is at right
            // angles to both the segment and the view, which turns each quad to face the camera. A
            // segment aimed straight at the camera has no side and is skipped.
            Vec3 side = along.cross(a.add(b).scale(-0.5));
            if (side.lengthSqr() < 1e-8) continue;
            side = side.normalize().scale(width / 2);
            // Each end is pushed out by a quarter width, so neighbouring quads overlap and joints
            // show no gaps.
            Vec3 ext = along.normalize().scale(width / 4); // overlap the segment joins
            Vec3 a2 = a.subtract(ext), b2 = b.add(ext);
            // Four corners in order around the quad, as the QUADS vertex mode expects.
            vertex(out, pose, a2.subtract(side), rgb, alpha);
            vertex(out, pose, a2.add(side), rgb, alpha);
            vertex(out, pose, b2.add(side), rgb, alpha);
            vertex(out, pose, b2.subtract(side), rgb, alpha);
        }
    }

    /** A faded camera-facing disc: bright centre, faint rim. */
    private static void disc(VertexConsumer out, Matrix4f pose, Vec3 cam, Vec3 at, float radius,
                             float[] rgb, float alpha, int sides) {
        // Nothing is drawn for near-invisible alpha or a zero or negative radius.
        if (alpha <= 0.01F || radius <= 0) return;
        Vec3 c = at.subtract(cam);
        // right and up span the plane facing the camera. Looking straight up or down makes the
        // cross product vanish, so right falls back to +x.
        Vec3 view = c.normalize();
        Vec3 right = view.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(view).normalize();
        for (int i = 0; i < sides; i++) {
            double a0 = i * Math.PI * 2 / sides, a1 = (i + 1) * Math.PI * 2 / sides;
            Vec3 p0 = c.add(right.scale(Math.cos(a0) * radius)).add(up.scale(Math.sin(a0) * radius));
            Vec3 p1 = c.add(right.scale(Math.cos(a1) * radius)).add(up.scale(Math.sin(a1) * radius));
            // Each slice is a quad with two corners on the centre, so it renders as a triangle.
            // The centre takes full alpha and the rim a fifth, giving the bright middle and soft
            // edge.
            vertex(out, pose, c, rgb, alpha);
            vertex(out, pose, c, rgb, alpha);
            vertex(out, pose, p0, rgb, alpha * 0.2F);
            vertex(out, pose, p1, rgb, alpha * 0.2F);
        }
    }

    /**
     * Alpha is clamped only from above, at 1; callers skip values of 0.01 or less before reaching
     * here.
     */
    private static void vertex(VertexConsumer out, Matrix4f pose, Vec3 p, float[] rgb, float alpha) {
        out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(rgb[0], rgb[1], rgb[2], Math.min(1.0F, alpha));
    }
}
