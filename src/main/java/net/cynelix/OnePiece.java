/*
 * Mod entry point: the loader constructs this class once and passes in the mod event bus and
 * container. The constructor registers the client config, then passes the mod bus to each
 * feature's register method in the order written. It also adds one game-bus listener that attaches
 * every command tree whenever commands are registered. The only shared state is the mod id and
 * logger constants.
 */
package net.cynelix;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.cynelix.block.LootChests;
import net.cynelix.block.ModBlocks;
import net.cynelix.cannon.Cannons;
import net.cynelix.command.OnePieceCommands;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.SeafarerSpawner;
import net.cynelix.entity.VanillaMobRule;
import net.cynelix.entity.WildlifeSpawner;
import net.cynelix.fruit.FruitCommands;
import net.cynelix.fruit.FruitItems;
import net.cynelix.fruit.FruitNetwork;
import net.cynelix.fruit.FruitServer;
import net.cynelix.fx.ModParticles;
import net.cynelix.haki.HakiCommands;
import net.cynelix.haki.HakiNetwork;
import net.cynelix.haki.HakiServer;
import net.cynelix.item.MeitoServer;
import net.cynelix.item.ModItems;
import net.cynelix.item.ModMusic;
import net.cynelix.item.ModTabs;
import net.cynelix.item.WildlifeItems;
import net.cynelix.material.Materials;
import net.cynelix.profile.BountyBoard;
import net.cynelix.profile.CrewServer;
import net.cynelix.profile.ProfileCommands;
import net.cynelix.profile.ProfileServer;
import net.cynelix.profile.RaceTraits;
import net.cynelix.quest.AlvidaShip;
import net.cynelix.quest.QuestServer;
import net.cynelix.ship.ModShips;
import net.cynelix.trade.TradeServer;
import net.cynelix.worldgen.BuildSpawnRules;
import net.cynelix.worldgen.ModWorldgen;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod(OnePiece.MODID)
public class OnePiece
{
    // Define mod id in a common place for everything to reference
    public static final String MODID = "onepiece";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

    // The constructor for the mod class is the first code that is run when your mod is loaded.
    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public OnePiece(IEventBus modEventBus, ModContainer modContainer)
    {
        // Client preferences live in the 'config' folder.
        modContainer.registerConfig(ModConfig.Type.CLIENT, OnePieceConfig.CLIENT_SPEC);

        // Calls given modEventBus hook into mod loading through it; the calls with no argument get
        // no bus here, so each one decides inside itself where it hooks in.
        ModBlocks.register(modEventBus);
        ModEntities.register(modEventBus);
        SeafarerSpawner.register();
        WildlifeSpawner.register();
        VanillaMobRule.register();
        ModParticles.register(modEventBus);
        ModWorldgen.register(modEventBus);
        HakiServer.register(modEventBus);
        HakiNetwork.register(modEventBus);
        FruitItems.register(modEventBus);
        ModItems.register(modEventBus);
        WildlifeItems.register(modEventBus);
        MeitoServer.register(modEventBus);
        BountyBoard.register();
        ModMusic.register(modEventBus);
        ModTabs.register(modEventBus);
        ModShips.register(modEventBus);
        Cannons.register(modEventBus);
        Materials.register(modEventBus);
        FruitServer.register(modEventBus);
        LootChests.register();
        FruitNetwork.register(modEventBus);
        ProfileServer.register(modEventBus);
        RaceTraits.register(modEventBus);
        CrewServer.register(modEventBus);
        TradeServer.register(modEventBus);
        QuestServer.register(modEventBus);
        AlvidaShip.register();
        // Adds four listeners to the game bus: one pushes boats, players and dropped items along
        // current rocks before each entity tick; one moves falling boats and players into the
        // Grand Line after the tick; one vetoes natural spawns near a wall; one discards stray
        // mobs on a wall's footprint.
        RedLineEvents.register();
        BuildSpawnRules.register();

        // Register the commands
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> {
            // Runs each time RegisterCommandsEvent fires, so the trees are rebuilt on every
            // command reload; all six calls share the same dispatcher.
            OnePieceCommands.register(e.getDispatcher());
            HakiCommands.register(e.getDispatcher());
            FruitCommands.register(e.getDispatcher());
            ProfileCommands.register(e.getDispatcher());
            // TradeServer and QuestServer are registered twice: once on the mod bus above and once
            // here for their commands.
            TradeServer.registerCommands(e.getDispatcher());
            QuestServer.registerCommands(e.getDispatcher());
        });
    }
}
