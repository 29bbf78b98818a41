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
    AppTHQswcw.paintScreen(g, getWidth(), getHeight());
  }
  
  protected final void showNotify() {
    AppTHQswcw.onShow();
  }
  
  protected final void hideNotify() {
    AppTHQswcw.onHide();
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
    AppTHQswcw.setDirty(true);
    repaint();
  }
}
