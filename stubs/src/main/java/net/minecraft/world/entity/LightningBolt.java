// Stand-in for net.minecraft.world.entity.LightningBolt of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A lightning strike; a visual-only one harms nothing. It lasts a few ticks, then goes. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (--life < 0 && !level().isClientSide) discard();
    }
}
