// Stand-in for the engine's wheel listener: the wheel moves the vertical bar, or the horizontal one with Shift.
package ice.util.swing.jdk14;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

public class SwingMouseWheelListener implements MouseWheelListener {
   private final JScrollBar vertical;
   private final JScrollBar horizontal;

   public SwingMouseWheelListener(JScrollBar vertical, JScrollBar horizontal) {
      this.vertical = vertical;
      this.horizontal = horizontal;
   }

   public void mouseWheelMoved(MouseWheelEvent e) {
      JScrollBar bar = e.isShiftDown() ? horizontal : vertical;
      bar.setValue(bar.getValue() + e.getUnitsToScroll() * bar.getUnitIncrement());
   }
}
