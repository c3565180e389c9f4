// Stand-in for the engine's overflow box: lays out and paints its own content, which scrolls.
package ice.pilots.html4;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout ignores its width and height, and stored scroll offsets never affect painting.
 */
public class ScrollBox {
   final ObjectBox box;
   final List<ObjectBox> content = new ArrayList<>();
   int scrollX;
   int scrollY;
   private Dimension size = new Dimension();

   ScrollBox(ObjectBox box) {
      this.box = box;
   }

   public void layoutScrollable(int w, int h) {
      size = box.node.pane.layout(content);
      box.node.pane.applySizes(content);
   }

   public int getScrollableWidth() {
      return size.width;
   }

   public int getScrollableHeight() {
      return size.height;
   }

   public void setScrollPosition(int x, int y) {
      scrollX = x;
      scrollY = y;
   }

   public void paintScrollable(Graphics g) {
      box.node.pane.paint(g, content);
   }

   public ObjectBox getObjectBox() {
      return box;
   }
}
