/*
 * Each test builds a fresh Server, loads the compiled plugin from target/classes, and drives it
 * with the console lines the server's main loop accepts: join, as, quit, rcon or a bare command.
 * System.out is swapped for an in-memory buffer before loading, so every player message, title,
 * sound and log line lands in out. run and tick clear that buffer first and return only the output
 * of their own step. tick advances the scheduler directly, which lets the vote timeout be tested
 * without waiting. The real System.out is restored after every test.
 */
package bridavo.voxPopuli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Runs the plugin as the stand-in server loads it, feeding it console lines as the start command does. */
class VoxPopuliTest {
    /**
     * Every player gets a distinct address, so the rule that a vote needs at least one player on a
     * unique IP is met.
     */
    private static final String[] TWO_PLAYERS = {"join Alice 127.0.0.1", "join Bob 127.0.0.2"};
    private static final String[] THREE_PLAYERS = {"join Alice 127.0.0.1", "join Bob 127.0.0.2", "join Carol 127.0.0.3"};

    /**
     * Captured at construction, before start replaces System.out, so restore can put the console
     * back.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Autoflush makes each println reach the buffer at once. This must come before load so the
        // enable log line is captured for the first test.
        System.setOut(new PrintStream(out, true));
        // Constructing a Server also points the static Bukkit accessor at it, so no players,
        // commands or votes carry over between tests.
        server = new Server();
        // Reads plugin.yml from the build output, so the main classes must be compiled before the
        // tests run.
        server.load(Path.of("target/classes"));
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    /** Runs the lines one by one and returns what was printed to players and the console. */
    private String run(String... lines) {
        // Clearing here also drops the load output, so a test that checks that output must read
        // out before its first run.
        out.reset();
        // Unlike the server's main loop, handle does no trimming or blank-line skipping, so each
        // line must be well formed.
        for (String line : lines) server.handle(line);
        return out.toString();
    }

    private String tick(long ticks) {
        out.reset();
        // The main loop ticks once per 50 ms, so 2400 ticks correspond to the 120-second vote
        // lifetime checked below.
        server.getScheduler().tick(ticks);
        return out.toString();
    }

    /**
     * Each notice line must appear prefixed with the voter's name. The line itself is the failure
     * message, so a failure shows which part was missing. Titles print as "title: main /
     * subtitle", so matching the main part is enough.
     */
    private static void assertNotified(String said, String voter, String asker, String command) {
        for (String line : List.of("title: A new vote Started!", "sound: ENTITY_WITHER_SPAWN",
                asker + " wishes to execute this command:", "/" + command, "[ACCEPT]   [DENY]")) {
            assertTrue(said.contains("[" + voter + "] " + line), line);
        }
    }

    /**
     * The label goes straight into the command map. dispatchCommand lowercases labels before
     * looking them up, so this label must be lowercase to be found.
     */
    private PluginCommand register(String label) {
        PluginCommand command = new PluginCommand(label);
        server.getCommandMap().put(label, command);
        return command;
    }

    @Test
    void enableLoadsPluginYmlAndRegistersVoteCommands() {
        assertTrue(out.toString().contains("[VoxPopuli] VoxPopuli Enabled - Command Protection Active"));
        String said = run("join Alice 127.0.0.1", "as Alice /voteaccept", "as Alice /votedeny");
        // Splitting with limit -1 keeps trailing empty pieces, so n occurrences give n+1 pieces.
        // Both commands answering gives 3 pieces, hence 2.
        assertEquals(2, said.split("\\[Alice] There is no active vote\\.", -1).length - 1);
    }

    @Test
    void joiningPlayerIsToldTheSystemIsActive() {
        String said = run("join Alice 127.0.0.1");
        assertTrue(said.contains("[Alice] SYSTEM INFO: The command execution vote system is ACTIVE."));
        assertTrue(said.contains("[Alice] Note: If you no longer see this message upon future logins"));
    }

    @Test
    void playerCommandGoesToVote() {
        run(THREE_PLAYERS);
        String said = run("as Alice /say hello");
        // An executed say broadcasts "[Alice] hello" to everyone, printed as "[Bob] [Alice] hello"
        // and so on. Its absence from every line shows the command was held back.
        assertFalse(said.contains("[Alice] hello"));
        assertTrue(said.contains("[Alice] The execution of this command requires a unanimous vote"));
        // The asker gets only the explanation, not the title.
        assertFalse(said.contains("[Alice] title:"));
        assertNotified(said, "Bob", "Alice", "say hello");
        assertNotified(said, "Carol", "Alice", "say hello");
    }

    @ParameterizedTest
    @CsvSource({"say hi, console", "rcon say hi, rcon"})
    void consoleAndRemoteConsoleCommandsGoToVote(String line, String sender) {
        run(TWO_PLAYERS);
        String said = run(line);
        assertFalse(said.contains("[" + sender + "] hi"));
        assertNotified(said, "Alice", "The Server Console", "say hi");
        assertNotified(said, "Bob", "The Server Console", "say hi");
    }

    @Test
    void ignoredCommandsPassUntouched() {
        run(TWO_PLAYERS);
        // /LIST and /minecraft:spawn are unknown to the server, so two "Unknown command" replies
        // prove they were dispatched instead of put to a vote. stop comes last because it disables
        // the plugin.
        String said = run("as Alice /voteaccept", "as Alice /LIST", "as Alice /minecraft:spawn", "stop");
        assertFalse(said.contains("wishes to execute"));
        assertTrue(said.contains("[Alice] There is no active vote."));
        assertEquals(2, said.split("\\[Alice] Unknown command", -1).length - 1);
        assertTrue(said.contains("[VoxPopuli] VoxPopuli Disabled"));
    }

    @Test
    void unanimousAcceptRunsCommandAsAskerUnderTemporaryOp() {
        run(THREE_PLAYERS);
        run("as Alice /say hello");
        String said = run("as Bob /voteaccept");
        // With three players one yes is not enough, so nothing runs yet.
        assertTrue(said.contains("[Bob] You voted YES. (You have "));
        assertFalse(said.contains("[Alice] hello"));
        said = run("as Carol /voteaccept");
        assertTrue(said.contains("[Bob] [Alice] hello"));
        assertTrue(said.contains("[Carol] The command request was ACCEPTED."));
        // The op granted to run the command is taken back once it has run.
        assertFalse(server.getPlayer("Alice").isOp());
    }

    @Test
    void denyEndsTwoPlayerVote() {
        run(TWO_PLAYERS);
        run("as Alice /say hello");
        String said = run("as Bob /votedeny");
        assertTrue(said.contains("[Bob] You voted NO. (You have "));
        assertTrue(said.contains("[Alice] The command request was DENIED."));
        assertFalse(said.contains("[Alice] hello"));
    }

    @Test
    void voteExpiresAfterTwoMinutesOrIsDeniedWithANoStanding() {
        run(THREE_PLAYERS);
        run("as Alice /say hello", "as Bob /votedeny", "as Bob /voteaccept");
        // 2399 ticks leave the vote open and the 2400th ends it. Bob's later yes replaced his no,
        // so the vote expires instead of being denied.
        assertFalse(tick(2399).contains("EXPIRED"));
        String said = tick(1);
        assertTrue(said.contains("[Alice] The command request EXPIRED without unanimous approval."));
        assertFalse(said.contains("[Alice] hello"));
        // With Bob's no still standing at the timeout, the same 2400 ticks give DENIED instead of
        // EXPIRED.
        run("as Alice /say again", "as Bob /votedeny");
        assertTrue(tick(2400).contains("[Alice] The command request was DENIED."));
    }

    @Test
    void voterQuittingCancelsVote() {
        run(TWO_PLAYERS);
        run("as Alice /say hello");
        assertTrue(run("quit Bob").contains("[Alice] The vote was CANCELLED because a voting player left the server."));
    }

    @Test
    void voteDoesNotStartWhileRunningOrWithoutTwoPlayersOnTwoAddresses() {
        assertTrue(run("join Alice 127.0.0.1", "as Alice /say hello").contains("minimum number of connected players (2)"));
        // Bob shares Alice's address, so two players are online but on one address.
        assertTrue(run("join Bob 127.0.0.1", "as Alice /say hello").contains("at least one player must have a unique IP address"));
        String said = run("join Carol 127.0.0.2", "as Alice /say hello", "as Bob /say other");
        assertNotified(said, "Bob", "Alice", "say hello");
        assertTrue(said.contains("[Bob] A vote is already in progress."));
    }

    @Test
    void votingMistakesAndOneNoAmongThreeVoters() {
        run(THREE_PLAYERS);
        run("as Alice /say hello", "join Dave 127.0.0.4");
        // Dave joined after the vote began and Alice asked for it, so neither may vote. Bob's
        // single no does not deny the vote, and he changes it to yes below.
        String said = run("as Dave /voteaccept", "as Alice /votedeny", "as Bob /votedeny");
        assertTrue(said.contains("[Dave] You cannot vote because you weren't online when this vote started."));
        assertTrue(said.contains("[Alice] You cannot deny your own request."));
        assertFalse(said.contains("DENIED"));
        said = run("as Bob /voteaccept", "as Carol /voteaccept");
        // Dave still receives the broadcast even though he could not vote.
        assertTrue(said.contains("[Dave] [Alice] hello"));
        assertTrue(said.contains("The command request was ACCEPTED."));
    }

    @Test
    void consoleVoteIsDeniedWhenEveryVoterSaidNo() {
        run(TWO_PLAYERS);
        run("say hi");
        // Alice's no alone leaves the console's vote open. Bob's no makes every voter's answer no.
        assertFalse(run("as Alice /votedeny").contains("DENIED"));
        assertTrue(run("as Bob /votedeny").contains("[Alice] The command request was DENIED."));
    }

    @Test
    void approvedConsoleAndRemoteRequestsRunAsTheirSender() {
        run(TWO_PLAYERS);
        // Approved requests run as the sender that made them, so say prefixes console or rcon.
        assertTrue(run("say hi", "as Alice /voteaccept", "as Bob /voteaccept").contains("[Alice] [console] hi"));
        assertTrue(run("rcon say hi", "as Alice /voteaccept", "as Bob /voteaccept").contains("[Alice] [rcon] hi"));
    }

    @Test
    void missingPermissionNodeIsGrantedOnlyDuringDispatch() {
        PluginCommand secret = register("secret");
        secret.setPermission("test.secret");
        List<Boolean> granted = new ArrayList<>();
        // Records one entry per run. The entry is true only if the node was held while the player
        // was not op, which with Player.hasPermission means it came from a permission attachment.
        secret.setExecutor((sender, command, label, args) ->
                granted.add(sender.hasPermission("test.secret") && !((Player) sender).isOp()));
        run(TWO_PLAYERS);
        run("as Alice /secret", "as Bob /voteaccept");
        // Exactly one true: the command ran once, with the node granted and without op.
        assertEquals(List.of(true), granted);
        // Afterwards the node is gone again, so the grant did not outlive the dispatch.
        assertFalse(server.getPlayer("Alice").hasPermission("test.secret"));
    }

    @Test
    void failedExecutionIsReportedAndVotingGoesOn() {
        register("boom").setExecutor((sender, command, label, args) -> {
            throw new IllegalStateException("boom");
        });
        run(TWO_PLAYERS);
        // nosuch is not registered, so dispatchCommand replies Unknown command and returns false.
        assertTrue(run("as Alice /nosuch", "as Bob /voteaccept")
                .contains("The command request was ACCEPTED, but execution FAILED (unknown command)."));
        // The executor's exception is reported instead of escaping the vote handling.
        assertTrue(run("as Alice /boom", "as Bob /voteaccept")
                .contains("The command request was ACCEPTED, but execution FAILED (error - see console)."));
        // Op is cleared even when the command threw.
        assertFalse(server.getPlayer("Alice").isOp());
        // A new vote can start, so the failed one was closed.
        assertTrue(run("as Alice /say hello").contains("[Bob] Alice wishes to execute this command:"));
    }
}
