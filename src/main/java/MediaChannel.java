/*
 * Plays one sound slot through the MMAPI. loadSource builds a Player from the slot's bytes in the
 * shared object pool. The PlayerChannel base then drives that player through startPlayer,
 * setVolume, stopPlayer and releasePlayer, while the base handles fading and pausing. Device
 * events from the player come back through playerUpdate.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

final class MediaChannel extends PlayerChannel implements PlayerListener {
  private Player player;
  
  protected final void loadSource() {
    // The pool entry at the slot id must hold the raw encoded sound bytes for the cast to succeed.
    byte[] data = (byte[])AppTHQswcw.objectPool[this.slot.id];
    try {
      ByteArrayInputStream stream = new ByteArrayInputStream(data);
      String contentType = null;
      // Formats 1, 2 and 3 select MIDI, WAV and MP3; any other format leaves the content type
      // null.
      switch (this.slot.format) {
        case 1:
          contentType = "audio/midi";
          break;
        case 2:
          contentType = "audio/x-wav";
          break;
        case 3:
          contentType = "audio/mpeg";
          break;
      } 
      Player newPlayer = Manager.createPlayer(stream, contentType);
      // The channel listens to its player so a regained audio device restarts the channel.
      newPlayer.addPlayerListener(this);
      // A loop count of -1 repeats without end; 1 plays the clip once.
      newPlayer.setLoopCount(this.slot.looped ? -1 : 1);
      // Realize and prefetch failures are swallowed and the player is still kept, so the later
      // start gets its own chance to succeed or fail.
      try {
        newPlayer.realize();
        newPlayer.prefetch();
      } catch (Exception exception) {}
      stream.close();
      this.player = newPlayer;
    } catch (Exception exception) {
      return;
    } 
  }
  
  protected final void releasePlayer() {
    if (this.player != null && this.player.getState() != 0)
      this.player.close(); 
    this.player = null;
  }
  
  protected final Object getPlayer() {
    return this.player;
  }
  
  protected final boolean startPlayer(int level) {
    try {
      // Rewinds so every play begins at the start, and sets the volume before start so playback
      // opens at the fade's current level.
      this.player.setMediaTime(0L);
      applyVolume(level);
      this.player.start();
    } catch (Exception exception) {
      return false;
    } 
    return true;
  }
  
  protected final void stopPlayer() {
    try {
      this.player.stop();
    } catch (Exception exception) {}
  }
  
  protected final void setVolume(int level) {
    // Player state 100 is UNREALIZED, where controls are not yet available, so no volume is set
    // then.
    if (this.player != null && this.player.getState() != 100) {
      Control control = this.player.getControl("VolumeControl");
      if (control != null) {
        ((VolumeControl)control).setLevel(level);
      } 
    } 
  }
  
  protected final boolean isPlaying() {
    // 400 is Player.STARTED.
    return (this.player != null && this.player.getState() == 400);
  }  
  
  public final void playerUpdate(Player source, String event, Object eventData) {
    if ("deviceAvailable".equals(event)) {
      AppTHQswcw.restartChannel(this.slot.kind);
    } else if (!"deviceUnavailable".equals(event)) {
      "endOfMedia".equals(event);
    } 
  }
}
