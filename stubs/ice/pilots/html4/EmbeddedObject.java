// Stand-in for the engine's embedded object: an object element and the component that shows it.
package ice.pilots.html4;

import java.awt.Component;

public class EmbeddedObject extends DElement {
   final Component component;

   public EmbeddedObject(Component component, String... attributes) {
      super("object", attributes);
      this.component = component;
   }

   public int getPrefWidth() {
      return getAttributeAsInt("width", component.getPreferredSize().width);
   }

   public int getPrefHeight() {
      return getAttributeAsInt("height", component.getPreferredSize().height);
   }

   public ObjectBox getBox() {
      return box;
   }
}
