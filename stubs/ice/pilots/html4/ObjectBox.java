// Stand-in for the engine's laid-out box of a text line or an element. Inside an overflow box its
// position is relative to that box's content, elsewhere to the document.
package ice.pilots.html4;

import java.awt.Point;

public class ObjectBox {
   final DNode node;
   final ScrollBox ancestor;
   ObjectPainter painter;
   ScrollBox scrollBox;
   int x;
   int y;
   int w;
   int h;
   boolean valid;
   boolean laidOut;
   boolean selected;

   ObjectBox(DNode node, ScrollBox ancestor) {
      this.node = node;
      this.ancestor = ancestor;
   }

   public void findAbsolutePosition(Point p) {
      p.translate(x, y);
   }

   public boolean checkIfVisible() {
      return laidOut;
   }

   public ScrollBox getAncestorScrollBox() {
      return ancestor;
   }

   public ScrollBox getScrollBox() {
      return scrollBox;
   }

   public ObjectPainter getObjectPainter() {
      return painter;
   }

   /** The size is measured again at the next layout. */
   public void invalidate() {
      valid = false;
   }

   public void reqReflow() {
      node.pane.revalidate();
   }
}
