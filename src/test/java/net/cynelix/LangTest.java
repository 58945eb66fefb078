/*
 * Checks that every translation key the mod can ask for is present in the language the game has
 * loaded. It starts the game host, then collects keys into one shared sorted set from several
 * sources: the mod's registry entries and damage types, its enums and records, quest and character
 * dialogue counts, two private tables read by reflection, literal keys found by a regex scan of
 * the Java sources, and biome, world preset and jukebox song data files. The helpers turn
 * components into keys, expand a prefix and a count into numbered keys, and read static fields.
 */
package net.cynelix;

import static org.junit.jupiter.api.Assertions.*;

import example.OnePieceHost;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.cynelix.entity.ChopperForm;
import net.cynelix.entity.FooshaFolk;
import net.cynelix.fruit.Ability;
import net.cynelix.fruit.DevilFruit;
import net.cynelix.haki.HakiType;
import net.cynelix.item.Meito;
import net.cynelix.material.DialItem;
import net.cynelix.material.MetalWeaponItem;
import net.cynelix.profile.*;
import net.cynelix.quest.Quest;
import net.cynelix.quest.StoryCharacter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

class LangTest {
    /** A key written whole in the code (a prefix ends in '.' or '_'), or a game rule's name. */
    private static final Pattern WRITTEN = Pattern.compile("\"([a-zA-Z]+\\.onepiece(?:\\.\\w*[a-zA-Z0-9])+"
            + "|key\\.categories\\.onepiece|chopper(?:\\.\\w*[a-zA-Z0-9])+)\"|GameRules\\.register\\(\\s*\"(\\w+)\"");

    @Test
    void everyKeyTheModBuildsIsInTheEnglishFile() throws Exception {
        // The host must start first, so that the registries are filled and a server exists for the
        // damage type lookup below.
        OnePieceHost host = OnePieceHost.start();
        // A TreeSet drops duplicates from overlapping sources and keeps the failure list sorted.
        Set<String> keys = new TreeSet<>();
        // What the registries name.
        for (Registry<?> registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            for (ResourceLocation id : registry.keySet()) {
                // Only ids in the mod's namespace count; vanilla entries in the same registries
                // are skipped.
                if (!id.getNamespace().equals(OnePiece.MODID)) continue;
                // Each registry entry gets its description key by its type; anything that is not
                // an item, block, entity type or effect is cast to a creative tab, and the tab's
                // display name must be translatable.
                keys.add(registry.get(id) instanceof Item i ? i.getDescriptionId() : registry.get(id) instanceof Block b
                        ? b.getDescriptionId() : registry.get(id) instanceof EntityType<?> e ? e.getDescriptionId()
                        : registry.get(id) instanceof MobEffect m ? m.getDescriptionId()
                        : key(((CreativeModeTab) registry.get(id)).getDisplayName()));
            }
        }
        // Damage types are data-driven, so they are read from the running server's registry access
        // rather than from the built-in registries.
        Registry<DamageType> damage = host.server().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        for (ResourceLocation id : damage.keySet()) {
            if (!id.getNamespace().equals(OnePiece.MODID)) continue;
            keys.add("death.attack." + damage.get(id).msgId());
            // Each damage type needs both its plain death message and the .player variant.
            keys.add("death.attack." + damage.get(id).msgId() + ".player");
        }
        // What the enums and records name.
        List<Component> names = new ArrayList<>();
        for (DevilFruit f : DevilFruit.values()) names.add(f.displayName());
        for (Ability a : Ability.values()) names.add(a.displayName());
        for (HakiType h : HakiType.values()) names.add(h.displayName());
        for (MinkSpecies m : MinkSpecies.values()) names.add(m.displayName());
        for (ChopperForm f : ChopperForm.values()) names.add(f.displayName());
        for (Race r : Race.values()) {
            names.add(r.displayName());
            // Descriptions have no component of their own; their key is the name key with
            // ".description" appended.
            names.add(Component.translatable(key(r.displayName()) + ".description"));
        }
        for (Affiliation a : Affiliation.values()) {
            names.add(a.displayName());
            names.add(Component.translatable(key(a.displayName()) + ".description"));
        }
        for (Origin o : Origin.values()) {
            names.add(o.displayName());
            names.add(Component.translatable(key(o.displayName()) + ".description"));
        }
        for (Quest q : Quest.all()) {
            names.add(q.title());
            for (int i = 0; i < q.steps().size(); i++) names.add(q.objective(i));
            // The quest returns a line count, so a count of 3 expects keys ending in offer.0,
            // offer.1 and offer.2.
            lines(keys, "quest.onepiece." + q.id() + ".offer.", q.offer());
            lines(keys, "quest.onepiece." + q.id() + ".waiting.", q.waiting());
            lines(keys, "quest.onepiece." + q.id() + ".finish.", q.finish());
            lines(keys, "quest.onepiece." + q.id() + ".after.", q.after());
        }
        for (String id : StoryCharacter.ids()) {
            StoryCharacter c = StoryCharacter.get(id);
            names.add(c.name());
            lines(keys, "character.onepiece." + id + ".idle.", c.idleLines());
            lines(keys, "crewmate.onepiece." + id + ".", c.crewLines());
        }
        // Every collected name must be a translatable component, or the cast in key fails the
        // test.
        names.forEach(name -> keys.add(key(name)));
        for (DevilFruit f : DevilFruit.values()) keys.add("fruit.onepiece.eaten." + f.id());
        for (HakiType h : HakiType.values()) keys.add("haki.onepiece.unlocked_" + h.id());
        for (Meito m : Meito.values()) {
            keys.add("item.onepiece." + m.id + ".desc");
            keys.add("meito.onepiece.grade." + m.grade.name().toLowerCase(Locale.ROOT));
            // Blades with trait NONE show no trait line, so no key is expected for them.
            if (m.trait != Meito.Trait.NONE) keys.add("meito.onepiece.trait." + m.trait.name().toLowerCase(Locale.ROOT));
        }
        for (DialItem.Type t : DialItem.Type.values()) {
            keys.add("item.onepiece." + t.id + "_dial.desc");
            keys.add("item.onepiece.dial.source." + t.source.name().toLowerCase(Locale.ROOT));
            // Only sources other than BLOWS get a no_source message.
            if (t.source != DialItem.Source.BLOWS) keys.add("item.onepiece.dial.no_source." + t.source.name().toLowerCase(Locale.ROOT));
        }
        for (MetalWeaponItem.Metal m : MetalWeaponItem.Metal.values()) keys.add("item.onepiece." + m.id + "_weapon.desc");
        for (String t : CrewData.TITLES) keys.add("crew.onepiece.title_" + t);
        keys.add("crew.onepiece.title_" + CrewData.CREWMATE);
        keys.add("crew.onepiece.title_" + CrewData.CAPTAIN);
        for (FooshaFolk.Person p : FooshaFolk.PEOPLE) {
            String talk = FooshaFolk.talk(p.name());
            // An empty talk id means that person has no dialogue lines.
            if (!talk.isEmpty()) lines(keys, "townsfolk.onepiece.talk." + talk + ".", FooshaFolk.lines(talk));
        }
        // RANKS is a private static String array, read by reflection because the class does not
        // expose it.
        for (String rank : (String[]) hidden(ProfileData.class, "RANKS")) keys.add("rank.onepiece." + rank);
        @SuppressWarnings("unchecked")
        Map<String, Integer> voices = (Map<String, Integer>) hidden(Class.forName("net.cynelix.profile.VoiceLines"), "COUNTS");
        // Mob type ids use ':' between namespace and path, so a type "a:b" with count 2 expects
        // ".a.b.0" and ".a.b.1".
        voices.forEach((type, n) -> lines(keys, "race.onepiece.voice.mob." + type.replace(':', '.') + ".", n));
        // What the code and the data write out.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            // The path is relative, so the test must run with the project root as its working
            // directory.
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                // Group 1 holds a quoted literal key under an onepiece namespace, the key
                // category, or a chopper key; group 2 holds a game rule name, which becomes
                // "gamerule." plus that name.
                Matcher m = WRITTEN.matcher(Files.readString(file));
                while (m.find()) keys.add(m.group(1) != null ? m.group(1) : "gamerule." + m.group(2));
            }
        }
        Path data = Path.of("src/main/resources/data/onepiece");
        for (String kind : new String[]{"worldgen/biome", "worldgen/world_preset"}) {
            try (Stream<Path> files = Files.list(data.resolve(kind))) {
                // The file name without ".json" is the biome or preset id, so foo.json in the
                // biome folder expects biome.onepiece.foo.
                files.forEach(f -> keys.add((kind.endsWith("biome") ? "biome.onepiece." : "generator.onepiece.")
                        + f.getFileName().toString().replace(".json", "")));
            }
        }
        try (Stream<Path> files = Files.list(data.resolve("jukebox_song"))) {
            for (Path f : files.toList()) {
                // Every "translate" value in a song file is taken as a key, wherever it sits in
                // the JSON.
                Matcher m = Pattern.compile("\"translate\"\\s*:\\s*\"([^\"]+)\"").matcher(Files.readString(f));
                while (m.find()) keys.add(m.group(1));
            }
        }

        // Guards against a vacuous pass: if collection silently found little, the check below
        // would succeed on nearly nothing.
        assertTrue(keys.size() > 1000, "found " + keys.size());
        // Comparing with an empty list makes a failure print exactly the missing keys.
        assertEquals(List.of(), keys.stream().filter(k -> !Language.getInstance().has(k)).toList());
    }

    private static String key(Component name) {
        // Throws ClassCastException for a component that is not translatable.
        return ((TranslatableContents) name.getContents()).getKey();
    }

    private static void lines(Set<String> keys, String prefix, int count) {
        // A count of zero adds nothing.
        for (int i = 0; i < count; i++) keys.add(prefix + i);
    }

    private static Object hidden(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null works only for static fields.
        return field.get(null);
    }
}
