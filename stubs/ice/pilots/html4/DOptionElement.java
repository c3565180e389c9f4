// Stand-in for the engine's option element: its text and whether it is selected.
package ice.pilots.html4;

public class DOptionElement extends DElement {
   private final String label;
   boolean selected;

   public DOptionElement(String label, String... attributes) {
      super("option", attributes);
      this.label = label;
      selected = getAttribute("selected") != null;
   }

   public String getText() {
      return label;
   }

   public boolean getSelected() {
      return selected;
   }

   /** The page's change; the select's painter shows it. */
   public void setSelected(boolean selected) {
      DSelectElement select = (DSelectElement) parent;
      if (select.choose(this, selected) && select.painter() != null) {
         select.painter().onOptionSelectionChange();
      }
   }

   void changed(DAttr attr) {
      DSelectElement select = (DSelectElement) parent;
      if (select != null && select.painter() != null) {
         select.painter().onOptionAttrChange(this, attr);
      }
   }
}
