// Stand-in for the engine's select element: the selection of its options, made by the user (which
// fires change) or by the page (which its painter shows).
package ice.pilots.html4;

public class DSelectElement extends DElement {
   public interface SelectPainter extends ObjectPainter {
      void onOptionSelectionChange();

      void onOptionAttrChange(DOptionElement element, DAttr attr);

      void onOptionStructChange();
   }

   public DSelectElement(String... attributes) {
      super("select", attributes);
   }

   public boolean getMultiple() {
      return getAttribute("multiple") != null;
   }

   public DOptionElement firstDOption() {
      return optionFrom(0);
   }

   public DOptionElement nextDOption(DOptionElement option) {
      return optionFrom(children.indexOf(option) + 1);
   }

   private DOptionElement optionFrom(int index) {
      for (int i = index; i < children.size(); i++) {
         if (children.get(i) instanceof DOptionElement) {
            return (DOptionElement) children.get(i);
         }
      }
      return null;
   }

   /** The first selected option's index, -1 when none is. */
   public int getSelectedIndex() {
      int n = 0;
      for (DOptionElement o = firstDOption(); o != null; o = nextDOption(o), n++) {
         if (o.getSelected()) {
            return n;
         }
      }
      return -1;
   }

   /** The user's choice: a single select takes option n alone, a multiple one flips it. */
   public void setSelectedIndexByUser(int index) {
      DOptionElement option = firstDOption();
      for (int n = 0; n < index && option != null; n++) {
         option = nextDOption(option);
      }
      if (option != null && choose(option, getMultiple() ? !option.getSelected() : true)) {
         dispatchEvent(new DOMEvent(DOMEvent.CHANGE));
      }
   }

   /** Sets one option; in a single select no other stays selected. Returns whether anything changed. */
   boolean choose(DOptionElement chosen, boolean selected) {
      boolean changed = false;
      for (DOptionElement o = firstDOption(); o != null; o = nextDOption(o)) {
         boolean now = o == chosen ? selected : o.selected && (getMultiple() || !selected);
         changed |= now != o.selected;
         o.selected = now;
      }
      return changed;
   }

   SelectPainter painter() {
      return box == null ? null : (SelectPainter) box.painter;
   }

   /** An option added by the page shows in the painter, and the page reflows. */
   public DNode appendChild(DNode child) {
      super.appendChild(child);
      if (painter() != null) {
         painter().onOptionStructChange();
         box.invalidate();
         box.reqReflow();
      }
      return child;
   }
}
