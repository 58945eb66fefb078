package net.cynelix.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.cynelix.entity.SteelBallEntity;
import net.cynelix.haki.HakiServer;

/**
 * The flintlock: fired by a client trigger payload, each shot consuming a
 * {@link ModItems#STEEL_BALL} from the off-hand or inventory. Creative needs no ammo.
 */
public class FlintlockItem extends Item {

    public static final ResourceKey<DamageType> SHOT = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("onepiece", "flintlock"));

    public static final float DAMAGE = 8.0f;
    /** 1.5 s between shots. */
    public static final int COOLDOWN = 30;

    public FlintlockItem(Properties properties) {
        super(properties);
    }

    /** The trigger payload. It carries no data; the shot is worked out on the server. */
    public record Fire() implements CustomPacketPayload {

        public static final Type<Fire> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("onepiece", "fire_flintlock"));
        /**
         * Nothing goes on the wire. Every decode yields the same empty Fire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Fire> CODEC = StreamCodec.unit(new Fire());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /** Registers the trigger payload and its server-side handler on the mod bus. */
    public static void register(IEventBus modEventBus) {
        // The version string is checked between client and server, so changing the payload calls
        // for a new one.
        modEventBus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("1")
                .playToServer(Fire.TYPE, Fire.CODEC, (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        tryFire(player);
                    }
                })));
    }

    // Holding use keeps the gun raised, which tightens the shot's spread.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        // consume keeps the item in use, so isUsingItem stays true and fire() picks the tight
        // spread.
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is one hour, long enough that releasing the button is what ends the use.
        return 72000; // "until released", however long that takes
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** Fires if a ready flintlock is in the main hand. Without ammo it clicks dry instead. */
    public static void tryFire(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // The client may send Fire at any rate, so all gating is done here. Only the main hand
        // counts, and the cooldown check throttles repeated triggers.
        if (!(stack.getItem() instanceof FlintlockItem item) || player.getCooldowns().isOnCooldown(item)
                || player.isSpectator() || !player.isAlive() || HakiServer.get(player).unconscious() > 0) return;

        ItemStack ammo = findAmmo(player);
        // A creative player with no ammo still fires. ammo stays EMPTY, and the shrink below is
        // skipped.
        if (ammo.isEmpty() && !player.getAbilities().instabuild) {
            player.displayClientMessage(Component.translatable("item.onepiece.flintlock.empty"), true);
            player.level().playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL,
                    SoundSource.PLAYERS, 0.6f, 1.6f);
            // A short lockout after a dry click, not the full reload.
            player.getCooldowns().addCooldown(item, 10);
            return;
        }
        // The cooldown is set before the shot, so a second Fire queued in the same tick is already
        // refused.
        player.getCooldowns().addCooldown(item, COOLDOWN);
        if (!player.getAbilities().instabuild) {
            // findAmmo returns the live inventory stack, so this shrink spends the round itself.
            ammo.shrink(1);
        }
        fire(player.serverLevel(), player);
    }

    /** Off-hand first, then any stack in the main inventory. */
    private static ItemStack findAmmo(Player player) {
        if (player.getOffhandItem().is(ModItems.STEEL_BALL.get())) return player.getOffhandItem();
        // items is the main inventory, hotbar included. It is searched from slot 0 up, and armor
        // and the off-hand are outside it.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.STEEL_BALL.get())) return stack;
        }
        return ItemStack.EMPTY;
    }

    private static void fire(ServerLevel level, ServerPlayer player) {
        // From the gun, not from the eye: nudged down toward the muzzle and out to the
        // shooter's main-hand side.
        Vec3 look = player.getLookAngle();
        float side = player.getMainArm() == HumanoidArm.RIGHT ? 1f : -1f;
        // (-z, 0, x) is the horizontal right of the gaze: looking south (+z) gives -x, which is
        // west. The vector is 0.25 blocks long and flipped for left-handed players. When looking
        // straight up or down it normalizes to zero, so there is no side offset.
        Vec3 right = new Vec3(-look.z, 0, look.x).normalize().scale(0.25 * side);
        // 0.6 blocks ahead of the eyes and 0.15 below them.
        Vec3 muzzle = player.getEyePosition().add(look.scale(0.6)).add(right).add(0, -0.15, 0);
        SteelBallEntity ball = new SteelBallEntity(level, player);
        // Replaces the position the constructor set.
        ball.setPos(muzzle.x, muzzle.y, muzzle.z); // the projectile appears where it leaves
        // Tighter spread while the gun is held raised.
        ball.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 4.0f, player.isUsingItem() ? 0.15f : 0.6f);
        level.addFreshEntity(ball);
        // Muzzle flash and smoke.
        level.sendParticles(ParticleTypes.FLASH, muzzle.x, muzzle.y, muzzle.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, muzzle.x, muzzle.y, muzzle.z, 3, 0.05, 0.05, 0.05, 0.01);
        level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 8, 0.08, 0.08, 0.08, 0.02);
        // The report of the shot.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.55f, 1.9f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.onepiece.flintlock.desc").withStyle(ChatFormatting.GRAY));
    }

}
