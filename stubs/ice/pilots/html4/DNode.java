// Stand-in for the engine's DOM node: a line of text, or (as DElement) an element with children.
// Events go to the node's listeners, then to its ancestors'.
package ice.pilots.html4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class DNode implements EventTarget {
   DNode parent;
   final List<DNode> children = new ArrayList<>();
   DocPaneXml pane;
   ObjectBox box;
   private final String text;
   private final Map<String, List<EventListener>> listeners = new HashMap<>();

   public DNode(String text) {
      this.text = text;
   }

   /** The line of text, null for an element. */
   public String getText() {
      return text;
   }

   public DNode appendChild(DNode child) {
      child.parent = this;
      children.add(child);
      return child;
   }

   /** This node and all below it, in page order. */
   List<DNode> descendants(List<DNode> into) {
      into.add(this);
      for (DNode child : children) {
         child.descendants(into);
      }
      return into;
   }

   /**
    * Ignores useCapture and keeps duplicates; DOM Events runs capture listeners on the way in and
    * discards a duplicate registration.
    */
   public void addEventListener(String type, EventListener listener, boolean useCapture) {
      listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
   }

   public void removeEventListener(String type, EventListener listener, boolean useCapture) {
      List<EventListener> list = listeners.get(type);
      if (list != null) {
         list.remove(listener);
      }
   }

   /** Returns false when a listener prevented the default action. */
   public boolean dispatchEvent(Event evt) {
      DOMEvent e = (DOMEvent) evt;
      e.target = this;
      for (DNode n = this; n != null && !e.stopped; n = n.parent) {
         e.currentTarget = n;
         List<EventListener> list = n.listeners.get(e.getType());
         if (list != null) {
            for (EventListener l : new ArrayList<>(list)) {
               l.handleEvent(e);
            }
         }
      }
      return !e.prevented;
   }
}
