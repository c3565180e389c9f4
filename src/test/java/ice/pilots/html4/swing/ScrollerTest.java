/*
 * Checks how the Swing toolkit places components that belong to the page and moves them as the
 * page scrolls. The first test covers an overflow box: its scroll bars, the input control inside
 * it, its painted pixels, and its position when the page scrolls. The second covers an embedded
 * Swing component: its container's parent, size and position. The third checks the colour of the
 * frames divider. Each test builds a page, hands it to a Harness stored in h, does its UI work
 * through edt, and the @After method closes that harness.
 */
package ice.pilots.html4.swing;

import static ice.pilots.html4.swing.Harness.edt;
import static ice.pilots.html4.swing.Harness.lines;
import static ice.pilots.html4.swing.Harness.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.EmbeddedObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JScrollBar;

import org.junit.After;
import org.junit.Test;

public class ScrollerTest {
   private Harness h;

   @After
   public void close() throws Exception {
      h.close();
   }

   /**
    * Paints the component into an off-screen RGB image of its current size, on the event thread,
    * so that rows of pixels can be compared before and after a scroll.
    */
   private static BufferedImage paint(Component c) throws Exception {
      BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
      edt(() -> c.paint(image.getGraphics()));
      return image;
   }

   @Test
   public void overflowBoxScrollsItsContentAndControlsAndMovesWithThePage() throws Exception {
      DElement box = new DElement("div", "overflow", "scroll", "width", "200", "height", "100");
      for (DNode line : lines(8, "a line inside the box, wider than the box")) {
         box.appendChild(line);
      }
      DInputElement in = new DInputElement("name", "i");
      box.appendChild(in);
      DElement page = page(lines(40, "line"));
      page.appendChild(box);
      h = new Harness(page, 0);
      // The box comes after the page's 40 lines, so this scroll brings it up into the pane; the
      // test later scrolls back 40 from here.
      edt(() -> h.view.setScrollPosition(0, 10000));
      Scroller sc = (Scroller) h.view.getNodePainter(box);
      Component view = sc.getView();
      // The casts rely on the scroller's child order: component 0 is the horizontal bar and
      // component 1 the vertical one.
      JScrollBar horizontal = (JScrollBar) sc.getComponent(0);
      JScrollBar vertical = (JScrollBar) sc.getComponent(1);
      assertEquals(sc.getScrollBox().getScrollableHeight(), vertical.getMaximum());
      assertEquals(view.getHeight(), vertical.getVisibleAmount());
      assertEquals(sc.getScrollBox().getScrollableWidth(), horizontal.getMaximum());
      // The input's control is a child of the scroller's view, not of the page, so it moves with
      // the box's content.
      assertSame(view, h.control(in).getParent());

      BufferedImage before = paint(view);
      int y = h.control(in).getY();
      // Scrolling the box by 30 moves the control up by 30, and painted row 40 before the scroll
      // must match row 10 after it (40 - 30).
      edt(() -> vertical.setValue(30));
      assertEquals(y - 30, h.control(in).getY());
      BufferedImage after = paint(view);
      for (int x = 0; x < view.getWidth(); x++) {
         assertEquals(before.getRGB(x, 40), after.getRGB(x, 10));
      }
      edt(() -> horizontal.setValue(20));
      Point at = h.control(in).getLocation();
      // A full revalidation followed by settle must keep both scroll values and must not move the
      // control inside the box.
      edt(() -> h.frame.getRootPane().revalidate());
      h.settle();
      assertEquals(30, vertical.getValue());
      assertEquals(20, horizontal.getValue());
      assertEquals(at, h.control(in).getLocation());

      int top = sc.getY();
      // Scrolling the page back by 40 moves the scroller down by 40 in the pane, so the box
      // follows the page.
      edt(() -> h.view.setScrollPosition(0, h.view.getScrollY() - 40));
      assertEquals(top + 40, sc.getY());
   }

   @Test
   public void embeddedObjectFillsAContainerAtItsBoxThatScrollsWithThePage() throws Exception {
      JButton component = new JButton("embedded");
      EmbeddedObject object = new EmbeddedObject(component, "width", "120", "height", "30");
      DElement page = page(lines(2, "line"));
      page.appendChild(object);
      for (DNode line : lines(40, "line")) {
         page.appendChild(line);
      }
      h = new Harness(page, 0);
      // Whatever holds the button is the container the toolkit made for the object; it must sit on
      // the document panel, at the object's absolute box position, and the button must fill its
      // 120 by 30 size.
      Component container = component.getParent();
      assertTrue(container instanceof EmbeddedObjectContainer);
      assertSame(h.view.docPanel, container.getParent());
      assertEquals(new Dimension(120, 30), container.getSize());
      assertEquals(container.getSize(), component.getSize());
      Point p = new Point();
      object.getBox().findAbsolutePosition(p);
      assertEquals(p, container.getLocation());
      // A page scroll of 20 moves the container up by the same 20.
      edt(() -> h.view.setScrollPosition(0, 20));
      assertEquals(p.y - 20, container.getY());
   }

   @Test
   public void framesDividerIsGrey() throws Exception {
      h = new Harness(new DNode("line"));
      assertEquals(new Color(200, 200, 200), h.view.createFramesDividerComponent().getBackground());
   }
}
