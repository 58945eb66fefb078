package net.cynelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The treasure chest's block entity. Besides its own contents, it opens its lid for boxes that are
 * shown in its place, such as each player's own box in Shanks' chest.
 */
public class TreasureChestBlockEntity extends ChestBlockEntity {

    /** How many players are looking into a shared box. Not saved: nobody is looking after a reload. */
    private int sharedOpeners;

    public TreasureChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.TREASURE_CHEST_ENTITY.get(), pos, state);
    }

    /** A player opened a box shown in this chest's place: the lid opens with the first one. */
    public void openShared() {
        if (level == null || isRemoved()) return;
        if (sharedOpeners++ == 0) sound(SoundEvents.CHEST_OPEN);
        signal();
    }

    /** A player closed such a box: the lid shuts with the last one. */
    public void closeShared() {
        // A close without a matching open (the chest was reloaded in between) is ignored.
        if (level == null || sharedOpeners == 0) return;
        if (--sharedOpeners == 0) sound(SoundEvents.CHEST_CLOSE);
        signal();
    }

    /** Block event 1 tells every client how many are looking in, which opens or shuts the lid. */
    private void signal() {
        level.blockEvent(worldPosition, getBlockState().getBlock(), 1, sharedOpeners);
    }

    private void sound(SoundEvent sound) {
        level.playSound(null, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5, sound, SoundSource.BLOCKS, 0.5F,
                level.random.nextFloat() * 0.1F + 0.9F);
    }
}
