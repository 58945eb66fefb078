package net.cynelix.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.block.Kit;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MeitoTest {
    OnePieceHost host;
    ServerPlayer dev;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
    }

    private ItemStack blade(Meito m) {
        return new ItemStack(MeitoServer.item(m));
    }

    @Test
    void cursedBladeInTheSelectedSlotBringsBadLuck() {
        dev.getInventory().selected = 0;
        dev.getInventory().setItem(0, blade(Meito.SHODAI_KITETSU));
        host.tick(20);
        assertEquals(1, dev.getEffect(MobEffects.UNLUCK).getAmplifier());

        dev.removeAllEffects();
        dev.getInventory().setItem(0, blade(Meito.NIDAI_KITETSU));
        host.tick(20);
        assertEquals(0, dev.getEffect(MobEffects.UNLUCK).getAmplifier());

        dev.removeAllEffects();
        dev.getInventory().selected = 1;
        host.tick(40);
        assertNull(dev.getEffect(MobEffects.UNLUCK), "only the blade in hand curses");
    }

    @Test
    void bladeTraitsShapeMeleeHits() {
        ServerPlayer ann = host.addPlayer("Ann");
        dev.setItemInHand(InteractionHand.MAIN_HAND, blade(Meito.ENMA));
        host.tick(1);
        // Enma draws on its wielder: without armament haki, 15% more for 5 exhaustion.
        float tired = dev.getFoodData().getExhaustionLevel();
        dev.attack(ann);
        assertEquals(20 - 17 * 1.15F, ann.getHealth(), 0.01F);
        assertTrue(dev.getFoodData().getExhaustionLevel() - tired >= 5F);

        // With armament and energy: 30% more, for 8% of the energy.
        HakiServer.get(dev).setLevel(HakiType.ARMAMENT, 1);
        float energy = HakiServer.get(dev).energy();
        ann.setHealth(20);
        host.tick(20);
        dev.attack(ann);
        assertEquals(20 - Math.min(20, 17 * 1.3F), ann.getHealth(), 0.01F);
        assertEquals(energy - HakiServer.get(dev).maxEnergy() * 0.08F, HakiServer.get(dev).energy(), 0.01F);

        // A cursed blade bites a wielder too weak to master it.
        ann.setHealth(20);
        dev.setItemInHand(InteractionHand.MAIN_HAND, blade(Meito.NIDAI_KITETSU));
        host.tick(20);
        Kit.told(dev);
        float health = dev.getHealth();
        dev.attack(ann);
        assertEquals(health - 3, dev.getHealth(), 0.01F);
        assertTrue(Kit.told(dev).contains("meito.onepiece.curse_bites"));
    }

    @Test
    void carriedBladesAreSentInFirstSeenOrder() {
        dev.getInventory().setItem(3, blade(Meito.YORU));
        dev.setItemInHand(InteractionHand.OFF_HAND, blade(Meito.ENMA));
        host.tick(5);
        MeitoServer.Carried last = last(dev);
        assertEquals(dev.getId(), last.entity());
        assertEquals(List.of(Meito.YORU.ordinal(), Meito.ENMA.ordinal()), last.swords());

        dev.getInventory().setItem(0, blade(Meito.WADO_ICHIMONJI));
        host.tick(5);
        assertEquals(List.of(Meito.YORU.ordinal(), Meito.ENMA.ordinal(), Meito.WADO_ICHIMONJI.ordinal()), last(dev).swords(),
                "a new blade goes to the end, not by slot");
        dev.connection.clearSent();
        host.tick(5);
        assertNull(last(dev), "nothing is resent while nothing changes");

        ServerPlayer ann = host.addPlayer("Ann");
        ann.connection.clearSent();
        host.tick(1);
        assertEquals(3, last(ann).swords().size(), "a new watcher is told what Dev carries");
    }

    private static MeitoServer.Carried last(ServerPlayer p) {
        var sent = p.connection.sentPayloads().stream().filter(MeitoServer.Carried.class::isInstance)
                .map(MeitoServer.Carried.class::cast).toList();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}
