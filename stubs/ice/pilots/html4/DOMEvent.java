// Stand-in for the engine's DOM event: a type id and its name, the AWT event behind it, its target.
package ice.pilots.html4;

import java.util.Map;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

public class DOMEvent implements Event {
   public static final int CLICK = 1;
   public static final int MOUSEDOWN = 3;
   public static final int MOUSEUP = 4;
   public static final int MOUSEOVER = 5;
   public static final int MOUSEMOVE = 6;
   public static final int MOUSEOUT = 7;
   public static final int CHANGE = 10;
   public static final int SELECT = 11;
   public static final int FOCUS = 12;
   public static final int BLUR = 13;
   public static final int KEYDOWN = 20;
   public static final int KEYPRESS = 21;
   public static final int KEYUP = 22;
   private static final Map<Integer, String> NAMES = Map.ofEntries(Map.entry(CLICK, "click"),
      Map.entry(MOUSEDOWN, "mousedown"), Map.entry(MOUSEUP, "mouseup"), Map.entry(MOUSEOVER, "mouseover"),
      Map.entry(MOUSEMOVE, "mousemove"), Map.entry(MOUSEOUT, "mouseout"), Map.entry(CHANGE, "change"),
      Map.entry(SELECT, "select"), Map.entry(FOCUS, "focus"), Map.entry(BLUR, "blur"),
      Map.entry(KEYDOWN, "keydown"), Map.entry(KEYPRESS, "keypress"), Map.entry(KEYUP, "keyup"));

   private final int typeId;
   private final long timeStamp = System.currentTimeMillis();
   Object systemEvent;
   DNode target;
   DNode currentTarget;
   boolean stopped;
   boolean prevented;
   boolean defaultDone;

   public DOMEvent(int typeId) {
      this.typeId = typeId;
   }

   public int getTypeId() {
      return typeId;
   }

   public String getType() {
      return NAMES.get(typeId);
   }

   /** The AWT event the DOM event was made from. */
   public Object getSystemEvent() {
      return systemEvent;
   }

   /** The control has carried out the default action itself. */
   public void setDefaultDone() {
      defaultDone = true;
   }

   public EventTarget getTarget() {
      return target;
   }

   public EventTarget getCurrentTarget() {
      return currentTarget;
   }

   public short getEventPhase() {
      return currentTarget == target ? AT_TARGET : BUBBLING_PHASE;
   }

   public boolean getBubbles() {
      return true;
   }

   public boolean getCancelable() {
      return true;
   }

   public long getTimeStamp() {
      return timeStamp;
   }

   public void stopPropagation() {
      stopped = true;
   }

   public void preventDefault() {
      prevented = true;
   }

   /**
    * The DOM Level 2 Event interface sets the type, bubbling and cancelable flags in initEvent;
    * this stub ignores all of its arguments and always throws UnsupportedOperationException.
    */
   public void initEvent(String eventTypeArg, boolean canBubbleArg, boolean cancelableArg) {
      throw new UnsupportedOperationException("events are made by type id");
   }
}
