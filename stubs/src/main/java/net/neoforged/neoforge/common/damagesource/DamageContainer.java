// Stand-in for net.neoforged.neoforge.common.damagesource.DamageContainer of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import net.minecraft.world.damagesource.DamageSource;

/**
 * One hit on its way through a living entity's defences: the damage asked for, the damage left,
 * and each reduction (armour, effects, enchantments, absorption) with the listeners' changes to it.
 */
public class DamageContainer {
    public enum Reduction {
        ENCHANTMENTS,
        MOB_EFFECTS,
        ARMOR,
        ABSORPTION
    }

    private final EnumMap<Reduction, List<IReductionFunction>> reductionFunctions = new EnumMap<>(Reduction.class);
    private final EnumMap<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private final float originalDamage;
    private final DamageSource source;
    private float newDamage;
    private float blockedDamage;
    private float shieldDamage;
    private int invulnerabilityTicksAfterAttack = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    /** Adds a change to one kind of reduction; the changes run in the order they were added. */
    public void addModifier(Reduction type, IReductionFunction reductionFunction) {
        reductionFunctions.computeIfAbsent(type, t -> new ArrayList<>()).add(reductionFunction);
    }

    public float getBlockedDamage() {
        return blockedDamage;
    }

    public void setBlockedDamage(float blocked) {
        this.blockedDamage = blocked;
        this.newDamage -= blocked;
    }

    public float getShieldDamage() {
        return shieldDamage;
    }

    public void setShieldDamage(float shieldDamage) {
        this.shieldDamage = shieldDamage;
    }

    public void setPostAttackInvulnerabilityTicks(int ticks) {
        this.invulnerabilityTicksAfterAttack = ticks;
    }

    public int getPostAttackInvulnerabilityTicks() {
        return invulnerabilityTicksAfterAttack;
    }

    /** The reduction applied so far of this kind. */
    public float getReduction(Reduction type) {
        return reductions.getOrDefault(type, 0.0F);
    }

    /**
     * Applies a reduction of this kind: the listeners' changes run on it first, then the damage
     * left falls by the result (never below zero). Returns the reduction applied.
     */
    public float setReduction(Reduction type, float reduction) {
        float modified = modifyReduction(type, reduction);
        modified = Math.max(0.0F, Math.min(modified, newDamage));
        reductions.put(type, modified);
        newDamage = Math.max(0.0F, newDamage - modified);
        return modified;
    }

    private float modifyReduction(Reduction type, float reduction) {
        for (IReductionFunction fn : reductionFunctions.getOrDefault(type, List.of())) {
            reduction = fn.modify(this, reduction);
        }
        return reduction;
    }
}
