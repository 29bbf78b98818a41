import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

final class GameCanvas extends FullCanvas {
  private boolean repaintPending;
  
  private int width;
  
  private int height;
  
  private Object lock = new Object();
  
  protected final void paint(Graphics g) {
    // The pending flag is read and cleared under the same lock that sizeChanged sets it with.
    synchronized (this.lock) {
      if (this.repaintPending)
        this.repaintPending = false; 
    } 
    AppTHQswcw.renderFrame(g, getWidth(), getHeight());
  }
  
  /**
   * The main class calls this when the game pauses or resumes. While paused no frame timer runs,
   * so the change (the paused panel, or the frame it leaves) is drawn by this repaint.
   */
  final void onStateChanged() {
    repaint();
  }
  
  protected final void showNotify() {
    AppTHQswcw.resumeIfSuspended();
  }
  
  protected final void hideNotify() {
    AppTHQswcw.pauseGame();
  }
  
  protected final void keyPressed(int keyCode) {
    InputHandler.registerKeyPress();
    AppTHQswcw.onKeyPressed(keyCode);
  }  
  
  protected final void keyReleased(int keyCode) {
    AppTHQswcw.onKeyReleased(keyCode);
  }
  
  /**
   * Stores the new size under the lock, then marks the game dirty and asks for a repaint.
   */
  protected final void sizeChanged(int w, int h) {
    synchronized (this.lock) {
      this.repaintPending = true;
      this.width = w;
      this.height = h;
    } 
    AppTHQswcw.requestRepaint(true);
    repaint();
  }
}
