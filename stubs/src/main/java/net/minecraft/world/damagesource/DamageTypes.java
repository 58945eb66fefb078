// Stand-in for net.minecraft.world.damagesource.DamageTypes of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The game's damage types: their keys, and the entries a new damage type registry starts with. */
public interface DamageTypes {
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> CAMPFIRE = key("campfire");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> CRAMMING = key("cramming");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> STARVE = key("starve");
    public static final ResourceKey<DamageType> CACTUS = key("cactus");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("fell_out_of_world");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> WITHER = key("wither");
    public static final ResourceKey<DamageType> DRAGON_BREATH = key("dragon_breath");
    public static final ResourceKey<DamageType> DRY_OUT = key("dry_out");
    public static final ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    public static final ResourceKey<DamageType> FREEZE = key("freeze");
    public static final ResourceKey<DamageType> STALAGMITE = key("stalagmite");
    public static final ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    public static final ResourceKey<DamageType> FALLING_ANVIL = key("falling_anvil");
    public static final ResourceKey<DamageType> FALLING_STALACTITE = key("falling_stalactite");
    public static final ResourceKey<DamageType> STING = key("sting");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> TRIDENT = key("trident");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> FIREWORKS = key("fireworks");
    public static final ResourceKey<DamageType> FIREBALL = key("fireball");
    public static final ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = key("unattributed_fireball");
    public static final ResourceKey<DamageType> WITHER_SKULL = key("wither_skull");
    public static final ResourceKey<DamageType> THROWN = key("thrown");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> THORNS = key("thorns");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    public static final ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    public static final ResourceKey<DamageType> BAD_RESPAWN_POINT = key("bad_respawn_point");
    public static final ResourceKey<DamageType> OUTSIDE_BORDER = key("outside_border");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * Each entry here carries only a message id and an exhaustion. The game's bootstrap also sets
     * each type's difficulty scaling and, for some types, an effect such as burning or a
     * death-message style such as the fall variants. It also registers further types that have no
     * key here, among them wind charge and mace smash.
     */
    static void bootstrap(BootstrapContext<DamageType> context) {
        context.register(IN_FIRE, new DamageType("inFire", 0.1F));
        // The game gives campfire damage the inFire message id, so its death message reads as
        // burning in fire, but here it gets its own id, campfire.
        context.register(CAMPFIRE, new DamageType("campfire", 0.1F));
        context.register(LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1F));
        context.register(ON_FIRE, new DamageType("onFire", 0.0F));
        context.register(LAVA, new DamageType("lava", 0.1F));
        context.register(HOT_FLOOR, new DamageType("hotFloor", 0.1F));
        context.register(IN_WALL, new DamageType("inWall", 0.0F));
        context.register(CRAMMING, new DamageType("cramming", 0.0F));
        context.register(DROWN, new DamageType("drown", 0.0F));
        context.register(STARVE, new DamageType("starve", 0.0F));
        context.register(CACTUS, new DamageType("cactus", 0.1F));
        context.register(FALL, new DamageType("fall", 0.0F));
        context.register(FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0F));
        context.register(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        context.register(GENERIC, new DamageType("generic", 0.0F));
        context.register(MAGIC, new DamageType("magic", 0.0F));
        context.register(WITHER, new DamageType("wither", 0.0F));
        context.register(DRAGON_BREATH, new DamageType("dragonBreath", 0.0F));
        context.register(DRY_OUT, new DamageType("dryout", 0.1F));
        context.register(SWEET_BERRY_BUSH, new DamageType("sweetBerryBush", 0.1F));
        context.register(FREEZE, new DamageType("freeze", 0.0F));
        context.register(STALAGMITE, new DamageType("stalagmite", 0.0F));
        context.register(FALLING_BLOCK, new DamageType("fallingBlock", 0.1F));
        context.register(FALLING_ANVIL, new DamageType("anvil", 0.1F));
        context.register(FALLING_STALACTITE, new DamageType("fallingStalactite", 0.1F));
        context.register(STING, new DamageType("sting", 0.1F));
        context.register(MOB_ATTACK, new DamageType("mob", 0.1F));
        context.register(MOB_ATTACK_NO_AGGRO, new DamageType("mob", 0.1F));
        context.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
        context.register(ARROW, new DamageType("arrow", 0.1F));
        context.register(TRIDENT, new DamageType("trident", 0.1F));
        context.register(MOB_PROJECTILE, new DamageType("mob", 0.1F));
        context.register(FIREWORKS, new DamageType("fireworks", 0.1F));
        context.register(FIREBALL, new DamageType("fireball", 0.1F));
        context.register(UNATTRIBUTED_FIREBALL, new DamageType("onFire", 0.1F));
        context.register(WITHER_SKULL, new DamageType("witherSkull", 0.1F));
        context.register(THROWN, new DamageType("thrown", 0.1F));
        context.register(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        context.register(THORNS, new DamageType("thorns", 0.1F));
        context.register(EXPLOSION, new DamageType("explosion", 0.1F));
        context.register(PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        context.register(SONIC_BOOM, new DamageType("sonic_boom", 0.0F));
        context.register(BAD_RESPAWN_POINT, new DamageType("badRespawnPoint", 0.1F));
        context.register(OUTSIDE_BORDER, new DamageType("outsideBorder", 0.0F));
        context.register(GENERIC_KILL, new DamageType("genericKill", 0.0F));
    }
}
