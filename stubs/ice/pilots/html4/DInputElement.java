// Stand-in for the engine's form input: its value and checked state, its change and select events,
// and the default action of a click on a checkbox or radio.
package ice.pilots.html4;

import java.util.ArrayList;
import java.util.Objects;

public class DInputElement extends DElement {
   private String value;
   private boolean checked;
   private int selectionStart;
   private int selectionEnd;

   public DInputElement(String... attributes) {
      this("input", attributes);
   }

   DInputElement(String tagName, String... attributes) {
      super(tagName, attributes);
      value = getAttribute("value");
      checked = getAttribute("checked") != null;
   }

   /** null when there is no value. */
   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      if (!Objects.equals(value, this.value)) {
         this.value = value;
         changed(new DAttr("value", value));
      }
   }

   public boolean getChecked() {
      return checked;
   }

   /** Checking a radio unchecks the others of its name. */
   public void setChecked(boolean checked) {
      String name = getAttribute("name");
      if (checked && name != null && isType("radio")) {
         DNode root = this;
         while (root.parent != null) {
            root = root.parent;
         }
         for (DNode n : root.descendants(new ArrayList<>())) {
            if (n != this && n instanceof DInputElement && ((DInputElement) n).isType("radio")
                && name.equals(((DInputElement) n).getAttribute("name"))) {
               ((DInputElement) n).setChecked(false);
            }
         }
      }
      if (checked != this.checked) {
         this.checked = checked;
         changed(new DAttr("checked", checked ? "checked" : null));
      }
   }

   boolean isType(String type) {
      return type.equalsIgnoreCase(getAttribute("type"));
   }

   /** The default action of a click: a checkbox flips, an unchecked radio is checked; either fires change. */
   void clicked() {
      if (isType("checkbox") || isType("radio") && !checked) {
         setChecked(!checked);
         dispatchChange();
      }
   }

   public boolean getReadOnly() {
      return getAttribute("readonly") != null;
   }

   public int getMaxLength() {
      return getAttributeAsInt("maxlength");
   }

   public void dispatchChange() {
      dispatchEvent(new DOMEvent(DOMEvent.CHANGE));
   }

   public void dispatchSelection(int start, int end) {
      selectionStart = start;
      selectionEnd = end;
      dispatchEvent(new DOMEvent(DOMEvent.SELECT));
   }

   public int getSelectionStart() {
      return selectionStart;
   }

   public int getSelectionEnd() {
      return selectionEnd;
   }
}
