import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Sound as a player meets it: the title music on the main menu, switched off and on in the
 * options. Without an audio device MicroEmulator's MIDI player still goes through its states, so
 * the music is seen by the state of the channel's player.
 */
public class SoundTest {
    static final int RIGHT = Emulator.RIGHT, LEFT = Emulator.LEFT, FIRE = Emulator.FIRE;

    /** The MMAPI state of the channel's player on that slot; CLOSED when it holds none. */
    static int music(int slot) {
        PlayerChannel cell = AppTHQswcw.cellHolders[0];
        Player player = (Player) cell.getPlayer();
        return player == null || cell.getClip().id != slot ? Player.CLOSED : player.getState();
    }

    static void waitMusic(int slot, int state) {
        for (int i = 0; i < 200 && music(slot) != state; i++)
            Emulator.sleep(50);
        assertEquals(state, music(slot));
    }

    /** From the main menu to the options' Sound switch (the menus keep their selections). */
    static void toSound(int... keys) {
        Emulator.press(keys);
        Emulator.waitScreen(37, 3000);
    }

    /** Picks On or Off; the settings are saved on the way back to the options, then the menu. */
    static void pick(int... keys) {
        Emulator.press(keys);
        Emulator.waitScreen(3, 5000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(7, 3000);
    }

    @Test
    public void theTitleMusicPlaysOnTheMenuSoundOffStopsItAndIsStoredOnPlaysItAgain() throws Exception {
        Emulator.toMainMenu();
        waitMusic(1, Player.STARTED);
        // main menu: Play, Help, Music, Options; options: Language, left of it Sound; On, Off
        toSound(RIGHT, RIGHT, RIGHT, FIRE, LEFT, FIRE);
        pick(RIGHT, FIRE);
        Emulator.sleep(500);
        assertEquals(Player.CLOSED, music(1));
        // the settings store keeps the sound setting first: 0 is off, as the next start reads it
        RecordStore store = RecordStore.openRecordStore("swcwswcwgf", false);
        assertEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();
        toSound(FIRE, FIRE);
        pick(LEFT, FIRE);
        waitMusic(1, Player.STARTED);
        // the main menu's Music list (Off, On) is the same switch: Off and its Select stop the
        // music and store it on the way back to the menu
        Emulator.press(LEFT, FIRE);
        Emulator.waitScreen(9, 3000);
        Emulator.press(RIGHT, Emulator.LEFT_SOFT);
        Emulator.waitScreen(7, 5000);
        assertEquals(Player.CLOSED, music(1));
        store = RecordStore.openRecordStore("swcwswcwgf", false);
        assertEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();
    }
}
