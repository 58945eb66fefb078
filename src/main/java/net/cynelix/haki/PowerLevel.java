package net.cynelix.haki;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.cynelix.entity.PowerDummy;
import net.cynelix.fruit.DevilFruit;
import net.cynelix.fruit.FruitData;
import net.cynelix.fruit.FruitServer;
import net.cynelix.profile.ProfileServer;
import net.cynelix.profile.Race;

/**
 * <h2>The power-level system</h2>
 *
 * <p>A player's power level is <strong>derived, not stored</strong>: it is recomputed from
 * race, haki levels, combat record, gear and devil fruits each time it is read. Only the
 * combat record is kept.
 *
 * <h3>Tuneable points</h3>
 * <ul>
 *   <li>{@link #BASE} — what a normal citizen reads.</li>
 *   <li>{@link #FRUIT_CURVE} / {@link #GEAR_CURVE} — how hard a source is to climb,
 *       in the {@code (level/100)^power} family.</li>
 * </ul>
 */
public final class PowerLevel {

    /** A normal, unarmed citizen; used when a player has no race. */
    public static final float BASE = 10.0f;

    /** Gear score's ceiling. */
    public static final float GEAR_SCORE_CAP = 100.0f;

    /** A single haki's ceiling, in shown points. */
    public static final double HAKI_MAX = 150_000_000.0;
    /** A devil fruit's ceiling, in shown points. */
    public static final double FRUIT_MAX = 300_000_000.0;
    /** Gear's ceiling, in shown points. */
    public static final double GEAR_MAX = 300_000_000.0;

    /** Exponent of the devil-fruit curve. */
    public static final double FRUIT_CURVE = 2.5;

    /**
     * Exponent of the gear curve. <strong>Quintic</strong>: flat until the gear score nears
     * {@link #GEAR_SCORE_CAP}, then steep.
     */
    public static final double GEAR_CURVE = 5.0;

    /**
     * Power ratios between two fighters. {@link #EQUAL_LOW} and {@link #EQUAL_HIGH} bound
     * the range {@link #relation} reads as equal.
     */
    public static final float KNOCKOUT_RATIO = 2.00F;
    public static final float REEL_RATIO      = 1.30F;
    public static final float EQUAL_LOW       = 0.80F;
    public static final float EQUAL_HIGH      = 1.25F;

    /** The Observation level that lets you feel another's strength. */
    public static final int SENSE_LEVEL = 5;

    /** Relation values, also the one-byte wire codes for a sensed entity. */
    public static final byte WEAKER   = 0;
    public static final byte EQUAL    = 1;
    public static final byte STRONGER = 2;

    /**
     * <h2>The health body</h2>
     *
     * <p>Extra max health is granted from {@link #trained trained} power, floored to whole
     * hearts and capped at {@link #HEALTH_CAP}.
     */
    public static final float HEALTH_PER_POWER = 0.2f;
    public static final float HEALTH_CAP       = 80.0f;

    /**
     * Id of the health modifier. {@link #healthBonus} reads it back so that the gear score
     * does not count health granted here.
     */
    private static final ResourceLocation HEALTH =
            ResourceLocation.fromNamespaceAndPath("onepiece", "power_health");

    /** Factor from internal power units to the displayed figure. */
    public static final double DISPLAY_SCALE = 3_000_000.0;

    /** Shown points per point of a race's base power. */
    public static final long BASE_SHOWN_PER_POINT = 1_000;

    /** Share of a kill's worth paid for a passive mob that was not targeting the killer. */
    public static final float PASSIVE_SHARE = 0.03f;

    /** What a mob kill is worth, per 40 points of the victim's max health. */
    public static final float KILL_SHARE = 0.01f;

    /** What a kill on an ordinary vanilla hostile is worth, in shown points. */
    public static final long VANILLA_HOSTILE = 1_000;
    /** What a kill on a vanilla boss is worth, in shown points. */
    public static final long VANILLA_BOSS    = 200_000;

    /** Share of a killed player's power that the killer gains. */
    public static final float PLAYER_SHARE = 0.05f;

    /**
     * What a power-level reading <em>shows</em> — scaled by {@link #DISPLAY_SCALE} and
     * comma-grouped.
     */
    public static String shown(float power) {
        var format = NumberFormat.getIntegerInstance(Locale.US);
        // A float times a double rounds to a long, so large readings are not truncated. For
        // example, a power of 0.5 shows as 1,500,000.
        return format.format(Math.round(power * DISPLAY_SCALE));
    }

    /** The raw power a shown figure stands for. */
    public static float fromShown(double shown) {
        // The inverse of shown(). For example, 3,000,000 shown points give a raw power of 1.0.
        return (float) (shown / DISPLAY_SCALE);
    }

    private PowerLevel() {}

    /** An entity that sets its own worth, in shown points, when killed. */
    public interface KillPower {
        long killPower();
    }

    /**
     * <h2>The sources of a power level</h2>
     *
     * <p>Each field is one source; {@code override} is negative unless a fixed reading has
     * been set, in which case it replaces the sum.
     */
    public record Breakdown(float base, float haki, float record, float gear, float devilFruit, float override) {
        /** The whole reading — the override, when one is set. */
        public float total() {
            // An override of exactly 0 still counts as set. Only a negative value falls back to
            // the sum.
            return override >= 0 ? override : base + haki + record + gear + devilFruit;
        }
    }

    /** Splits a player's power level into its sources. */
    public static Breakdown breakdown(ServerPlayer player) {
        HakiData data = HakiServer.get(player);
        float haki = hakiPower(data.level(HakiType.OBSERVATION))
                + hakiPower(data.level(HakiType.ARMAMENT))
                + hakiPower(data.level(HakiType.CONQUEROR));
        float record = data.combatRecord();

        // Armour and attack are measured above a bare player's 1 attack damage and 20 max health.
        // Health granted by applyHealth is taken off first, so trained power cannot feed back into
        // the gear score.
        float score = Math.min(GEAR_SCORE_CAP, player.getArmorValue() * 1.5f
                + (float) player.getAttributeValue(Attributes.ARMOR_TOUGHNESS)
                + (float) Math.max(0.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE) - 1.0) * 1.5f
                + Math.max(0.0f, player.getMaxHealth() - 20.0f - healthBonus(player)) * 0.5f);
        // For example, a score of 50 gives 0.5^5 = 0.03125, which is 9,375,000 shown points. A
        // full score of 100 gives the whole GEAR_MAX.
        float gear = fromShown(GEAR_MAX * Math.pow(score / GEAR_SCORE_CAP, GEAR_CURVE));

        // Only the strongest fruit counts.
        float devilFruit = 0;
        FruitData fruits = FruitServer.get(player);
        for (DevilFruit f : fruits.fruits()) {
            // Fruit levels above 100 read as 100, so no fruit passes FRUIT_MAX. With no fruits,
            // this stays 0.
            float lvl = Math.min(100, fruits.rawLevel(f));
            // For example, level 50 gives 0.5^2.5 ≈ 0.177, which is about 53,000,000 shown points.
            devilFruit = Math.max(devilFruit, fromShown(FRUIT_MAX * Math.pow(lvl / 100.0f, FRUIT_CURVE)));
        }

        Race race = ProfileServer.get(player).race();
        // A player without a race reads BASE, which is 10,000 shown points.
        float base = fromShown((race == null ? BASE : race.basePower()) * BASE_SHOWN_PER_POINT);

        return new Breakdown(base, haki, record, gear, devilFruit, data.powerOverride());
    }

    /**
     * One haki's power: doubles with each level up to {@link HakiType#POWER_CAP}, where it
     * reaches {@link #HAKI_MAX}.
     */
    public static float hakiPower(int level) {
        // Negative levels read as 0, and every level from POWER_CAP up reads the same.
        int l = Math.max(0, Math.min(HakiType.POWER_CAP, level));
        // The sum of 2^0 … 2^(l-1) over 2^10 - 1. For example, level 1 gives about 146,600 shown
        // points, level 10 gives exactly HAKI_MAX, and level 0 gives 0.
        return fromShown(HAKI_MAX * (Math.pow(2, l) - 1) / (Math.pow(2, HakiType.POWER_CAP) - 1));
    }

    /** Power a player has earned: haki, combat record and devil fruit, without base or gear. */
    public static float trained(ServerPlayer player) {
        Breakdown b = breakdown(player);
        // With an override, trained power is the override minus the race base, never below 0. Gear
        // is left out in both cases.
        return b.override() >= 0 ? Math.max(0f, b.override() - b.base())
                : b.haki() + b.record() + b.devilFruit();
    }

    /** What the health modifier is currently granting, read off the modifier itself. */
    private static float healthBonus(ServerPlayer player) {
        var max = player.getAttribute(Attributes.MAX_HEALTH);
        var mod = max == null ? null : max.getModifier(HEALTH);
        // 0 when either the attribute or the modifier is absent.
        return mod == null ? 0 : (float) mod.amount();
    }

    /**
     * Grants health from <em>trained</em> power, replacing the modifier only when the amount
     * changed.
     */
    public static void applyHealth(ServerPlayer player, boolean fill) {
        var max = player.getAttribute(Attributes.MAX_HEALTH);
        if (max == null) return;

        // Rounded down to a whole heart (2 points). For example, a trained power of 47 gives 9.4,
        // which becomes 8 health.
        float want = Math.min(HEALTH_CAP, 2 * (float) Math.floor(trained(player) * HEALTH_PER_POWER / 2));
        // Compares the wanted amount with what the modifier grants now, so an unchanged amount
        // touches nothing.
        if (want != healthBonus(player)) {
            max.removeModifier(HEALTH);
            // An amount of 0 leaves no modifier at all.
            if (want > 0) max.addPermanentModifier(new AttributeModifier(HEALTH, want, AttributeModifier.Operation.ADD_VALUE));
            // Lowering max health must not leave current health above it.
            if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
        }
        if (fill) player.setHealth(player.getMaxHealth());
    }

    /**
     * The power level of an entity: a player's full reading, a dummy's configured power,
     * and 0 for anything else.
     */
    public static float of(Entity entity) {
        if (entity instanceof ServerPlayer player) return breakdown(player).total();
        if (entity instanceof PowerDummy dummy) return dummy.power();
        return 0.0f;
    }

    /** Whether {@link #of} has a reading for this entity. */
    public static boolean measurable(Entity entity) {
        return entity instanceof ServerPlayer || entity instanceof PowerDummy;
    }

    /** How {@code them} compares to {@code you}. */
    public static byte relation(float you, float them) {
        // Viewers below 1 power count as 1, which also avoids dividing by zero. Because 0.80 and
        // 1.25 are reciprocals, swapping the two fighters mirrors the answer when both are at
        // least 1. For example, 10 against 12 gives 1.2, EQUAL; 10 against 13 gives 1.3, STRONGER.
        float ratio = them / Math.max(1, you);
        if (ratio < EQUAL_LOW) return WEAKER;
        if (ratio > EQUAL_HIGH) return STRONGER;
        return EQUAL;
    }

    /** Adds what the victim was worth to the killing player's combat record. */
    static void onDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        LivingEntity victim = event.getEntity();
        // Killing yourself or a dummy earns nothing.
        if (victim == killer || victim instanceof PowerDummy) return;

        float gain;
        // Order matters. An entity's own worth wins over the boss list, and bosses are checked
        // before the generic Enemy branches that would otherwise catch some of them.
        if (victim instanceof KillPower boss) gain = fromShown(boss.killPower());
        else if (victim instanceof EnderDragon || victim instanceof WitherBoss
                || victim instanceof Warden || victim instanceof ElderGuardian) gain = fromShown(VANILLA_BOSS);
        else if (victim instanceof ServerPlayer other) gain = of(other) * PLAYER_SHARE;
        else if (victim instanceof Enemy && BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).getNamespace().equals("minecraft")) gain = fromShown(VANILLA_HOSTILE);
        else if (victim instanceof Enemy || victim instanceof Mob mob && mob.getTarget() == killer) gain = victim.getMaxHealth() / 40.0f * KILL_SHARE;
        else gain = victim.getMaxHealth() / 40.0f * KILL_SHARE * PASSIVE_SHARE;

        HakiData data = HakiServer.get(killer);
        data.setCombatRecord(data.combatRecord() + gain);
    }
}
