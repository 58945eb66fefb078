/*
 * Makes players who have eaten a logia fruit immune to entity-caused damage by cancelling
 * LivingIncomingDamageEvent at HIGH priority. Fruit-specific immunities are checked first:
 * lightning for the rumble fruit and non-lava fire for the flame fruit. Then a series of
 * exemptions lets the hit through: powerlessness, damage that bypasses invulnerability, the
 * surgery flag, damage with no entity, armament haki, a seastone melee weapon, and direct gum-gum
 * hits on the rumble fruit. Any hit still left is cancelled and handed to that fruit's passThrough
 * handler.
 */
package net.cynelix.fruit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;
import net.cynelix.material.Seastone;

/**
 * 自然系果实的伤害免疫：攻击穿过身体，除非对方使用武装色霸气或海楼石武器等。
 */
public final class LogiaServer {
    private LogiaServer() {}

    static void register() {
        // HIGH priority makes this listener run before normal-priority listeners of the same
        // event.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, LogiaServer::onDamage);
    }

    /** 已食自然系果实（无则 null）。 */
    public static DevilFruit logia(Player player) {
        // Returns the first logia fruit in the order fruits() gives them.
        for (DevilFruit f : FruitServer.get(player).fruits()) if (f.logia()) return f;
        return null;
    }

    private static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DevilFruit fruit = logia(player);
        if (fruit == null) return;
        DamageSource src = event.getSource();
        // 雷雷果实免疫闪电
        if (fruit == DevilFruit.RUMBLE_RUMBLE
                && (src.is(DamageTypeTags.IS_LIGHTNING) || src.is(DamageTypes.LIGHTNING_BOLT))) {
            event.setCanceled(true);
            return;
        }
        // 火火果实免疫火焰（岩浆除外）并熄灭自身
        if (fruit == DevilFruit.FLAME_FLAME && src.is(DamageTypeTags.IS_FIRE) && !src.is(DamageTypes.LAVA)) {
            event.setCanceled(true);
            player.clearFire();
            return;
        }
        var exempt = DamageTypeTags.BYPASSES_INVULNERABILITY;
        if (FruitServer.powerless(player) || src.is(exempt)) return;
        // While this static flag is set, damage is never cancelled by logia immunity.
        if (OpeServer.surgery) return;
        Entity source = src.getEntity();
        Entity direct = src.getDirectEntity();
        // Damage with neither a causing nor a direct entity, such as falling, always goes through.
        if (source == null && direct == null) return; // 非实体伤害不免疫
        // 武装色霸气可击中自然系
        if (source instanceof ServerPlayer sp && HakiServer.get(sp).isActive(HakiType.ARMAMENT)) return;
        // 手持海楼石武器的近战攻击不免疫
        if (source instanceof LivingEntity le && direct == source
                && Seastone.seastoneWeapon(le.getMainHandItem())) {
            return;
        }
        // 橡胶果实能力者的直接攻击（能力命中或空手）可击中雷雷果实
        if (fruit == DevilFruit.RUMBLE_RUMBLE && source instanceof ServerPlayer sp && direct == sp
                && FruitServer.get(sp).has(DevilFruit.GUM_GUM)
                && (FruitServer.abilityHit || sp.getMainHandItem().isEmpty())) return;
        // Every remaining entity hit is cancelled; only the rumble and flame fruits add a
        // pass-through reaction, and other logia fruits just ignore the hit.
        event.setCanceled(true);
        switch (fruit) {
            case RUMBLE_RUMBLE -> RumbleServer.passThrough(player, source, direct);
            case FLAME_FLAME -> FlameServer.passThrough(player, source, direct);
            default -> {
            }
        }
    }
}
