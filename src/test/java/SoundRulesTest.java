import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sound queue and its one channel. The queue is worked off under the game's lock, as each
 * frame does (advanceTurn). Without an audio device MicroEmulator makes no WAV player, so an
 * effect is seen by the slot it takes on the channel; the MIDI music by its player's state.
 */
public class SoundRulesTest {
    @BeforeClass
    public static void boot() {
        Emulator.toMainMenu();
    }

    static PlayerChannel cell() {
        return AppTHQswcw.cellHolders[0];
    }

    static int state(int slot) {
        Player player = (Player) cell().getPlayer();
        return player == null || cell().getClip().id != slot ? Player.CLOSED : player.getState();
    }

    /** Stops everything, then plays a music slot without a fade. */
    static void play(int slot) {
        AppTHQswcw.stopAll();
        AppTHQswcw.playMusic(slot, 70, 0);
        AppTHQswcw.updateChannels();
        assertEquals(Player.STARTED, state(slot));
    }

    @Test
    public void anEffectTakesTheChannelAndTheLoopingMusicComesBack() {
        synchronized (AppTHQswcw.lock) {
            play(2);
            AppTHQswcw.playPickupSound();
            AppTHQswcw.updateChannels();
            assertEquals(19, cell().getClip().id);
            assertEquals(Player.CLOSED, state(2));
            AppTHQswcw.updateChannels();
            assertEquals(Player.STARTED, state(2));
            // a jingle is not looping: an effect waits for it rather than cut it
            play(6);
            AppTHQswcw.playPickupSound();
            AppTHQswcw.updateChannels();
            assertEquals(Player.STARTED, state(6));
            AppTHQswcw.stopAll();
            AppTHQswcw.updateChannels();
        }
    }

    @Test
    public void aJingleThatEndedByItselfNoLongerHoldsTheChannel() throws Exception {
        synchronized (AppTHQswcw.lock) {
            play(6);
            // its end on a device with audio: the player stops, the channel still names the jingle
            ((Player) cell().getPlayer()).stop();
            AppTHQswcw.playMusic(1, 70, 0);
            AppTHQswcw.updateChannels();
            assertEquals(Player.STARTED, state(1));
        }
    }

    @Test
    public void aStopWithAFadeReleasesThePlayerWhenTheFadeEnds() {
        synchronized (AppTHQswcw.lock) {
            play(1);
            // the loading screens' fade out (setScreenState): kind-1 slots over 1000 ms
            AppTHQswcw.playEffect(1000);
            AppTHQswcw.updateChannels();
            assertEquals(Player.STARTED, state(1));
        }
        Emulator.sleep(1300);
        assertEquals(Player.CLOSED, state(1));
        assertFalse(cell().tick(true));
    }

    @Test
    public void hidingSuspendsTheLoopingMusicAndResumeStartsItAgainButNotAJingle() {
        synchronized (AppTHQswcw.lock) {
            play(1);
        }
        AppTHQswcw.screen.hideNotify();
        assertEquals(Player.CLOSED, state(1));
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(Player.STARTED, state(1));
        synchronized (AppTHQswcw.lock) {
            play(6);
        }
        AppTHQswcw.screen.hideNotify();
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(Player.CLOSED, state(6));
        assertFalse(cell().tick(true));
    }

    @Test
    public void theStoredSoundSettingSwitchesMusicAndEffects() {
        synchronized (AppTHQswcw.lock) {
            AppTHQswcw.readSettings(new byte[] { 0, 0 }, 0);
            assertFalse(AppTHQswcw.isChannelOneOn() || AppTHQswcw.isChannelZeroOn());
            // while off the looping music waits in the queue and plays when sound is on again
            AppTHQswcw.stopAll();
            AppTHQswcw.playTitleMusic();
            AppTHQswcw.updateChannels();
            assertEquals(Player.CLOSED, state(1));
            AppTHQswcw.readSettings(new byte[] { 1, 0 }, 0);
            assertTrue(AppTHQswcw.isChannelOneOn() && AppTHQswcw.isChannelZeroOn());
            AppTHQswcw.updateChannels();
            assertEquals(Player.STARTED, state(1));
        }
    }

    @Test
    public void aLevelAskedWhileTheMusicIsOffIsTheOneItComesBackAt() {
        synchronized (AppTHQswcw.lock) {
            play(1);
            // sound off suspends the looping music; a new level for it is asked meanwhile
            AppTHQswcw.readSettings(new byte[] { 0, 0 }, 0);
            AppTHQswcw.playMusic(1, 30, 0);
            AppTHQswcw.updateChannels();
            AppTHQswcw.readSettings(new byte[] { 1, 0 }, 0);
            AppTHQswcw.updateChannels();
            assertEquals(Player.STARTED, state(1));
            assertEquals(30, cell().targetVolume);
        }
    }

    @Test
    public void clearingTheClipReleasesThePlayer() {
        synchronized (AppTHQswcw.lock) {
            play(1);
            Player player = (Player) cell().getPlayer();
            cell().setClip(null);
            assertEquals(Player.CLOSED, player.getState());
            assertEquals(null, cell().getPlayer());
            play(1);
        }
    }
}
