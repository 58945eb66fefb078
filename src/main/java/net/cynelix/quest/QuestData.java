/*
 * Holds one player's quest state as plain collections and converts it to and from NBT. Active
 * quests map to a two-int array of step and progress, while done and crew are insertion-ordered
 * sets of ids. CrewmateServer edits crew directly through the package-visible field.
 */
package net.cynelix.quest;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

/**
 * Per-player quest state: active quests with their current step and progress,
 * completed quest ids, and recruited crew.
 */
public class QuestData implements INBTSerializable<CompoundTag> {
    /** quest id -> {@code [step, progress-within-step]} */
    final Map<String, int[]> active = new LinkedHashMap<>();
    /** completed quest ids */
    final Set<String> done = new LinkedHashSet<>();
    /** recruited crewmate character ids */
    final Set<String> crew = new LinkedHashSet<>();

    public boolean isActive(String quest) { return active.containsKey(quest); }
    public boolean isDone(String quest) { return done.contains(quest); }
    /**
     * Step is -1 and progress 0 for a quest that is not active, so callers can detect absence
     * without null.
     */
    public int step(String quest) { int[] s = active.get(quest); return s == null ? -1 : s[0]; }
    public int progress(String quest) { int[] s = active.get(quest); return s == null ? 0 : s[1]; }
    /**
     * These return the live collections, not copies, so changes made through them change this
     * state.
     */
    public Map<String, int[]> active() { return active; }
    public Set<String> done() { return done; }
    public Set<String> crew() { return crew; }

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        CompoundTag a = new CompoundTag();
        active.forEach((id, s) -> a.putIntArray(id, s));
        tag.put("active", a);
        tag.put("done", strings(done));
        tag.put("crew", strings(crew));
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Clears first, so loading replaces earlier state rather than merging with it.
        active.clear();
        done.clear();
        crew.clear();
        CompoundTag a = tag.getCompound("active");
        for (String id : a.getAllKeys()) {
            int[] s = a.getIntArray(id);
            // Arrays not exactly two long are dropped, so step and progress reads can always index
            // 0 and 1.
            if (s.length == 2) active.put(id, s);
        }
        // Read as string lists in saved order, so done and crew keep the insertion order they were
        // written with.
        for (Tag t : tag.getList("done", Tag.TAG_STRING)) done.add(t.getAsString());
        for (Tag t : tag.getList("crew", Tag.TAG_STRING)) crew.add(t.getAsString());
    }

    private static ListTag strings(Set<String> set) {
        ListTag list = new ListTag();
        for (String s : set) list.add(StringTag.valueOf(s));
        return list;
    }
}
