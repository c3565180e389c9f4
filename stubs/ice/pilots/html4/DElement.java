// Stand-in for the engine's DOM element: a tag and attributes. A change made on the page side
// reaches the element's painter.
package ice.pilots.html4;

import java.util.HashMap;
import java.util.Map;

public class DElement extends DNode {
   private final String tagName;
   private final Map<String, String> attributes = new HashMap<>();

   /** The attributes come as name, value, name, value... */
   public DElement(String tagName, String... attributes) {
      super(null);
      this.tagName = tagName;
      for (int i = 0; i + 1 < attributes.length; i += 2) {
         this.attributes.put(attributes[i], attributes[i + 1]);
      }
   }

   public String getTagName() {
      return tagName;
   }

   public String getAttribute(String name) {
      return attributes.get(name);
   }

   /** -1 when the attribute is missing or not a number. */
   public int getAttributeAsInt(String name) {
      return getAttributeAsInt(name, -1);
   }

   int getAttributeAsInt(String name, int def) {
      try {
         return Integer.parseInt(getAttribute(name).trim());
      } catch (RuntimeException ex) {
         return def;
      }
   }

   /** Sets an attribute, or removes it when the value is null. */
   public void setAttribute(String name, String value) {
      if (value == null) {
         attributes.remove(name);
      } else {
         attributes.put(name, value);
      }
      changed(new DAttr(name, value));
   }

   void changed(DAttr attr) {
      if (box != null && box.painter != null) {
         box.painter.onElementAttrChange(this, attr);
      }
      if (pane != null && pane.document == this && attr.name.equals("dir")) {
         pane.directionChanged();
      }
   }

   public boolean getDisabled() {
      return getAttribute("disabled") != null;
   }

   public void focus() {
      if (pane != null) {
         pane.onNodeFocusEvent(new DOMUIEvent(DOMEvent.FOCUS), this);
      }
   }

   /** Gives up focus with no element to take it. */
   public void blur() {
      if (pane != null) {
         pane.onNodeBlurEvent(new DOMUIEvent(DOMEvent.BLUR), this);
      }
   }

   public void select() {
      if (pane != null) {
         pane.onNodeSelectCall(this);
      }
   }
}
