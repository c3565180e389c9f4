/*
 * Drives each kind of form control through Harness and checks that the Swing component and the DOM
 * element stay in step in both directions. In one direction, user edits, clicks and selections
 * must reach the element and fire their DOM events. In the other, the page's setAttribute,
 * setValue, setChecked, focus, select and blur must show in the component. Each test builds its
 * own Harness, and close() disposes its frame after the test. User actions go through type(),
 * focus(), click() or edt(), so they run on the event thread. Events are checked with saw()
 * against the harness's log of "type name" strings.
 */
package ice.pilots.html4.swing;

import static ice.pilots.html4.swing.Harness.edt;
import static ice.pilots.html4.swing.Harness.lines;
import static ice.pilots.html4.swing.Harness.page;
import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DTextAreaElement;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

public class FormTest {
   /**
    * Assigned by each test before it acts. close() disposes whichever harness the test left here.
    */
   private Harness h;

   @After
   public void close() throws Exception {
      h.close();
   }

   /** Whether these events came in this order, others between them aside. */
   private boolean saw(String... events) {
      // Scans the log once and moves to the next wanted entry only when the current one is met. So
      // saw("a", "b") holds for the log a x b but not for b a, and an empty argument list always
      // holds.
      int seen = 0;
      for (String e : h.events) {
         if (seen < events.length && e.equals(events[seen])) {
            seen++;
         }
      }
      return seen == events.length;
   }

   /** An edit at the end of the field, made with the field focused. */
   private void type(JTextComponent field, String text) throws Exception {
      // The field is focused first so the edit happens where a user would type. Moving the caret
      // to the end makes replaceSelection append rather than overwrite.
      h.focus(field);
      edt(() -> {
         field.setCaretPosition(field.getText().length());
         field.replaceSelection(text);
      });
      // Lets the listeners and any queued updates from the edit run before the caller asserts.
      h.settle();
   }

   @Test
   public void textInputWritesEachEditIntoTheValueCutAtMaxLength() throws Exception {
      // "Hello" plus " world" is 11 characters. With maxlength 8, both the field and the element's
      // value must stop at "Hello wo", and the caret must not go past 8.
      DInputElement in = new DInputElement("type", "text", "name", "t", "value", "Hello", "maxlength", "8");
      h = new Harness(in);
      JTextField f = (JTextField) h.control(in);
      assertEquals("Hello", f.getText());
      type(f, " world");
      assertEquals("Hello wo", f.getText());
      assertEquals("Hello wo", in.getValue());
      assertTrue(f.getCaretPosition() <= 8);
   }

   @Test
   public void leavingAFieldFiresChangeOnlyAfterAnEdit() throws Exception {
      DInputElement in = new DInputElement("name", "t", "value", "Hello");
      h = new Harness(in);
      // Focusing the field and leaving it again without an edit must not fire change.
      h.focus(h.control(in));
      h.focus(h.view.docPanel);
      assertFalse(saw("change t"));
      // Once type() adds "!", leaving the field must fire "change t".
      type((JTextField) h.control(in), "!");
      h.focus(h.view.docPanel);
      assertTrue(saw("change t"));
   }

   @Test
   public void selectingTextFiresSelectWithItsRange() throws Exception {
      DInputElement in = new DInputElement("name", "t", "value", "Hello");
      h = new Harness(in);
      // A selection made on the field from code counts as a user selection. It must fire select
      // and copy the range 1 to 3 into the element.
      edt(() -> ((JTextField) h.control(in)).select(1, 3));
      assertTrue(saw("select t"));
      assertEquals(1, in.getSelectionStart());
      assertEquals(3, in.getSelectionEnd());
   }

   @Test
   public void sizeSetsTheColumnsAndTheStateFollowsThePage() throws Exception {
      DInputElement sized = new DInputElement("name", "s", "size", "10");
      DInputElement plain = new DInputElement("name", "p");
      h = new Harness(sized, plain);
      JTextField f = (JTextField) h.control(plain);
      // The test expects size 10 to give 11 columns, and a missing size to give 21.
      assertEquals(11, ((JTextField) h.control(sized)).getColumns());
      assertEquals(21, f.getColumns());
      // Each page-side change is asserted right after edt returns, with no settle, so the
      // component is expected to follow at once.
      edt(() -> plain.setAttribute("readonly", ""));
      assertFalse(f.isEditable());
      edt(() -> plain.setAttribute("disabled", ""));
      assertFalse(f.isEnabled());
      edt(() -> plain.setValue("from the page"));
      assertEquals("from the page", f.getText());
   }

   @Test
   public void passwordIsMaskedAndWritesTheValue() throws Exception {
      DInputElement in = new DInputElement("type", "password", "name", "p", "maxlength", "4");
      h = new Harness(in);
      JTextField f = (JTextField) h.control(in);
      // A non-zero echo character means the field is masked. "secret" is then cut by maxlength 4
      // to "secr" in the element.
      assertNotEquals(0, ((javax.swing.JPasswordField) f).getEchoChar());
      type(f, "secret");
      assertEquals("secr", in.getValue());
      h.focus(h.view.docPanel);
      assertTrue(saw("change p"));
   }

   @Test
   public void buttonsShowTheValueOrTheTypeAndFollowThePage() throws Exception {
      DInputElement button = new DInputElement("type", "button", "name", "b", "value", "Press");
      DInputElement submit = new DInputElement("type", "submit", "name", "s");
      DInputElement reset = new DInputElement("type", "reset", "name", "r");
      h = new Harness(button, submit, reset);
      AbstractButton b = (AbstractButton) h.control(button);
      assertEquals("Press", b.getText());
      assertEquals("submit", ((AbstractButton) h.control(submit)).getText());
      assertEquals("reset", ((AbstractButton) h.control(reset)).getText());
      // Only a press and a release are sent, so "click s" must come from the toolkit turning that
      // pair into a DOM click after mousedown and mouseup.
      h.click(h.control(submit));
      assertTrue(saw("mousedown s", "mouseup s", "click s"));

      // The width is read before the label grows. After settle lets layout run, the button must be
      // wider for the longer value.
      int width = b.getWidth();
      edt(() -> button.setValue("A much longer label"));
      h.settle();
      assertEquals("A much longer label", b.getText());
      assertTrue(b.getWidth() > width);
      edt(() -> button.setAttribute("disabled", ""));
      assertFalse(b.isEnabled());
   }

   @Test
   public void checkboxClickFlipsCheckedAndShowsThePagesChanges() throws Exception {
      DInputElement box = new DInputElement("type", "checkbox", "name", "c", "checked", "");
      h = new Harness(box);
      AbstractButton c = (AbstractButton) h.control(box);
      assertTrue(c.isSelected());
      // One click unchecks the box in both the element and the component, and the log must show
      // click before change.
      h.click(c);
      assertFalse(box.getChecked());
      assertFalse(c.isSelected());
      assertTrue(saw("click c", "change c"));
      edt(() -> box.setChecked(true));
      assertTrue(c.isSelected());
      edt(() -> box.setAttribute("disabled", ""));
      assertFalse(c.isEnabled());
   }

   @Test
   public void radioClickChecksItAndUnchecksTheOthersOfItsName() throws Exception {
      DInputElement a = new DInputElement("type", "radio", "name", "r", "value", "a", "checked", "");
      DInputElement b = new DInputElement("type", "radio", "name", "r", "value", "b");
      // lone has no name, so it belongs to no group and stays checked when b is chosen.
      DInputElement lone = new DInputElement("type", "radio", "value", "lone", "checked", "");
      h = new Harness(a, b, lone);
      h.click(h.control(b));
      assertTrue(b.getChecked());
      assertFalse(a.getChecked());
      assertTrue(((AbstractButton) h.control(b)).isSelected());
      assertFalse(((AbstractButton) h.control(a)).isSelected());
      assertTrue(((AbstractButton) h.control(lone)).isSelected());

      // Unchecking b from the page leaves nothing checked in group r, and a is not rechecked.
      edt(() -> b.setChecked(false));
      assertFalse(((AbstractButton) h.control(b)).isSelected());
      assertFalse(((AbstractButton) h.control(a)).isSelected());
   }

   @Test
   public void browseOpensAChooserWhosePathGoesIntoTheValue() throws Exception {
      DInputElement file = new DInputElement("type", "file", "name", "f");
      h = new Harness(file);
      // The file control is read as a container whose first component is the path field and whose
      // second is the Browse button.
      Component[] parts = ((java.awt.Container) h.control(file)).getComponents();
      AbstractButton browse = (AbstractButton) parts[1];
      h.focus(browse);
      answerChooser(browse, "/tmp/chosen.txt", true);
      assertEquals("/tmp/chosen.txt", ((JTextField) parts[0]).getText());
      assertEquals("/tmp/chosen.txt", file.getValue());
      h.focus(h.view.docPanel);
      assertTrue(saw("change f"));
      // A cancelled chooser must leave both the field and the element's value at the first chosen
      // path.
      answerChooser(browse, "/tmp/other.txt", false);
      assertEquals("/tmp/chosen.txt", ((JTextField) parts[0]).getText());
      assertEquals("/tmp/chosen.txt", file.getValue());
   }

   /** Clicks Browse and highlights a path in the chooser, then presses Choose or Cancel. */
   private void answerChooser(AbstractButton browse, String path, boolean approve) throws Exception {
      // edt waits for doClick to return, so the chooser is answered from a separate thread. That
      // thread polls every 50 ms, up to 100 times (about five seconds), for a showing JDialog. It
      // takes the dialog's first content component as the JFileChooser and posts the answer with
      // invokeLater so it runs on the event thread. If no dialog appears, it gives up quietly.
      Thread chooser = new Thread(() -> {
         for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
               if (w instanceof JDialog && w.isShowing()) {
                  JFileChooser fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                  SwingUtilities.invokeLater(() -> {
                     fc.setSelectedFile(new File(path));
                     if (approve) {
                        fc.approveSelection();
                     } else {
                        fc.cancelSelection();
                     }
                  });
                  return;
               }
            }
            try {
               Thread.sleep(50);
            } catch (InterruptedException ex) {
               return;
            }
         }
      });
      chooser.start();
      edt(() -> browse.doClick());
      // join returns only after the answer has been posted or the polling has given up, so settle
      // then lets the answer take effect.
      chooser.join();
      h.settle();
   }

   @Test
   public void textareaMirrorsTheElement() throws Exception {
      DTextAreaElement area = new DTextAreaElement("name", "a", "value", "one");
      DTextAreaElement sized = new DTextAreaElement("name", "s", "rows", "4", "cols", "30");
      h = new Harness(area, sized);
      // The text goes into a MyTextArea that is the view of the FormTextArea's viewport, not into
      // the FormTextArea itself.
      MyTextArea t = (MyTextArea) ((FormTextArea) h.control(area)).getViewport().getView();
      MyTextArea s = (MyTextArea) ((FormTextArea) h.control(sized)).getViewport().getView();
      assertEquals("one", t.getText());
      // Without rows or cols the textarea is expected to have 3 rows and 20 columns. The second
      // area's explicit 4 and 30 are kept.
      assertEquals(3, t.getRows());
      assertEquals(20, t.getColumns());
      assertEquals(4, s.getRows());
      assertEquals(30, s.getColumns());
      type(t, " two");
      assertEquals("one two", area.getValue());
      edt(() -> t.select(0, 3));
      assertTrue(saw("select a"));
      assertEquals(3, area.getSelectionEnd());
      h.focus(h.view.docPanel);
      assertTrue(saw("change a"));
      edt(() -> area.setAttribute("readonly", ""));
      assertFalse(t.isEditable());
   }

   @Test
   public void mouseEventsReachTheDomWithClientDocumentAndScreenPositions() throws Exception {
      DInputElement in = new DInputElement("name", "t");
      // Thirty text lines come before the input, so the page can be scrolled by 100 pixels.
      DElement page = page(lines(30, "line"));
      page.appendChild(in);
      h = new Harness(page, 0);
      List<DOMUIEvent> got = new ArrayList<>();
      page.addEventListener("mousedown", evt -> got.add((DOMUIEvent) evt), false);
      edt(() -> h.view.setScrollPosition(0, 100));
      Component c = h.control(in);
      h.mouse(c, MouseEvent.MOUSE_PRESSED, 5, 6, BUTTON1_DOWN_MASK);
      DOMUIEvent e = got.get(0);
      // Client coordinates are the component's position in the panel plus the event offset of 5,
      // 6. posY also adds the scroll: a field at y 40 gives clientY 46 and posY 146.
      assertEquals(c.getX() + 5, e.getClientX());
      assertEquals(c.getY() + 6, e.getClientY());
      assertEquals(c.getY() + 6 + 100, e.getPosY());
      Point screen = c.getLocationOnScreen();
      assertEquals(new Point(screen.x + 5, screen.y + 6), new Point(e.getScreenX(), e.getScreenY()));
      assertTrue(saw("mousedown t"));

      // Enter, move and exit events with no buttons held must map to mouseover, mousemove and
      // mouseout.
      for (int id : new int[] {MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_EXITED}) {
         h.mouse(c, id, 5, 6, 0);
      }
      assertTrue(saw("mouseover t", "mousemove t", "mouseout t"));
   }

   @Test
   public void keysReachTheDomAndArrowKeysStillMoveTheCaret() throws Exception {
      DInputElement in = new DInputElement("name", "t", "value", "Hello");
      h = new Harness(in);
      JTextField f = (JTextField) h.control(in);
      h.focus(f);
      // The test expects the caret to start after "Hello" at 5. Left arrow must still move it to 4
      // while firing keydown on the element.
      h.key(f, KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT, 0);
      assertEquals(4, f.getCaretPosition());
      assertTrue(saw("keydown t"));
      h.focus(h.view.docPanel);
      // A key on the document panel targets an element without a name, so the log reads "keydown
      // null".
      h.key(h.view.docPanel, KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 0);
      assertTrue(saw("keydown null"));
   }

   @Test
   public void focusIsReportedAndThePageFocusesSelectsAndBlurs() throws Exception {
      DInputElement in = new DInputElement("name", "t", "value", "Hello");
      DTextAreaElement area = new DTextAreaElement("name", "a");
      h = new Harness(in, area);
      JTextField f = (JTextField) h.control(in);
      // focus() from the page must give the field Swing focus. The logged focus event's target is
      // an unnamed element, hence "focus null".
      edt(() -> in.focus());
      h.settle();
      assertTrue(f.isFocusOwner());
      assertTrue(saw("focus null"));
      edt(() -> in.select());
      assertEquals("Hello", f.getSelectedText());
      edt(() -> area.focus());
      h.settle();
      assertTrue(((FormTextArea) h.control(area)).getViewport().getView().isFocusOwner());
      // blur() hands focus back to the document panel and logs "blur null".
      edt(() -> area.blur());
      h.settle();
      assertTrue(h.view.docPanel.isFocusOwner());
      assertTrue(saw("blur null"));
   }
}
