/*
 * Checks how a select element maps to a Swing control. With no size, or size 1, it becomes a
 * JComboBox; with a larger size it becomes a FormSelectList whose viewport holds a JList. Choices
 * the user makes in either control must update the DOM selection and add a "change <name>" entry
 * to h.events. Changes the page makes (selecting an option, appending one, disabling the select)
 * must show in the control without firing change. Key presses must also reach the DOM as keydown
 * and move the selection.
 */
package ice.pilots.html4.swing;

import static ice.pilots.html4.swing.Harness.edt;
import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

public class SelectTest {
   private Harness h;

   @After
   public void close() throws Exception {
      h.close();
   }

   /** The options Option 1 to Option count, the second selected. */
   private static DSelectElement options(DSelectElement select, int count) {
      // The loop counts from 1, so "Option 2" gets index 1, which is why the tests expect index 1
      // to be selected at the start.
      for (int i = 1; i <= count; i++) {
         select.appendChild(i == 2 ? new DOptionElement("Option 2", "selected", "") : new DOptionElement("Option " + i));
      }
      return select;
   }

   /**
    * Index 0 is the first option; each step follows nextDOption, so index 2 gives "Option 3".
    */
   private DOptionElement option(DSelectElement select, int index) {
      DOptionElement o = select.firstDOption();
      for (int i = 0; i < index; i++) {
         o = select.nextDOption(o);
      }
      return o;
   }

   private JList list(DSelectElement select) {
      // The list control is a scroll pane, and the JList is the view of its viewport.
      return (JList) ((FormSelectList) h.control(select)).getViewport().getView();
   }

   @Test
   public void comboShowsTheOptionsAndAPickBecomesTheSelectedIndex() throws Exception {
      DSelectElement s = options(new DSelectElement("name", "c"), 3);
      h = new Harness(s);
      JComboBox c = (JComboBox) h.control(s);
      assertEquals(3, c.getItemCount());
      assertEquals("Option 3", c.getItemAt(2));
      assertEquals("Option 2", c.getSelectedItem());
      // Picking index 2 in the combo is a user choice, so the DOM selection moves to 2 and a
      // change event is recorded.
      edt(() -> c.setSelectedIndex(2));
      assertEquals(2, s.getSelectedIndex());
      assertTrue(h.events.contains("change c"));
   }

   @Test
   public void comboShowsThePagesChangesWithoutFiringChange() throws Exception {
      DSelectElement s = options(new DSelectElement("name", "c", "size", "1"), 3);
      h = new Harness(s);
      JComboBox c = (JComboBox) h.control(s);
      // A selection made by the page reaches the painter through onOptionSelectionChange, so the
      // combo shows "Option 3".
      edt(() -> option(s, 2).setSelected(true));
      assertEquals("Option 3", c.getSelectedItem());
      // An appended option reaches the painter through onOptionStructChange; the combo gains a
      // fourth item and keeps "Option 3" selected.
      edt(() -> s.appendChild(new DOptionElement("Option 4")));
      assertEquals(4, c.getItemCount());
      assertEquals("Option 3", c.getSelectedItem());
      // Setting disabled goes to the painter through onElementAttrChange and disables the combo.
      edt(() -> s.setAttribute("disabled", ""));
      assertFalse(c.isEnabled());
      assertFalse(h.events.contains("change c"));
   }

   @Test
   public void listShowsSizeRowsScrollsAndASingleOneTakesOneChoice() throws Exception {
      // Size 4 with 6 options gives 4 visible rows, so the vertical scroll bar must show for the 2
      // extra options.
      DSelectElement s = options(new DSelectElement("name", "l", "size", "4"), 6);
      h = new Harness(s);
      JList l = list(s);
      assertEquals(4, l.getVisibleRowCount());
      assertTrue(((FormSelectList) h.control(s)).getVerticalScrollBar().isVisible());
      assertEquals(1, l.getSelectedIndex());
      Point row = l.indexToLocation(3);
      // Even with Ctrl held, a click in a single select replaces the selection:
      // setSelectedIndexByUser keeps option 3 alone, so option 1, selected at the start, loses its
      // selection.
      h.mouse(l, MouseEvent.MOUSE_PRESSED, row.x + 2, row.y + 2, BUTTON1_DOWN_MASK | CTRL_DOWN_MASK);
      h.mouse(l, MouseEvent.MOUSE_RELEASED, row.x + 2, row.y + 2, CTRL_DOWN_MASK);
      assertEquals(3, s.getSelectedIndex());
      assertFalse(option(s, 1).getSelected());
      assertTrue(h.events.contains("change l"));
   }

   @Test
   public void multipleListTakesSeveralChoices() throws Exception {
      DSelectElement s = options(new DSelectElement("name", "m", "size", "4", "multiple", ""), 6);
      h = new Harness(s);
      JList l = list(s);
      Point row = l.indexToLocation(3);
      // In a multiple select the same Ctrl click only flips option 3, so option 1 stays selected
      // as well.
      h.mouse(l, MouseEvent.MOUSE_PRESSED, row.x + 2, row.y + 2, BUTTON1_DOWN_MASK | CTRL_DOWN_MASK);
      h.mouse(l, MouseEvent.MOUSE_RELEASED, row.x + 2, row.y + 2, CTRL_DOWN_MASK);
      assertTrue(option(s, 1).getSelected());
      assertTrue(option(s, 3).getSelected());
      assertTrue(h.events.contains("change m"));
   }

   @Test
   public void listShowsThePagesChangesWithoutFiringChange() throws Exception {
      DSelectElement single = options(new DSelectElement("name", "l", "size", "4"), 6);
      DSelectElement multiple = options(new DSelectElement("name", "m", "size", "4", "multiple", ""), 6);
      h = new Harness(single, multiple);
      // In the single list the page's choice of option 4 leaves exactly one selected row.
      edt(() -> option(single, 4).setSelected(true));
      assertEquals(4, list(single).getSelectedIndex());
      assertEquals(1, list(single).getSelectedIndices().length);
      edt(() -> option(multiple, 4).setSelected(true));
      // In the multiple list the page's choice adds option 4 to option 1, giving indices [1, 4].
      assertEquals("[1, 4]", java.util.Arrays.toString(list(multiple).getSelectedIndices()));
      // The appended seventh option grows the model to 7 rows and leaves row 4 selected.
      edt(() -> single.appendChild(new DOptionElement("Option 7")));
      assertEquals(7, list(single).getModel().getSize());
      assertEquals(4, list(single).getSelectedIndex());
      edt(() -> single.setAttribute("disabled", ""));
      assertFalse(list(single).isEnabled());
      assertFalse(h.events.contains("change l") || h.events.contains("change m"));
   }

   @Test
   public void arrowKeysReachTheDomAndMoveTheSelection() throws Exception {
      DSelectElement choice = options(new DSelectElement("name", "c"), 3);
      DSelectElement listed = options(new DSelectElement("name", "l", "size", "4"), 6);
      h = new Harness(choice, listed);
      JComboBox c = (JComboBox) h.control(choice);
      h.focus(c);
      // Two presses of the down arrow: the first only opens the popup, and the second moves the
      // selection from index 1 to index 2.
      for (int i = 0; i < 2; i++) { // the first opens the popup
         h.key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, 0);
         h.key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_DOWN, 0);
      }
      assertEquals(2, choice.getSelectedIndex());
      // The key event goes up from the combo to its painter's box, so the keydown is dispatched on
      // the select named c.
      assertTrue(h.events.contains("keydown c"));

      JList l = list(listed);
      h.focus(l);
      // In the list a single down arrow moves from row 1 to row 2, both in the JList and in the
      // DOM.
      h.key(l, KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, 0);
      assertEquals(2, l.getSelectedIndex());
      assertEquals(2, listed.getSelectedIndex());
      assertTrue(h.events.contains("keydown l"));
   }
}
