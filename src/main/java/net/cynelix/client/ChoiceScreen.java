/*
 * Draws an unescapable, non-pausing parchment panel where the player picks a race and then an
 * affiliation, and sends both to the server. Each frame, render clears the shared PirateUi and
 * adds every button again, so mouseClicked, which offers the click to ui.click before the base
 * screen, acts on the buttons drawn last. The fields race and affiliation hold the picks between
 * frames. The affiliation buttons and the confirm button depend on the current race.
 */
package net.cynelix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.profile.Affiliation;
import net.cynelix.profile.ProfileServer;
import net.cynelix.profile.Race;

/**
 * The race + affiliation choice. Not escapable — the
 * identity question has an answer.
 */
public class ChoiceScreen extends Screen {

    private final PirateUi ui = new PirateUi();
    private Race race;
    private Affiliation affiliation;

    /**
     * Keeps the rule that a stored affiliation is allowed for the stored race: picking a race that
     * the earlier affiliation rejects clears that affiliation, so the player must choose it again.
     */
    private void pickRace(Race r) {
        race = r;
        if (affiliation != null && !affiliation.allows(r)) {
            affiliation = null; // clear a now-invalid affiliation pick
        }
    }

    public ChoiceScreen() {
        super(Component.translatable("profile.onepiece.choose_title"));
    }

    private static final int COLUMNS = 4;

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        ui.clear();
        // The panel is at most 340 px wide and narrows on small screens to leave a 10 px margin on
        // each side.
        int w = Math.min(340, width - 20);
        int cx = width / 2;

        Race[] races = Race.values();
        Affiliation[] affs = Affiliation.values();
        // The race grid gains one trailing "random" button.
        int rows = (races.length + 1 + COLUMNS - 1) / COLUMNS;
        // Descriptions wrap to the inner width and are empty lists until something is picked, so
        // they add no height before a choice.
        List<FormattedCharSequence> raceLines = race == null ? List.of()
                : font.split(Component.translatable("race.onepiece."
                        + race.id() + ".description"), w - 40);
        List<FormattedCharSequence> affLines = affiliation == null ? List.of()
                : font.split(Component.translatable("affiliation.onepiece."
                        + affiliation.id() + ".description"), w - 40);
        // Twenty pixels are reserved for the hunted-race notice, which is two 10 px lines when
        // shown.
        int hunted = race != null && !race.canBeMarine() ? 20 : 0;
        // This total repeats, step by step, the vertical advances made while drawing below, so any
        // change to the layout must change both.
        int content = 54 + rows * 20 + 6 + raceLines.size() * 10 + 10
                + 12 + 18 + 6 + hunted + affLines.size() * 10 + 14 + 20 + 14;
        int h = Math.min(Math.max(220, content), height - 20);
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        PirateUi.parchment(g, x, y, w, h);

        PirateUi.centred(g, font, title, cx, y + 14, 2f, -12901614);

        // Races — a grid of COLUMNS buttons per row.
        PirateUi.centred(g, font, Component.translatable("profile.onepiece.race"),
                cx, y + 42, 1f, -7464174);
        // Each grid cell is bw wide; the +1 offset and bw - 2 width leave a 2 px gap between
        // neighbours.
        int bw = (w - 40) / COLUMNS;
        int by = y + 54;
        for (int i = 0; i < races.length; i++) {
            Race r = races[i];
            // Index i maps to column i % COLUMNS and row i / COLUMNS, so with four columns i = 5
            // lands in column 1 of row 1.
            ui.button(g, font, x + 20 + (i % COLUMNS) * bw + 1, by + (i / COLUMNS) * 20,
                    bw - 2, 18, r.displayName(), race == r, true, mouseX, mouseY,
                    () -> pickRace(r));
        }
        int ri = races.length;
        ui.button(g, font, x + 20 + (ri % COLUMNS) * bw + 1, by + (ri / COLUMNS) * 20,
                bw - 2, 18, Component.translatable("profile.onepiece.random_race"),
                false, true, mouseX, mouseY, () -> {
                    // When more than one race exists, the current race is removed from the pool,
                    // so a reroll always changes the pick.
                    List<Race> pool = new ArrayList<>(List.of(races));
                    if (race != null && pool.size() > 1) pool.remove(race);
                    pickRace(pool.get(new Random().nextInt(pool.size())));
                });
        // rows counts the random button too: with 7 races the grid holds 8 cells, giving (8 + 3) /
        // 4 = 2 rows, and this line starts the text 6 px below them.
        int ly = by + rows * 20 + 6;
        for (FormattedCharSequence line : raceLines) {
            g.drawString(font, line, cx - font.width(line) / 2, ly, -8758726, false);
            ly += 10;
        }
        ly += 10;

        // Affiliations — only those allowed for the chosen race are enabled.
        PirateUi.centred(g, font, Component.translatable("profile.onepiece.affiliation"),
                cx, ly, 1f, -7464174);
        // All affiliations share a single row, so the inner width is divided evenly among them.
        int aw = (w - 40) / affs.length;
        for (int i = 0; i < affs.length; i++) {
            Affiliation a = affs[i];
            ui.button(g, font, x + 20 + i * aw + 1, ly + 12, aw - 2, 18,
                    Component.translatable("affiliation.onepiece." + a.id()),
                    affiliation == a, a.allows(race), mouseX, mouseY, () -> affiliation = a);
        }
        // Steps past the label and the button row, matching the 12 + 18 + 6 counted in content.
        ly += 12 + 18 + 6;
        if (race != null && !race.canBeMarine()) {
            for (FormattedCharSequence line : font.split(
                    Component.translatable("profile.onepiece.hunted_race_choice",
                    race.displayName()), w - 40)) {
                g.drawString(font, line, cx - font.width(line) / 2, ly, -7464174, false);
                ly += 10;
            }
        }
        for (FormattedCharSequence line : affLines) {
            g.drawString(font, line, cx - font.width(line) / 2, ly, -8758726, false);
            ly += 10;
        }

        // The send handler reads race.id() and affiliation.id(), so it depends on this flag being
        // false until both are set and compatible.
        boolean ready = race != null && affiliation != null && affiliation.allows(race);
        // The confirm button is pinned 34 px above the panel's bottom edge, not placed after the
        // text flow.
        ui.button(g, font, cx - 60, y + h - 34, 120, 20,
                Component.translatable("profile.onepiece.set_sail"), false, ready,
                mouseX, mouseY, () -> {
                    PacketDistributor.sendToServer(
                            new ProfileServer.Choose(race.id(), affiliation.id()));
                    onClose();
                });
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The panel's buttons get the click first; only when none takes it does the base screen
        // handle it.
        return ui.click(mouseX, mouseY) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false; // the identity choice has an answer
    }

    @Override
    public boolean isPauseScreen() {
        return false; // the world goes on without you
    }
}
