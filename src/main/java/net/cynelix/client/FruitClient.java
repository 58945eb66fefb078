package net.cynelix.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.fruit.FruitData;
import net.cynelix.fruit.FruitNetwork;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the fruit abilities:  the data the server last sent us,
 * the ability keys, the ability bar, gear particles and the rendering of
 * stretched limbs.
 */
public final class FruitClient {

    private static final String CATEGORY = "key.categories.onepiece";
    public static final KeyMapping USE_KEY = new KeyMapping(
            "key.onepiece.ability_use", GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping NEXT_KEY = new KeyMapping(
            "key.onepiece.ability_next", GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping LOADOUT_KEY = new KeyMapping(
            "key.onepiece.ability_loadout", GLFW.GLFW_KEY_J, CATEGORY);

    /** What the server last told us about our fruit. */
    static final FruitData MINE = new FruitData();
    /**
     * Stays false until the first Sync after joining a world.
     */
    private static boolean received;
    /** The selected ability bar slot. */
    static int selected;

    /** Active gear per entity id, for the gear particles.  Absent for
     *  entities with no gear active. */
    private static final Map<Integer, net.cynelix.fruit.Ability> GEARS = new HashMap<>();

    /** A limb the server ordered to stretch towards a target. */
    private record Stretch(int entityId, int arms, Vec3 target, long start, int ticks,
                           int style) {}
    private static final List<Stretch> STRETCHES = new ArrayList<>();

    private FruitClient() {}

    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            event.register(USE_KEY);
            event.register(NEXT_KEY);
            event.register(LOADOUT_KEY);
        });
        // The ability bar layer is drawn above the vanilla hotbar.
        modBus.addListener((RegisterGuiLayersEvent event) -> event.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("onepiece", "ability_bar"),
                (graphics, deltaTracker) -> renderBar(graphics)));
        NeoForge.EVENT_BUS.addListener(FruitClient::onTick);
        NeoForge.EVENT_BUS.addListener(FruitClient::onMovementInput);
        NeoForge.EVENT_BUS.addListener(FruitClient::renderStretches);
        NeoForge.EVENT_BUS.addListener(FruitClient::onRenderPlayerPre);
        NeoForge.EVENT_BUS.addListener(FruitClient::onRenderPlayerPost);
        // The spin runs at lowest priority, after the other pre-render handlers.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, FruitClient::spinPre);
        NeoForge.EVENT_BUS.addListener(FruitClient::spinPost);
        NeoForge.EVENT_BUS.addListener(FruitClient::onRenderHand);
    }

    /** Whether our data has arrived and we have a fruit. */
    public static boolean hasFruit() {
        return received && MINE.hasAny();
    }

    /** The gear the entity has active, or null. */
    public static net.cynelix.fruit.Ability gear(net.minecraft.world.entity.Entity entity) {
        return GEARS.get(entity.getId());
    }

    /** Handles a fruit payload from the server. */
    public static void handle(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // A Sync that arrives with no level is dropped, because deserializing needs the level's
        // registries.
        if (payload instanceof FruitNetwork.Sync sync && mc.level != null) {
            MINE.deserializeNBT(mc.level.registryAccess(), sync.data());
            received = true;
        } else if (payload instanceof FruitNetwork.GearVisual gear) {
            net.cynelix.fruit.Ability a = net.cynelix.fruit.Ability.byOrdinal(gear.gear());
            // An ordinal that maps to no ability means the entity's gear has ended.
            if (a == null) GEARS.remove(gear.entityId());
            else GEARS.put(gear.entityId(), a);
        } else if (payload instanceof FruitNetwork.Look look) {
            ReviveClient.handle(look);
        } else if (payload instanceof FruitNetwork.Bolt bolt) {
            RumbleClient.handle(bolt);
        } else if (payload instanceof FruitNetwork.Stretch stretch && mc.level != null) {
            // The server sends only the start; the client animates it from there.
            STRETCHES.add(new Stretch(stretch.entityId(), stretch.arms(),
                    new Vec3(stretch.x(), stretch.y(), stretch.z()),
                    mc.level.getGameTime(), stretch.ticks(), stretch.style()));
        }
    }

    private static void onTick(ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // With no player or level, forget the sync state, gears and stretches, so nothing stale is
        // used on the next world. MINE itself is kept, but hasFruit reads false until a new Sync
        // arrives.
        if (mc.player == null || mc.level == null) {
            received = false;
            GEARS.clear();
            STRETCHES.clear();
            return;
        }
        // At least 1, so the modulo below never divides by zero when the bar is empty.
        int barSize = Math.max(1, MINE.bar().length);
        // A gear change resets the selection to the first slot.
        if (MINE.gear() != lastGear) {
            lastGear = MINE.gear();
            selected = 0;
        }
        selected %= barSize; // the bar may have shrunk
        while (NEXT_KEY.consumeClick()) selected = (selected + 1) % barSize;
        while (USE_KEY.consumeClick()) {
            // Clicks are always consumed, so presses made without a fruit, or while out, are
            // discarded rather than queued.
            if (hasFruit() && !PowerClient.isOut()) {
                PacketDistributor.sendToServer(new FruitNetwork.UseAbility(selected));
            }
        }
        while (LOADOUT_KEY.consumeClick()) mc.setScreen(new WantedPosterScreen());

        // Fruit users sink in water: the falling speed is clamped, swimming
        // and sprinting are turned off and jumping is blocked (see
        // onMovementInput).
        net.minecraft.world.entity.player.Player player = mc.player;
        // These conditions must match the ones in onMovementInput, or sinking and the jump block
        // would disagree.
        if (hasFruit() && player.isInWater() && !player.isPassenger()
                && !player.onGround() && !ReviveClient.onWater(player)) {
            net.minecraft.world.phys.Vec3 v = player.getDeltaMovement();
            // The vertical speed is clamped into the range from -0.08 to -0.03, so the player
            // always sinks, even if they were moving upward. The horizontal speed loses 20% every
            // tick.
            player.setDeltaMovement(v.x * 0.8, Mth.clamp(v.y, -0.08, -0.03), v.z * 0.8);
            player.setSwimming(false);
            player.setSprinting(false);
        }

        boundman(mc, player);

        // Drop stretches whose time is up.
        long now = mc.level.getGameTime();
        // A stretch is kept while up to ticks have passed since its start, so it survives one tick
        // past its length. For example, with ticks 20 it is dropped once 21 have passed.
        STRETCHES.removeIf(s -> now - s.start() > s.ticks());

        // Gear particles around every holder, except ourselves in first person.
        for (Map.Entry<Integer, net.cynelix.fruit.Ability> e : GEARS.entrySet()) {
            net.minecraft.world.entity.Entity holder = mc.level.getEntity(e.getKey());
            if (holder == null || (holder == mc.player && mc.options.getCameraType().isFirstPerson())) {
                continue;
            }
            double x = holder.getX(), y = holder.getY(), z = holder.getZ();
            net.minecraft.util.RandomSource r = mc.level.random;
            switch (e.getValue()) {
                case GEAR_SECOND -> {
                    for (int i = 0; i < 2; i++) {
                        mc.level.addParticle(ParticleTypes.CLOUD,
                                x + (r.nextDouble() - 0.5) * 0.8,
                                y + r.nextDouble() * 1.8,
                                z + (r.nextDouble() - 0.5) * 0.8,
                                0.0, 0.06, 0.0);
                    }
                }
                case GEAR_FOURTH -> {
                    // Smoke appears on about one tick in three.
                    if (r.nextInt(3) == 0) {
                        mc.level.addParticle(ParticleTypes.SMOKE,
                                x + (r.nextDouble() - 0.5),
                                y + 1.6 + r.nextDouble() * 0.6,
                                z + (r.nextDouble() - 0.5),
                                0.0, 0.03, 0.0);
                    }
                }
                case GEAR_FIFTH -> {
                    mc.level.addParticle(ParticleTypes.END_ROD,
                            x + (r.nextDouble() - 0.5) * 1.2,
                            y + r.nextDouble() * 2.2,
                            z + (r.nextDouble() - 0.5) * 1.2,
                            0.0, 0.02, 0.0);
                    // The extra cloud appears on about half the ticks.
                    if (r.nextInt(2) == 0) {
                        mc.level.addParticle(ParticleTypes.CLOUD,
                                x + (r.nextDouble() - 0.5) * 1.2,
                                y + 2.0 + r.nextDouble() * 0.4,
                                z + (r.nextDouble() - 0.5) * 1.2,
                                0.0, 0.01, 0.0);
                    }
                }
                default -> { }
            }
        }
    }

    private static int boostCooldown;
    /**
     * Length of the whip kick's body spin in ticks. It is shared by spinPre, spinning and
     * renderStretches.
     */
    private static final int WHIP_SPIN = 10;

    /** Fourth Gear's bouncing: keeps the player hopping on the ground and,
     *  when jump is pressed in the air, boosts along the look direction on a
     *  short cooldown, telling the server of each boost. */
    private static void boundman(net.minecraft.client.Minecraft mc,
                                 net.minecraft.world.entity.player.Player player) {
        // The cooldown counts down every tick, even outside Fourth Gear.
        if (boostCooldown > 0) boostCooldown--;
        if (!hasFruit() || MINE.gear() != net.cynelix.fruit.Ability.GEAR_FOURTH
                || player.isPassenger() || player.isInWater()
                || player.getAbilities().flying || PowerClient.isOut()) return;
        net.minecraft.world.phys.Vec3 v = player.getDeltaMovement();
        if (player.onGround()) {
            // Bounce off the ground unless sneaking.
            if (!player.isShiftKeyDown() && v.y <= 0.01) {
                player.setDeltaMovement(v.x, 0.36, v.z);
            }
            return;
        }
        if (mc.options.keyJump.isDown() && boostCooldown <= 0) {
            // Boost along the look direction.
            net.minecraft.world.phys.Vec3 look = player.getLookAngle();
            // Half of the old horizontal speed is kept, plus 0.9 along the look. For example, v
            // (0.2, -0.3, 0) and a level look (0, 0, 1) give (0.1, 0.55, 0.9). Any downward speed
            // is dropped before the lift is added.
            player.setDeltaMovement(
                    v.x * 0.5 + look.x * 0.90,
                    Math.max(v.y, 0.0) + 0.55 + Math.max(0.0, look.y) * 0.4,
                    v.z * 0.5 + look.z * 0.90);
            player.fallDistance = 0;
            // Seven ticks between boosts while jump is held.
            boostCooldown = 7;
            PacketDistributor.sendToServer(new FruitNetwork.BoundBoost());
        }
    }

    /**
     * Gear seen on the previous tick. It starts out null.
     */
    private static net.cynelix.fruit.Ability lastGear;

    /** Fruit users can't jump their way up in water. */
    private static void onMovementInput(MovementInputUpdateEvent event) {
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (hasFruit() && player.isInWater() && !player.isPassenger()
                && !player.onGround() && !ReviveClient.onWater(player)) {
            event.getInput().jumping = false;
        }
    }

    /** The ability bar at the bottom right: the active gear highlighted with
     *  its remaining time, cooldowns shaded with the seconds left. */
    private static void renderBar(GuiGraphics graphics) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (!hasFruit() || mc.options.hideGui || mc.player == null) return;
        net.cynelix.fruit.Ability[] bar = MINE.bar();
        int slot = 24;
        // The bar's right edge sits 8 pixels from the screen edge. Each slot is 20 wide with 4
        // between, so 4 slots make 92 pixels and x is width minus 100.
        int x = graphics.guiWidth() - 8 - (bar.length * slot - 4);
        int y = graphics.guiHeight() - 62 - HakiClient.hudLift(graphics);
        for (int i = 0; i < bar.length; i++) {
            net.cynelix.fruit.Ability a = bar[i];
            int sx = x + i * slot;
            boolean on = a != null && MINE.gear() == a;
            graphics.fill(sx, y, sx + slot - 4, y + 20, on ? 0xC0F2C230 : 0xA0000000);
            if (a != null) {
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                net.minecraft.resources.ResourceLocation icon = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "onepiece", "textures/gui/ability_" + a.id() + ".png");
                graphics.blit(icon, sx + 2, y + 2, 0, 0, 16, 16, 16, 16);
                com.mojang.blaze3d.systems.RenderSystem.disableBlend();
                if (on && MINE.gearTicks() > 0) {
                    // Remaining gear time, under the icon.
                    String left = (MINE.gearTicks() + 19) / 20 + "s";
                    graphics.drawString(mc.font, left,
                            sx + 10 - mc.font.width(left) / 2, y + 22, 0xFFFFE070, true);
                }
                int cd = MINE.cooldown(a);
                if (cd > 0) {
                    float frac = Math.min(1f, (float) cd / a.cooldown());
                    // The shade rises from the bottom in proportion to the cooldown left. For
                    // example, 50 of 100 ticks shades 10 of the 20 pixels.
                    graphics.fill(sx, y + 20 - (int) (20f * frac), sx + slot - 4, y + 20, 0xA0300000);
                    String secs = String.valueOf((cd + 19) / 20);
                    graphics.drawString(mc.font, secs,
                            sx + 10 - mc.font.width(secs) / 2, y + 6, 0xFFFF7070, true);
                }
            }
            graphics.renderOutline(sx - 1, y - 1, slot - 2, 22,
                    i == selected ? 0xFFFFFFFF : 0xFF404040);
        }
        // The length check covers an empty bar, where selected is 0 but there is no slot 0.
        net.minecraft.network.chat.Component name = selected < bar.length && bar[selected] != null
                ? bar[selected].displayName()
                : net.minecraft.network.chat.Component.translatable("fruit.onepiece.empty_slot");
        graphics.drawString(mc.font, name,
                graphics.guiWidth() - 8 - mc.font.width(name), y - 11, 0xFFFFFFFF, true);
    }

    private static boolean stretching(net.minecraft.world.entity.Entity entity) {
        for (Stretch s : STRETCHES) if (s.entityId() == entity.getId()) return true;
        return false;
    }

    private static boolean spinning(Stretch s) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // This uses whole game ticks only, while spinPre adds the partial tick, so the two can
        // disagree by a fraction of a tick at the end of the spin.
        return mc.level != null && mc.level.getGameTime() - s.start() < WHIP_SPIN;
    }

    /** Hides the model limbs that are being drawn stretched. */
    private static void onRenderPlayerPre(
            net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre event) {
        // Early out, so players that are not stretching pay for neither the model lookup nor the loop.
        if (!stretching(event.getEntity())) return;
        net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model =
                event.getRenderer().getModel();
        for (Stretch s : STRETCHES) {
            if (s.entityId() != event.getEntity().getId()) continue;
            // Style bits 4 and 8 together mean the whip kick. While it spins the body, the real
            // limbs stay visible, and the stretched leg is drawn only after the spin.
            if ((s.style() & 0xc) == 12 && spinning(s)) continue; // limbs stay during the spin
            if ((s.style() & 4) != 0) {
                model.rightLeg.visible = false; // the kicking leg
                model.rightPants.visible = false;
            } else { // reaching: hide the reaching arms
                if (s.arms() != 1) { model.rightArm.visible = false; model.rightSleeve.visible = false; }
                if (s.arms() != 0) { model.leftArm.visible = false; model.leftSleeve.visible = false; }
            }
        }
    }

    /** Entity whose render the spin pushed a pose for, or -1. */
    private static int spun = -1;
    private static void spinPre(
            net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return;
        for (Stretch s : STRETCHES) {
            if (s.entityId() != event.getEntity().getId()) continue;
            if ((s.style() & 0xc) != 12) continue;
            // Spin progress runs from 0 to 1 over WHIP_SPIN ticks, counting the partial tick. The
            // smoothstep easing gives, for 5.0 ticks in, p 0.5 and eased 0.5, which is 180
            // degrees. At 2.5 ticks, p 0.25 and eased 0.15625, which is 56.25 degrees.
            float p = Mth.clamp((mc.level.getGameTime() - s.start() + event.getPartialTick()) / (float) WHIP_SPIN, 0f, 1f);
            if (p >= 1f) continue; // spin finished
            float eased = p * p * (3f - 2f * p);
            // This push must be matched by the pop in spinPost. spun records which entity it was
            // for, and the return ensures that at most one pose is pushed per render.
            event.getPoseStack().pushPose();
            event.getPoseStack().mulPose(com.mojang.math.Axis.YP.rotationDegrees(360f * eased));
            spun = s.entityId();
            return;
        }
    }
    private static void spinPost(
            net.neoforged.neoforge.client.event.RenderPlayerEvent.Post event) {
        // Pops only for the entity that spinPre pushed for, so the pose stack stays balanced for
        // every other player.
        if (spun == event.getEntity().getId()) {
            event.getPoseStack().popPose();
            spun = -1;
        }
    }
    private static void onRenderPlayerPost(
            net.neoforged.neoforge.client.event.RenderPlayerEvent.Post event) {
        // The model is shared, so restore what onRenderPlayerPre hid.
        net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model =
                event.getRenderer().getModel();
        // Everything is reset unconditionally, because the model is shared by every player render,
        // including players that had nothing hidden.
        model.rightArm.visible = true; model.leftArm.visible = true;
        model.rightSleeve.visible = true; model.leftSleeve.visible = true;
        model.rightLeg.visible = true; model.rightPants.visible = true;
    }

    /** Hides our first-person hands whose arm is stretched out. */
    private static void onRenderHand(
            net.neoforged.neoforge.client.event.RenderHandEvent event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) return;
        for (Stretch s : STRETCHES) {
            if (s.entityId() != mc.player.getId()) continue;
            if ((s.style() & 4) != 0) continue;
            boolean main = event.getHand() == InteractionHand.MAIN_HAND;
            // The main hand corresponds to arm 0 and the off hand to arm 1. Kicks never hide the
            // hands.
            if ((main && s.arms() != 1) || (!main && s.arms() != 0)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Draws the stretched limbs in the world after the entities: boxes in the
     * player's skin from shoulder or hip to the target, with a fist or foot
     * at the end, reaching out over the first half of the time and back in
     * over the second.
     */
    private static void renderStretches(net.neoforged.neoforge.client.event.RenderLevelStageEvent event) {
        if (event.getStage() != net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || STRETCHES.isEmpty()) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers =
                mc.renderBuffers().bufferSource();
        long now = mc.level.getGameTime();
        for (Stretch s : STRETCHES) {
            // Stretches whose entity is not a loaded client player are skipped, though they are
            // still kept until they expire.
            if (!(mc.level.getEntity(s.entityId()) instanceof net.minecraft.client.player.AbstractClientPlayer player)) continue;
            float t = now - s.start() + partial;
            float half = s.ticks() / 2f;
            // The reach rises from 0 to 1 over the first half and falls back over the second,
            // floored at 0. With 20 ticks, half is 10, so t 5 gives 0.5, t 15 gives 0.5, and t 20
            // or later gives 0.
            float out = t < half ? t / half : Math.max(0f, (s.ticks() - t) / half);
            if (out <= 0f) continue;
            // Drawn with the player's own skin.
            net.minecraft.client.renderer.RenderType type =
                    net.minecraft.client.renderer.RenderType.entityCutoutNoCull(player.getSkin().texture());
            com.mojang.blaze3d.vertex.VertexConsumer vc = buffers.getBuffer(type);
            float scale = player.getScale();
            // Sideways direction from the body yaw, or the view yaw in first person.
            boolean firstPerson = player == mc.player
                    && mc.options.getCameraType().isFirstPerson();
            float bodyYaw = firstPerson ? player.getViewYRot(partial)
                    : Mth.lerp(partial, player.yBodyRotO, player.yBodyRot);
            bodyYaw *= Mth.DEG_TO_RAD;
            // Unit vector to the player's right. At yaw 0, facing +Z, this is (-1, 0, 0).
            Vec3 right = new Vec3(-Math.cos(bodyYaw), 0, -Math.sin(bodyYaw));
            Vec3 base = player.getPosition(partial);
            for (int arm = 0; arm < 2; arm++) {
                // arms 0 draws only arm 0 on the right, arms 1 draws only arm 1 on the left, and
                // any other value draws both. onRenderPlayerPre and onRenderHand use the same
                // coding.
                if ((s.arms() == 0 && arm == 1) || (s.arms() == 1 && arm == 0)) continue;
                Vec3 side = right.scale(arm == 0 ? 1 : -1);
                boolean kick = (s.style() & 4) != 0;
                // Starts at the hip for a kick, near the eye in first person,
                // otherwise at the shoulder.
                Vec3 from = kick ? base.add(side.scale(0.12 * scale)).add(0, 0.75 * scale, 0)
                        : firstPerson
                        ? player.getEyePosition(partial).add(side.scale(0.35)).add(0, -0.4, 0)
                        .add(player.getViewVector(partial).scale(0.3))
                        : base.add(side.scale(0.36 * scale)).add(0, 1.35 * scale, 0);
                // Off-centre so the two arms of a both-arms reach don't merge.
                Vec3 target = s.arms() == 2 ? s.target().add(side.scale(0.3)) : s.target();
                Vec3 to;
                if (kick && (s.style() & 8) != 0) {
                    from = base.add(0, 0.75 * scale, 0); // centre of the hips
                    if (t < WHIP_SPIN) continue; // wait out the body spin
                    // Progress counts from the end of the spin over the remaining ticks and is
                    // capped at 1.
                    float p = Math.min(1f, (t - WHIP_SPIN)
                            / (float) (s.ticks() - WHIP_SPIN));
                    // Reaches out fast, holds, and folds back in over the
                    // last 15%.
                    float reach = Math.min(1f, p * 5f)
                            * (p > 0.85f ? Math.max(0f, (1f - p) / 0.15f) : 1f);
                    // Sweeps horizontally through 150 degrees around the
                    // target direction.
                    Vec3 flat = target.subtract(from).multiply(1, 0, 1);
                    to = from.add(flat.yRot((float) Math.toRadians(-75 + 150 * p)).scale(reach));
                } else if (kick) {
                    target = target.add(0, 2, 0); // aim above the target
                    Vec3 over = target.add(0, 5, 0); // peak of the arc
                    if (t < half) {
                        float p = t / half;
                        // The kick path climbs to the peak over the first 60% of the outward half,
                        // then drops onto the raised target over the remaining 40%. The return
                        // goes straight back.
                        to = p < 0.6f ? from.add(over.subtract(from).scale(p / 0.6f))
                                : over.add(target.subtract(over).scale((p - 0.6f) / 0.4f));
                    } else to = from.add(target.subtract(from).scale(out));
                } else to = from.add(target.subtract(from).scale(out));
                // The limb is lit by the light at the fist's position.
                int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(mc.level,
                        net.minecraft.core.BlockPos.containing(to));
                // Blackened by the style flag or by enough armament haki
                // (level 1 for arms, 5 for legs).
                int armament = HakiClient.armamentLevel(player);
                boolean black = (s.style() & 2) != 0
                        || armament >= (kick ? 5 : 1);
                // Style bit 1 uses a large fixed-size fist or foot that ignores the player's
                // scale. Otherwise the size scales with the player.
                float fist = kick ? ((s.style() & 1) != 0 ? 1.3f : 0.3f * scale)
                        : ((s.style() & 1) != 0 ? 0.9f : 0.2f * scale);
                if (firstPerson) {
                    // Keep the fist small when it is close to the eye.
                    fist = Math.min(fist, (float) to.distanceTo(player.getEyePosition(partial)) * 0.25f);
                }
                boolean slim = player.getSkin().model()
                        == net.minecraft.client.resources.PlayerSkin.Model.SLIM;
                // Legs are drawn slightly thicker than arms, and both scale with the player.
                drawArm(poseStack, vc, cam, from, to, (kick ? 0.16f : 0.13f) * scale, fist, light,
                        black, kick, slim);
            }
        }
        // Flushes the buffers, so the limbs are drawn during this stage.
        buffers.endBatch();
    }

    /**
     * One stretched limb: a four-sided box in the limb's skin from
     * {@code from} to {@code to}, with a cube for the fist or foot at the
     * end.  Hardened limbs are drawn dark.
     */
    private static void drawArm(com.mojang.blaze3d.vertex.PoseStack poseStack,
                                com.mojang.blaze3d.vertex.VertexConsumer vc, Vec3 cam,
                                Vec3 from, Vec3 to, float thick, float fist, int light,
                                boolean black, boolean leg, boolean slim) {
        Vec3 dir = to.subtract(from);
        // Limbs shorter than 0.01 blocks are skipped, since the direction could not be normalized.
        if (dir.lengthSqr() < 1.0e-4) return;
        dir = dir.normalize();
        // The helper axis switches to X when the limb is near vertical, so the cross product does
        // not collapse to zero.
        Vec3 u = dir.cross(Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        Vec3 v = u.cross(dir).normalize();
        // Vertices are positioned relative to the camera, matching the pose stack of this stage.
        Vec3 a = from.subtract(cam);
        Vec3 b = to.subtract(cam);
        int c = black ? 50 : 255; // darkened when hardened
        int armU = leg ? 4 : 44;     // limb faces on the standard 64x64 model
        int armW = leg ? 4 : slim ? 3 : 4;   // Alex's slim arms are 3 wide
        // The limb strip is on rows 20 to 32 of the 64-pixel skin. For arms, the u range runs from
        // 44/64 = 0.6875 over 3 or 4 pixels.
        float au0 = armU / 64f, au1 = (armU + armW) / 64f, av0 = 0.3125f, av1 = 0.5f;
        // Corners of the square cross-section, each thick out along u and v.
        Vec3[] ring = {u.scale(thick).add(v.scale(thick)), u.scale(-thick).add(v.scale(thick)),
                u.scale(-thick).add(v.scale(-thick)), u.scale(thick).add(v.scale(-thick))};
        com.mojang.blaze3d.vertex.PoseStack.Pose pose = poseStack.last();
        for (int i = 0; i < 4; i++) {
            Vec3 p = ring[i], q = ring[(i + 1) % 4];
            // The side normal points outward through the middle of that face.
            Vec3 n = p.add(q).normalize();
            quad(vc, pose, a.add(p), a.add(q), b.add(q), b.add(p), au0, av0, au1, av1, n, light, c);
        }
        // The fist or foot: a cube with the same skin strip on all six faces.
        int hu = leg ? 4 : 44;
        // The fist uses the bottom rows 28 to 32 of the same strip.
        float hu0 = hu / 64f, hu1 = (hu + armW) / 64f, hv0 = 0.4375f, hv1 = 0.5f;
        // The cube's half-size is fist, and its centre sits 0.6 fist past the end. For fist 0.2,
        // the cube overlaps the limb by 0.08 and extends 0.32 beyond it.
        Vec3 center = b.add(dir.scale(fist * 0.6));
        Vec3[] ax = {dir.scale(fist), u.scale(fist), v.scale(fist)};
        for (int a0 = 0; a0 < 3; a0++) {
            Vec3 n = ax[a0], h1 = ax[(a0 + 1) % 3], h2 = ax[(a0 + 2) % 3];
            // Two opposite faces for each axis, with the sign flipping both the position and the
            // normal.
            for (int s = -1; s <= 1; s += 2) {
                Vec3 f = center.add(n.scale(s));
                quad(vc, pose, f.add(h1).add(h2), f.subtract(h1).add(h2), f.subtract(h1).subtract(h2),
                        f.add(h1).subtract(h2), hu0, hv0, hu1, hv1, n.normalize().scale(s), light, c);
            }
        }
    }

    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer vc,
                             com.mojang.blaze3d.vertex.PoseStack.Pose pose,
                             Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
                             float u0, float v0, float u1, float v1, Vec3 n, int light, int c) {
        // The corners go round in order, matching the UV corners to the quad's corners.
        vertex(vc, pose, p1, u0, v0, n, light, c);
        vertex(vc, pose, p2, u1, v0, n, light, c);
        vertex(vc, pose, p3, u1, v1, n, light, c);
        vertex(vc, pose, p4, u0, v1, n, light, c);
    }

    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer vc,
                               com.mojang.blaze3d.vertex.PoseStack.Pose pose, Vec3 p,
                               float u, float v, Vec3 n, int light, int c) {
        // Grey shade c on every channel, so 50 darkens the skin and 255 leaves it unchanged. The
        // limb is fully opaque.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(c, c, c, 255).setUv(u, v)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }
}
