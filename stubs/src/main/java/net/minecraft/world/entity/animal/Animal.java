// Stand-in for net.minecraft.world.entity.animal.Animal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

/** A breedable creature: fed its food while grown and not waiting, it falls in love for a while. */
public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        setPathfindingMalus(PathType.DANGER_FIRE, 16.0F);
        setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
    }

    public abstract boolean isFood(ItemStack stack);

    public boolean canFallInLove() {
        return inLove <= 0;
    }

    public void setInLoveTime(int ticks) {
        inLove = ticks;
    }

    public int getInLoveTime() {
        return inLove;
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("InLove", inLove);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inLove = tag.getInt("InLove");
    }
}
