package net.cynelix.material;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.block.Kit;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.PowerDummy;
import net.cynelix.fruit.DevilFruit;
import net.cynelix.fruit.FruitServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SeastoneAndMetalTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        level = host.server().overworld();
    }

    private <T extends LivingEntity> T spawn(EntityType<T> type) {
        T e = type.create(level);
        e.moveTo(dev.getX() + 1.5, dev.getY(), dev.getZ(), 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    private ServerPlayer fruitUser(String name) {
        ServerPlayer p = host.addPlayer(name);
        FruitServer.get(p).setLevel(DevilFruit.GUM_GUM, 1);
        return p;
    }

    @Test
    void amberLeadBladesPoisonWhatTheyHit() {
        ServerPlayer ann = host.addPlayer("Ann");
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("onepiece", "liquor_iron_katana"))));
        host.tick(1);
        dev.attack(ann);
        assertNull(ann.getEffect(MobEffects.POISON));
        ann.setHealth(20);
        host.tick(20);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("onepiece", "amber_lead_kanabo"))));
        host.tick(1);
        dev.attack(ann);
        assertEquals(80, ann.getEffect(MobEffects.POISON).getDuration());
    }

    @Test
    void seastoneHeldOrStoodOnDrainsFruitUsersOnly() {
        // The data pack's onepiece:seastone tags.
        ((Holder.Reference<net.minecraft.world.item.Item>) BuiltInRegistries.ITEM.wrapAsHolder(Materials.SEASTONE.get()))
                .addTag(Seastone.ITEMS);
        ((Holder.Reference<net.minecraft.world.level.block.Block>) BuiltInRegistries.BLOCK.wrapAsHolder(Materials.SEASTONE_BLOCK.get()))
                .addTag(Seastone.BLOCKS);
        ServerPlayer ann = fruitUser("Ann");
        ann.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Materials.SEASTONE.get()));
        dev.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Materials.SEASTONE.get()));
        host.tick(5);
        assertTrue(Seastone.drained(ann));
        assertFalse(Seastone.drained(dev), "no fruit, nothing to drain");

        ann.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        host.tick(40);
        assertFalse(Seastone.drained(ann), "the drain runs out once contact ends");
        Kit.set(level, BlockPos.containing(ann.position()).below(), Materials.SEASTONE_BLOCK.get());
        host.tick(5);
        assertTrue(Seastone.drained(ann), "standing on seastone");
    }

    @Test
    void jitteHitDrainsAFruitUser() {
        ServerPlayer ann = fruitUser("Ann");
        ServerPlayer bob = host.addPlayer("Bob");
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Materials.SEASTONE_JITTE.get()));
        host.tick(1);
        dev.attack(ann);
        dev.attack(bob);
        assertEquals(80, ann.getEffect(Seastone.DRAINED).getDuration());
        assertFalse(bob.hasEffect(Seastone.DRAINED));
    }

    @Test
    void cuffsHoldTheWeakAndBreakOnTheStrong() {
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Materials.SEASTONE_CUFFS.get(), 2));
        PowerDummy strong = spawn(ModEntities.POWER_DUMMY.get());
        strong.setPower(1000);
        Kit.told(dev);
        dev.interactOn(strong, InteractionHand.MAIN_HAND);
        assertEquals(List.of("item.onepiece.seastone_cuffs.too_strong"), Kit.told(dev));
        assertFalse(strong.hasEffect(Seastone.CUFFED));
        assertEquals(2, dev.getMainHandItem().getCount());
        assertTrue(dev.getCooldowns().isOnCooldown(Materials.SEASTONE_CUFFS.get()));

        // Something with no power reading is cuffed for sure, and the cuffs stay on it.
        LivingEntity boar = spawn(ModEntities.WILD_BOAR.get());
        dev.interactOn(boar, InteractionHand.MAIN_HAND);
        assertEquals(Seastone.CUFF_TICKS, boar.getEffect(Seastone.CUFFED).getDuration());
        assertEquals(1, dev.getMainHandItem().getCount());

        // Cuffed hands cannot strike.
        ServerPlayer ann = host.addPlayer("Ann");
        ann.addEffect(new MobEffectInstance(Seastone.CUFFED, 100));
        ann.attack(dev);
        assertEquals(dev.getMaxHealth(), dev.getHealth());
        assertEquals(List.of("item.onepiece.seastone_cuffs.cuffed"), Kit.told(ann).stream()
                .filter(s -> s.startsWith("item.onepiece.seastone_cuffs")).toList());
    }
}
