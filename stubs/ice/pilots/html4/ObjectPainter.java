// Stand-in for the engine's painter of an element's box (form controls, overflow boxes).
package ice.pilots.html4;

import java.awt.Graphics;

public interface ObjectPainter {
   void onElementAttrChange(DElement element, DAttr attr);

   void dispose();

   void setBox(ObjectBox box);

   ObjectBox getBox();

   int getPrefWidth();

   int getPrefHeight();

   void setPainterSize(int w, int h);

   void draw(Graphics g);
}
