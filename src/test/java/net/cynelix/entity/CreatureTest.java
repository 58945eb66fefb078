/*
 * Server-side tests for the mod's creatures on a started host: seafarers, Laboon, the power dummy,
 * townsfolk, the news coo, Chopper, bar stools, Goa's king and guards, and revive projections.
 * near spawns an entity a given distance along x from the player. click clears the player's
 * messages, interacts and returns what the player was told. use clicks a block with an empty hand.
 * Tests tick the host and check targets, health, equipment, messages and seating.
 */
package net.cynelix.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.*;
import net.cynelix.block.ModBlocks;
import net.cynelix.fruit.*;
import net.cynelix.haki.*;
import net.cynelix.item.*;
import net.cynelix.profile.*;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.*;
import org.junit.jupiter.api.*;

class CreatureTest {
    OnePieceHost host;
    ServerPlayer p;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        p = host.player();
        level = p.serverLevel();
    }

    <T extends Entity> T near(EntityType<T> type, double dx) {
        // Spawns through PlayRig dx blocks east at the player's height.
        return PlayRig.spawn(type, level, p.getX() + dx, p.getY(), p.getZ());
    }

    List<String> click(Entity e, InteractionHand hand) {
        // Clearing first means only the replies to this interaction are returned.
        PlayRig.clear(p);
        p.interactOn(e, hand);
        return PlayRig.told(p);
    }

    @Test
    void seafarersFromEggsArmByTheirSide() {
        BlockPos ground = p.blockPosition().below().east(3);
        // Forty eggs alternate between pirate and marine, each used on the top face of the block
        // three east under the player.
        for (int i = 0; i < 40; i++) {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(i % 2 == 0 ? ModItems.PIRATE_SPAWN_EGG.get() : ModItems.MARINE_SPAWN_EGG.get()));
            p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        }
        List<SeafarerEntity> all = level.getEntitiesOfClass(SeafarerEntity.class, p.getBoundingBox().inflate(8));
        assertEquals(40, all.size());
        // Each weapon implies a base damage: flintlock 2, marine sword 6, studded club 7, cutlass
        // 6. Each marine here carries a flintlock or a marine sword.
        for (SeafarerEntity s : all) {
            ItemStack weapon = s.getMainHandItem();
            double damage = s.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue();
            if (weapon.is(ModItems.FLINTLOCK.get())) assertEquals(2.0, damage);
            else if (!s.pirate()) assertTrue(weapon.is(ModItems.MARINE_SWORD.get()) && damage == 6.0);
            else if (weapon.is(ModItems.STUDDED_CLUB.get())) assertEquals(7.0, damage);
            else assertTrue(weapon.is(ModItems.CUTLASS.get()) && damage == 6.0, weapon.toString());
        }
    }

    @Test
    void seafarersPickTheirEnemies() {
        SeafarerEntity marine = near(ModEntities.MARINE.get(), 4);
        host.tick(40);
        assertNull(marine.getTarget(), "a marine leaves an unaffiliated player alone");
        // A pirate affiliation turns the player into the marine's target.
        ProfileServer.get(p).setAffiliation(Affiliation.PIRATE);
        // A target goal rolls one in five every other tick: 60 ticks miss about one time in 800.
        host.tick(60);
        assertSame(p, marine.getTarget());

        // A creative player is skipped, and a marine spawned near the pirate becomes its target
        // within 60 ticks.
        p.setGameMode(GameType.CREATIVE);
        marine.discard();
        SeafarerEntity pirate = near(ModEntities.PIRATE.get(), -4);
        host.tick(40);
        assertNull(pirate.getTarget(), "nobody hunts a creative player");
        SeafarerEntity other = near(ModEntities.MARINE.get(), -6);
        host.tick(60);
        assertSame(other, pirate.getTarget());
    }

    @Test
    void steelBallsHitForEightUnlessALogiaDodges() {
        p.setGameMode(GameType.CREATIVE);
        SeafarerEntity gunner = near(ModEntities.PIRATE.get(), 0);
        SeafarerEntity marine = near(ModEntities.MARINE.get(), 5);
        // A pirate's shot at a marine five blocks away leaves it at 18 health, with a SHOT damage
        // source credited to the gunner.
        gunner.performRangedAttack(marine, 1F);
        host.tick(3);
        assertEquals(18F, marine.getHealth(), 0.01F);
        assertTrue(marine.getLastDamageSource().is(FlintlockItem.SHOT));
        assertSame(gunner, marine.getLastDamageSource().getEntity());
        assertTrue(level.getEntitiesOfClass(SteelBallEntity.class, p.getBoundingBox().inflate(60)).isEmpty(), "spent on the hit");

        // A logia body lets a seafarer's shot through, but not one fired with armament haki.
        marine.discard();
        p.setGameMode(GameType.SURVIVAL);
        // Having eaten flame_flame, the player takes no damage from the seafarer's shot and stays
        // at 20.
        FruitServer.eat(p, DevilFruit.FLAME_FLAME);
        gunner.performRangedAttack(p, 1F);
        host.tick(3);
        assertEquals(20F, p.getHealth());
        gunner.discard();
        ServerPlayer shooter = host.addPlayer("Gunner");
        // A ball from a player with armament active hits the logia for 8, taking 20 to 12.
        HakiServer.get(shooter).setActive(HakiType.ARMAMENT, true);
        SteelBallEntity ball = new SteelBallEntity(level, shooter);
        ball.setPos(p.getX() - 5, p.getY() + 1, p.getZ());
        ball.shoot(1, 0, 0, SteelBallEntity.SPEED, 0F);
        level.addFreshEntity(ball);
        host.tick(3);
        assertEquals(12F, p.getHealth(), 0.01F);
    }

    @Test
    void slainWildlifeDropsWhatItsLootTableGives() {
        WildBeast boar = near(ModEntities.WILD_BOAR.get(), 2);
        // Killing the boar drops its pelt next to it.
        boar.kill();
        assertTrue(level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, boar.getBoundingBox().inflate(1))
                .stream().anyMatch(e -> e.getItem().is(WildlifeItems.BOAR_PELT.get())));
    }

    @Test
    void laboonWaitsAtTwinCapes() {
        ServerLevel grandLine = host.server().getLevel(RedLineEvents.GRAND_LINE);
        assertTrue(host.run("/onepiece laboon").get(0).startsWith("Laboon is at Twin Capes (-25, 45, 130)"));
        // A second run still leaves exactly one Laboon in the Grand Line level.
        host.run("/onepiece laboon");
        List<? extends LaboonEntity> all = grandLine.getEntities(ModEntities.LABOON.get(), e -> !e.isRemoved());
        assertEquals(1, all.size());
        LaboonEntity laboon = all.get(0);
        host.tick(20);
        assertEquals(new Vec3(-25, LaboonEntity.HOME_Y, 130), laboon.position());
        assertEquals(180F, laboon.getYRot());
        // After 20 ticks Laboon sits at the home point facing yaw 180. A player attack is refused,
        // while generic kill damage lands for 10, leaving 990.
        assertFalse(laboon.hurt(grandLine.damageSources().playerAttack(p), 10F));
        assertTrue(laboon.hurt(grandLine.damageSources().genericKill(), 10F));
        assertEquals(990F, laboon.getHealth());
    }

    @Test
    void powerDummyReportsHitsAndCombos() {
        PowerDummy dummy = near(ModEntities.POWER_DUMMY.get(), 1);
        // Two hits 11 ticks apart count as a combo of 2 totalling 2.0; after 61 quiet ticks the
        // count restarts at 1. The dummy's health stays at 1000.
        p.attack(dummy);
        host.tick(11);
        PlayRig.clear(p);
        p.attack(dummy);
        assertEquals(List.of("Hit: 1.0 damage   |   2 hits, 2.0 total"), PlayRig.told(p));
        assertEquals(1000F, dummy.getHealth());
        host.tick(61);
        PlayRig.clear(p);
        p.attack(dummy);
        assertEquals(List.of("Hit: 1.0 damage   |   1 hit, 1.0 total"), PlayRig.told(p));

        // Interacting passes until knockOut(100), after which it opens a chest menu.
        assertEquals(InteractionResult.PASS, dummy.interact(p, InteractionHand.MAIN_HAND));
        dummy.knockOut(100);
        p.interactOn(dummy, InteractionHand.MAIN_HAND);
        assertTrue(p.containerMenu instanceof ChestMenu, "an unconscious dummy's pockets open");
    }

    @Test
    void aSummonedTownsfolkGetsAnEverydayLook() {
        host.run("/summon onepiece:townsfolk ~2 ~ ~");
        TownsfolkEntity t = level.getEntitiesOfClass(TownsfolkEntity.class, p.getBoundingBox().inflate(4)).get(0);
        assertNotEquals(TownsfolkLook.DEFAULT, t.look());
    }

    @Test
    void aNewsCooBringsAFreshlyPrintedPaper() {
        host.run("/profile bounty @s 1000");
        WildBird coo = near(ModEntities.NEWS_COO.get(), 1);
        p.interactOn(coo, InteractionHand.MAIN_HAND);
        ItemStack paper = p.getInventory().items.stream().filter(i -> i.is(WildlifeItems.NEWSPAPER.get())).findFirst().orElseThrow();
        assertEquals("Dev", NewspaperItem.entries(paper).get(0).name());
    }

    @Test
    void chopperIsTamedWithTheJollyRogerAndTakesOrders() {
        ChopperEntity chopper = near(ModEntities.CHOPPER.get(), 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HIRILUK_JOLLY_ROGER.get()));
        // While Chopper targets the player the flag is refused and kept; with no target, he is
        // tamed and the flag is used up.
        chopper.setTarget(p);
        assertEquals(List.of("Chopper does not trust you"), click(chopper, InteractionHand.MAIN_HAND));
        assertFalse(chopper.isTame());
        chopper.setTarget(null);
        assertEquals(List.of("Chopper joined you"), click(chopper, InteractionHand.MAIN_HAND));
        assertTrue(chopper.isOwnedBy(p));
        assertTrue(p.getMainHandItem().isEmpty());

        // Sneaking clicks cycle through wait, roam and follow, and only wait leaves him sitting.
        p.setShiftKeyDown(true);
        assertEquals(List.of("Chopper waits here"), click(chopper, InteractionHand.MAIN_HAND));
        assertTrue(chopper.isOrderedToSit());
        assertEquals(List.of("Chopper roams"), click(chopper, InteractionHand.MAIN_HAND));
        assertEquals(List.of("Chopper follows you"), click(chopper, InteractionHand.MAIN_HAND));
        assertFalse(chopper.isOrderedToSit());
    }

    @Test
    void chopperFormsAreForcedAndReleasedByCommand() {
        // With no Chopper within 32 blocks, the command reports that and changes nothing.
        assertEquals(List.of("No Chopper within 32 blocks."), host.run("/onepiece chopper form base"));
        ChopperEntity chopper = near(ModEntities.CHOPPER.get(), 2);
        assertEquals(List.of("Chopper holds Guard Point (/onepiece chopper form random to release)."),
                host.run("/onepiece chopper form guard_point"));
        assertSame(ChopperForm.GUARD, chopper.form());
        assertEquals(16.0, chopper.getAttributeValue(Attributes.ARMOR));
        assertEquals(1.4F, chopper.getBbWidth(), 0.001F);
        // Guard Point takes 0.35 of a blow, but 1.6 times a burn.
        chopper.hurt(level.damageSources().magic(), 10F);
        // Worked: a magic blow of 10 at 0.35 takes 3.5, leaving 56.5; a fire blow of 10 at 1.6
        // takes 16, leaving 40.5.
        assertEquals(56.5F, chopper.getHealth(), 0.01F);
        // Clearing invulnerableTime lets the second blow land right after the first.
        chopper.invulnerableTime = 0;
        chopper.hurt(level.damageSources().onFire(), 10F);
        assertEquals(40.5F, chopper.getHealth(), 0.01F);
        // 400 ticks leave a forced form unchanged; random releases it, and base brings the armour
        // back to 2.
        host.tick(400);
        assertSame(ChopperForm.GUARD, chopper.form(), "held until released");
        assertEquals(List.of("Unknown form: bogus"), host.run("/onepiece chopper form bogus"));
        assertEquals(List.of("Chopper changes forms on his own again."), host.run("/onepiece chopper form random"));
        host.run("/onepiece chopper form base");
        assertEquals(2.0, chopper.getAttributeValue(Attributes.ARMOR), "no form bonus left");
    }

    @Test
    void chopperTreatsHisCaptainAndGoesMonsterInGraveDanger() {
        ChopperEntity chopper = near(ModEntities.CHOPPER.get(), 1);
        chopper.tame(p);
        // One tick beside the tamed Chopper heals the player from 10 to 16 and adds regeneration.
        p.setHealth(10F);
        host.tick(1);
        assertEquals(16F, p.getHealth(), 0.01F);
        assertTrue(p.hasEffect(MobEffects.REGENERATION));
        assertFalse(chopper.isPostTimeskip(), "he first walked the Blues");

        // At 10 health with a zombie target, Chopper turns to his Monster form within a tick.
        chopper.setHealth(10F);
        chopper.setTarget(near(EntityType.ZOMBIE, 3));
        host.tick(1);
        assertSame(ChopperForm.MONSTER, chopper.form());

        // A Chopper spawned in the Grand Line level is post-timeskip after one tick.
        ChopperEntity later = PlayRig.spawn(ModEntities.CHOPPER.get(), host.server().getLevel(RedLineEvents.GRAND_LINE), 0, 80, 0);
        host.tick(1);
        assertTrue(later.isPostTimeskip());
    }

    @Test
    void fooshaFolkTalkWithoutRepeatingThemselves() {
        TownsfolkEntity makino = ModEntities.TOWNSFOLK.get().create(level);
        makino.moveTo(p.getX() + 1, p.getY(), p.getZ());
        // The restriction box runs from -8 to 8 in x and z. Eight clicks give eight lines, each
        // different from the one before.
        makino.setup("Makino", FooshaFolk.PEOPLE[0].look(), new int[] {-8, -8, 8, 8}, true);
        level.addFreshEntity(makino);
        String last = "";
        for (int i = 0; i < 8; i++) {
            List<String> told = click(makino, InteractionHand.MAIN_HAND);
            assertEquals(1, told.size());
            assertTrue(told.get(0).matches("<Makino> [A-Z].*"), told.get(0));
            assertNotEquals(last, told.get(0));
            last = told.get(0);
        }
        // The off hand gets no reply.
        assertTrue(click(makino, InteractionHand.OFF_HAND).isEmpty());
        // x 8 lies on the box's edge and inside it, while x 9 is outside.
        assertTrue(makino.isWithinRestriction(new BlockPos(8, -60, -8)));
        assertFalse(makino.isWithinRestriction(new BlockPos(9, -60, 0)));

        TownsfolkEntity luffy = near(ModEntities.TOWNSFOLK.get(), -1);
        // Given no box, the Kid Luffy setup wears a straw hat and is a baby.
        luffy.setup("Kid Luffy", FooshaFolk.PEOPLE[30].look(), null, true);
        assertTrue(luffy.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.STRAW_HAT.get()));
        assertTrue(luffy.isBaby());
    }

    InteractionResult use(ServerPlayer who, BlockPos pos) {
        // Uses an empty hand on the top face of pos, as a right click on the block would.
        return who.gameMode.useItemOn(who, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void stoolsSeatOneAtATime() {
        BlockPos stool = p.blockPosition().east(2);
        level.setBlock(stool, ModBlocks.BAR_STOOL.get().defaultBlockState(), 3);
        ServerPlayer other = PlayRig.other(host, "Other");
        other.setShiftKeyDown(true);
        assertEquals(InteractionResult.PASS, use(other, stool), "sneaking does not sit");
        assertTrue(use(p, stool).consumesAction());
        assertTrue(p.getVehicle() instanceof SeatEntity);
        // The seat rides 13/16 of a block above the stool's base.
        assertEquals(stool.getY() + 13 / 16.0, p.getVehicle().getY(), 1e-6);
        other.setShiftKeyDown(false);
        assertEquals(InteractionResult.PASS, use(other, stool), "taken");
        assertFalse(other.isPassenger());

        // Removing the block unseats the rider by the next tick.
        level.removeBlock(stool, false);
        host.tick(1);
        assertFalse(p.isPassenger(), "the seat goes with its block");
    }

    @Test
    void goaKingKeepsHisThroneAndGuardsHuntPirates() {
        p.setGameMode(GameType.CREATIVE);
        // The palace box spans -20 to 20 in x and z.
        int[] palace = {-20, -20, 20, 20};
        BlockPos throne = p.blockPosition().east(3);
        level.setBlock(throne, ModBlocks.ROYAL_THRONE.get().defaultBlockState(), 3);
        TownsfolkEntity king = near(ModEntities.TOWNSFOLK.get(), 8);
        king.setupGoa(GoaFolk.KING, TownsfolkEntity.KING, TownsfolkEntity.GOA_PALACE, palace, throne);
        // Within 20 ticks the king is back on a seat at his throne.
        host.tick(20);
        assertTrue(king.getVehicle() instanceof SeatEntity, "back on his throne");
        assertEquals("King of Goa", king.getName().getString());

        TownsfolkEntity guard = near(ModEntities.TOWNSFOLK.get(), -3);
        guard.setupGoa(GoaFolk.GUARDS[0], TownsfolkEntity.GUARD, TownsfolkEntity.GOA_PALACE, palace, guard.blockPosition());
        // A guard gets 30 health and a marine sword, and within 40 ticks targets a pirate eight
        // blocks west.
        assertEquals(30F, guard.getHealth());
        assertTrue(guard.getMainHandItem().is(ModItems.MARINE_SWORD.get()));
        SeafarerEntity pirate = near(ModEntities.PIRATE.get(), -8);
        host.tick(40);
        assertSame(pirate, guard.getTarget());
    }

    @Test
    void reviveBodiesPassBlowsToTheirOwner() {
        ServerPlayer other = PlayRig.other(host, "Other");
        BodyEntity projection = BodyEntity.create(p, 1, 0);
        level.addFreshEntity(projection);
        // A projection of the player takes a blow of 5 and passes it on, so the owner drops from
        // 20 to 15.
        assertTrue(projection.hurt(other.damageSources().playerAttack(other), 5F));
        assertEquals(15F, p.getHealth(), 0.01F);
        host.tick(1);
        assertTrue(projection.isRemoved(), "no soul walk, no projection");
    }
}
