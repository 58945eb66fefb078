/*
 * A rare music disc that stacks to one, registered to play ModMusic.BINKS_SONG. Each server-side
 * inventory tick, its jukebox song is rewritten to whatever ModMusic.song returns for the current
 * level.
 */
package net.cynelix.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.EitherHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * A music disc whose song follows {@link ModMusic#song}.
 */
public class BinksDiscItem extends Item {

    public BinksDiscItem(Properties properties) {
        super(properties
                .stacksTo(1)
                .rarity(Rarity.RARE)
                .jukeboxPlayable(ModMusic.BINKS_SONG));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.isClientSide) return;
        // Always the current song: a disc carrying another one is swapped over on its next tick.
        ResourceKey<JukeboxSong> want = ModMusic.song(level);
        JukeboxPlayable now = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        // A stack with no jukebox component also counts as wrong and is given one. Comparing keys
        // means a disc that already matches is not rewritten on every tick.
        boolean right = now != null && want.equals(now.song().key());
        if (!right) {
            // The true flag is the JukeboxPlayable show-in-tooltip setting.
            stack.set(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(new EitherHolder<>(want), true));
        }
    }

}
