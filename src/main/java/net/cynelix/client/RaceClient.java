package net.cynelix.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.profile.MinkSpecies;
import net.cynelix.profile.Race;
import net.cynelix.profile.RaceTraits;

/**
 * Client render cache of replicated race data, plus the client half of Sulong
 * abilities.
 */
public final class RaceClient {
    private RaceClient() {}

    /** The mink body-shape colour lookup (species + "use my hair fur"). */
    public record MinkLook(MinkSpecies species, boolean hairFur) {
        /** Replication format: null or empty for none, else "<species>" or "<species>+hair". */
        static MinkLook parse(String look) {
            if (look == null || look.isEmpty()) {
                return null;
            }
            boolean hair = look.endsWith("+hair");
            // "+hair" is five characters, so they are cut off before the species lookup. An
            // unknown species id gives null, the same as no look.
            MinkSpecies s = MinkSpecies.byId(hair ? look.substring(0, look.length() - 5) : look);
            return s == null ? null : new MinkLook(s, hair);
        }
    }

    /** Replicated race per entity, populated from {@link RaceTraits.RaceSync}. */
    private static final Map<Integer, Race> RACES = new HashMap<>();
    /** Replicated flags per entity (1 = Sulong, 2 = awakened, 4 = electro, 8 = Lunarian flame). */
    private static final Map<Integer, Integer> FLAGS = new HashMap<>();
    /** Replicated mink look per entity. */
    private static final Map<Integer, MinkLook> LOOKS = new HashMap<>();

    /** Tinted skin variants, keyed by "original texture|race" plus "|fur|pattern" for minks. */
    private static final Map<String, ResourceLocation> TINTED = new HashMap<>();
    /** Average hair colours by skin texture, for "use my hair fur". */
    private static final Map<ResourceLocation, Integer> HAIR = new HashMap<>();
    /** Entity ids of the current hunters. */
    private static final Set<Integer> HUNTERS = new HashSet<>();

    /** Look preview for the local player: null = show the real look. */
    private static MinkLook preview = null;

    public static final KeyMapping CALM_KEY = new KeyMapping("key.onepiece.sulong_calm", 75, "key.categories.onepiece");
    public static final KeyMapping ELECTRO_KEY = new KeyMapping("key.onepiece.electro", 89, "key.categories.onepiece");

    static void register(IEventBus modEventBus) {
        modEventBus.addListener((RegisterKeyMappingsEvent e) -> {
            e.register(CALM_KEY);
            e.register(ELECTRO_KEY);
        });
        // replicated data belongs to the connection; drop it when leaving
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            // Hunters are cleared here as well, since their ids come from the connection. The
            // tinted and hair caches are keyed by texture and stay.
            RACES.clear();
            FLAGS.clear();
            LOOKS.clear();
            HUNTERS.clear();
        });
        // RaceTraits reads client races through this hook. It resolves to the replicated race or
        // the local fallback.
        RaceTraits.clientRace = p -> race(p.getId());
        NeoForge.EVENT_BUS.addListener(RaceClient::onTick);
    }

    /**
     * An unknown race id clears the entry. Flags are always overwritten, and a missing or unknown
     * look clears the stored one.
     */
    public static void handle(RaceTraits.RaceSync sync) {
        Race race = Race.byId(sync.race());
        if (race == null) {
            RACES.remove(sync.entityId());
        } else {
            RACES.put(sync.entityId(), race);
        }
        FLAGS.put(sync.entityId(), sync.flags());
        MinkLook look = MinkLook.parse(sync.look());
        if (look == null) {
            LOOKS.remove(sync.entityId());
        } else {
            LOOKS.put(sync.entityId(), look);
        }
        // race can change the hitbox size
        Minecraft mc = Minecraft.getInstance();
        Entity entity = mc.level == null ? null : mc.level.getEntity(sync.entityId());
        if (entity != null) {
            // The hitbox is only refreshed when the entity is loaded in the current level.
            entity.refreshDimensions();
        }
    }

    private static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) {
            return;
        }
        // Each loop drains every press queued since the last tick, so rapid presses each send a
        // packet.
        while (CALM_KEY.consumeClick()) {
            if (mc.player != null && sulong(mc.player.getId())) {
                PacketDistributor.sendToServer(new RaceTraits.CalmSulong());
            }
        }
        while (ELECTRO_KEY.consumeClick()) {
            if (mc.player != null && race(mc.player.getId()) == Race.MINK) {
                PacketDistributor.sendToServer(new RaceTraits.ToggleElectro());
                // Skip the Lunarian check so a mink press only ever sends the electro toggle.
                continue;
            }
            if (mc.player != null && race(mc.player.getId()) == Race.LUNARIAN) {
                PacketDistributor.sendToServer(new RaceTraits.ToggleFlame());
            }
        }
        // Lunarian wing flap: holding jump while gliding gives a lift every 6 ticks
        if (mc.player != null && race(mc.player.getId()) == Race.LUNARIAN && mc.player.isFallFlying()
                && mc.options.keyJump.isDown() && mc.player.tickCount % 6 == 0) {
            Vec3 look = mc.player.getLookAngle();
            Vec3 v = mc.player.getDeltaMovement();
            // Upward speed is reset from zero or above plus 0.32, capped at 0.9. Falling at -0.5
            // becomes 0.32, and rising at 0.7 becomes 0.9. Each flap also adds 0.12 along the
            // horizontal look.
            mc.player.setDeltaMovement(v.x + look.x * 0.12, Math.min(0.9, Math.max(v.y, 0.0) + 0.32),
                    v.z + look.z * 0.12);
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(), SoundEvents.PHANTOM_FLAP,
                    SoundSource.PLAYERS, 0.5F, 0.7F, false);
        }
        // electro sparks: around the whole body under Sulong, else at the shoulders
        for (AbstractClientPlayer player : mc.level.players()) {
            if (!electro(player.getId())) {
                continue;
            }
            RandomSource r = mc.level.random;
            boolean whole = sulong(player.getId());
            for (int i = 0; i < (whole ? 3 : 1); i++) {
                double x;
                double y;
                double z;
                if (whole) {
                    x = player.getX() + (r.nextDouble() - 0.5) * player.getBbWidth() * 1.6;
                    y = player.getY() + r.nextDouble() * player.getBbHeight();
                    z = player.getZ() + (r.nextDouble() - 0.5) * player.getBbWidth() * 1.6;
                } else {
                    // This converts body yaw from degrees to radians. Cos and sin of it give the
                    // sideways axis, and side picks the left or right shoulder.
                    float yaw = player.yBodyRot * 0.017453292F;
                    float side = r.nextBoolean() ? 1.0F : -1.0F;
                    // Offsets scale with height over 1.8, so a taller hitbox moves the shoulders
                    // out and up in proportion.
                    double s = player.getBbHeight() / 1.8;
                    x = player.getX() + Mth.cos(yaw) * 0.37 * side * s;
                    z = player.getZ() + Mth.sin(yaw) * 0.37 * side * s;
                    y = player.getY() + 0.75 * s;
                }
                mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z, (r.nextDouble() - 0.5) * 0.15,
                        (r.nextDouble() - 0.5) * 0.15, (r.nextDouble() - 0.5) * 0.15);
            }
        }
        for (AbstractClientPlayer player : mc.level.players()) {
            // Roughly one tick in three spawns a light particle per Sulong player.
            if (sulong(player.getId()) && mc.level.random.nextInt(3) == 0) {
                RandomSource r = mc.level.random;
                mc.level.addParticle(ParticleTypes.END_ROD, player.getX() + (r.nextDouble() - 0.5) * 1.2,
                        player.getY() + 0.8 + r.nextDouble() * player.getBbHeight(),
                        player.getZ() + (r.nextDouble() - 0.5) * 1.2, 0.0, 0.02, 0.0);
            }
        }
    }

    public static void hunters(List<Integer> ids) {
        HUNTERS.clear();
        HUNTERS.addAll(ids);
    }

    public static boolean hunting(Entity entity) {
        // Ids are replaced as a whole list in hunters, and an empty list means nobody is hunting.
        return !HUNTERS.isEmpty() && HUNTERS.contains(entity.getId());
    }

    private static boolean mine(int entityId) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.player != null && mc.player.getId() == entityId;
    }

    public static Race race(int entityId) {
        // a preview dresses the local player as a mink, whatever their race
        if (preview != null && mine(entityId)) {
            return Race.MINK;
        }
        Race race = RACES.get(entityId);
        // the local player falls back to the profile cache until a sync arrives
        if (race == null && mine(entityId)) {
            // Other entities with no sync return null.
            race = net.cynelix.client.ProfileClient.MINE.race();
        }
        return race;
    }

    /** The mink look for an entity — own preview, own profile, or the replicated look. */
    public static MinkLook look(int entityId) {
        if (mine(entityId)) {
            if (preview != null) {
                return preview;   // a preview overrides everything
            }
            if (net.cynelix.client.ProfileClient.MINE.minkSpecies() != null) {
                // straight from the local profile
                return new MinkLook(net.cynelix.client.ProfileClient.MINE.minkSpecies(),
                        net.cynelix.client.ProfileClient.MINE.hairFur());
            }
        }
        MinkLook look = LOOKS.get(entityId);
        // Entities with no look fall back to a dog with no hair fur. Callers such as furColour
        // rely on never getting null.
        return look != null ? look : new MinkLook(net.cynelix.profile.MinkSpecies.DOG, false);
    }

    /** Preview a look for the local player only; null restores their own. */
    static void preview(MinkLook look) {
        preview = look;
    }

    public static boolean sulong(int entityId) {
        return (FLAGS.getOrDefault(entityId, 0) & 1) != 0;
    }

    public static boolean electro(int entityId) {
        return (FLAGS.getOrDefault(entityId, 0) & 4) != 0;
    }

    /** Flag 8: Lunarian flame mode. */
    public static boolean lunarFlame(int entityId) {
        return (FLAGS.getOrDefault(entityId, 0) & 8) != 0;
    }

    /** Flag 2: awakened. */
    public static boolean awakened(int entityId) {
        return (FLAGS.getOrDefault(entityId, 0) & 2) != 0;
    }

    /**
     * Fur colour for an entity: white under Sulong, else the hair colour or
     * the species colour.
     */
    public static int furColour(int entityId, ResourceLocation skin) {
        if (sulong(entityId)) {
            // This is the same Sulong white that skin uses for the mink coat.
            return 0xF6F6F6;
        }
        MinkLook look = look(entityId);
        return look.hairFur() ? hairColour(skin) : look.species().colour;
    }

    /**
     * The skin used to draw a player: fishmen, minks and Lunarians get a
     * recoloured copy of their skin, everyone else is untouched.
     */
    public static net.minecraft.client.resources.PlayerSkin skin(int entityId,
            net.minecraft.client.resources.PlayerSkin skin) {
        Race race = race(entityId);
        // Only these three races are recoloured. Baking needs GL reads, so off the render thread
        // the untouched skin is returned.
        if (race != Race.FISHMAN && race != Race.MINK && race != Race.LUNARIAN
                || !RenderSystem.isOnRenderThread()) {
            return skin;
        }
        String key = skin.texture() + "|" + race.id();   // fishmen/lunarians stay per-type
        // Fur doubles as a mode: -1 means fishman, -2 means mink with hair fur and -3 means
        // Lunarian. A real fur colour is a 24-bit RGB value of 0 or more, so it never collides
        // with these.
        int fur = race == Race.LUNARIAN ? -3 : -1;     // -3: lunarian, -1: fishman recolour
        net.cynelix.profile.MinkSpecies.Pattern pattern =
                net.cynelix.profile.MinkSpecies.Pattern.NONE;
        boolean sulong = false;
        if (race == Race.MINK) {
            MinkLook look = look(entityId);
            sulong = sulong(entityId);
            // Sulong's white coat drops the species markings
            pattern = sulong ? net.cynelix.profile.MinkSpecies.Pattern.NONE
                    : look.species().pattern;
            fur = sulong ? 0xF6F6F6 : look.hairFur() ? -2 : look.species().colour;
            // Minks key on fur and pattern too, so species, hair fur and Sulong each get their own
            // cached texture rather than sharing one per race.
            key += "|" + fur + "|" + pattern;
        }
        ResourceLocation tinted = TINTED.get(key);
        if (tinted == null) {
            tinted = makeTinted(skin.texture(), key, fur, pattern, sulong);
            // A failed bake is not cached, so the next call on the render thread tries again.
            if (tinted == null) {
                return skin;
            }
            TINTED.put(key, tinted);
        }
        return new net.minecraft.client.resources.PlayerSkin(tinted, skin.textureUrl(),
                skin.capeTexture(), skin.elytraTexture(), skin.model(), skin.secure());
    }

    /** The average colour of a player's hair, for "use my hair fur" (cached). */
    public static int hairColour(ResourceLocation skin) {
        Integer cached = HAIR.get(skin);
        if (cached != null) {
            return cached;
        }
        // GL reads only happen on the render thread; elsewhere return the
        // default brown without caching it
        if (!RenderSystem.isOnRenderThread()) {
            return 0x5A3A22;
        }
        NativeImage image = download(skin);
        if (image == null) {
            return 0x5A3A22;
        }
        int hair = hair(image);
        image.close();
        HAIR.put(skin, hair);
        return hair;
    }

    /**
     * The skin as pixels, downloaded from GL. Must run on the render thread.
     */
    private static NativeImage download(ResourceLocation texture) {
        AbstractTexture tex = net.minecraft.client.Minecraft.getInstance().getTextureManager().getTexture(texture);
        // This rebinds the GL texture, which is another reason it must stay on the render thread.
        RenderSystem.bindTexture(tex.getId());
        int w = com.mojang.blaze3d.platform.GlStateManager._getTexLevelParameter(
                org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_TEXTURE_WIDTH);
        int h = com.mojang.blaze3d.platform.GlStateManager._getTexLevelParameter(
                org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_TEXTURE_HEIGHT);
        // Smaller textures are rejected, so every caller sees a unit of at least 1.
        if (w < 64 || h < 32) {
            return null;
        }
        NativeImage image = new NativeImage(w, h, false);
        image.downloadTexture(0, false);
        // if the whole face region reads as fully transparent the texture is not
        // readable yet; refuse rather than bake an invisible model
        boolean any = false;
        // The face front spans texels 8 to 15. At width 128 that is pixels 16 to 31, since the row
        // bounds are also scaled by width.
        for (int y = 8 * w / 64; y < 16 * w / 64 && !any; y++) {
            for (int x = 8 * w / 64; x < 16 * w / 64 && !any; x++) {
                any = (image.getPixelRGBA(x, y) >>> 24) != 0;
            }
        }
        if (!any) {
            image.close();
            return null;
        }
        return image;
    }

    /** Mean colour of the hair, mostly opaque pixels only. */
    private static int hair(NativeImage image) {
        // Integer division sets the scale: a width of 64 gives 1, and a width of 128 gives 2.
        int unit = image.getWidth() / 64;   // 64x64 = 1x, 128x128 HD = 2x...
        long r = 0, g = 0, b = 0, n = 0;
        // the hat layer first, then the head itself, before giving up
        for (int layer = 0; layer < 2 && n == 0; layer++) {
            // The hat overlay front sits at x 40, the head front at x 8, both in rows 0 to 7. The
            // head is used only when the hat has no pixel with alpha of 128 or more.
            int u = layer == 0 ? 40 : 8;
            for (int y = 0; y < 8 * unit; y++) {
                for (int x = u * unit; x < (u + 8) * unit; x++) {
                    int c = image.getPixelRGBA(x, y);
                    if (c >>> 24 >= 128) {
                        r += c & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += (c >> 16) & 0xFF;
                        n++;
                    }
                }
            }
        }
        if (n == 0) {
            return 0x5A3A22;
        }
        // The result is packed as 0xRRGGBB without alpha.
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    /**
     * Skins that cannot be read come back as null, so the caller shows the original skin and
     * retries on a later frame. Lunarian skins are recoloured and registered without a fur colour.
     */
    private static ResourceLocation makeTinted(ResourceLocation original, String key, int fur,
            net.cynelix.profile.MinkSpecies.Pattern pattern, boolean sulong) {
        NativeImage image = download(original);
        if (image == null) {
            return null;
        }
        int unit = image.getWidth() / 64;   // HD skins scale the flat layout

        if (fur == -3) {
            // Lunarian: skin goes dark tan, hair goes near-white
            lunarian(image, unit);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                    "onepiece", "race_skin/" + Integer.toHexString(key.hashCode()));
            net.minecraft.client.Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
            return id;
        }

        float[] furHsb = null;
        if (fur != -1) {
            int c = fur == -2 ? hair(image) : fur;
            if (fur == -2) {
                // Baking a hair-fur mink also fills the hair colour cache for this skin.
                HAIR.put(original, c);   // safe: we are on the render thread here
            }
            furHsb = java.awt.Color.RGBtoHSB(c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF, null);
        }

        if (furHsb != null) {
            // mink recolour: skin (and hair under Sulong) takes the fur colour
            furAll(image, unit, furHsb, pattern, sulong);
        } else {
            // recolour the BASE layers only; overlays (hair, hat, jacket) untouched.
            for (int[] r : BASE_LAYER) {
                // Regions below the image height are skipped, so a 64x32 skin only recolours its
                // upper regions.
                if (r[3] * unit <= image.getHeight()) {
                    for (int y = r[1] * unit; y < r[3] * unit; y++) {
                        for (int x = r[0] * unit; x < r[2] * unit; x++) {
                            int c = image.getPixelRGBA(x, y);
                            // Transparent pixels are left alone. recolour also leaves
                            // non-skin-toned pixels unchanged.
                            if (c >>> 24 != 0) {         // skip transparent pixels
                                image.setPixelRGBA(x, y, recolour(c, null, false));
                            }
                        }
                    }
                }
            }
        }

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "onepiece", "race_skin/" + Integer.toHexString(key.hashCode()));
        net.minecraft.client.Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
        return id;
    }

    /**
     * Paints skin pixels (and hair pixels under Sulong) in the fur colour,
     * keeping each pixel's brightness relative to its own reference tone.
     * Pattern marks go on skin pixels only.
     */
    private static void furAll(NativeImage image, int unit, float[] fur, MinkSpecies.Pattern pattern, boolean sulong) {
        int hairRef = hair(image);
        int skinRef = skinTone(image, unit);
        // The 0.05 floor keeps a black reference from dividing by zero in the shade ratio.
        float hairV = Math.max(0.05F, value(hairRef));
        float skinV = Math.max(0.05F, value(skinRef));
        // A 64x32 skin has no lower half, so only the head and upper regions are walked there.
        boolean tall = image.getHeight() >= 64 * unit;
        for (int[] r : tall ? ALL_LAYERS : HEAD_LAYERS) {
            for (int y = r[1] * unit; y < r[3] * unit; y++) {
                for (int x = r[0] * unit; x < r[2] * unit; x++) {
                    int c = image.getPixelRGBA(x, y);
                    if (c >>> 24 == 0) {
                        continue;
                    }
                    // getPixelRGBA keeps red in the low byte, so the channels are swapped here to
                    // give 0xRRGGBB for the colour tests.
                    int rgb = (c & 0xFF) << 16 | (c >> 8 & 0xFF) << 8 | c >> 16 & 0xFF;
                    // A pixel counts as skin if it is near the face reference or passes the
                    // general skin-range test. Hair is only tested when the pixel is not already
                    // skin.
                    boolean skin = distance(rgb, skinRef) < 60.0F || skinTone(rgb);
                    boolean hair = !skin && sulong && distance(rgb, hairRef) < 70.0F;
                    if (skin || hair) {
                        // Shade is the pixel's brightness over its reference brightness, clamped
                        // to 0.35 to 1.6. For example, a pixel at 0.5 against a skin reference of
                        // 0.8 gives 0.625, so a fur value of 0.6 becomes 0.375.
                        float shade = Mth.clamp(value(rgb) / (hair ? hairV : skinV), 0.35F, 1.6F);
                        int out;
                        // Patterns are looked up in 64x64 texel coordinates, so HD skins get the
                        // same marks per texel.
                        if (skin && marked(pattern, x / unit, y / unit)) {
                            out = Color.HSBtoRGB(fur[0], Math.min(1.0F, fur[1] + 0.3F), 0.12F + 0.08F * shade);
                        } else {
                            out = Color.HSBtoRGB(fur[0], fur[1], Mth.clamp(fur[2] * shade, 0.06F, 1.0F));
                        }
                        image.setPixelRGBA(x, y,
                                c & ~0xFFFFFF | (out & 0xFF) << 16 | out & 0xFF00 | out >> 16 & 0xFF);
                    }
                }
            }
        }
    }

    /** Lunarian recolour: skin pixels go dark tan, hair pixels pale grey-blue. */
    private static void lunarian(NativeImage image, int unit) {
        int hairRef = hair(image);
        int skinRef = skinTone(image, unit);
        float hairV = Math.max(0.05F, value(hairRef));
        float skinV = Math.max(0.05F, value(skinRef));
        boolean tall = image.getHeight() >= 64 * unit;
        for (int[] r : tall ? ALL_LAYERS : HEAD_LAYERS) {
            for (int y = r[1] * unit; y < r[3] * unit; y++) {
                for (int x = r[0] * unit; x < r[2] * unit; x++) {
                    int c = image.getPixelRGBA(x, y);
                    if (c >>> 24 == 0) {
                        continue;
                    }
                    int rgb = (c & 0xFF) << 16 | (c >> 8 & 0xFF) << 8 | c >> 16 & 0xFF;
                    boolean skin = distance(rgb, skinRef) < 60.0F || skinTone(rgb);
                    boolean hair = !skin && distance(rgb, hairRef) < 70.0F;
                    if (skin || hair) {
                        float shade = Mth.clamp(value(rgb) / (hair ? hairV : skinV), 0.35F, 1.6F);
                        int out = skin ? Color.HSBtoRGB(0.06944445F, 0.55F, Mth.clamp(0.46F * shade, 0.1F, 0.8F))
                                : Color.HSBtoRGB(0.5972222F, 0.06F, Mth.clamp(0.88F * shade, 0.45F, 1.0F));
                        image.setPixelRGBA(x, y,
                                c & ~0xFFFFFF | (out & 0xFF) << 16 | out & 0xFF00 | out >> 16 & 0xFF);
                    }
                }
            }
        }
    }

    /** Every base and overlay region of a 64x64 skin, in texels [x0, y0, x1, y1]. */
    private static final int[][] ALL_LAYERS = {{0, 0, 32, 16}, {32, 0, 64, 16}, {0, 16, 16, 32}, {16, 16, 40, 32},
            {40, 16, 56, 32}, {16, 48, 32, 64}, {32, 48, 48, 64}, {0, 32, 16, 48}, {16, 32, 40, 48}, {40, 32, 56, 48},
            {0, 48, 16, 64}, {48, 48, 64, 64}};
    /** The regions present in a 64x32 skin. */
    private static final int[][] HEAD_LAYERS = {{0, 0, 32, 16}, {32, 0, 64, 16}, {0, 16, 16, 32}, {16, 16, 40, 32},
            {40, 16, 56, 32}};

    /** Mean skin-like colour of the face; the plain face mean when nothing looks like skin. */
    private static int skinTone(NativeImage image, int unit) {
        long r = 0, g = 0, b = 0, n = 0;
        long ar = 0, ag = 0, ab = 0, an = 0;
        for (int y = 8 * unit; y < 16 * unit; y++) {
            for (int x = 8 * unit; x < 16 * unit; x++) {
                int c = image.getPixelRGBA(x, y);
                if (c >>> 24 >= 128) {
                    int cr = c & 0xFF;
                    int cg = c >> 8 & 0xFF;
                    int cb = c >> 16 & 0xFF;
                    ar += cr;
                    ag += cg;
                    ab += cb;
                    an++;
                    if (skinTone(cr << 16 | cg << 8 | cb)) {
                        r += cr;
                        g += cg;
                        b += cb;
                        n++;
                    }
                }
            }
        }
        if (n == 0) {
            r = ar;
            g = ag;
            b = ab;
            // If nothing is skin-toned, the mean of all opaque face pixels is used. The minimum of
            // 1 makes a fully transparent face give black instead of dividing by zero.
            n = Math.max(1, an);
        }
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    /** Whether an RGB colour falls in the skin range of hue, saturation and brightness. */
    private static boolean skinTone(int rgb) {
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        float[] hsv = Color.RGBtoHSB(r, g, b, null);
        float hue = hsv[0] * 360.0F;
        // Hue wraps around red: anything up to 50 degrees or from 345 degrees counts. The r >= b
        // check excludes pinks and purples that lean blue.
        return (hue <= 50.0F || hue >= 345.0F) && hsv[1] >= 0.12F && hsv[1] <= 0.75F && hsv[2] >= 0.28F && r >= b;
    }

    private static float value(int rgb) {
        return Math.max(rgb >> 16 & 0xFF, Math.max(rgb >> 8 & 0xFF, rgb & 0xFF)) / 255.0F;
    }

    private static float distance(int a, int b) {
        int dr = (a >> 16 & 0xFF) - (b >> 16 & 0xFF);
        int dg = (a >> 8 & 0xFF) - (b >> 8 & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        // This is Euclidean distance in RGB, from 0 up to about 441 for black against white.
        return (float) Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /** Whether the species pattern marks a texel; the face front is never marked. */
    static boolean marked(MinkSpecies.Pattern pattern, int x, int y) {
        // Face-front texels 8 to 15 stay unmarked in every pattern.
        if (x >= 8 && x < 16 && y >= 8 && y < 16) {
            return false;
        }
        return switch (pattern) {
            // Stripes mark every third texel row.
            case STRIPES -> y % 3 == 0;
            case SPOTS -> ((x * 73856093 ^ y * 19349663) >>> 3) % 7 == 0;
            case PATCHES -> ((x / 4 * 73856093 ^ y / 4 * 19349663) >>> 5) % 3 == 0;
            default -> false;
        };
    }

    /** The base (non-overlay) regions: head, body, arms and legs. */
    private static final int[][] BASE_LAYER = {{0, 0, 32, 16}, {0, 16, 16, 32}, {16, 16, 40, 32}, {40, 16, 56, 32},
            {16, 48, 32, 64}, {32, 48, 48, 64}};

    /** Recolours a skin-toned ABGR pixel; without fur it becomes fishman blue. */
    private static int recolour(int abgr, float[] fur, boolean marking) {
        int a = abgr >>> 24;
        int r = abgr & 0xFF;
        int g = abgr >> 8 & 0xFF;
        int b = abgr >> 16 & 0xFF;
        float[] hsv = Color.RGBtoHSB(r, g, b, null);
        float hue = hsv[0] * 360.0F;
        float sat = hsv[1];
        float val = hsv[2];
        // This is the same skin range as skinTone(int). Pixels outside it are returned unchanged.
        boolean skin = (hue <= 50.0F || hue >= 345.0F) && sat >= 0.12F && sat <= 0.75F && val >= 0.28F && r >= b;
        if (!skin) {
            return abgr;
        }
        int rgb;
        if (fur == null) {
            rgb = Color.HSBtoRGB(0.5694444F, Math.max(0.3F, Math.min(0.6F, 0.25F + 0.6F * sat)), val);
        } else if (marking) {
            rgb = Color.HSBtoRGB(fur[0], Math.min(1.0F, fur[1] + 0.3F), 0.12F + 0.08F * val);
        } else {
            rgb = Color.HSBtoRGB(fur[0], fur[1], Math.max(0.08F, Math.min(1.0F, fur[2] * (0.6F + 0.55F * val))));
        }
        int nr = rgb >> 16 & 0xFF;
        int ng = rgb >> 8 & 0xFF;
        int nb = rgb & 0xFF;
        return a << 24 | nb << 16 | ng << 8 | nr;
    }
}
