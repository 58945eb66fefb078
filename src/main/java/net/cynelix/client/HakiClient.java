/*
 * Client side of the haki system, wired up by register onto the mod and game event buses. Server
 * payloads come in through handle and land in static state: the local player's data, per-entity
 * armament levels and the conqueror camera shake. Each client tick, onClientTick sends key input
 * to the server, refreshes which entities glow and counts the shake down. onCameraAngles turns the
 * shake and lightning rumble into view offsets, and renderBar draws the energy bar and ability
 * icons from the same state. All of this state is cleared whenever there is no player or level.
 */
package net.cynelix.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.entity.PowerDummy;
import net.cynelix.fruit.Ability;
import net.cynelix.haki.HakiData;
import net.cynelix.haki.HakiNetwork;
import net.cynelix.haki.HakiRules;
import net.cynelix.haki.HakiType;
import net.cynelix.haki.PowerSense;
import net.cynelix.ship.IntruderView;

public final class HakiClient {
    private static final String CATEGORY = "key.categories.onepiece";

    /**
     * The three keys get default bindings of V, B and H under one category, and are registered
     * with the game in register.
     */
    public static final KeyMapping OBSERVATION_KEY =
            new KeyMapping("key.onepiece.observation", InputConstants.KEY_V, CATEGORY);
    public static final KeyMapping ARMAMENT_KEY =
            new KeyMapping("key.onepiece.armament", InputConstants.KEY_B, CATEGORY);
    public static final KeyMapping CONQUEROR_KEY =
            new KeyMapping("key.onepiece.conqueror", InputConstants.KEY_H, CATEGORY);
    private static final ResourceLocation[] ICONS = {
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/haki_observation.png"),
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/haki_armament.png"),
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/haki_conqueror.png")
    };
    /**
     * Both ICONS and ICON_GLOW are indexed by HakiType ordinal, so their entries must follow the
     * enum order.
     */
    private static final int[] ICON_GLOW = {0x3FD3E6, 0x8475A6, 0xF2C230};
    /**
     * The local player's haki state, overwritten in place by every Sync payload; it is only read
     * as real data once received is true.
     */
    private static final HakiData MINE = new HakiData();
    /// The three ability bars' fill, easing toward mastery instead of popping in steps.
    private static final BarAnim[] PROGRESS = {new BarAnim(), new BarAnim(), new BarAnim()};
    /**
     * Stays false until the first Sync arrives, and goes back to false when the world is left.
     */
    private static boolean received;

    public static boolean observationOn() {
        return received && MINE.isActive(HakiType.OBSERVATION);
    }

    public static int observationLevel() {
        return received ? MINE.level(HakiType.OBSERVATION) : 0;
    }

    public static float energy() {
        return MINE.energy();
    }

    /**
     * Maps entity id to armament level as sent by ArmamentVisual; a missing id means armament is
     * off.
     */
    private static final Map<Integer, Integer> ARMAMENT_ON = new HashMap<>();
    /**
     * Index of the vanilla glowing bit in the entity's shared flags.
     */
    private static final int GLOW_FLAG = 6;

    /// The entities this client turned the glow flag on for.
    private static final Set<Integer> GLOWING = new HashSet<>();
    /**
     * Set to 30 when a conqueror burst starts, then decremented once per client tick;
     * shakeStrength holds the peak amplitude for that burst.
     */
    private static int shakeTicks;
    private static float shakeStrength;
    /// Lightning rumble strength at the camera.
    private static float rumble;
    /**
     * The last held state sent to the server, so ConquerorHold is only sent when the state
     * changes.
     */
    private static boolean conquerorDown;
    private static final int HUD_WIDTH = 152;

    private HakiClient() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener((RegisterKeyMappingsEvent e) -> {
            e.register(OBSERVATION_KEY);
            e.register(ARMAMENT_KEY);
            e.register(CONQUEROR_KEY);
        });
        // Layer registration must happen on the mod bus
        modEventBus.addListener((RegisterGuiLayersEvent e) -> e.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("onepiece", "haki_bar"),
                (graphics, delta) -> renderBar(graphics)
        ));
        NeoForge.EVENT_BUS.addListener(HakiClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(HakiClient::onCameraAngles);
        NeoForge.EVENT_BUS.addListener(ConquerorLightning::render);
        NeoForge.EVENT_BUS.addListener(ConquerorLightning::renderWithPlayer);
        PowerClient.register(modEventBus);
    }

    /**
     * Example: a synced level of 3 while in Gear Fourth returns 6, while a synced level of 8 stays
     * 8.
     */
    public static int armamentLevel(Entity player) {
        int level = ARMAMENT_ON.getOrDefault(player.getId(), 0);
        // Gear Fourth counts as armament of at least level 6.
        if (FruitClient.gear(player) == Ability.GEAR_FOURTH)
            level = Math.max(level, 6);
        return level;
    }

    public static void handle(CustomPacketPayload payload) {
        var mc = Minecraft.getInstance();
        // A Sync that arrives before a level exists is dropped, because decoding needs the level's
        // registry access.
        if (payload instanceof HakiNetwork.Sync sync && mc.level != null) {
            MINE.deserializeNBT(mc.level.registryAccess(), sync.data());
            received = true;
            PowerClient.onSync(MINE.unconscious());
        } else if (payload instanceof HakiNetwork.ArmamentVisual visual) {
            // A level of zero or below counts as switching armament off, so the entry is removed
            // instead of stored.
            if (visual.level() > 0) {
                ARMAMENT_ON.put(visual.entityId(), visual.level());
            } else {
                ARMAMENT_ON.remove(visual.entityId());
            }
        } else if (payload instanceof HakiNetwork.ObservationSense sense) {
            PowerSense.receive(sense.ids(), sense.relations());
        } else if (payload instanceof HakiNetwork.ConquerorVisual conqueror) {
            if (!conqueror.active()) {
                ConquerorLightning.stop(conqueror.entityId());
            } else if (ConquerorLightning.start(conqueror.entityId(), conqueror.radius())
                    && mc.level != null && mc.player != null) {
                var holder = mc.level.getEntity(conqueror.entityId());
                if (holder != null && HakiRules.conquerorVisuals()) {
                    double distance = mc.player.position().distanceTo(holder.position());
                    shakeTicks = 30;
                    shakeStrength = (float) Math.max(0.3, 2.5 * (1.0 - distance / (conqueror.radius() * 4.0f)));
                }
            }
        }
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // With no player or level, all per-world state is dropped so entity ids from the old world
        // cannot leak into the next one.
        if (mc.player == null || mc.level == null) {
            ARMAMENT_ON.clear();
            GLOWING.clear();
            ConquerorLightning.clear();
            PowerClient.reset();
            received = false;
            return;
        }
        // Each queued press becomes its own KeyPressed packet, identified by the HakiType ordinal.
        while (OBSERVATION_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new HakiNetwork.KeyPressed(HakiType.OBSERVATION.ordinal()));
        }
        while (ARMAMENT_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new HakiNetwork.KeyPressed(HakiType.ARMAMENT.ordinal()));
        }
        // Conqueror is held, not tapped: drain the clicks and send the held state
        // instead, which counts as released while a screen is open.
        while (CONQUEROR_KEY.consumeClick()) {
        }
        // Pressing the key while a screen is open counts as released, so opening a menu mid-hold
        // sends a release.
        boolean down = CONQUEROR_KEY.isDown() && mc.screen == null;
        if (down != conquerorDown) {
            conquerorDown = down;
            PacketDistributor.sendToServer(new HakiNetwork.ConquerorHold(down));
        }
        updateObservationGlow(mc);
        if (shakeTicks > 0) shakeTicks--;
        ConquerorLightning.tick();
        PowerClient.tick(mc);
        rumble = ConquerorLightning.rumble(mc.player.position());
    }

    private static void updateObservationGlow(Minecraft mc) {
        // Collects every entity that should glow this tick; it becomes the new GLOWING set below.
        var now = new HashSet<Integer>();
        if (received && MINE.isActive(HakiType.OBSERVATION)) {
            // Range grows 3 blocks per level; level 2 gives 18 blocks. Squared distances are
            // compared so no square root is taken.
            double range = 12 + 3 * MINE.level(HakiType.OBSERVATION);
            boolean senses = MINE.level(HakiType.OBSERVATION) >= 5;
            for (var e : mc.level.entitiesForRendering()) {
                if (!(e instanceof LivingEntity) || e == mc.player || e.distanceToSqr(mc.player) > range * range) continue;
                // From the senses level on, players and power dummies glow only once the
                // server has sent a relation for them.
                if (senses && (e instanceof Player || e instanceof PowerDummy)
                        && PowerSense.relation(e.getId()) == null) continue;
                now.add(e.getId());
                e.setSharedFlag(GLOW_FLAG, true);
            }
        }
        // Enemies aboard the ship and the Three-Eye's hunters glow whether observation is on or not.
        for (var e : mc.level.entitiesForRendering()) {
            if (!IntruderView.marked(e) && !RaceClient.hunting(e)) continue;
            now.add(e.getId());
            e.setSharedFlag(GLOW_FLAG, true);
        }
        // Entities that glowed last tick but not this tick get their flag turned off. The entity
        // may already be gone, hence the null check.
        for (Integer id : GLOWING) {
            if (!now.contains(id)) {
                var e = mc.level.getEntity(id);
                if (e != null) e.setSharedFlag(GLOW_FLAG, false);
            }
        }
        GLOWING.clear();
        GLOWING.addAll(now);
        // Sense relations are only kept while observation is synced, active and at level 5 or
        // higher.
        if (!received || !MINE.isActive(HakiType.OBSERVATION) || MINE.level(HakiType.OBSERVATION) < 5)
            PowerSense.clear();
        PowerClient.updateSenseColours(mc, GLOWING);
    }

    /// Conqueror shake: camera jolts that fade out over 30 ticks, stronger nearer
    /// the source, plus the lightning rumble.
    private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shakeTicks > 0) {
            // t falls from 1 toward 1/30, so the jolt amplitude fades linearly. The countdown plus
            // partial tick drives the sine phase.
            float t = shakeTicks / 30f;
            float time = (float) (event.getPartialTick() + shakeTicks);
            event.setYaw(event.getYaw() + Mth.sin(time * 2.7f) * shakeStrength * t);
            event.setPitch(event.getPitch() + Mth.cos(time * 3.1f) * shakeStrength * t * 0.6f);
            event.setRoll(event.getRoll() + Mth.sin(time * 1.9f) * shakeStrength * t * 0.8f);
        }
        if (rumble > 0f && Minecraft.getInstance().level != null) {
            // Lightning rumble: a small offset computed fresh each frame, so the view
            // doesn't drift.
            float time = (float) (Minecraft.getInstance().level.getGameTime() + event.getPartialTick());
            float s = rumble * 0.35f;
            event.setYaw(event.getYaw() + Mth.sin(time * 3.3f) * s);
            event.setPitch(event.getPitch() + Mth.cos(time * 4.1f) * s * 0.6f);
        }
    }

    /// The HUD moves up by 30 pixels when the screen is too narrow for it to sit
    /// beside the hotbar.
    static int hudLift(GuiGraphics graphics) {
        // The vanilla hotbar is centred, 91 pixels each side. Example: at gui width 320 its right
        // edge is 251, and the HUD would start at 160, which is under 255, so the lift is 30. At
        // width 640 the HUD starts at 480, past 415, so the lift is 0.
        int hotbarRight = graphics.guiWidth() / 2 + 91;
        return (graphics.guiWidth() - 8 - HUD_WIDTH < hotbarRight + 4) ? 30 : 0;
    }

    private static void renderBar(GuiGraphics graphics) {
        var mc = Minecraft.getInstance();
        // Nothing is drawn before the first sync, with the GUI hidden, or when the player has no
        // haki type and no fruit.
        if (!received || mc.options.hideGui || mc.player == null) return;
        boolean any = false;
        for (var t : HakiType.values()) any |= MINE.has(t);
        any |= FruitClient.hasFruit();
        if (!any) return;

        // Energy bar in the lower right.
        int width = 80;
        int x = graphics.guiWidth() - 8 - HUD_WIDTH, y = graphics.guiHeight() - 22 - hudLift(graphics);
        // The fill is scaled to the 80-pixel bar; for example, 50 of 100 energy fills 40 pixels.
        float frac = MINE.energy() / MINE.maxEnergy();
        graphics.fill(x - 1, y - 1, x + width + 1, y + 6, 0xAA000000);
        graphics.fill(x, y, x + (int) (width * frac), y + 5, 0xFF7A4CC2); // energy fill
        graphics.drawString(mc.font, Component.translatable("haki.onepiece.bar"), x, y - 11, 0xFFFFFFFF, true);

        // The three ability icons, next to the bar.
        int ix = x + width + 6, iy = y - 8;
        for (var t : HakiType.values()) {
            // Only conqueror has a cooldown tint; the has, active and cooling checks below pick
            // one of four icon tints in that priority.
            boolean cooling = t == HakiType.CONQUEROR && MINE.conquerorCooldown() > 0;
            boolean on = MINE.has(t) && MINE.isActive(t);
            if (on) { // active ability gets the glow box behind it
                int glow = ICON_GLOW[t.ordinal()];
                graphics.fill(ix - 2, iy - 2, ix + 18, iy + 18, 0x60000000 | glow);
                graphics.renderOutline(ix - 2, iy - 2, 20, 20, 0xFF000000 | glow);
            }
            // Blend is enabled for the translucent tints, and the colour is reset after the blit
            // so later HUD draws are not tinted.
            RenderSystem.enableBlend();
            if (!MINE.has(t)) graphics.setColor(0.15f, 0.15f, 0.15f, 0.6f);
            else if (on) graphics.setColor(1f, 1f, 1f, 1f);
            else if (cooling) graphics.setColor(0.45f, 0.18f, 0.18f, 0.9f);
            else graphics.setColor(0.35f, 0.35f, 0.35f, 0.9f);
            graphics.blit(ICONS[t.ordinal()], ix, iy, 0, 0, 16, 16, 16, 16);
            graphics.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
            if (MINE.has(t)) {
                graphics.drawString(mc.font, String.valueOf(MINE.rawLevel(t)),
                        ix + 12, iy + 10, on ? 0xFFFFFFFF : 0xFF909090, true);
                // Mastery progress: a thin bar above the icon, full at level 100.
                int lvl = MINE.rawLevel(t);
                // At the maximum level the bar is forced full; below it, progress is mastery
                // divided by the XP needed for the next level, clamped to 0..1.
                float progress = lvl >= HakiType.MAX_LEVEL ? 1f
                        : Mth.clamp(MINE.mastery(t) / HakiType.xpToNext(lvl), 0f, 1f);
                graphics.fill(ix - 1, iy - 6, ix + 17, iy - 3, 0xC0000000);
                // The drawn width comes from the eased value rather than from progress itself, so
                // the bar slides toward the target.
                float shown = PROGRESS[t.ordinal()].update(progress, lvl);
                graphics.fill(ix, iy - 5, ix + Math.round(16f * shown), iy - 4, 0xFF3A8CF0);
            }
            if (cooling) { // conqueror cooldown seconds floating above its icon
                // Converts cooldown ticks to whole seconds, rounding up: 21 ticks shows 2 and 20
                // ticks shows 1.
                String secs = String.valueOf((MINE.conquerorCooldown() + 19) / 20);
                graphics.drawString(mc.font, secs, ix + 8 - mc.font.width(secs) / 2, iy - 15, 0xFFE05050, true);
            }
            // Icons are 16 pixels wide with a 2-pixel glow margin each side, so a 24-pixel step
            // leaves a gap between glow boxes.
            ix += 24;
        }
    }

}
