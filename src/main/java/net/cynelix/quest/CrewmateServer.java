/*
 * Keeps a player's recruited crew and spawns their character entities onto a ship's deck. Crew
 * membership lives in each player's QuestData. A server-wide Roster, saved with the overworld,
 * records which entity UUID is the current one for each owner and character. sendAboard writes
 * every newly spawned entity into the Roster, so any older copy stops counting as current.
 * isCurrent and boardShip read that record to decide whether a recruit still needs to be sent
 * aboard, and dismiss erases it.
 */
package net.cynelix.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.cynelix.entity.CharacterEntity;
import net.cynelix.entity.ModEntities;
import net.cynelix.ship.ShipEntity;
import net.cynelix.ship.ShipPhysics;
import net.cynelix.ship.ShipStructure;

/**
 * Recruited crewmates. The server saved data maps
 * {@code owner → character → current entity}, so a duplicate can be told apart from the
 * one current companion.
 */
public final class CrewmateServer {
    private CrewmateServer() {}

    /**
     * Saved as one compound per owner UUID string, each mapping character id to entity UUID.
     * setDirty must follow each change for the data to be written.
     */
    static final class Roster extends SavedData {
        final Map<UUID, Map<String, UUID>> current = new HashMap<>();

        static Roster load(CompoundTag tag, HolderLookup.Provider provider) {
            Roster r = new Roster();
            for (String owner : tag.getAllKeys()) {
                CompoundTag mine = tag.getCompound(owner);
                Map<String, UUID> m = new HashMap<>();
                for (String c : mine.getAllKeys()) {
                    // Entries not stored as UUIDs are skipped, so a bad value drops only that
                    // character.
                    if (mine.hasUUID(c)) m.put(c, mine.getUUID(c));
                }
                r.current.put(UUID.fromString(owner), m);
            }
            return r;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            current.forEach((owner, m) -> {
                CompoundTag mine = new CompoundTag();
                m.forEach(mine::putUUID);
                tag.put(owner.toString(), mine);
            });
            return tag;
        }
    }

    private static Roster roster(MinecraftServer server) {
        // Loads the Roster from overworld data storage under this name, or creates an empty one,
        // so every dimension shares one record.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Roster::new, Roster::load, null),
                "onepiece_crewmates");
    }

    /** Whether {@code entity} is the current companion entity of this character. */
    public static boolean isCurrent(MinecraftServer server, UUID owner, String character, UUID entity) {
        Map<String, UUID> m = roster(server).current.get(owner);
        // Returns false when the owner has no record or the character has none, since equals
        // against null fails. The entity argument itself must not be null.
        return m != null && entity.equals(m.get(character));
    }

    /** Adds a character to the crew; if the player is riding a ship they are placed on its deck. */
    public static void recruit(ServerPlayer player, String character) {
        QuestData data = QuestServer.get(player);
        // A character already in the crew leaves everything unchanged, with no sync or message.
        if (!data.crew.add(character)) return;
        QuestServer.sync(player);
        // The id is kept and synced even when no StoryCharacter matches it; only the spawn and the
        // message are skipped.
        StoryCharacter c = StoryCharacter.get(character);
        if (c == null) return;
        if (player.getVehicle() instanceof ShipEntity ship) {
            sendAboard(player, ship, c);
            player.sendSystemMessage(Component.translatable("crewmate.onepiece.joined_aboard", c.name()));
        } else {
            player.sendSystemMessage(Component.translatable("crewmate.onepiece.joined", c.name()));
        }
    }

    /** Removes a character from the crew and forgets their current entity. */
    public static void dismiss(ServerPlayer player, String character) {
        QuestServer.get(player).crew.remove(character);
        Map<String, UUID> m = roster(player.server).current.get(player.getUUID());
        // The save is marked dirty only when a mapping was really removed. The entity stays in the
        // world but no longer counts as current.
        if (m != null && m.remove(character) != null) roster(player.server).setDirty();
        QuestServer.sync(player);
    }

    /** Sends every recruit aboard whose current entity isn't already on the deck. */
    public static void boardShip(ServerPlayer captain, ShipEntity ship) {
        QuestData data = QuestServer.get(captain);
        if (data.crew.isEmpty()) return;
        List<Entity> deck = ShipPhysics.onDeck(ship);
        for (String id : data.crew) {
            StoryCharacter c = StoryCharacter.get(id);
            if (c == null) continue;
            boolean aboard = false;
            for (Entity e : deck) {
                // An entity counts as aboard only if it is owned by the captain, has this
                // character and is the Roster's current entity. A stale duplicate on deck
                // therefore still triggers a new spawn.
                if (e instanceof CharacterEntity ce && captain.getUUID().equals(ce.owner())
                        && id.equals(ce.character())
                        && isCurrent(captain.server, captain.getUUID(), id, ce.getUUID())) {
                    aboard = true;
                    break;
                }
            }
            if (!aboard) sendAboard(captain, ship, c);
        }
    }

    private static void sendAboard(ServerPlayer captain, ShipEntity ship, StoryCharacter c) {
        Vec3 spot = deckSpot(ship);
        // With no usable deck cell, nothing is spawned and the Roster is unchanged.
        if (spot == null) return;
        ServerLevel level = (ServerLevel) ship.level();
        CharacterEntity e = ModEntities.CHARACTER.get().create(level);
        if (e == null) return;
        e.setCharacter(c, captain.getUUID());
        e.moveTo(spot.x, spot.y, spot.z, level.random.nextFloat() * 360f, 0f);
        level.addFreshEntity(e);
        Roster r = roster(captain.server);
        // Replaces any earlier UUID for this character, making the new entity the one current
        // companion.
        r.current.computeIfAbsent(captain.getUUID(), k -> new HashMap<>()).put(c.id(), e.getUUID());
        r.setDirty();
    }

    /** A solid deck cell with two free blocks above it, outside the centre column. */
    private static Vec3 deckSpot(ShipEntity ship) {
        ShipStructure s = ship.structure();
        List<BlockPos> spots = new ArrayList<>();
        for (int i = 0; i < s.positions.size(); i++) {
            BlockPos p = s.positions.get(i);
            BlockState st = s.states.get(i);
            // Keeps solid blocks whose two cells above hold no ship block, so a standing mob has
            // headroom in ship space.
            if (!st.isSolid() || s.has(p.getX(), p.getY() + 1, p.getZ())
                    || s.has(p.getX(), p.getY() + 2, p.getZ())) continue;
            // Skips the 3 by 3 column around local x and z 0: (1,0,-1) is skipped, while (2,0,0)
            // is kept.
            if (Math.abs(p.getX()) <= 1 && Math.abs(p.getZ()) <= 1) continue; // skip the centre
            spots.add(p);
        }
        if (spots.isEmpty()) return null;
        BlockPos p = spots.get(ship.level().random.nextInt(spots.size()));
        // Returns the world position of the cell above the chosen block, converted through the
        // ship's own transform.
        return ship.toWorld(p.getX(), p.getY() + 1, p.getZ());
    }
}
