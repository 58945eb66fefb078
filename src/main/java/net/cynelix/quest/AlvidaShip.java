/*
 * Runs the Miss Love Duck encounter on the Dawn Island level from two event listeners. A server
 * tick listener checks each online player against the first two Koby quest steps. When a player
 * stands on the top deck, it spawns Alvida if none is alive and reports the deck as reached. On a
 * slower beat it trims extra unrecruited Kobys and refills the tagged pirate crew. A join listener
 * cancels fresh spawns of stray mobs and of second unrecruited Kobys on the ship. Each part acts
 * only when DawnIsland.forLevel finds an island for the level.
 */
package net.cynelix.quest;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.cynelix.entity.AlvidaEntity;
import net.cynelix.entity.CharacterEntity;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.SeafarerEntity;
import net.cynelix.worldgen.DawnIsland;
import net.cynelix.worldgen.MissLoveDuck;

/**
 * Alvida's ship Miss Love Duck on Dawn Island: spawns Alvida when a player on the Koby
 * quest reaches the top deck, keeps her pirate crew topped up, and keeps stray mobs and
 * duplicate unrecruited Kobys off the ship.
 */
public final class AlvidaShip {
    /**
     * Target crew size: crew() spawns pirates until this many tagged ones are counted around the
     * ship.
     */
    private static final int CREW = 6;
    /**
     * Marks spawned crew. onJoin lets tagged mobs in, and crew() counts only tagged Seafarers, so
     * the tag must be added before addFreshEntity.
     */
    public static final String CREW_TAG = "onepiece.alvida_crew";

    private AlvidaShip() {}

    public static void register() {
        NeoForge.EVENT_BUS.<ServerTickEvent.Post>addListener(e -> {
            // Runs on every tenth server tick. The %100 test sits inside this one, so at tick 200
            // both the player checks and crew upkeep run, while at tick 210 only the checks run.
            if (e.getServer().getTickCount() % 10 != 0) return;
            for (ServerPlayer player : e.getServer().getPlayerList().getPlayers()) check(player);
            if (e.getServer().getTickCount() % 100 == 0) crew(e.getServer().overworld());
        });
        NeoForge.EVENT_BUS.addListener(AlvidaShip::onJoin);
    }

    /**
     * Rejects a second unrecruited Koby joining on the ship while another one is already
     * there, and any other mob that is not Alvida, a character or one of her crew.
     */
    private static void onJoin(EntityJoinLevelEvent event) {
        // Mobs loaded from saved chunks are never filtered; only new joins on a server level are.
        if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Mob mob)) return;
        DawnIsland island = DawnIsland.forLevel(level);
        // An unrecruited Koby appearing within 4 blocks of the ship is cancelled when another one
        // already exists within 20 blocks. A lone Koby falls through and is accepted below as a
        // character.
        if (island != null && mob instanceof CharacterEntity character
                && unrecruitedKoby(character)
                && MissLoveDuck.bounds(island).inflate(4).contains(mob.position())) {
            AABB area = MissLoveDuck.bounds(island).inflate(20);
            if (!level.getEntitiesOfClass(CharacterEntity.class, area,
                    other -> other != character && unrecruitedKoby(other)).isEmpty()) {
                event.setCanceled(true);
                return;
            }
        }
        // Alvida, any character and tagged crew may join. Every other mob within 4 blocks of the
        // ship bounds is cancelled.
        if (mob instanceof AlvidaEntity || mob instanceof CharacterEntity
                || mob.getTags().contains(CREW_TAG)) return;
        if (island != null && MissLoveDuck.bounds(island).inflate(4).contains(mob.position())) {
            event.setCanceled(true);
        }
    }

    private static boolean unrecruitedKoby(CharacterEntity character) {
        // Recruited Kobys have an owner, so they are never counted as duplicates.
        return character.character().equals(StoryCharacter.KOBY.id()) && character.owner() == null;
    }

    private static void crew(ServerLevel level) {
        DawnIsland island = DawnIsland.forLevel(level);
        if (island == null) return;
        AABB box = MissLoveDuck.bounds(island);
        BlockPos keel = MissLoveDuck.origin(island);
        // Upkeep runs only with a player within 96 blocks of the keel and the keel position
        // loaded.
        if (level.getNearestPlayer(keel.getX(), keel.getY(), keel.getZ(), 96, false) == null) return;
        if (!level.isLoaded(keel)) return;

        // Keep only the unrecruited Koby nearest his spot on the ship.
        List<CharacterEntity> kobis = level.getEntitiesOfClass(CharacterEntity.class,
                box.inflate(20), AlvidaShip::unrecruitedKoby);
        if (kobis.size() > 1) {
            BlockPos anchor = MissLoveDuck.kobySpot(island);
            // Sorts by squared distance to the centre of Koby's spot block. Index 0 survives and
            // the rest are discarded, so three Kobys leave one.
            kobis.sort(Comparator.comparingDouble(k -> k.distanceToSqr(
                    anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5)));
            for (int i = 1; i < kobis.size(); i++) kobis.get(i).discard();
        }

        int have = level.getEntitiesOfClass(SeafarerEntity.class, box.inflate(24),
                m -> m.getTags().contains(CREW_TAG)).size();
        RandomSource random = level.getRandom();
        // Makes at most 20 tries per pass, and a null deck spot burns a try. With have at 4, two
        // pirates are added unless deck spots keep failing; any shortfall waits for the next pass.
        for (int i = 0; have < CREW && i < 20; i++) {
            BlockPos spot = MissLoveDuck.deckSpot(island, random);
            if (spot == null) continue;
            SeafarerEntity mate = ModEntities.PIRATE.get().create(level);
            // If the entity type yields no entity, the whole pass ends.
            if (mate == null) return;
            mate.addTag(CREW_TAG);
            mate.arm(random);
            mate.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                    random.nextFloat() * 360f, 0f);
            level.addFreshEntity(mate);
            have++;
        }
    }

    private static void check(ServerPlayer player) {
        int step = QuestServer.stepOf(player, Quest.KOBY);
        // Only Koby quest steps 0 (reach the deck) and 1 (defeat Alvida) bring her out.
        if (step != 0 && step != 1) return;
        ServerLevel level = player.serverLevel();
        DawnIsland island = DawnIsland.forLevel(level);
        if (island == null || !MissLoveDuck.onTopDeck(island, player.position())) return;
        // one living Alvida at a time: once she is gone the next call spawns her again.
        boolean present = !level.getEntitiesOfClass(AlvidaEntity.class,
                MissLoveDuck.bounds(island).inflate(16), LivingEntity::isAlive).isEmpty();
        if (!present) spawn(level, island);
        // Alvida is spawned first. Only step 0 is reported as reaching the deck; during step 1
        // this check just keeps a living Alvida on board.
        if (step == 0) QuestServer.reached(player, "miss_love_duck_deck");
    }

    private static void spawn(ServerLevel level, DawnIsland island) {
        AlvidaEntity alvida = ModEntities.ALVIDA.get().create(level);
        if (alvida == null) return;
        Vec3 spot = MissLoveDuck.alvidaSpot(island);
        // Yaw 180 sets her facing. She is placed before addFreshEntity so she joins at her spot.
        alvida.moveTo(spot.x, spot.y, spot.z, 180f, 0f);
        level.addFreshEntity(alvida);
        level.playSound(null, alvida.blockPosition(), SoundEvents.ANVIL_LAND,
                SoundSource.HOSTILE, 0.8f, 0.5f);
        Component line = Component.translatable("entity.onepiece.alvida.appears");
        Component speech = Component.empty()
                .append(Component.literal("<").append(alvida.getName()).append("> "))
                .append(Component.translatable("entity.onepiece.alvida.line"));
        // Every server player within 32 blocks of the ship bounds gets the announcement and her
        // line.
        for (ServerPlayer near : level.getEntitiesOfClass(ServerPlayer.class,
                MissLoveDuck.bounds(island).inflate(32))) {
            // copy() gives a fresh mutable component to style, leaving the shared line untouched.
            near.sendSystemMessage(line.copy().withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            near.sendSystemMessage(speech);
        }
    }
}
