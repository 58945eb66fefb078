/*
 * Maps namespaced entity id strings, such as "minecraft:zombie", to a count of voice lines, built
 * once by Map.ofEntries when the class initializes. Every count lies between 2 and 8. The map is
 * unmodifiable, so put or remove throws UnsupportedOperationException. A duplicate key among the
 * entries would throw IllegalArgumentException during class initialization, failing every later
 * use of the class. An id with no entry gives null from get, so callers wanting a default need
 * getOrDefault or a null check. Iteration order of this map is unspecified, so the grouping
 * comments in the source say nothing about the order in which entries are visited.
 */
package net.cynelix.profile;

/**
 * How many voice lines each entity id has.
 */
final class VoiceLines {
    /** Entity id to how many lines it was given. */
    static final java.util.Map<String, Integer> COUNTS = java.util.Map.ofEntries(
        // This mod's own.
        java.util.Map.entry("onepiece:chopper", 8),
        java.util.Map.entry("onepiece:laboon", 5),
        // The undead.
        java.util.Map.entry("minecraft:zombie", 5),
        java.util.Map.entry("minecraft:husk", 3),
        java.util.Map.entry("minecraft:drowned", 3),
        java.util.Map.entry("minecraft:skeleton", 5),
        java.util.Map.entry("minecraft:stray", 3),
        java.util.Map.entry("minecraft:wither_skeleton", 3),
        java.util.Map.entry("minecraft:zombie_villager", 3),
        java.util.Map.entry("minecraft:phantom", 3),
        // The dangerous.
        java.util.Map.entry("minecraft:creeper", 5),
        java.util.Map.entry("minecraft:spider", 4),
        java.util.Map.entry("minecraft:cave_spider", 3),
        java.util.Map.entry("minecraft:enderman", 4),
        java.util.Map.entry("minecraft:witch", 3),
        java.util.Map.entry("minecraft:slime", 3),
        java.util.Map.entry("minecraft:magma_cube", 3),
        java.util.Map.entry("minecraft:silverfish", 3),
        java.util.Map.entry("minecraft:endermite", 3),
        // Nether, and the rest of the hostiles.
        java.util.Map.entry("minecraft:blaze", 3),
        java.util.Map.entry("minecraft:ghast", 3),
        java.util.Map.entry("minecraft:guardian", 3),
        java.util.Map.entry("minecraft:elder_guardian", 3),
        java.util.Map.entry("minecraft:warden", 3),
        java.util.Map.entry("minecraft:shulker", 3),
        java.util.Map.entry("minecraft:vex", 3),
        java.util.Map.entry("minecraft:pillager", 3),
        java.util.Map.entry("minecraft:vindicator", 3),
        java.util.Map.entry("minecraft:evoker", 3),
        java.util.Map.entry("minecraft:ravager", 3),
        java.util.Map.entry("minecraft:piglin", 3),
        java.util.Map.entry("minecraft:piglin_brute", 3),
        java.util.Map.entry("minecraft:zombified_piglin", 3),
        java.util.Map.entry("minecraft:hoglin", 3),
        java.util.Map.entry("minecraft:zoglin", 3),
        java.util.Map.entry("minecraft:breeze", 3),
        java.util.Map.entry("minecraft:bogged", 3),
        java.util.Map.entry("minecraft:wither", 3),
        java.util.Map.entry("minecraft:ender_dragon", 3),
        // Animals, villagers and golems.
        java.util.Map.entry("minecraft:cow", 4),
        java.util.Map.entry("minecraft:mooshroom", 3),
        java.util.Map.entry("minecraft:pig", 4),
        java.util.Map.entry("minecraft:sheep", 4),
        java.util.Map.entry("minecraft:chicken", 4),
        java.util.Map.entry("minecraft:horse", 4),
        java.util.Map.entry("minecraft:donkey", 3),
        java.util.Map.entry("minecraft:mule", 2),
        java.util.Map.entry("minecraft:llama", 3),
        java.util.Map.entry("minecraft:trader_llama", 2),
        java.util.Map.entry("minecraft:camel", 3),
        java.util.Map.entry("minecraft:wolf", 4),
        java.util.Map.entry("minecraft:cat", 4),
        java.util.Map.entry("minecraft:ocelot", 3),
        java.util.Map.entry("minecraft:parrot", 4),
        java.util.Map.entry("minecraft:rabbit", 3),
        java.util.Map.entry("minecraft:fox", 3),
        java.util.Map.entry("minecraft:bee", 4),
        java.util.Map.entry("minecraft:panda", 3),
        java.util.Map.entry("minecraft:polar_bear", 3),
        java.util.Map.entry("minecraft:goat", 3),
        java.util.Map.entry("minecraft:turtle", 3),
        java.util.Map.entry("minecraft:armadillo", 3),
        java.util.Map.entry("minecraft:frog", 3),
        java.util.Map.entry("minecraft:sniffer", 3),
        java.util.Map.entry("minecraft:strider", 3),
        java.util.Map.entry("minecraft:bat", 3),
        java.util.Map.entry("minecraft:squid", 3),
        java.util.Map.entry("minecraft:glow_squid", 3),
        java.util.Map.entry("minecraft:dolphin", 3),
        java.util.Map.entry("minecraft:cod", 3),
        java.util.Map.entry("minecraft:salmon", 3),
        java.util.Map.entry("minecraft:tropical_fish", 3),
        java.util.Map.entry("minecraft:pufferfish", 3),
        java.util.Map.entry("minecraft:axolotl", 3),
        java.util.Map.entry("minecraft:villager", 5),
        java.util.Map.entry("minecraft:wandering_trader", 3),
        java.util.Map.entry("minecraft:iron_golem", 3),
        java.util.Map.entry("minecraft:snow_golem", 3),
        java.util.Map.entry("minecraft:allay", 3)
    );

    /**
     * The only constructor is private and empty, so no instance is ever made and COUNTS is reached
     * statically; the class itself is package-private, limiting readers to net.cynelix.profile.
     */
    private VoiceLines() {
    }
}
