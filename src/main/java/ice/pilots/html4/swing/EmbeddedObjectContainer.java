package ice.pilots.html4.swing;

import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;

import javax.swing.JPanel;

/**
 * The panel that holds an embedded object's component, placed at the object's box.
 */
class EmbeddedObjectContainer extends JPanel implements Movable {
   /**
    * The panel is only moved and shown or hidden. Its size is never set in this class.
    */
   private EmbeddedObject object;

   EmbeddedObjectContainer(EmbeddedObject object) {
      this.object = object;
   }

   public ObjectBox getBox() {
      return object.getBox();
   }

   /**
    * x and y are the panel's place in its parent. Visibility is applied after the move.
    */
   public void syncDom(int x, int y, boolean visible) {
      setLocation(x, y);
      setVisible(visible);
   }
}
