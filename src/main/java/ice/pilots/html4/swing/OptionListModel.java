package ice.pilots.html4.swing;

import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The options of a select element as list items, their text. A choice made in the combo box goes
 * to the element unless ignoreItemChange is set.
 */
class OptionListModel extends AbstractListModel implements ComboBoxModel {
   private List<String> items = new ArrayList<String>();
   private DSelectElement select;
   private Object selectedItem;
   boolean ignoreItemChange = false;

   OptionListModel(DSelectElement select) {
      this.select = select;
      // Option texts are captured once, here. Options added to the element later are not listed.
      for (DOptionElement o = select.firstDOption(); o != null; o = select.nextDOption(o)) {
         items.add(o.getText());
      }
   }

   public int getSize() {
      return items.size();
   }

   public Object getElementAt(int index) {
      return items.get(index);
   }

   public void setSelectedItem(Object item) {
      selectedItem = item;
      // indexOf matches on text, so when two options share a text, the first one's index goes to
      // the element.
      int index = items.indexOf(item);
      // While ignoreItemChange is set, the combo box changes without writing back to the element.
      // Items not in the list are never written.
      if (!ignoreItemChange && index >= 0) {
         select.setSelectedIndexByUser(index);
      }
      // The index range -1, -1 is what a combo box reads as a change of the selected item.
      fireContentsChanged(this, -1, -1);
   }

   public Object getSelectedItem() {
      return selectedItem;
   }
}
