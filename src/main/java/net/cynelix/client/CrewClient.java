/*
 * Holds the client's copy of the crew panel state: handle rebuilds the lists and crew fields from
 * each server NBT snapshot, and send passes a panel action to the server as its ordinal plus a
 * string argument.
 */
package net.cynelix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.profile.CrewServer;

/** Client cache for the crew panel: the latest snapshot from the server. */
public final class CrewClient {
    private CrewClient() {
    }

    static String crewName;
    static boolean captain;

    record Member(String id, String name, boolean captain, boolean online, String title) {}
    record Invite(String id, String name, String captain) {}
    record Other(String id, String name, int size, String relation) {}
    record Free(String name, boolean invited) {}

    static final List<Member> MEMBERS = new ArrayList<>();
    static final List<Invite> INVITES = new ArrayList<>();
    static final List<Other> OTHERS = new ArrayList<>();
    static final List<Free> FREE = new ArrayList<>();

    /**
     * All four lists are cleared first so nothing from the previous snapshot survives; a missing
     * list key reads as an empty list.
     */
    public static void handle(CrewServer.View view) {
        CompoundTag t = view.data();
        MEMBERS.clear();
        INVITES.clear();
        OTHERS.clear();
        FREE.clear();
        if (t.contains("Crew")) {
            CompoundTag c = t.getCompound("Crew");
            crewId = c.getString("Id");
            crewName = c.getString("Name");
            captain = c.getBoolean("Captain");
            // Type 10 is the NBT compound id, so only compound entries are returned, which keeps
            // the casts below valid.
            for (Tag e : c.getList("Members", 10)) {
                CompoundTag m = (CompoundTag) e;
                MEMBERS.add(new Member(m.getString("Id"), m.getString("Name"),
                        m.getBoolean("Captain"), m.getBoolean("Online"),
                        m.getString("Title")));
            }
        } else {
            // Without a Crew tag the player has no crew, so the name and id become null and
            // captain false.
            crewName = null;
            crewId = null;
            captain = false;
        }
        for (Tag e : t.getList("Invites", 10)) {
            CompoundTag m = (CompoundTag) e;
            INVITES.add(new Invite(m.getString("Id"), m.getString("Name"), m.getString("Captain")));
        }
        for (Tag e : t.getList("Others", 10)) {
            CompoundTag m = (CompoundTag) e;
            OTHERS.add(new Other(m.getString("Id"), m.getString("Name"),
                    m.getInt("Size"), m.getString("Relation")));
        }
        for (Tag e : t.getList("Free", 10)) {
            CompoundTag m = (CompoundTag) e;
            FREE.add(new Free(m.getString("Name"), m.getBoolean("Invited")));
        }
    }

    static String crewId;

    static void send(CrewServer.Action action, String arg) {
        // The server decodes the ordinal by enum order, so reordering Action constants changes
        // what each sent number means.
        PacketDistributor.sendToServer(new CrewServer.Act(action.ordinal(), arg));
    }
}
