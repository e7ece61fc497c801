/*
 * Drives the whole plugin through StandInServer. Each test sets or removes the config file, then
 * runs a console script that joins players, ticks the clock, moves players on the flat world and
 * sends commands. It then checks the captured standard output. assertLinesMatch tries plain
 * equality first and then treats the expected line as a regular expression, which is why many
 * expectations end in " .*".
 */
package com.dravinia.petalpath;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.logging.*;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class PetalPathTest {

    /**
     * This must be the file the plugin reads, so the tests assume the plugin is named PetalPath;
     * each run resets it first.
     */
    static final Path CONFIG = Path.of("plugins/PetalPath/config.yml");
    /**
     * Players join at 0.5 65 0.5. GO steps three blocks east and BACK returns, and each is
     * followed by ticks so the plugin's timer gets to run.
     */
    static final String START = "join Alex\ntick 20\n", GO = "move Alex 3.5 65 0.5\ntick 4\n", BACK = "move Alex 0.5 65 0.5\ntick 4\n";
    static final String P = "Alex /petalpath ";

    // Runs the script with this config.yml (null: none); the output lines, less "[Alex] ", match the expected ones.
    static void run(String config, String script, String expected) throws Exception {
        Files.deleteIfExists(CONFIG);
        // createDirectories returns the folder, so this writes CONFIG itself; with null the file
        // stays absent until the plugin creates it.
        if (config != null) Files.writeString(Files.createDirectories(CONFIG.getParent()).resolve("config.yml"), config);
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            StandInServer.run(new StringReader(script));
        } finally {
            System.setOut(console);
        }
        assertLinesMatch(expected.lines(), out.toString("UTF-8").replace("[Alex] ", "").lines());
    }

    @Test
    void enableWritesOrFollowsTheConfig() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        Logger.getLogger("").addHandler(handler);
        run(null, "", "");
        assertTrue(Files.exists(CONFIG));
        run("default-season: winter\ndefault-density: low\nbiome-aware: false\n", "", "");
        handler.flush();
        // (?s) lets .* span lines. The first enable must log the defaults and the second must log
        // the values written above, each followed by the disable line.
        assertTrue(log.toString().matches("(?s).*spring density=medium biome-aware=true.*PetalPath disabled"
                + ".*winter density=low biome-aware=false.*PetalPath disabled.*"));
    }

    @Test
    void trailNeedsAGroundMoveAndJoiningSeedsIt() throws Exception {
        // Only GO yields a particle: standing still, the short step to 3.9 and the airborne spot
        // at y 66.5 add none.
        run(null, START + GO + "tick 4\nmove Alex 3.9 65 0.5\ntick 4\nmove Alex 6.5 66.5 0.5\ntick 4\n",
                "particle CHERRY_LEAVES x8 at 3.50 65.05 0.50");
        run(null, "join Alex\nmove Alex 3.5 65 0.5\ntick 20\n", "particle CHERRY_LEAVES x8 at 3.50 65.05 0.50");
    }

    @Test
    void seasonFromBiomeKeywordsElseDefault() throws Exception {
        run(null, START + "biome snowy_taiga\n" + GO + "biome cherry_grove\n" + BACK + "biome desert\n" + GO + "biome birch_forest\n"
                + BACK, "particle SNOWFLAKE x8 .*\nparticle CHERRY_LEAVES x8 .*\nparticle HAPPY_VILLAGER x8 .*\nparticle COMPOSTER x8 .*");
        // Unknown names fall back to spring and medium, which is why the line shows CHERRY_LEAVES
        // x8.
        run("default-season: x\ndefault-density: x\n", START + GO, "particle CHERRY_LEAVES x8 .*");
    }

    @Test
    void helpAndMistakes() throws Exception {
        run(null, "join Alex\nAlex /petalpath\n/petalpath toggle\n" + P + "x\n", "§dPetalPath §7- footsteps bloom into petals.\n"
                + "§7/petalpath toggle\n§7/petalpath density .*\n§7/petalpath season .*\n"
                + "PetalPath: only players can use this command.\n§cUnknown subcommand. Try /petalpath");
    }

    @Test
    void toggleStopsThenRestartsTheTrail() throws Exception {
        // The move made while the trail was off still counts, so re-enabling emits at the new
        // spot.
        run(null, START + P + "toggle\n" + GO + P + "toggle\ntick 4\n",
                "§7PetalPath disabled.*\n§aPetalPath enabled.*\nparticle CHERRY_LEAVES x8 at 3.50 65.05 0.50");
    }

    @Test
    void densitySetsTheCount() throws Exception {
        // Density maps low to 3, medium to 8 and high to 18, and the names ignore case.
        run(null, START + P + "density low\n" + GO + P + "density HIGH\n" + BACK + P + "density\n" + P + "density x\n",
                "§aDensity set to §flow\nparticle CHERRY_LEAVES x3 .*\n§aDensity set to §fhigh\nparticle CHERRY_LEAVES x18 .*\n"
                + "§cUsage: /petalpath density .*\n§cInvalid density.*");
    }

    @Test
    void seasonChoiceWinsOverTheBiome() throws Exception {
        run(null, START + "biome desert\n" + P + "season winter\n" + GO + P + "season\n" + P + "season x\n",
                "§dSeason set to §fwinter§7 (SNOWFLAKE)\nparticle SNOWFLAKE x8 .*\n§cUsage: /petalpath season .*\n§cInvalid season.*");
    }

    @Test
    void onlyOperatorsGetTheNotice() throws Exception {
        // Only the operator gets the notice; its "[Op] " prefix stays because only "[Alex] " is
        // stripped.
        run(null, "join Op op\njoin Bea\n", "[Op] §dPetalPath §7by Dravinia is running on this server.");
    }
}
