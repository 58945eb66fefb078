/*
 * Registers the mod's entity types in a deferred entity-type register under the "onepiece"
 * namespace. Each entry is a holder whose builder supplier runs only when the registry fires;
 * other code resolves it with get(). Two private helpers create the beast and fish types, which
 * differ only in name and size. register() attaches the register to the mod event bus and adds the
 * attribute listener. It must be called during mod setup, before the registry event fires, or the
 * holders never bind.
 */
package net.cynelix.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity types.
 */
public final class ModEntities {

	/**
	 * Must stay declared above every holder. Static fields initialise in textual order, and the
	 * holder initialisers, including the beast() and fish() calls, use this register, which would
	 * still be null if it came later.
	 */
	private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "onepiece");

	/**
	 * Width is a flat 42 blocks, while height comes from the leaned head geometry in LaboonParts.
	 * The highest head corner sits near y -38.55 pixels, so the height is 38.55 / 16 * 24, about
	 * 57.8 blocks. Tracking range is in chunks, and the update interval sends position updates
	 * every 20 ticks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<LaboonEntity>> LABOON =
			ENTITY_TYPES.register("laboon", () -> EntityType.Builder
					.of(LaboonEntity::new, MobCategory.MISC)
					.sized(42f, LaboonParts.HEIGHT_BLOCKS)
					.fireImmune()
					.clientTrackingRange(32).updateInterval(20)
					.build("laboon"));

	/** A 1000-HP test dummy that reports the damage dealt to it. */
	public static final DeferredHolder<EntityType<?>, EntityType<PowerDummy>> POWER_DUMMY =
			ENTITY_TYPES.register("power_dummy", () -> EntityType.Builder
					.of(PowerDummy::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(10)
					.build("power_dummy"));

	/**
	 * The hitbox comes from ChopperForm.BASE, so changing that form's size changes this type too.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ChopperEntity>> CHOPPER =
			ENTITY_TYPES.register("chopper", () -> EntityType.Builder
					.of(ChopperEntity::new, MobCategory.CREATURE)
					.sized(ChopperForm.BASE.width, ChopperForm.BASE.height)
					.clientTrackingRange(10)
					.build("chopper"));

	/** See {@link SeatEntity}. */
	public static final DeferredHolder<EntityType<?>, EntityType<SeatEntity>> SEAT =
			ENTITY_TYPES.register("seat", () -> EntityType.Builder
					.of(SeatEntity::new, MobCategory.MISC)
					// Effectively no size.
					.sized(0.001f, 0.001f)
					.noSummon()
					.clientTrackingRange(10)
					.build("seat"));

	/**
	 * Cannot be summoned by command and is never written to disk, in line with OreMarker refusing
	 * to be saved.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<OreMarker>> ORE_MARKER =
			ENTITY_TYPES.register("ore_marker", () -> EntityType.Builder
					.of(OreMarker::new, MobCategory.MISC)
					.sized(0.9f, 0.9f)
					.noSummon()
					.noSave()
					.fireImmune()
					.clientTrackingRange(0)
					.build("ore_marker"));

	public static final DeferredHolder<EntityType<?>, EntityType<SteelBallEntity>> STEEL_BALL =
			ENTITY_TYPES.register("steel_ball", () -> EntityType.Builder
					.<SteelBallEntity>of(SteelBallEntity::new, MobCategory.MISC)
					.sized(0.15f, 0.15f)
					.clientTrackingRange(4)
					.updateInterval(20)
					.build("steel_ball"));

	/** See {@link BodyEntity}. */
	public static final DeferredHolder<EntityType<?>, EntityType<BodyEntity>> BODY =
			ENTITY_TYPES.register("body", () -> EntityType.Builder
					.of(BodyEntity::new, MobCategory.MISC)
					.sized(0.6f, 0.6f)
					.fireImmune()
					.clientTrackingRange(10)
					.build("body"));

	public static final DeferredHolder<EntityType<?>, EntityType<TownsfolkEntity>> TOWNSFOLK =
			ENTITY_TYPES.register("townsfolk", () -> EntityType.Builder
					.of(TownsfolkEntity::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(10)
					.build("townsfolk"));

	/**
	 * Built with the CharacterEntity constructor, but register() gives it the townsfolk attribute
	 * set.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<CharacterEntity>> CHARACTER =
			ENTITY_TYPES.register("character", () -> EntityType.Builder
					.of(CharacterEntity::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(10)
					.build("character"));

	public static final DeferredHolder<EntityType<?>, EntityType<AlvidaEntity>> ALVIDA =
			ENTITY_TYPES.register("alvida", () -> EntityType.Builder
					.of(AlvidaEntity::new, MobCategory.MISC)
					.sized(0.9f, 2f)
					.clientTrackingRange(10)
					.build("alvida"));

	/**
	 * Pirates and marines share the SeafarerEntity class and its attributes; only the registry
	 * name, and so the EntityType an entity reports, tells them apart.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SeafarerEntity>> PIRATE =
			ENTITY_TYPES.register("pirate", () -> EntityType.Builder
					.of(SeafarerEntity::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(10)
					.build("pirate"));

	public static final DeferredHolder<EntityType<?>, EntityType<SeafarerEntity>> MARINE =
			ENTITY_TYPES.register("marine", () -> EntityType.Builder
					.of(SeafarerEntity::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(10)
					.build("marine"));

	// ---- The wildlife -----------------------------------------------------------------------

	public static final DeferredHolder<EntityType<?>, EntityType<WildBeast>> BIG_TIGER =
			beast("big_tiger", 1.9f, 2.9f);

	public static final DeferredHolder<EntityType<?>, EntityType<WildBeast>> WILD_BEAR =
			beast("wild_bear", 2.2f, 3.3f);

	public static final DeferredHolder<EntityType<?>, EntityType<WildBeast>> GIANT_CENTIPEDE =
			beast("giant_centipede", 2.4f, 1.8f);

	public static final DeferredHolder<EntityType<?>, EntityType<WildBeast>> WILD_BOAR =
			beast("wild_boar", 1.3f, 1.6f);

	/**
	 * Unlike the other bird types, this one is in the MONSTER category and has a wider tracking
	 * range of 16 chunks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<WildBird>> MONSTROUS_BIRD =
			ENTITY_TYPES.register("monstrous_bird", () -> EntityType.Builder
					.of(WildBird::new, MobCategory.MONSTER)
					.sized(1.6f, 1.6f)
					.clientTrackingRange(16)
					.build("monstrous_bird"));

	public static final DeferredHolder<EntityType<?>, EntityType<WildBird>> NEWS_COO =
			ENTITY_TYPES.register("news_coo", () -> EntityType.Builder
					.of(WildBird::new, MobCategory.CREATURE)
					.sized(0.6f, 0.9f)
					.clientTrackingRange(10)
					.build("news_coo"));

	public static final DeferredHolder<EntityType<?>, EntityType<BigBirdEntity>> BIG_BIRD =
			ENTITY_TYPES.register("big_bird", () -> EntityType.Builder
					.of(BigBirdEntity::new, MobCategory.CREATURE)
					.sized(1.2f, 3.3f)
					.clientTrackingRange(10)
					.build("big_bird"));

	public static final DeferredHolder<EntityType<?>, EntityType<BigBirdEntity.Chick>> BIG_BIRD_CHICK =
			ENTITY_TYPES.register("big_bird_chick", () -> EntityType.Builder
					.of(BigBirdEntity.Chick::new, MobCategory.CREATURE)
					.sized(0.4f, 0.55f)
					.clientTrackingRange(8)
					.build("big_bird_chick"));

	public static final DeferredHolder<EntityType<?>, EntityType<WildFish>> PANDA_SHARK =
			fish("panda_shark", 1.4f, 1.0f);

	public static final DeferredHolder<EntityType<?>, EntityType<WildFish>> ELEPHANT_TUNA =
			fish("elephant_tuna", 1.4f, 1.3f);

	public static final DeferredHolder<EntityType<?>, EntityType<WildFish>> FLYING_FISH =
			fish("flying_fish", 0.9f, 0.6f);

	/** Registers a wild beast type of the given size. */
	private static DeferredHolder<EntityType<?>, EntityType<WildBeast>> beast(String name, float width, float height) {
		// Each call registers a new name, so every beast name must be unique in this register. All
		// beasts use the WildBeast constructor in the MONSTER category with a 12-chunk tracking
		// range; only the Kind passed to WildBeast.attributes in register() sets their different
		// stats.
		return ENTITY_TYPES.register(name, () -> EntityType.Builder
				.of(WildBeast::new, MobCategory.MONSTER)
				.sized(width, height)
				.clientTrackingRange(12)
				.build(name));
	}

	/** Registers a wild fish type of the given size. */
	private static DeferredHolder<EntityType<?>, EntityType<WildFish>> fish(String name, float width, float height) {
		// Same pattern as beast(), but for WATER_CREATURE types with a 10-chunk range; each
		// species gets its stats from WildFish.attributes with the matching Kind.
		return ENTITY_TYPES.register(name, () -> EntityType.Builder
				.of(WildFish::new, MobCategory.WATER_CREATURE)
				.sized(width, height)
				.clientTrackingRange(10)
				.build(name));
	}

	private ModEntities() {
	}

	public static void register(IEventBus modEventBus) {
		ENTITY_TYPES.register(modEventBus);
		// This event fires after registration, so get() on each holder is valid here. A type whose
		// entity uses attributes needs an entry here; SEAT, ORE_MARKER, STEEL_BALL and BODY are
		// not given one.
		modEventBus.addListener((EntityAttributeCreationEvent event) -> {
			event.put(LABOON.get(), LaboonEntity.createAttributes().build());
			event.put(POWER_DUMMY.get(), PowerDummy.createAttributes().build());
			event.put(CHOPPER.get(), ChopperEntity.createAttributes().build());
			event.put(TOWNSFOLK.get(), TownsfolkEntity.createAttributes().build());
			event.put(CHARACTER.get(), TownsfolkEntity.createAttributes().build());
			event.put(PIRATE.get(), SeafarerEntity.createAttributes().build());
			event.put(ALVIDA.get(), AlvidaEntity.createAttributes().build());
			event.put(MARINE.get(), SeafarerEntity.createAttributes().build());
			// Each beast and fish holder is paired with the Kind of the same species, so a new
			// species needs both a holder above and a line here.
			event.put(BIG_TIGER.get(), WildBeast.attributes(WildBeast.Kind.TIGER).build());
			event.put(WILD_BEAR.get(), WildBeast.attributes(WildBeast.Kind.BEAR).build());
			event.put(GIANT_CENTIPEDE.get(), WildBeast.attributes(WildBeast.Kind.CENTIPEDE).build());
			event.put(WILD_BOAR.get(), WildBeast.attributes(WildBeast.Kind.BOAR).build());
			event.put(MONSTROUS_BIRD.get(), WildBird.monstrousAttributes().build());
			event.put(NEWS_COO.get(), WildBird.cooAttributes().build());
			event.put(BIG_BIRD.get(), BigBirdEntity.attributes().build());
			event.put(BIG_BIRD_CHICK.get(), BigBirdEntity.Chick.attributes().build());
			event.put(PANDA_SHARK.get(), WildFish.attributes(WildFish.Kind.PANDA_SHARK).build());
			event.put(ELEPHANT_TUNA.get(), WildFish.attributes(WildFish.Kind.ELEPHANT_TUNA).build());
			event.put(FLYING_FISH.get(), WildFish.attributes(WildFish.Kind.FLYING_FISH).build());
		});
	}
}
