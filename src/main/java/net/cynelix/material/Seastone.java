package net.cynelix.material;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.cynelix.fruit.FruitServer;
import net.cynelix.haki.PowerLevel;

/** Seastone material: tags, the drain and cuff effects, and the listeners that apply them. */
public final class Seastone {

    /**
     * Held items with this tag count as touching seastone in touching(), in either hand.
     */
    public static final TagKey<Item> ITEMS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("onepiece", "seastone"));
    /**
     * Only blocks with this tag are tested, and only their collision shape counts, so a block with
     * an empty collision shape never drains.
     */
    public static final TagKey<Block> BLOCKS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("onepiece", "seastone"));

    /**
     * NoCure leaves the cure set empty, so no EffectCure removes this effect.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DRAINED =
            Materials.EFFECTS.register("seastone", () -> new NoCure(MobEffectCategory.HARMFUL, 0x5E6A72));

    /** Seastone cuffs: counts as drained and cuts movement speed and attack damage. */
    public static final DeferredHolder<MobEffect, MobEffect> CUFFED =
            Materials.EFFECTS.register("seastone_cuffs", () -> new NoCure(MobEffectCategory.HARMFUL, 0x3E4A34)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                            ResourceLocation.fromNamespaceAndPath("onepiece", "cuffed_speed"), -0.45,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE,
                            ResourceLocation.fromNamespaceAndPath("onepiece", "cuffed_damage"), -0.90,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    public static final int CUFF_TICKS = 600;

    /**
     * Chance to cuff the target, from the {@link PowerLevel} of both sides: an equal fight is a
     * coin flip, a much weaker target is cuffed for sure, and a stronger one can't be cuffed at all
     * (0). Targets without a measurable power level are always cuffed.
     */
    public static float cuffChance(LivingEntity user, LivingEntity target) {
        // Unmeasurable targets skip the power comparison entirely.
        if (!PowerLevel.measurable(target)) return 1f;
        float you = PowerLevel.of(user);
        float them = PowerLevel.of(target);
        // Strictly stronger means 0; equal power gives ratio 1 and a chance of 0.5.
        if (them > you) return 0f;
        // Powers below 1 are divided as 1, which also avoids dividing by zero. Example: you 30,
        // them 20 gives ratio 1.5 and chance 0.75; you 40, them 20 gives 1.0, the cap.
        float ratio = you / Math.max(1f, them);
        return Math.min(1f, 0.5f + 0.5f * (ratio - 1f));
    }

    /**
     * Calling this loads the class, which runs the static registrations of DRAINED and CUFFED.
     */
    static void init() {
    }

    /**
     * Listeners go on the game event bus, not the mod bus.
     */
    static void register() {
        var bus = NeoForge.EVENT_BUS;
        bus.addListener(Seastone::onTick);
        bus.addListener(Seastone::onHurt);
        // Cuffed players can't start melee attacks.
        bus.addListener(Seastone::onAttack);
    }

    /** True while this entity is under seastone suppression (also true for cuffed targets). */
    public static boolean drained(LivingEntity entity) {
        // Code that checks for suppression should use this rather than DRAINED alone.
        return entity.hasEffect(DRAINED) || entity.hasEffect(CUFFED);
    }

    /** True if the stack is the seastone jitte. */
    public static boolean seastoneWeapon(ItemStack stack) { return stack.is(Materials.SEASTONE_JITTE.get()); }

    /** Passive: holding a seastone item or touching a seastone block. */
    public static boolean touching(Player player) {
        // Either hand is enough; no block scan is needed then.
        if (player.getMainHandItem().is(ITEMS) || player.getOffhandItem().is(ITEMS)) return true;
        // The bounding box expanded only a bit, not a whole block.
        AABB box = player.getBoundingBox().inflate(0.06);
        // The extra 0.1 below the feet pulls the block under the player into the scanned range.
        BlockPos min = BlockPos.containing(box.minX, box.minY - 0.1, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        // betweenClosed includes both corners and reuses one mutable position, so p must not be
        // kept past this iteration.
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            BlockState s = player.level().getBlockState(p);
            if (!s.is(BLOCKS)) continue;
            // Collision boxes are in block-local coordinates, hence move(p) before the test.
            for (AABB part : s.getCollisionShape(player.level(), p).toAabbs()) {
                // Reaches 0.1 below the feet so standing on a seastone block counts.
                if (part.move(p).intersects(box.expandTowards(0, -0.1, 0))) return true;
            }
        }
        return false;
    }

    private static void onTick(PlayerTickEvent.Post event) {
        // Server side only, every 5th tick.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 5 != 0) return;
        // Only fruit users are drained.
        if (!FruitServer.get(player).hasAny()) return;
        // 30 ticks outlasts the 5-tick interval, so contact keeps it refreshed, and it runs out
        // 1.5 s after contact ends. Ambient, no particles, icon shown.
        if (touching(player)) player.addEffect(new MobEffectInstance(DRAINED, 30, 0, true, false, true));
    }

    private static void onHurt(LivingIncomingDamageEvent event) {
        Entity attacker = event.getSource().getEntity();
        // Only melee: for projectiles the direct entity is the projectile, not the attacker, so
        // they return here.
        if (!(attacker instanceof LivingEntity living) || event.getSource().getDirectEntity() != attacker) return;

        // A direct hit with the jitte drains a fruit user.
        if (seastoneWeapon(living.getMainHandItem())) {
            LivingEntity target = event.getEntity();
            if (target instanceof Player p && FruitServer.get(p).hasAny()) {
                // Only players with a fruit are drained, for 80 ticks (4 s), credited to the
                // attacker.
                target.addEffect(new MobEffectInstance(DRAINED, 80, 0, false, true, true), attacker);
            }
        }
    }

    /** A cuffed player's melee attacks are cancelled, with a message on the server side. */
    private static void onAttack(AttackEntityEvent event) {
        // Cancelled on both sides so the client also stops the attack.
        if (event.getEntity().hasEffect(CUFFED)) {
            event.setCanceled(true);
            // The message is sent from the server only, so it shows once, on the action bar.
            if (!event.getEntity().level().isClientSide) {
                event.getEntity().displayClientMessage(Component.translatable("item.onepiece.seastone_cuffs.cuffed"), true);
            }
        }
    }

    /** Seastone cuffs: use on an entity to try to cuff it; a failed roll breaks the chain. */
    public static class CuffsItem extends Item {
        public CuffsItem(Properties props) { super(props); }

        @Override
        public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
            // Already cuffed: PASS, so no cooldown, roll or consumed stack.
            if (target.hasEffect(CUFFED)) return InteractionResult.PASS;
            // Roll, effects and stack changes happen only on the server.
            if (!player.level().isClientSide) {
                // The 2-second cooldown applies whether the roll hits or misses.
                player.getCooldowns().addCooldown(this, 40);
                // The roll fails more often the closer the target's power is to the user's.
                if (player.getRandom().nextFloat() >= Seastone.cuffChance(player, target)) {
                    // nextFloat is in [0, 1), so a chance of 1 always cuffs and 0 never does.
                    player.level().playSound(null, target.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1f, 1f);
                    // A chance of exactly 0 means the target is stronger, hence too_strong rather
                    // than missed.
                    player.displayClientMessage(Component.translatable(Seastone.cuffChance(player, target) <= 0f
                                    ? "item.onepiece.seastone_cuffs.too_strong" : "item.onepiece.seastone_cuffs.missed"), true);
                    // A miss keeps the stack; only the cooldown is spent.
                    return InteractionResult.SUCCESS;
                }
                // 600 ticks, the same as CUFF_TICKS.
                target.addEffect(new MobEffectInstance(Seastone.CUFFED, 600, 0, false, true, true), player);
                player.level().playSound(null, target.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1f, 0.8f);
                if (target instanceof Player p) {
                    p.displayClientMessage(Component.translatable("item.onepiece.seastone_cuffs.cuffed"), true);
                }
                // Creative players keep the cuffs.
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            // SUCCESS on the client swings the hand; the server gets CONSUME.
            return InteractionResult.sidedSuccess(player.level().isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("item.onepiece.seastone_cuffs.desc").withStyle(ChatFormatting.GRAY));
        }
    }

    /** Seastone jitte: a diamond-tier sword whose direct hits drain fruit users. */
    public static class JitteItem extends SwordItem {
        public JitteItem() {
            // Damage 1 + 3 (diamond) + 4 = 8; attack speed 4.0 - 2.2 = 1.8 swings per second.
            super(Tiers.DIAMOND, new Properties().rarity(Rarity.UNCOMMON)
                    .attributes(SwordItem.createAttributes(Tiers.DIAMOND, 4, -2.2f)));
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("item.onepiece.seastone_jitte.desc").withStyle(ChatFormatting.GRAY));
        }
    }

    /** An effect that nothing cures. */
    static class NoCure extends MobEffect {
        NoCure(MobEffectCategory category, int color) { super(category, color); }

        /**
         * Empty on purpose: with no cures, milk and similar cures leave the effect alone.
         */
        @Override
        public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) { }

    }

    /**
     * Holder for statics only.
     */
    private Seastone() { }
}
