package net.cynelix.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.cynelix.item.ModItems;
import net.cynelix.profile.ProfileServer;

/**
 * Alvida, captain of the Miss Love Duck and the boss of the Koby quest. She is drawn as a
 * townsfolk with her own look, wears her hat and swings an iron mace at any player in reach.
 * AlvidaShip spawns her without finalizeSpawn, so everything she needs is set up here.
 */
public class AlvidaEntity extends TownsfolkEntity {

    /**
     * Her fixed look: tall, black-haired and freckled, with her own hair, top, shoes and
     * accessory (girth 1.45).
     */
    private static final TownsfolkLook LOOK = new TownsfolkLook(TownsfolkLook.ADULT, 115, 1, 0, 1, 1,
            16, 0, 0, true, TownsfolkLook.ALVIDA_TOP, 7, 4, 8, 5, TownsfolkLook.ALVIDA, 10);

    public AlvidaEntity(EntityType<? extends AlvidaEntity> type, Level level) {
        super(type, level);
        setSeafarerLook(LOOK);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.IRON_MACE.get()));
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ALVIDA_HAT.get()));
        // The hat never drops, like the townsfolk hats; the mace drops as rarely as a pirate's
        // weapon.
        setDropChance(EquipmentSlot.HEAD, 0.0F);
        setDropChance(EquipmentSlot.MAINHAND, 0.05F);
    }

    /**
     * The mace's 10 damage. The follow range of 32 matches the seafarers; her walking speed is set
     * by her adult look, as for all townsfolk.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TownsfolkEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    @Override
    protected void registerGoals() {
        // No stroll, doors or seats: she holds her deck and only moves to fight.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 0.7, true));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The townsfolk box is always 0.6 wide; hers is widened by her girth, to about the 0.9 of her
     * entity type.
     */
    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return super.getDefaultDimensions(pose).scale(look().girth(), 1.0F);
    }

    /**
     * The player who brings her down beats the "alvida" story boss: her 5M bounty (or 5 merit) is
     * paid once, and her treasure door (BossLockedDoorBlock) opens for that player from then on.
     */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!level().isClientSide && source.getEntity() instanceof ServerPlayer player)
            ProfileServer.bossDefeated(player, "alvida", 5_000_000L, 5);
    }
}
