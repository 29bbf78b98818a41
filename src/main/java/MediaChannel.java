import java.io.ByteArrayInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

final class MediaChannel extends PlayerChannel implements PlayerListener {
  private Player player;
  
  /**
   * Builds a player from the clip bytes. Format 1 is MIDI, 2 WAV, 3 MP3; any other format passes a
   * null content type.
   */
  protected final void loadSource() {
    byte[] data = (byte[])AppTHQswcw.objectPool[this.slot.id];
    try {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
      String str = null;
      switch (this.slot.format) {
        case 1:
          str = "audio/midi";
          break;
        case 2:
          str = "audio/x-wav";
          break;
        case 3:
          str = "audio/mpeg";
          break;
      } 
      Player player = Manager.createPlayer(byteArrayInputStream, str);
      // The channel listens to its player so a regained audio device restarts the channel.
      player.addPlayerListener(this);
      // A looping clip repeats without end (-1); otherwise it plays once.
      player.setLoopCount(this.slot.shared ? -1 : 1);
      try {
        player.realize();
        player.prefetch();
      } catch (Exception exception) {}
      byteArrayInputStream.close();
      this.player = player;
    } catch (Exception exception) {
      return;
    } 
  }
  
  protected final void releasePlayer() {
    // State 0 is CLOSED, so a player that is already closed is not closed again.
    if (this.player != null && this.player.getState() != 0)
      this.player.close(); 
    this.player = null;
  }
  
  protected final Object getPlayer() {
    return this.player;
  }
  
  protected final boolean startPlayer(int level) {
    try {
      // Rewinds so every start plays from the beginning.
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
    // 100 is UNREALIZED; volume controls are only asked for once the player is realized.
    if (this.player != null && this.player.getState() != 100) {
      Control control = this.player.getControl("VolumeControl");
      if (control != null) {
        VolumeControl volumeControl = (VolumeControl)control;
        volumeControl.setLevel(level);
      } 
    } 
  }
  
  protected final boolean isPlaying() {
    // 400 is STARTED.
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
