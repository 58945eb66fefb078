/*
 * Implements dial items with two charge models kept in the stack's custom data. Fill-type dials
 * record how many slots are used, so a stack with no data is full; blow-type dials record absorbed
 * damage and start empty. On the server, a sneaking use goes to absorb, which refills a fill-type
 * dial in one step near its source. A plain use goes to release, which runs the type's effect and
 * then spends one slot, or for blow-type dials all stored damage. register attaches onHurt, which
 * banks incoming entity damage into a held blow-type dial, and onFall, which reads the jet time
 * stamps in JETTED to cancel falls for 100 ticks.
 */
package net.cynelix.material;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * 贝壳(Dial)。蓄力有两种：
 * - **填充蓄力**（风/火/光/云）：潜行右键在对应来源旁灌满，每次释放用掉一格。
 * - **吸收蓄力**（冲击/反射）：手持时吸收来自实体的伤害，释放时一次放完。
 */
public class DialItem extends Item {
    /** 填充型已用掉的格数 NBT（0=满）。 */
    private static final String USED = "onepiece_dial_used";
    /** 吸收型已存下的伤害 NBT。 */
    private static final String STORED = "onepiece_dial_stored";

    /** 一种贝壳：翻译键用的 id、容量与充能来源。 */
    public enum Type {
        BREATH("breath", 8, Source.SKY),
        JET("jet", 4, Source.SKY),
        AXE("axe", 5, Source.SKY),
        FLAME("flame", 6, Source.FIRE),
        HEAT("heat", 6, Source.FIRE),
        LAMP("lamp", 4, Source.LIGHT),
        FLASH("flash", 4, Source.LIGHT),
        MILKY("milky", 3, Source.CLOUD),
        EISEN("eisen", 3, Source.CLOUD),
        IMPACT("impact", 40, Source.BLOWS),
        REJECT("reject", 40, Source.BLOWS);

        /**
         * Fragment of the translation keys, as in item.onepiece.<id>_dial.desc.
         */
        public final String id;

        /**
         * For fill-type dials, the number of releases per fill; for blow-type dials, the most
         * damage that can be stored.
         */
        public final int capacity;

        public final Source source;

        Type(String id, int capacity, Source source) {
            this.id = id;
            this.capacity = capacity;
            this.source = source;
        }
    }

    /** 充能来源（{@link #BLOWS} = 吸收型，靠挨打蓄力）。 */
    public enum Source {
        SKY,
        FIRE,
        LIGHT,
        CLOUD,
        BLOWS
    }

    /** 喷射贝壳起飞的 tick，用于之后一段时间免摔落。 */
    private static final Map<UUID, Long> JETTED = new ConcurrentHashMap<>();

    public final Type type;

    public DialItem(Type type) {
        // JET and REJECT are rare and every other type is uncommon; stacks hold one dial, so
        // charge data belongs to a single item.
        super(new Item.Properties().stacksTo(1)
                .rarity(type != Type.REJECT && type != Type.JET ? Rarity.UNCOMMON : Rarity.RARE));
        this.type = type;
    }

    /**
     * Must run during setup; without it, blow-type dials never absorb damage and jet users are not
     * spared from falls.
     */
    static void register() {
        NeoForge.EVENT_BUS.addListener(DialItem::onHurt);
        NeoForge.EVENT_BUS.addListener(DialItem::onFall);
    }

    /**
     * A stack without custom data, or without the key, reads as 0. For USED that means a full
     * fill-type dial; for STORED it means an empty blow-type dial.
     */
    private static int getInt(ItemStack stack, String key) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd == null ? 0 : cd.copyTag().getInt(key);
    }

    /**
     * Zero removes the key instead of storing it, so a full fill-type or empty blow-type dial
     * carries no entry; getInt still reads it back as 0.
     */
    private static void setInt(ItemStack stack, String key, int value) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (value == 0) {
                tag.remove(key);
            } else {
                tag.putInt(key, value);
            }
        });
    }

    /**
     * For example, a BREATH dial with USED 3 reports 8 - 3 = 5 charges left.
     */
    public int charge(ItemStack stack) {
        return type.source == Source.BLOWS ? getInt(stack, STORED) : type.capacity - getInt(stack, USED);
    }

    private void setCharge(ItemStack stack, int charge) {
        // Clamping to 0..capacity lets callers pass too much or a negative value; a REJECT dial
        // asked to hold 45 stores 40.
        charge = Mth.clamp(charge, 0, type.capacity);
        if (type.source == Source.BLOWS) {
            setInt(stack, STORED, charge);
        } else {
            setInt(stack, USED, type.capacity - charge);
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales charge to the 13-pixel bar: 3 of 8 charges gives 13*3/8 = 4.875, which rounds to
        // 5.
        return Math.round(13.0F * charge(stack) / type.capacity);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return switch (type.source) {
            case SKY -> 0x9AD8FF;
            case FIRE -> 0xFF7A2A;
            case LIGHT -> 0xFFE860;
            case CLOUD -> 0xF0F0F0;
            case BLOWS -> 0xB05AE0;
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.onepiece." + type.id + "_dial.desc").withStyle(ChatFormatting.GRAY));
        // Locale.ROOT keeps the key independent of the system locale, for example
        // item.onepiece.dial.source.sky.
        tooltip.add(Component.translatable("item.onepiece.dial.source." + type.source.name().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.translatable(type.source == Source.BLOWS ? "item.onepiece.dial.stored"
                        : "item.onepiece.dial.charge", charge(stack), type.capacity)
                .withStyle(ChatFormatting.BLUE));
    }

    /** 潜行右键 = 充能，普通右键 = 释放。 */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; every change to charge, the world or entities happens
        // in the server pass below.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }
        ServerPlayer sp = (ServerPlayer) player;
        // Sneaking always tries to charge, even a partly charged dial, and never releases.
        if (player.isShiftKeyDown()) {
            absorb(sp, stack);
        } else if (charge(stack) <= 0) {
            player.displayClientMessage(Component.translatable("item.onepiece.dial.empty"), true);
        } else {
            release(sp, stack);
            // The cooldown is set only after a release; an empty dial just shows a message.
            player.getCooldowns().addCooldown(this, type == Type.JET ? 25 : 15);
        }
        return InteractionResultHolder.consume(stack);
    }

    private void absorb(ServerPlayer player, ItemStack stack) {
        if (type.source == Source.BLOWS) {
            player.displayClientMessage(Component.translatable("item.onepiece.dial.absorb_blows"), true);
            return;
        }
        if (charge(stack) >= type.capacity) {
            player.displayClientMessage(Component.translatable("item.onepiece.dial.full"), true);
            return;
        }
        if (!hasSource(player)) {
            player.displayClientMessage(Component.translatable("item.onepiece.dial.no_source."
                    + type.source.name().toLowerCase(Locale.ROOT)), true);
            return;
        }
        // Filling jumps straight to full capacity whatever the current charge, and a 30-tick
        // cooldown then blocks immediate reuse.
        setCharge(stack, type.capacity);
        sound(player, SoundEvents.CONDUIT_ACTIVATE, 0.6F, 1.6F);
        player.getCooldowns().addCooldown(this, 30);
        player.displayClientMessage(Component.translatable("item.onepiece.dial.filled"), true);
    }

    /** 玩家身边是否有本贝壳的充能来源。 */
    private boolean hasSource(ServerPlayer player) {
        Level level = player.level();
        BlockPos at = player.blockPosition();
        switch (type.source) {
            case SKY:
                // Sky counts when the block above the player's feet can see the sky.
                return level.canSeeSky(at.above());
            case FIRE:
            case CLOUD:
                // Scans a 7x6x7 box (x and z from -3 to 3, y from -2 to 3), up to 294 blocks, and
                // stops at the first match.
                for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, -2, -3), at.offset(3, 3, 3))) {
                    BlockState s = level.getBlockState(p);
                    if (type.source == Source.FIRE) {
                        // Fire blocks, lava fluid, or any block whose LIT property is true count
                        // as a fire source.
                        if (s.is(BlockTags.FIRE) || level.getFluidState(p).is(FluidTags.LAVA)
                                || (s.hasProperty(BlockStateProperties.LIT) && s.getValue(BlockStateProperties.LIT))) {
                            return true;
                        }
                    } else if (s.is(Materials.ISLAND_CLOUD.get()) || s.is(Materials.SEA_CLOUD.get())
                            || s.is(Materials.MILKY_ROAD.get())) {
                        return true;
                    }
                }
                return false;
            case LIGHT:
                // Because && binds tighter than ||, this means daytime with open sky, or block
                // light of at least 13 at the feet or in the block above.
                return level.isDay() && level.canSeeSky(at.above()) || level.getBrightness(LightLayer.BLOCK, at) >= 13
                        || level.getBrightness(LightLayer.BLOCK, at.above()) >= 13;
            default:
                // BLOWS dials never reach here, because absorb returns for them first.
                return false;
        }
    }

    private void release(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Every case except IMPACT and REJECT breaks out to the one-slot decrement at the end;
        // those two empty the dial and return.
        switch (type) {
            case BREATH:
                for (LivingEntity e : cone(player, 8.0, 0.6)) {
                    push(e, look.scale(1.6).add(0.0, 0.35, 0.0));
                }
                line(level, eye, look, 8.0, ParticleTypes.CLOUD, 2);
                sound(player, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.0F, 1.2F);
                break;
            case JET: {
                // This replaces the current motion: 2.4 blocks per tick along the look direction
                // plus a small lift.
                player.setDeltaMovement(look.scale(2.4).add(0.0, 0.25, 0.0));
                // hurtMarked makes the server send the new velocity to the player's client.
                player.hurtMarked = true;
                player.resetFallDistance();
                // onFall compares against this game time to cancel falls during the next 100
                // ticks.
                JETTED.put(player.getUUID(), level.getGameTime());
                for (LivingEntity e : cone(player, 3.5, 0.5)) {
                    push(e, look.scale(2.0).add(0.0, 0.4, 0.0));
                }
                line(level, eye, look.scale(-1.0), 3.0, ParticleTypes.CLOUD, 3);
                sound(player, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.2F, 0.7F);
                break;
            }
            case AXE: {
                // 视线上 12 格内最多砍中 3 个
                Vec3 end = eye.add(look.scale(12.0));
                int hit = 0;
                // The box around the segment only narrows the search; the clip test below decides
                // a real hit against each entity box grown by 0.4.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(eye, end).inflate(1.0), x -> x != player && x.isAlive())) {
                    // Entities after the third hit are still iterated but skipped; they come in
                    // query order, not by distance.
                    if (!e.getBoundingBox().inflate(0.4).clip(eye, end).isEmpty() && hit < 3) {
                        e.hurt(player.damageSources().playerAttack(player), 10.0F);
                        hit++;
                    }
                }
                line(level, eye.add(0.0, -0.3, 0.0), look, 12.0, ParticleTypes.SWEEP_ATTACK, 1);
                sound(player, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, 0.7F);
                break;
            }
            case FLAME:
                for (LivingEntity e : cone(player, 7.0, 0.8)) {
                    e.igniteForSeconds(5.0F);
                    e.hurt(player.damageSources().onFire(), 3.0F);
                }
                line(level, eye.add(0.0, -0.2, 0.0), look, 7.0, ParticleTypes.FLAME, 4);
                sound(player, SoundEvents.FIRECHARGE_USE, 1.0F, 0.9F);
                break;
            case HEAT: {
                // Unlike the cone effects, this hits everything within the player's box grown by
                // 3.5 in all directions, including behind.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(3.5), x -> x != player)) {
                    e.hurt(player.damageSources().onFire(), 6.0F);
                    e.igniteForSeconds(3.0F);
                }
                // 融化周围的雪与冰
                BlockPos at = player.blockPosition();
                // A 5x4x5 box from one block below the feet to two above. Snow layers, powder snow
                // and snow blocks are removed, and ice and frosted ice become water.
                for (BlockPos p : BlockPos.betweenClosed(at.offset(-2, -1, -2), at.offset(2, 2, 2))) {
                    BlockState s = level.getBlockState(p);
                    if (s.is(Blocks.SNOW) || s.is(Blocks.POWDER_SNOW)) {
                        level.removeBlock(p, false);
                    } else if (s.is(Blocks.ICE) || s.is(Blocks.FROSTED_ICE)) {
                        level.setBlockAndUpdate(p, Blocks.WATER.defaultBlockState());
                    } else if (s.is(Blocks.SNOW_BLOCK)) {
                        level.removeBlock(p, false);
                    }
                }
                level.sendParticles(ParticleTypes.LAVA, player.getX(), player.getY() + 1.0, player.getZ(), 12, 1.5,
                        0.6, 1.5, 0.05);
                level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 30, 1.5,
                        0.6, 1.5, 0.02);
                sound(player, SoundEvents.BLAZE_SHOOT, 1.0F, 0.6F);
                break;
            }
            case LAMP: {
                // Night vision lasts 1200 ticks, shown only as an icon without particles.
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 1200, 0, false, false, true));
                level.sendParticles(ParticleTypes.END_ROD, eye.x + look.x, eye.y + look.y, eye.z + look.z, 12, 0.3,
                        0.3, 0.3, 0.02);
                sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.4F);
                break;
            }
            case FLASH: {
                for (LivingEntity e : cone(player, 10.0, 0.55)) {
                    e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0), player);
                    if (e instanceof Mob m) {
                        // A blinded mob also loses its current attack target.
                        m.setTarget(null);
                    }
                }
                level.sendParticles(ParticleTypes.FLASH, eye.x + look.x * 1.5, eye.y + look.y * 1.5,
                        eye.z + look.z * 1.5, 1, 0.0, 0.0, 0.0, 0.0);
                sound(player, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.2F, 2.0F);
                break;
            }
            case MILKY: {
                // 沿视线方向铺 16 格云路
                Vec3 flat = new Vec3(look.x, 0.0, look.z).normalize();
                for (int i = 1; i <= 16; i++) {
                    // Suppose the player stands on a block top with look.y 0.25. Then i = 1 gives
                    // Y - 0.25, the block under the feet, and i = 4 gives Y + 0.5, one level
                    // higher.
                    BlockPos p = BlockPos.containing(player.getX() + flat.x * i, player.getY() - 0.5 + look.y * i,
                            player.getZ() + flat.z * i);
                    BlockState s = level.getBlockState(p);
                    // Only air or replaceable blocks are overwritten, so solid terrain along the
                    // path stays and the road has gaps there.
                    if (s.isAir() || s.canBeReplaced()) {
                        level.setBlockAndUpdate(p, Materials.MILKY_ROAD.get().defaultBlockState());
                    }
                }
                sound(player, SoundEvents.WOOL_PLACE, 1.0F, 0.8F);
                break;
            }
            case EISEN: {
                // 面前两格处立起 3x3 的云墙
                Direction facing = player.getDirection();
                Direction side = facing.getClockWise();
                BlockPos mid = player.blockPosition().relative(facing, 2);
                // u spans one block to each side along the clockwise direction, and v covers three
                // blocks upward from foot level.
                for (int u = -1; u <= 1; u++) {
                    for (int v = 0; v <= 2; v++) {
                        BlockPos p = mid.relative(side, u).above(v);
                        BlockState s = level.getBlockState(p);
                        if (s.isAir() || s.canBeReplaced()) {
                            level.setBlockAndUpdate(p, Materials.EISEN_CLOUD.get().defaultBlockState());
                        }
                    }
                }
                sound(player, SoundEvents.WOOL_PLACE, 1.0F, 0.5F);
                break;
            }
            case IMPACT:
            case REJECT: {
                // 一次放完存下的伤害，打最近的目标，自己也受反冲
                int stored = charge(stack);
                // REJECT multiplies the stored amount by ten: 20 stored deals 200 to the target,
                // while IMPACT deals 20.
                float force = type == Type.REJECT ? stored * 10.0F : stored;
                LivingEntity target = null;
                // Starting at 4.0 with a strict comparison keeps only targets closer than 4 and
                // picks the nearest of them.
                double best = 4.0;
                for (LivingEntity e : cone(player, 4.0, 0.7)) {
                    double d = e.distanceTo(player);
                    if (d < best) {
                        best = d;
                        target = e;
                    }
                }
                if (target != null) {
                    target.hurt(player.damageSources().playerAttack(player), force);
                    push(target, look.scale(type == Type.REJECT ? 3.0 : 1.4).add(0.0, 0.4, 0.0));
                }
                level.sendParticles(type == Type.REJECT ? ParticleTypes.EXPLOSION_EMITTER : ParticleTypes.EXPLOSION,
                        eye.x + look.x * 1.2, eye.y + look.y * 1.2, eye.z + look.z * 1.2, 1, 0.0, 0.0, 0.0, 0.0);
                sound(player, SoundEvents.GENERIC_EXPLODE.value(), type == Type.REJECT ? 1.2F : 0.6F, 1.4F);
                // The user takes recoil: 20 stored gives 16 for REJECT and 3 for IMPACT. It is
                // capped at current health minus 1, and at 1 health or less nothing is applied.
                float kick = type == Type.REJECT ? stored * 0.8F : stored * 0.15F;
                kick = Math.min(kick, player.getHealth() - 1.0F);
                if (kick > 0.0F) {
                    player.hurt(player.damageSources().generic(), kick);
                }
                // Emptying sets STORED to 0, which removes the key.
                setCharge(stack, 0);
                return;
            }
            default:
                break;
        }
        // Fill-type dials spend one slot per release; setCharge turns this back into USED =
        // capacity - charge.
        setCharge(stack, charge(stack) - 1);
    }

    /** 手持吸收型贝壳时，来自实体的伤害先被存进贝壳。 */
    private static void onHurt(LivingIncomingDamageEvent event) {
        // Only server players bank damage. The source must have an entity, and damage that
        // bypasses invulnerability is never absorbed.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getSource().getEntity() == null || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        // The main hand is checked first; a full blow-type dial is passed over so one in the off
        // hand can take the hit.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof DialItem dial && dial.type.source == Source.BLOWS) {
                int room = dial.type.capacity - dial.charge(stack);
                if (room > 0) {
                    // take can be fractional, but stored charge is rounded up. With 2.5 incoming
                    // and enough room, charge rises by 3, the amount drops to 0 and the event is
                    // cancelled. With room 5 and 8 incoming, 5 is stored and 3 still lands.
                    float take = Math.min(room, event.getAmount());
                    dial.setCharge(stack, dial.charge(stack) + Mth.ceil(take));
                    event.setAmount(event.getAmount() - take);
                    sound(player, SoundEvents.SHULKER_BULLET_HURT, 0.8F, 0.7F);
                    if (event.getAmount() <= 0.0F) {
                        event.setCanceled(true);
                    }
                    // Returning here means at most one dial absorbs each hit, even if damage
                    // remains.
                    return;
                }
            }
        }
    }

    /** 喷射后 100 tick 内的摔落取消。 */
    private static void onFall(LivingFallEvent event) {
        Long at = JETTED.get(event.getEntity().getUUID());
        if (at == null) {
            return;
        }
        // Inside the 100-tick window the fall is cancelled and the entry is kept for further
        // falls; the first fall after the window removes it.
        if (event.getEntity().level().getGameTime() - at < 100L) {
            event.setCanceled(true);
        } else {
            JETTED.remove(event.getEntity().getUUID());
        }
    }

    /** 视线锥内（range 以内、与视线夹角余弦不小于 dot）的活体。 */
    private static List<LivingEntity> cone(Player player, double range, double dot) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        return player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range), e -> {
            if (e != player && e.isAlive()) {
                Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
                double len = to.length();
                // Entities within 1.2 blocks of the eye count at any angle. Others need the cosine
                // between the look vector and the direction to their box centre to be at least
                // dot; 0.6 is about 53 degrees off the line of sight. len <= range trims the
                // square query box to a sphere.
                return len <= range && (len < 1.2 || to.scale(1.0 / len).dot(look) >= dot);
            }
            return false;
        });
    }

    private static void push(LivingEntity e, Vec3 v) {
        e.setDeltaMovement(e.getDeltaMovement().add(v));
        // Velocity is added to existing motion, and hurtMarked makes the server sync it to
        // clients.
        e.hurtMarked = true;
    }

    private static void line(ServerLevel level, Vec3 from, Vec3 dir, double len, ParticleOptions particle, int each) {
        // Points fall every 0.8 blocks from distance 1 up to len, for example 9 points for len 8
        // (1.0 to 7.4). The spread grows with distance and reaches 0.15 at d = 3.
        for (double d = 1.0; d <= len; d += 0.8) {
            Vec3 p = from.add(dir.scale(d));
            level.sendParticles(particle, p.x, p.y, p.z, each, 0.15 * d / 3.0, 0.15 * d / 3.0, 0.15 * d / 3.0, 0.01);
        }
    }

    private static void sound(Player player, SoundEvent sound, float volume, float pitch) {
        // A null player argument makes the sound play for everyone nearby, including the user.
        player.level()
                .playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
