// Stand-in for the engine's document pane. It holds a page built in Java from elements and text
// lines (no HTML parser, no CSS), lays its boxes out top to bottom, paints the text, selects whole
// lines, keeps scrolling inside the document and dispatches DOM events with the default actions of
// checkboxes and radios. The toolkit implements the abstract half.
package ice.pilots.html4;

import ice.storm.DocPane;
import ice.storm.Pilot;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.events.EventListener;

public abstract class DocPaneXml extends DocPane {
   private static final int MARGIN = 8;
   private static final int GAP = 4;
   private static final Font FONT = new Font("SansSerif", Font.PLAIN, 13);
   private static final Color SELECTION = new Color(180, 210, 255);

   DElement document;
   private Pilot pilot;
   private boolean disposed;
   private final List<ObjectBox> boxes = new ArrayList<>();
   private int docWidth;
   private int docHeight;
   private DNode pressed;

   // ------------------------------------------------------------------------
   // The host's calls
   // ------------------------------------------------------------------------

   /** Joins the pane to its pilot and lets the toolkit build it. */
   public void setup(Pilot pilot, int mode) {
      this.pilot = pilot;
      init(mode);
   }

   public Component getComponent() {
      return getPaneComponent();
   }

   /**
    * Shows a page: the old page's painters go, and each control, overflow box and embedded object
    * of the new one gets its own.
    */
   public void setDocument(DElement root) {
      if (document != null) {
         for (DNode n : document.descendants(new ArrayList<>())) {
            if (getNodePainter(n) != null) {
               getNodePainter(n).dispose();
            }
         }
      }
      reqClear();
      boxes.clear();
      document = root;
      root.pane = this;
      build(root, boxes, null);
      directionChanged();
   }

   public void dispose() {
      disposed = true;
   }

   /** The selected lines, each ended by a newline. */
   public String getSelectedText() {
      StringBuilder text = new StringBuilder();
      for (ObjectBox b : boxes) {
         if (b.selected) {
            text.append(b.node.getText()).append('\n');
         }
      }
      return text.toString();
   }

   private void build(DNode node, List<ObjectBox> into, ScrollBox scroll) {
      for (DNode child : node.children) {
         child.pane = this;
         ObjectBox box = new ObjectBox(child, scroll);
         ObjectPainter painter = null;
         if (child instanceof EmbeddedObject) {
            createEmbeddedContainer((EmbeddedObject) child, ((EmbeddedObject) child).component);
         } else if (child instanceof DElement) {
            DElement e = (DElement) child;
            boolean overflow = e.getAttribute("overflow") != null;
            painter = overflow ? createScroller() : createFormControl(e);
            if (painter == null) {
               build(child, into, scroll); // a plain block: its content flows in its place
               continue;
            }
            if (overflow) {
               box.scrollBox = new ScrollBox(box);
            }
         }
         child.box = box;
         box.painter = painter;
         into.add(box);
         if (painter != null) {
            painter.setBox(box);
            if (box.scrollBox != null) {
               build(child, box.scrollBox.content, box.scrollBox);
            }
         }
      }
   }

   void directionChanged() {
      updateScrollbars("rtl".equalsIgnoreCase(document.getAttribute("dir")));
      revalidate();
   }

   // ------------------------------------------------------------------------
   // Layout and painting
   // ------------------------------------------------------------------------

   public boolean isPilotDisposed() {
      return disposed;
   }

   public boolean canScroll(int x, int y) {
      return !disposed;
   }

   public boolean checkDocumentId() {
      return document != null && !disposed;
   }

   public Pilot getPilot() {
      return pilot;
   }

   public void docLayout(int width, int height) {
      Dimension size = layout(boxes);
      docWidth = size.width;
      docHeight = size.height;
   }

   /** Stacks the boxes top to bottom; returns the size they take. */
   Dimension layout(List<ObjectBox> list) {
      FontMetrics fm = getPaneComponent().getFontMetrics(FONT);
      int y = MARGIN;
      int right = 0;
      for (ObjectBox b : list) {
         if (!b.valid) {
            measure(b, fm);
         }
         b.x = MARGIN;
         b.y = y;
         b.laidOut = true;
         y += b.h + GAP;
         right = Math.max(right, b.x + b.w);
      }
      return new Dimension(right + MARGIN, y - GAP + MARGIN);
   }

   private void measure(ObjectBox b, FontMetrics fm) {
      if (b.node instanceof EmbeddedObject) {
         b.w = ((EmbeddedObject) b.node).getPrefWidth();
         b.h = ((EmbeddedObject) b.node).getPrefHeight();
      } else if (b.painter != null) {
         b.w = ((DElement) b.node).getAttributeAsInt("width", b.painter.getPrefWidth());
         b.h = ((DElement) b.node).getAttributeAsInt("height", b.painter.getPrefHeight());
      } else {
         b.w = fm.stringWidth(b.node.getText());
         b.h = fm.getHeight();
      }
      b.valid = true;
   }

   public int getDocWidth() {
      return docWidth;
   }

   public int getDocHeight() {
      return docHeight;
   }

   /** Gives the painters the sizes the layout found. */
   public void docPostLayout() {
      applySizes(boxes);
   }

   void applySizes(List<ObjectBox> list) {
      for (ObjectBox b : list) {
         if (b.painter != null) {
            b.painter.setPainterSize(b.w, b.h);
         }
      }
   }

   public void docPaint(Graphics g) {
      paint(g, boxes);
   }

   void paint(Graphics g, List<ObjectBox> list) {
      g.setFont(FONT);
      int ascent = g.getFontMetrics().getAscent();
      for (ObjectBox b : list) {
         if (b.painter != null) {
            g.translate(b.x, b.y);
            b.painter.draw(g);
            g.translate(-b.x, -b.y);
         } else if (b.node.getText() != null) {
            if (b.selected) {
               g.setColor(SELECTION);
               g.fillRect(b.x, b.y, b.w, b.h);
            }
            g.setColor(Color.black);
            g.drawString(b.node.getText(), b.x, b.y + ascent);
         }
      }
   }

   public void docPaintFixed(Graphics g) {
      // the stand-in's layout has no fixed-position content
   }

   /** Selects the text lines between two points of the pane. */
   public void docSetSelection(int x1, int y1, int x2, int y2) {
      int top = Math.min(y1, y2) + getScrollY();
      int bottom = Math.max(y1, y2) + getScrollY();
      for (ObjectBox b : boxes) {
         select(b, b.node.getText() != null && b.y <= bottom && b.y + b.h > top);
      }
   }

   public void docClearSelection() {
      for (ObjectBox b : boxes) {
         select(b, false);
      }
   }

   private void select(ObjectBox b, boolean selected) {
      if (b.selected != selected) {
         b.selected = selected;
         reqRepaint(b.x, b.y, b.w, b.h);
      }
   }

   /** A scroll offset kept inside the document. */
   public int getScrollX(int x) {
      return Math.max(0, Math.min(x, docWidth - getPaneWidth()));
   }

   public int getScrollY(int y) {
      return Math.max(0, Math.min(y, docHeight - getPaneHeight()));
   }

   // ------------------------------------------------------------------------
   // Events
   // ------------------------------------------------------------------------

   public DOMUIEvent createDomUIEvent(int typeId) {
      return new DOMUIEvent(typeId);
   }

   /**
    * Dispatches a mouse event to the node at its document position. A press and release of the
    * first button on the same node make a click; a move sets the cursor that the node or an
    * ancestor asks for in its cursor attribute.
    */
   public boolean uiEvent(DOMUIEvent evt, AWTEvent awtEvent, EventListener listener) {
      DNode target = hit(boxes, evt.getPosX(), evt.getPosY());
      if (target == null) {
         target = document;
      }
      boolean result = dispatch(target, evt, awtEvent, listener);
      if (evt.getTypeId() == DOMEvent.MOUSEDOWN) {
         pressed = target;
      } else if (evt.getTypeId() == DOMEvent.MOUSEUP) {
         if (pressed == target && ((MouseEvent) awtEvent).getButton() == MouseEvent.BUTTON1) {
            click(target);
         }
         pressed = null;
      } else if (evt.getTypeId() == DOMEvent.MOUSEMOVE) {
         int cursor = Cursor.DEFAULT_CURSOR;
         for (DNode n = target; n != null && cursor == Cursor.DEFAULT_CURSOR; n = n.parent) {
            cursor = n instanceof DElement ? ((DElement) n).getAttributeAsInt("cursor", cursor) : cursor;
         }
         setCursor(cursor);
      }
      return result;
   }

   /** A click, then, unless the page prevented it, its default action on an enabled input. */
   private void click(DNode target) {
      if (target.dispatchEvent(new DOMUIEvent(DOMEvent.CLICK)) && target instanceof DInputElement
          && !((DInputElement) target).getDisabled()) {
         ((DInputElement) target).clicked();
      }
   }

   private DNode hit(List<ObjectBox> list, int x, int y) {
      for (ObjectBox b : list) {
         if (x >= b.x && y >= b.y && x < b.x + b.w && y < b.y + b.h) {
            ScrollBox s = b.scrollBox;
            DNode inner = s == null ? null : hit(s.content, x - b.x + s.scrollX, y - b.y + s.scrollY);
            return inner != null ? inner : b.node;
         }
      }
      return null;
   }

   /** Dispatches a key event to the element whose control has it, or to the document. */
   public boolean processAwtKeyEvent(Component comp, KeyEvent e, EventListener listener) {
      int id = e.getID() == KeyEvent.KEY_PRESSED ? DOMEvent.KEYDOWN
         : e.getID() == KeyEvent.KEY_TYPED ? DOMEvent.KEYPRESS : DOMEvent.KEYUP;
      DNode target = document;
      for (Component c = comp; c != null; c = c.getParent()) {
         if (c instanceof ObjectPainter && ((ObjectPainter) c).getBox() != null) {
            target = ((ObjectPainter) c).getBox().node;
            break;
         }
      }
      return dispatch(target, new DOMUIEvent(id), e, listener);
   }

   /**
    * The page's listeners see the event first. Unless one prevented the default, a given listener
    * then carries it out. Returns whether the AWT component should still process the event.
    */
   private boolean dispatch(DNode target, DOMEvent evt, AWTEvent awtEvent, EventListener listener) {
      evt.systemEvent = awtEvent;
      if (!target.dispatchEvent(evt) || listener == null) {
         return !evt.prevented;
      }
      listener.handleEvent(evt);
      return !evt.defaultDone;
   }

   public void notifyFocusGain() {
      document.dispatchEvent(new DOMEvent(DOMEvent.FOCUS));
   }

   public void notifyFocusLost() {
      document.dispatchEvent(new DOMEvent(DOMEvent.BLUR));
   }

   public ObjectPainter getNodePainter(DNode n) {
      return n.box == null ? null : n.box.painter;
   }

   // ------------------------------------------------------------------------
   // The toolkit's half
   // ------------------------------------------------------------------------

   protected abstract void init(int mode);

   public abstract void updateScrollbars(boolean isRtl);

   public abstract int getScrollX();

   public abstract int getScrollY();

   public abstract int getPaneWidth();

   public abstract int getPaneHeight();

   public abstract void setScrollPosition(int x, int y);

   public abstract void setPaneBounds(int x, int y, int w, int h);

   public abstract void revalidate();

   public abstract void reqRepaint();

   public abstract void reqRepaint(int x, int y, int w, int h);

   public abstract void reqClear();

   public abstract void setAutoRepaint(boolean auto);

   public abstract boolean doesAutoRepaint();

   public abstract void setCursor(int cType);

   public abstract Image createImage(int w, int h);

   protected abstract Component getPaneComponent();

   protected abstract ObjectPainter createFormControl(DElement e);

   protected abstract ObjectPainter createScroller();

   protected abstract Container createEmbeddedContainer(EmbeddedObject oe, Component comp);

   protected abstract Component createFramesDividerComponent();

   protected abstract void checkAwtTree(ObjectBox objectBox, Component comp);

   protected abstract void onNodeSelectCall(DNode n);

   protected abstract void onNodeBlurEvent(DOMUIEvent uiEvent, DNode n);

   protected abstract void onNodeFocusEvent(DOMUIEvent uiEvent, DNode n);
}
