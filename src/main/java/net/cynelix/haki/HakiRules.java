package net.cynelix.haki;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Regles de jeu du Haki exposees en gamerules : tete traitee a part du
 * corps, transparence de l'armement, visuels conquerants et KO conquerant.
 * Les regles sont autoritaires pour le serveur et copiees chez chaque joueur
 * pour le rendu client. La transparence envoyee aux clients est bornee cote
 * serveur a 0..100.
 */
public final class HakiRules {
    /**
     * The change callback broadcasts to every online player, so a /gamerule change reaches clients
     * right away.
     */
    public static final GameRules.Key<GameRules.BooleanValue> HEAD_SEPARATE =
            GameRules.register("armamentHeadSeparate", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(true, (s, v) -> broadcast(s)));

    public static final GameRules.Key<GameRules.IntegerValue> TRANSPARENCY =
            GameRules.register("armamentTransparency", GameRules.Category.PLAYER,
                    GameRules.IntegerValue.create(50, (s, v) -> broadcast(s)));

    /** Controle le rendu des auras conquérantes. */
    public static final GameRules.Key<GameRules.BooleanValue> CONQUEROR_VISUALS =
            GameRules.register("conquerorVisuals", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(true, (s, v) -> broadcast(s)));

    /** Autorise le KO conquérant. */
    public static final GameRules.Key<GameRules.BooleanValue> CONQUEROR_KNOCKOUT =
            GameRules.register("conquerorKnockout", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(true));

    /** Copie client des regles recues ; par defaut les valeurs initiales des gamerules. */
    private static boolean clientHeadSeparate = true;
    /**
     * These defaults mirror the gamerule defaults above and apply until the first sync arrives;
     * change both together.
     */
    private static int clientTransparency = 50;
    private static boolean clientConquerorVisuals = true;

    private HakiRules() {}

    static void register() {
        // Resynchronise a chaque connexion.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Change callbacks fire only when a value changes, so a player who joins later gets
            // the full state here.
            if (e.getEntity() instanceof ServerPlayer sp) send(sp);
        });
    }

    /** Vrai si le KO conquérant est autorisé dans ce monde. */
    public static boolean conquerorKnockout(final Level level) {
        // Read directly from the world on each call; this rule has no client copy.
        return level.getGameRules().getBoolean(CONQUEROR_KNOCKOUT);
    }

    private static HakiNetwork.HakiRulesSync current(MinecraftServer s) {
        GameRules r = s.getGameRules();
        // The transparency gamerule accepts any int, so it is clamped before sending: 150 is sent
        // as 100 and -20 as 0.
        return new HakiNetwork.HakiRulesSync(
                r.getBoolean(HEAD_SEPARATE),
                Math.max(0, Math.min(100, r.getInt(TRANSPARENCY))),
                r.getBoolean(CONQUEROR_VISUALS));
    }

    private static void send(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, current(sp.server));
    }

    private static void broadcast(MinecraftServer s) {
        PacketDistributor.sendToAllPlayers(current(s));
    }

    /** Application cote client des regles recues. */
    public static void receive(HakiNetwork.HakiRulesSync msg) {
        // Runs on the client main thread through enqueueWork in HakiNetwork.
        clientHeadSeparate = msg.headSeparate();
        clientTransparency = msg.transparency();
        clientConquerorVisuals = msg.conquerorVisuals();
    }

    /** Opacite du corps : pleine si la tete est separee, sinon elle suit
     *  le reglage de transparence. */
    public static float bodyOpacity() {
        // With the head separate the body stays fully opaque. Otherwise transparency 50 gives 1 -
        // 0.5 = 0.5 opacity.
        return clientHeadSeparate ? 1.0f : (1.0f - clientTransparency / 100.0f);
    }

    /** Opacite de la tete, pilotee par le reglage de transparence. */
    public static float headOpacity() {
        // Transparency 0 gives 1.0, fully opaque; 100 gives 0.0, fully transparent.
        return 1.0f - clientTransparency / 100.0f;
    }

    /** Vrai si les auras conquérantes doivent être affichées localement. */
    public static boolean conquerorVisuals() {
        return clientConquerorVisuals;
    }
}
