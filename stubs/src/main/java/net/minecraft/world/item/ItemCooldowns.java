// Stand-in for net.minecraft.world.item.ItemCooldowns of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The items a player has to wait before using again, counted in the player's ticks. */
public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    /** The share of the cooldown left, from 1 just after it started to 0 when it is over. */
    public float getCooldownPercent(Item item, float partialTicks) {
        CooldownInstance cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = cooldown.endTime - cooldown.startTime;
        float left = cooldown.endTime - (tickCount + partialTicks);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        tickCount++;
        Iterator<Map.Entry<Item, CooldownInstance>> it = cooldowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Item, CooldownInstance> e = it.next();
            if (e.getValue().endTime <= tickCount) {
                it.remove();
                onCooldownEnded(e.getKey());
            }
        }
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new CooldownInstance(tickCount, tickCount + ticks));
        onCooldownStarted(item, ticks);
    }

    public void removeCooldown(Item item) {
        if (cooldowns.remove(item) != null) onCooldownEnded(item);
    }

    protected void onCooldownStarted(Item item, int ticks) {
    }

    protected void onCooldownEnded(Item item) {
    }

    record CooldownInstance(int startTime, int endTime) {
    }
}
