/**
 * Runs one sound channel's playback state machine over an abstract player. play, stop and fadeTo
 * set a target volume and fade timing, and update interpolates the volume toward that target,
 * stopping and releasing the player once a fade-out reaches zero. setPaused and resume park some
 * looped clips in the suspended state and restart them later. getPriority, tick and isPending
 * report the channel's activity to its caller. Subclasses supply the player itself through the
 * abstract hooks.
 */
abstract class PlayerChannel {
  protected SoundClip slot;
  // 0 stopped, 1 fading in, 2 playing, 3 fading out, 4 suspended
  private int state;
  private int volume;
  private int startVolume;
  private int startTick;
  private int fadeDuration;
  int targetVolume;

  public final void setClip(SoundClip newClip) {
    releasePlayer();  
    this.slot = newClip;
    if (newClip != null)
      loadSource();
  }
  
  public final void setPaused(boolean paused) {
    if (this.slot == null)
      return; 
    // Only a looped clip whose kind is not 0 and that is fading in, playing or already suspended
    // is kept as suspended; all others end stopped. stop(0) releases the player either way, so
    // resume has to reload it through play.
    int newState = (this.slot.kind != 0 && this.slot.looped && this.state != 3 && this.state != 0) ? 4 : 0;
    stop(0);   
    this.state = newState;
  }
  
  public final void resume() {
    if (this.state != 4 || this.slot == null)
      return; 
    if (this.slot.kind != 1 || AppTHQswcw.isChannelOneOn())
      play(0, this.targetVolume); 
  }
  
  public final void fadeTo(int duration, int target) {
    // When the volume already equals the target no fade is needed, and a target of 0 then counts
    // as stopped.
    if (this.volume == target) {
      this.targetVolume = target;
      this.state = (target == 0) ? 0 : 2;
      return;
    } 
    // While suspended only the target volume changes, so resume later restarts at the new level.
    if (this.state == 4) {
      this.targetVolume = target;
      return;
    } 
    if (duration != 0) {
      this.state = 1;
      this.startVolume = this.volume;    
      this.targetVolume = target;
      this.startTick = AppTHQswcw.getTimeTicks();
      this.fadeDuration = duration;
    } else {
      this.state = 2;
      applyVolume(target);
      this.targetVolume = target;
    } 
  }
  
  public final boolean play(int duration, int target) {  
    this.targetVolume = target;
    // A player released by a pause or a stop is rebuilt from the bound slot before starting.
    if (getPlayer() == null)
      setClip(this.slot);  
    if (duration == 0) {
      this.state = 2;
      this.volume = target;
    } else {
      this.state = 1;
      this.startVolume = 0;
      this.volume = 0;
    } 
    boolean started = startPlayback(this.volume);
    this.startTick = AppTHQswcw.getTimeTicks();
    this.fadeDuration = duration;
    return started;
  }  
  
  public final void stop(int duration) {
    if (this.state == 0)
      return; 
    if (this.state == 4) {
      this.state = 0;
      return;
    } 
    if (duration == 0) {
      this.state = 0;
      reset();
    } else {
      this.state = 3;
      this.startVolume = this.volume;
      this.startTick = AppTHQswcw.getTimeTicks();
      this.fadeDuration = duration;
      this.targetVolume = 0;
    }       
  }
  
  public final int getPriority() {
    if (this.state == 0)
      return 0; 
    // Past half of a fade-out the channel reports priority 0, so another clip may take it; e.g.
    // startTick 1000 and fadeDuration 600 give 0 after tick 1300.
    if (this.state == 3 && AppTHQswcw.getTimeTicks() > this.startTick + (this.fadeDuration >> 1))
      return 0; 
    return this.slot.priority;
  }
  
  public final SoundClip getClip() {
    return this.slot;
  }
  
  protected final void applyVolume(int level) {
    this.volume = level;
    // The level is scaled by the category volume over 4 and clamped to 1..100; e.g. level 80 with
    // category volume 2 sends 40, and level 0 still sends 1.
    setVolume(AppTHQswcw.clamp(level * AppTHQswcw.getCategoryVolume(this.slot.kind) / 4, 1, 100));
  }
 
  public final void update() {
    // A channel with no slot bound (before the first play, or after clear) has nothing to update.
    if (this.slot == null)
      return;
    // Reapplies the current level when the category volume for this kind was changed.
    if (AppTHQswcw.isVolumeChanged(this.slot.kind))
      applyVolume(this.volume);
    if (this.state != 4 && this.volume != this.targetVolume)
      if (this.fadeDuration == 0) {
        applyVolume(this.targetVolume);
      } else {
        // Linear fade: e.g. start 0, target 80, duration 400 and 100 ticks elapsed give 20;
        // capping the elapsed time at the duration makes the fade end exactly on the target.
        applyVolume(this.startVolume + (
            this.targetVolume - this.startVolume) * AppTHQswcw.min(AppTHQswcw.getTimeTicks() - this.startTick, this.fadeDuration) / this.fadeDuration);
      }  
    if (this.state == 1 && this.volume == this.targetVolume)
      this.state = 2; 
    if (this.state == 3 && this.targetVolume == 0 && this.volume == 0) {
      this.state = 0;
      reset();
    } 
  }
  
  /**
   * Stops the player at once and releases it, so the slot's data can be dropped. The caller then
   * unbinds the slot (slot = null); a later setClip binds a new one.
   */
  final void clear() {
    this.state = 0;
    reset();
  }
  
  final boolean tick(boolean force) {
    return (this.slot != null && (this.state == 4 || (this.state != 0 && this.slot.looped) || (
      getPlayer() != null && isPlaying())));
  }
  
  final boolean isPending() {
    // True when the channel is active but its player is not playing, such as after a failed start
    // or a one-shot clip that has ended.
    return (this.state != 0 && this.state != 4 && !isPlaying());
  }
  
  private void reset() {
    try {
      this.volume = 0;
      stopPlayer(); 
      releasePlayer();
    } catch (Exception exception) {}
  }
  
  private boolean startPlayback(int level) {
    try {
      return startPlayer(level);
    } catch (Exception exception) {
      return false;
    } 
  }
  
  protected abstract Object getPlayer();
  
  protected abstract void loadSource();
  
  protected abstract void stopPlayer();
  
  protected abstract void releasePlayer();
  
  protected abstract void setVolume(int level);
  
  protected abstract boolean isPlaying();
  
  protected abstract boolean startPlayer(int level);
}
