/*
 * Checks the document pane itself: scroll bars and where they sit, scroll limits, wheel and drag
 * scrolling, drag selection with auto-scroll, repaint requests, clearing, and cursor changes.
 * Several tests set system properties under ice.pilots.html4 before building the Harness. close()
 * clears every one of them afterwards, so a setting cannot leak into the next test.
 */
package ice.pilots.html4.swing;

import static ice.pilots.html4.swing.Harness.edt;
import static ice.pilots.html4.swing.Harness.lines;
import static ice.pilots.html4.swing.Harness.page;
import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static java.awt.event.InputEvent.BUTTON3_DOWN_MASK;
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class PaneTest {
   private Harness h;

   @After
   public void close() throws Exception {
      h.close();
      // Clears each property that some test in this class sets.
      for (String p : new String[] {"scrollbars", "swing.heavy", "scrollButton", "scrollHeight", "scrollTimeout", "cssCursor"}) {
         System.clearProperty("ice.pilots.html4." + p);
      }
   }

   /** Forty lines and one line wider than the pane. */
   private static DElement bigPage() {
      // Forty lines are taller than the 300-pixel frame, and "wide" repeated 60 times (240
      // characters) is wider than it, so the page scrolls both ways.
      DElement page = page(lines(40, "line"));
      page.appendChild(new DNode("wide".repeat(60)));
      return page;
   }

   @Test
   public void barsShowOnlyWhereThePageIsLargerAndFollowItsSize() throws Exception {
      h = new Harness(lines(40, "line"));
      DocView v = h.view;
      assertTrue(v.vbar.isVisible());
      assertFalse(v.hbar.isVisible());
      // The bar's maximum is the document height and its visible amount the pane height, which
      // leaves a value range of 0 to docHeight minus paneHeight.
      assertEquals(v.getDocHeight(), v.vbar.getMaximum());
      assertEquals(v.getPaneHeight(), v.vbar.getVisibleAmount());

      // Replacing the document with a single wide line must swap the bars once layout has settled.
      edt(() -> v.setDocument(page(new DNode("wide".repeat(60)))));
      h.settle();
      assertFalse(v.vbar.isVisible());
      assertTrue(v.hbar.isVisible());
      assertEquals(v.getDocWidth(), v.hbar.getMaximum());
      assertEquals(v.getPaneWidth(), v.hbar.getVisibleAmount());
   }

   @Test
   public void withoutBarsThePageStillScrolls() throws Exception {
      System.setProperty("ice.pilots.html4.scrollbars", "false");
      h = new Harness(bigPage(), 0);
      // With the property false, no vertical bar is made at all, yet setScrollPosition still moves
      // the page.
      assertNull(h.view.vbar);
      edt(() -> h.view.setScrollPosition(30, 100));
      assertEquals(30, h.view.getScrollX());
      assertEquals(100, h.view.getScrollY());
      // h is about to be reassigned, and @After closes only the last harness, so this one is
      // closed here.
      h.close();

      System.clearProperty("ice.pilots.html4.scrollbars");
      // Mode 2 also leaves the pane without bars, with the property cleared.
      h = new Harness(bigPage(), 2);
      assertNull(h.view.vbar);
   }

   @Test
   public void heavyModePutsThePanelInAnAppletWithHeavyPopups() throws Exception {
      System.setProperty("ice.pilots.html4.swing.heavy", "true");
      DSelectElement select = new DSelectElement("name", "s");
      select.appendChild(new DOptionElement("a"));
      h = new Harness(select);
      // With the heavy property, the document panel sits inside a JApplet and combo popups are
      // heavyweight.
      assertNotNull(SwingUtilities.getAncestorOfClass(JApplet.class, h.view.docPanel));
      assertFalse(((JComboBox) h.control(select)).isLightWeightPopupEnabled());
   }

   @Test
   public void setScrollPositionIsKeptInsideTheDocumentAndMovesTheControls() throws Exception {
      DInputElement input = new DInputElement("name", "t");
      DElement page = bigPage();
      page.appendChild(input);
      h = new Harness(page, 0);
      DocView v = h.view;
      // -5 clamps to 0 and 100000 clamps to the largest scroll, docHeight minus paneHeight. The
      // bar's value must follow.
      edt(() -> v.setScrollPosition(-5, 100000));
      assertEquals(0, v.getScrollX());
      assertEquals(v.getDocHeight() - v.getPaneHeight(), v.getScrollY());
      assertEquals(v.getScrollY(), v.vbar.getValue());
      Point p = new Point();
      // The control sits at its box's absolute position shifted up by the scroll: a box at y 700
      // with scrollY 400 puts the field at y 300.
      v.getNodePainter(input).getBox().findAbsolutePosition(p);
      assertEquals(new Point(p.x, p.y - v.getScrollY()), h.control(input).getLocation());
   }

   @Test
   public void rightToLeftPagePutsTheVerticalBarWest() throws Exception {
      DElement page = page(lines(40, "line"));
      h = new Harness(page, 0);
      BorderLayout layout = (BorderLayout) h.view._panePanel.getLayout();
      // Setting dir to rtl moves the vertical bar to the west side, left of the panel. Going back
      // to ltr puts it east again.
      edt(() -> page.setAttribute("dir", "rtl"));
      h.settle();
      assertEquals(BorderLayout.WEST, layout.getConstraints(h.view.vbar));
      assertTrue(h.view.vbar.getX() < h.view.docPanel.getX());
      edt(() -> page.setAttribute("dir", "ltr"));
      h.settle();
      assertEquals(BorderLayout.EAST, layout.getConstraints(h.view.vbar));
   }

   private void wheel(Component c, int modifiers) throws Exception {
      // Sends one wheel notch (rotation 1, unit scroll, amount 3) at 5, 5.
      edt(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseWheelEvent.MOUSE_WHEEL, 0, modifiers, 5, 5, 0,
         false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1)));
   }

   @Test
   public void wheelOverThePageOrABarScrolls() throws Exception {
      h = new Harness(bigPage(), 0);
      wheel(h.view.docPanel, 0);
      // Each notch over the panel or the bar is expected to scroll 60 pixels. With Shift held, the
      // notch scrolls across instead.
      assertEquals(60, h.view.getScrollY());
      wheel(h.view.vbar, 0);
      assertEquals(120, h.view.getScrollY());
      wheel(h.view.docPanel, InputEvent.SHIFT_DOWN_MASK);
      assertEquals(60, h.view.getScrollX());
   }

   /** Drags from 200,200 by dx, dy with the buttons given. */
   private void drag(int buttons, int dx, int dy) throws Exception {
      // The first drag at the press point starts the drag without moving. The second drag carries
      // the whole offset.
      DocPanel p = h.view.docPanel;
      h.mouse(p, MOUSE_PRESSED, 200, 200, buttons);
      h.mouse(p, MOUSE_DRAGGED, 200, 200, buttons);
      h.mouse(p, MOUSE_DRAGGED, 200 + dx, 200 + dy, buttons);
      h.mouse(p, MOUSE_RELEASED, 200 + dx, 200 + dy, 0);
   }

   @Test
   public void dragWithTheScrollButtonScrollsTheDominantAxis() throws Exception {
      h = new Harness(bigPage(), 0);
      // Dragging up 50 and left 10, the vertical move dominates, so only Y scrolls, to 50. The
      // next drag is dominated by its 40-pixel horizontal move, so only X changes.
      drag(BUTTON3_DOWN_MASK, -10, -50);
      assertEquals(0, h.view.getScrollX());
      assertEquals(50, h.view.getScrollY());
      drag(BUTTON3_DOWN_MASK, -40, 30);
      assertEquals(40, h.view.getScrollX());
      assertEquals(50, h.view.getScrollY());
      // A left-button drag with the default setting selects rather than scrolls, so Y stays at 50.
      drag(BUTTON1_DOWN_MASK, 0, -50);
      assertEquals(50, h.view.getScrollY());
   }

   @Test
   public void scrollButtonPropertyMovesOrTurnsOffTheButton() throws Exception {
      // With -1 the right-button drag no longer scrolls. With 0, the second harness below scrolls
      // on a left-button drag.
      System.setProperty("ice.pilots.html4.scrollButton", "-1");
      h = new Harness(bigPage(), 0);
      drag(BUTTON3_DOWN_MASK, 0, -50);
      assertEquals(0, h.view.getScrollY());
      h.close();

      System.setProperty("ice.pilots.html4.scrollButton", "0");
      h = new Harness(bigPage(), 0);
      drag(BUTTON1_DOWN_MASK, 0, -50);
      assertEquals(50, h.view.getScrollY());
   }

   @Test
   public void selectDragSelectsLinesAndScrollsPastTheEdgeUntilReleased() throws Exception {
      // scrollHeight 30 is the step expected when a drag passes the bottom edge. With
      // scrollTimeout 50, further steps are expected while the button stays down.
      System.setProperty("ice.pilots.html4.scrollHeight", "30");
      System.setProperty("ice.pilots.html4.scrollTimeout", "50");
      h = new Harness(lines(40, "line"));
      DocPanel p = h.view.docPanel;
      h.mouse(p, MOUSE_PRESSED, 10, 10, BUTTON1_DOWN_MASK);
      h.mouse(p, MOUSE_DRAGGED, 10, 10, BUTTON1_DOWN_MASK);
      h.mouse(p, MOUSE_DRAGGED, 10, 30, BUTTON1_DOWN_MASK);
      assertTrue(h.view.getSelectedText().startsWith("line 0\nline 1\n"));
      assertFalse(h.view.getSelectedText().contains("line 3"));

      h.mouse(p, MOUSE_DRAGGED, 10, p.getHeight() + 20, BUTTON1_DOWN_MASK);
      assertEquals(30, h.view.getScrollY());
      Thread.sleep(400);
      h.settle();
      assertTrue(h.view.getScrollY() > 60);
      assertTrue(h.view.getSelectedText().contains("line 12"));

      // Releasing the button must stop auto-scroll, so the scroll position stays where it was 300
      // ms later.
      h.mouse(p, MOUSE_RELEASED, 10, p.getHeight() + 20, 0);
      h.settle();
      int stopped = h.view.getScrollY();
      Thread.sleep(300);
      h.settle();
      assertEquals(stopped, h.view.getScrollY());
      // A new press clears the previous selection.
      h.mouse(p, MOUSE_PRESSED, 10, 10, BUTTON1_DOWN_MASK);
      assertEquals("", h.view.getSelectedText());
   }

   @Test
   public void reqRepaintRepaintsOnlyTheVisiblePartInPaneCoordinates() throws Exception {
      h = new Harness(bigPage(), 0);
      DocPanel p = h.view.docPanel;
      edt(() -> {
         h.view.setScrollPosition(100, 50);
         RepaintManager rm = RepaintManager.currentManager(p);
         rm.markCompletelyClean(p);
         // Scrolled to 100, 50, the request 90, 40, 30, 30 covers 90 to 120 across and 40 to 70
         // down. Only its part from the scroll origin is visible, which in panel coordinates is 0,
         // 0, 20, 20.
         h.view.reqRepaint(90, 40, 30, 30);
         assertEquals(new Rectangle(0, 0, 20, 20), rm.getDirtyRegion(p));
         rm.markCompletelyClean(p);
         // The first rectangle ends exactly at the scroll origin, and the second starts right of
         // the view, so neither marks anything dirty.
         h.view.reqRepaint(0, 0, 100, 50);
         h.view.reqRepaint(100 + p.getWidth(), 60, 10, 10);
         assertTrue(rm.getDirtyRegion(p).isEmpty());
      });
   }

   @Test
   public void reqClearRemovesTheControlsAndScrollsHome() throws Exception {
      DElement page = bigPage();
      page.appendChild(new DInputElement("name", "t"));
      h = new Harness(page, 0);
      edt(() -> {
         h.view.setScrollPosition(40, 100);
         // reqClear must remove every control from the panel and reset both scroll offsets and the
         // bar to 0.
         h.view.reqClear();
      });
      assertEquals(0, h.view.docPanel.getComponentCount());
      assertEquals(0, h.view.getScrollY());
      assertEquals(0, h.view.vbar.getValue());
      assertEquals(0, h.view.getScrollX());
   }

   private DElement cursorPage() {
      // The paragraph's cursor attribute holds the AWT hand cursor type as a decimal string.
      DElement hand = new DElement("p", "cursor", String.valueOf(Cursor.HAND_CURSOR));
      hand.appendChild(new DNode("hand"));
      return page(hand, new DNode("plain"));
   }

   @Test
   public void theCursorFollowsThePage() throws Exception {
      h = new Harness(cursorPage(), 0);
      DocPanel p = h.view.docPanel;
      // y 12 falls on the hand paragraph and y 32 on the plain line below it, so the cursor must
      // switch back to the default.
      h.mouse(p, MOUSE_MOVED, 10, 12, 0);
      assertEquals(Cursor.HAND_CURSOR, p.getCursor().getType());
      h.mouse(p, MOUSE_MOVED, 10, 32, 0);
      assertEquals(Cursor.DEFAULT_CURSOR, p.getCursor().getType());
   }

   @Test
   public void cssCursorFalseKeepsTheCursor() throws Exception {
      // With cssCursor false, the page's cursor attribute is ignored and the panel keeps the
      // default cursor.
      System.setProperty("ice.pilots.html4.cssCursor", "false");
      h = new Harness(cursorPage(), 0);
      h.mouse(h.view.docPanel, MOUSE_MOVED, 10, 12, 0);
      assertEquals(Cursor.DEFAULT_CURSOR, h.view.docPanel.getCursor().getType());
   }
}
