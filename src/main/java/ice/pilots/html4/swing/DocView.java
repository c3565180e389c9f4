/*
 * Builds the Swing pane that shows an HTML document: a BorderLayout panel holds the document
 * panel, either directly or inside a JApplet content pane when the heavyweight property is set,
 * with optional scrollbars to the east (or west) and south. Scrollbar adjustments and
 * setScrollPosition both end in docPanel.scroll, so the panel's sx/sy offsets follow the bars.
 * Form controls, scrollers and embedded containers become Swing children of docPanel or of a
 * scroller's view, and their painters place them later. AWT events from those children pass
 * through onComponentEvent, which turns mouse, key and focus events into DOM handling before Swing
 * sees them. init must run first, since it creates every panel the other methods use.
 */
package ice.pilots.html4.swing;

import ice.debug.Debug;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;
import ice.storm.ViewportLayoutManager;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.EventListener;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * Swing implementation of {@link ice.pilots.html4.DocPaneXml DocPaneXml}.
 */
final class DocView extends DocPaneXml implements AdjustmentListener {
   // ------------------------------------------------------------------------
   // Attributes
   // ------------------------------------------------------------------------
   TheFactory factory;
   /**
    * Outer container returned by getPaneComponent; the bounds, layout and created images all go
    * through it.
    */
   PanePanel _panePanel;
   /**
    * Both bars are created together or not at all, so methods test only vbar for null; they stay
    * null when the scrollbars property is false or the mode is 2.
    */
   JScrollBar vbar;
   JScrollBar hbar;
   DocPanel docPanel;
   /**
    * Non-null only in heavyweight mode; createFormControl then switches select dropdowns to
    * heavyweight popups.
    */
   JApplet heavyPanel = null;

   // ------------------------------------------------------------------------
   // User Settings
   // ------------------------------------------------------------------------
   boolean cursorChange = true;

   // ------------------------------------------------------------------------
   // Internal state
   // ------------------------------------------------------------------------
   private boolean vbarEast = true;

   // ------------------------------------------------------------------------
   // Radio button groups and their buttons, keyed by radio set name
   // ------------------------------------------------------------------------
   private final HashArray radioGroups = new HashArray();
   /**
    * A name gets its ButtonGroup and its extra JRadioButton together, on its first radio, so the
    * two maps always hold the same keys; reqClear does not empty them.
    */
   private final HashArray radioButtons = new HashArray();

   int validateTreeNesting = 0;

   DocView(TheFactory a_factory) {
      this.factory = a_factory;
   }

   /**
    * docPanel must exist before the scrollbars are wired, because configureMouseWheel registers
    * the wheel listener on it.
    */
   protected void init(final int mode) {
      docPanel = new DocPanel(this);
      _panePanel = new PanePanel(this);
      _panePanel.setLayout(new BorderLayout());
      _panePanel.setOpaque(true);

      // Scrollbars are on by default; the property can turn them off, and mode 2 always does.
      if (Defs.sysPropertyBoolean("ice.pilots.html4.scrollbars", true)
          && (mode != 2)) {
         vbar = new JScrollBar(JScrollBar.VERTICAL);
         hbar = new JScrollBar(JScrollBar.HORIZONTAL);
      }

      // Heavyweight mode puts docPanel in a JApplet content pane instead of straight into the pane
      // panel.
      if (Defs.sysPropertyBoolean("ice.pilots.html4.swing.heavy")) {
         heavyPanel = new JApplet();
         heavyPanel.getContentPane().setLayout(new BorderLayout());
         _panePanel.add(heavyPanel, BorderLayout.CENTER);
         heavyPanel.getContentPane().add(docPanel);
      } else {
         // lightweight version
         _panePanel.add(docPanel, BorderLayout.CENTER);
      }

      if (vbar != null) {
         _panePanel.add(vbar, BorderLayout.EAST);
         _panePanel.add(hbar, BorderLayout.SOUTH);
         vbar.addAdjustmentListener(this);
         hbar.addAdjustmentListener(this);
         // Wheel support is set up only with scrollbars, because its listener is built from the
         // two bars.
         configureMouseWheel();
      }

      // The property can override the default of true; when false, setCursor does nothing.
      cursorChange = Defs.sysPropertyBoolean("ice.pilots.html4.cssCursor", cursorChange);
   }

   /**
    * Everything is found by reflection, so this class still loads on a JRE without wheel events. A
    * missing MouseWheelEvent class is only traced, and any failure while building or registering
    * the listener is caught and logged. Either way, scrolling still works through the bars.
    */
   private void configureMouseWheel() {
      try {
         Class.forName("java.awt.event.MouseWheelEvent");
         try {
            // Uses the first public constructor of the listener class and gives it (vbar, hbar).
            Constructor c = Class.forName("ice.util.swing.jdk14.SwingMouseWheelListener")
             .getConstructors()[0];
            EventListener l = (EventListener) c.newInstance(new Object[]{vbar, hbar});
            addWheelListener(l, docPanel);
            addWheelListener(l, vbar);
            addWheelListener(l, hbar);
            if (Debug.trace) Debug.trace("MouseWheel support found and configured.");
         } catch (Throwable ex) {
            // some error occurred during configuration
            if (Debug.trace) Debug.trace("MouseWheel support found, but error occurred during configuration.");
            if (Debug.ex) Debug.ex(ex);
         }
      } catch (ClassNotFoundException ex) {
         // the JRE has no MouseWheelEvent class
         if (Debug.trace) Debug.trace("MouseWheel support not found.");
      }
   }

   /**
    * Looks up addMouseWheelListener(MouseWheelListener) on the target's runtime class and calls
    * it; any lookup or call failure goes up to the catch in configureMouseWheel.
    */
   private void addWheelListener(Object l, Object addTo) throws Throwable {
      Class wheelListenerClass = Class.forName("java.awt.event.MouseWheelListener");
      Method mth = addTo.getClass().getMethod("addMouseWheelListener", new Class[]{wheelListenerClass});
      mth.invoke(addTo, new Object[]{l});
   }

   /**
    * Either bar fires this, and both values are read so the panel always gets a consistent x/y
    * pair.
    */
   public void adjustmentValueChanged(AdjustmentEvent ae) {
      docPanel.scroll(hbar.getValue(), vbar.getValue());
   }

   /**
    * Right-to-left documents put the vertical bar on the west side. vbarEast records where it is,
    * so the bar is removed and re-added only when the side really changes.
    */
   public void updateScrollbars(boolean isRtl) {
      if (vbar == null) {
         return; // no scrollbars in this DocComponent
      }
      if (isRtl) {
         if (vbarEast) {
            _panePanel.remove(vbar);
            _panePanel.add(vbar, BorderLayout.WEST);
            vbarEast = false;
         }
      } else {
         if (!vbarEast) {
            _panePanel.remove(vbar);
            _panePanel.add(vbar, BorderLayout.EAST);
            vbarEast = true;
         }
      }
   }

   /**
    * The scroll offsets are kept in docPanel; these getters only read them.
    */
   public int getScrollX() {
      return docPanel.sx;
   }

   public int getScrollY() {
      return docPanel.sy;
   }

   public int getPaneWidth() {
      return docPanel.getSize().width;
   }

   public int getPaneHeight() {
      return docPanel.getSize().height;
   }

   /**
    * The requested position is first passed through getScrollX/getScrollY. With scrollbars, each
    * bar clamps the value to its model range, and docPanel then scrolls to what the bars accepted.
    * Setting a value can also fire adjustmentValueChanged, which scrolls to the same pair.
    */
   public void setScrollPosition(int x, int y) {
      if (vbar != null) {
         hbar.setValue(getScrollX(x));
         vbar.setValue(getScrollY(y));
         // scroll to the values the scrollbars actually accepted
         docPanel.scroll(hbar.getValue(), vbar.getValue());
      } else {
         // only docPanel scroll
         docPanel.scroll(getScrollX(x), getScrollY(y));
      }
   }

   public void setPaneBounds(int x, int y, int w, int h) {
      _panePanel.setBounds(x, y, w, h);
   }

   /**
    * Invalidates the inner panels first so that revalidating the outer panel lays them out again;
    * the heavyweight panel is repainted as well.
    */
   public void revalidate() {
      docPanel.invalidate();
      if (heavyPanel != null) {
         heavyPanel.invalidate();
      }
      _panePanel.revalidate();
      _panePanel.repaint();
      if (heavyPanel != null) {
         heavyPanel.repaint();
      }
   }

   public void reqRepaint() {
      docPanel.repaint();
   }

   /**
    * Turns a document rectangle into pane coordinates by subtracting the scroll offsets, then
    * clips it to the pane. Example: scroll (100,50), rect (80,40,30,20), pane 200x100 gives x=-20,
    * y=-10; since x+w=10 > 0, w becomes 10 and x 0, then likewise h becomes 10 and y 0, so only
    * (0,0,10,10) is repainted.
    */
   public void reqRepaint(int x, int y, int w, int h) {
      x = x - getScrollX();
      y = y - getScrollY();
      if (x < 0) {
         // The rectangle lies fully left of or above the visible area, so there is nothing to
         // repaint.
         if (x + w <= 0) {
            return;
         }
         w = w + x;
         x = 0;
      }
      if (y < 0) {
         if (y + h <= 0) {
            return;
         }
         h = h + y;
         y = 0;
      }
      int pw = getPaneWidth();
      int ph = getPaneHeight();
      // The rectangle starts past the right or bottom edge of the pane.
      if (x >= pw || y >= ph) {
         return;
      }
      if (x + w > pw) {
         w = pw - x;
      }
      if (y + h > ph) {
         h = ph - y;
      }
      // A clipped or empty rectangle with no area is skipped.
      if (w > 0 && h > 0) {
         docPanel.repaint(x, y, w, h);
      }
   }

   /**
    * Removes every Swing child (form controls, scrollers, embedded containers) and resets both the
    * current and the n-prefixed scroll fields; when scrollbars exist, their values are reset to 0
    * as well.
    */
   public void reqClear() {
      docPanel.removeAll();
      docPanel.sy = docPanel.nsy = 0;
      docPanel.sx = docPanel.nsx = 0;
      if (vbar != null) {
         vbar.setValue(0);
         hbar.setValue(0);
      }
   }

   /**
    * Repainting is always requested explicitly through reqRepaint, so this setting is ignored and
    * doesAutoRepaint reports false.
    */
   public void setAutoRepaint(boolean auto) {
      // nothing
   }

   public boolean doesAutoRepaint() {
      return false;
   }

   /**
    * Cursor.getPredefinedCursor rejects types outside its predefined range with an
    * IllegalArgumentException. The cursor is set only when it differs from the current one.
    */
   public void setCursor(int cType) {
      if (cursorChange) {
         Cursor newCursor = Cursor.getPredefinedCursor(cType);
         if (newCursor != null && newCursor != docPanel.getCursor()) {
            docPanel.setCursor(newCursor);
         }
      }
   }

   public java.awt.Image createImage(int w, int h) {
      return _panePanel.createImage(w, h);
   }

   protected Component getPaneComponent() {
      return _panePanel;
   }

   /**
    * Picks a control from the tag name and, for input, the type attribute, both compared without
    * case; a missing type means a text field. Unknown input types and other tags return null and
    * add nothing. Each control starts hidden inside docPanel until its painter's syncDom places
    * and shows it.
    */
   protected ObjectPainter createFormControl(DElement e) {
      Component comp = null;
      String tn = e.getTagName();
      if (tn.equalsIgnoreCase("input")) {
         String subType = e.getAttribute("type");
         if (subType == null || subType.equalsIgnoreCase("text")) {
            comp = new FormInputText(this, e);
         } else if (subType.equalsIgnoreCase("password")) {
            comp = new FormInputPasswordText(this, e);
         } else if (subType.equalsIgnoreCase("button")) {
            comp = new FormInputButton(this, e, "button");
         } else if (subType.equalsIgnoreCase("submit")) {
            comp = new FormInputButton(this, e, "submit");
         } else if (subType.equalsIgnoreCase("reset")) {
            comp = new FormInputButton(this, e, "reset");
         } else if (subType.equalsIgnoreCase("checkbox")) {
            comp = new FormInputCheckbox(this, e);
         } else if (subType.equalsIgnoreCase("file")) {
            comp = new FormInputUpload(this, e);
         } else if (subType.equalsIgnoreCase("radio")) {
            // Radios with the same name share one ButtonGroup plus one extra JRadioButton, made on
            // the first radio of that name and handed to every later one. An unnamed radio gets
            // null for both.
            JRadioButton radioCtl = null;
            ButtonGroup btnGroup = null;
            final String radioSetName = e.getAttribute("name");
            if (radioSetName != null) {
               radioCtl = (JRadioButton) radioButtons.get(radioSetName);
               btnGroup = (ButtonGroup) radioGroups.get(radioSetName);
               if (btnGroup == null) {
                  btnGroup = new ButtonGroup();
                  radioCtl = new JRadioButton();
                  btnGroup.add(radioCtl);
                  radioGroups.put(radioSetName, btnGroup);
                  radioButtons.put(radioSetName, radioCtl);
               }
            }
            comp = new FormInputRadio(this, e, radioCtl, btnGroup);
         }
      } else if (tn.equalsIgnoreCase("textarea")) {
         comp = new FormTextArea(this, e);
      } else if (tn.equalsIgnoreCase("select")) {
         // A size of 1 or less gives a dropdown; for example size 4 gives a list with four rows.
         int size = e.getAttributeAsInt("size");
         if (size <= 1) {
            comp = new FormSelectChoice(this, e);
            // Lightweight popups would be drawn under the heavyweight JApplet, so the dropdown
            // uses heavyweight popups here.
            if (heavyPanel != null) {
               ((JComboBox) comp).setLightWeightPopupEnabled(false);
            }
         } else {
            comp = new FormSelectList(this, e, size);
         }
      }
      if (comp != null) {
         comp.setVisible(false);
         docPanel.add(comp);
      }
      return (ObjectPainter) comp;
   }

   protected ObjectPainter createScroller() {
      Scroller scroller = new Scroller(this);
      // Scroller class implements ObjectPainter, and hence it _must_
      // be visually located in the docPanel instance, so let's add it here
      docPanel.add(scroller);
      return scroller;
   }

   /**
    * Sizes the container to the object's preferred size and lays out the child with
    * ViewportLayoutManager. The container's parent, docPanel after the add, is revalidated so the
    * new child gets laid out.
    */
   protected Container createEmbeddedContainer(EmbeddedObject oe, Component comp) {
      EmbeddedObjectContainer c = new EmbeddedObjectContainer(oe);
      c.setLayout(new ViewportLayoutManager(oe));
      c.setSize(oe.getPrefWidth(), oe.getPrefHeight());
      c.add(comp);
      // add to docPanel and revalidate it to force a layout
      docPanel.add(c);
      ((JComponent) c.getParent()).revalidate();
      return c;
   }

   protected Component createFramesDividerComponent() {
      JComponent divider = new JPanel();
      divider.setBackground(new Color(200, 200, 200));
      return divider;
   }

   /**
    * A null box does nothing. With no enclosing scroll box, the component is added to docPanel
    * only if it is not already there. Otherwise it goes into the view of the enclosing Scroller;
    * Container.add takes it out of any earlier parent. If the enclosing painter is not a Scroller,
    * nothing changes.
    */
   protected void checkAwtTree(ObjectBox objectBox, Component comp) {
      // put the component into docPanel or into the view of its enclosing scroller
      if (objectBox == null) {
         return;
      }
      ScrollBox sBox = objectBox.getAncestorScrollBox();
      if (sBox == null) {
         if (docPanel != comp.getParent()) {
            docPanel.add(comp);
         }
      } else {
         // component is in some scroller
         ObjectPainter painter = sBox.getObjectBox().getObjectPainter();
         if (painter instanceof Scroller) {
            ((Scroller) painter).getView().add(comp);
         }
      }
   }

   // AWT event handling
   private DOMUIEvent createMouseEvent(MouseEvent e) {
      // Maps AWT mouse ids to DOM type ids (pressed 3, released 4, entered 5, moved and dragged 6,
      // exited 7). Other ids, such as clicks, produce null. Client coordinates are relative to
      // docPanel and carry its scroll offsets.
      DOMUIEvent evt = null;
      final int mX = mouseX(e);
      final int mY = mouseY(e);
      int tId = -1;
      switch (e.getID()) {
         case MouseEvent.MOUSE_PRESSED:
            tId = 3;
            break;
         case MouseEvent.MOUSE_RELEASED:
            tId = 4;
            break;
         case MouseEvent.MOUSE_MOVED:
         case MouseEvent.MOUSE_DRAGGED:
            tId = 6;
            break;
         case MouseEvent.MOUSE_ENTERED:
            tId = 5;
            break;
         case MouseEvent.MOUSE_EXITED:
            tId = 7;
            break;
         default:
            tId = -1; // no mouse related event
      }

      if (tId >= 0) {
         evt = createDomUIEvent(tId);
         evt.setClientCoords(mX, mY, docPanel.sx, docPanel.sy);

         try {
            Component comp = e.getComponent();
            // getLocationOnScreen throws when the component is not on screen, so screen
            // coordinates are set only for showing components, and any exception leaves them
            // unset.
            if (comp.isShowing()) {
               Point cp = comp.getLocationOnScreen();
               evt.setScreenCoords(cp.x + e.getX(), cp.y + e.getY());
            }
         } catch (Exception ex) {
            // screen location not available; leave screen coordinates unset
         }
      }
      return evt;
   }

   /**
    * Adds the offsets of each ancestor up to docPanel. Example: a click at x=5 in a button located
    * at x=30 inside a view at x=10 in docPanel gives 5+30+10=45. If docPanel is not an ancestor,
    * the loop climbs to the root.
    */
   private int mouseX(MouseEvent e) {
      int ox = 0;
      Component c = e.getComponent();
      while (c != null && c != docPanel) {
         ox = ox + c.getLocation().x;
         c = c.getParent();
      }
      return e.getX() + ox;
   }

   private int mouseY(MouseEvent e) {
      int oy = 0;
      Component c = e.getComponent();
      while (c != null && c != docPanel) {
         oy = oy + c.getLocation().y;
         c = c.getParent();
      }
      return e.getY() + oy;
   }

   final boolean onComponentEvent(final Component component, final AWTEvent e) {
      return onComponentEvent(component, e, null);
   }

   /**
    * Returns false when checkDocumentId fails, and the controls' processEvent then skips Swing's
    * own handling. Ids MOUSE_FIRST through MOUSE_DRAGGED cover pressed to dragged, so wheel events
    * fall through. Focus events only notify, then return true.
    */
   boolean onComponentEvent(final Component component, final AWTEvent e, final org.w3c.dom.events.EventListener customListener) {
      if (!checkDocumentId()) {
         return false;
      }
      final int id = e.getID();
      if (MouseEvent.MOUSE_FIRST <= id && id <= MouseEvent.MOUSE_DRAGGED) {
         return onComponentMouseEvent(component, (MouseEvent) e, customListener); // these are DOM Mouse UI events
      } else if (KeyEvent.KEY_FIRST <= id && id <= KeyEvent.KEY_LAST) {
         return processAwtKeyEvent(component, (KeyEvent) e, customListener); // these are DOM Key UI events
      } else if (FocusEvent.FOCUS_GAINED == id) {
         notifyFocusGain();
      } else if (FocusEvent.FOCUS_LOST == id) {
         notifyFocusLost();
      }
      return true;
   }

   /**
    * A null DOM event (for example a click) returns true, so Swing still processes the AWT event.
    */
   protected boolean onComponentMouseEvent(final Component component, MouseEvent e, org.w3c.dom.events.EventListener customListener) {
      final DOMUIEvent evt = createMouseEvent(e);
      if (evt == null) {
         return true;
      }
      return uiEvent(evt, e, customListener);
   }

   /**
    * Text controls may sit inside a JScrollPane, so the real text component is taken from the
    * viewport before selectAll.
    */
   protected void onNodeSelectCall(DNode n) {
      // give focus to node AWT-painter and select the content if possible
      ObjectPainter op = getNodePainter(n);
      if (op instanceof Component) {
         Component c = (Component) op;
         if (c instanceof JScrollPane) {
            // text components may be wrapped into a scroll pane
            c = ((JScrollPane) c).getViewport().getView();
         }
         if (c instanceof JTextComponent) {
            ((JTextComponent) c).selectAll();
         }
      }
   }

   /**
    * Focus moves to the painter's parent only when the blur has no related target.
    */
   protected void onNodeBlurEvent(DOMUIEvent uiEvent, DNode n) {
      // without a related target, move focus to the painter's parent
      ObjectPainter op = getNodePainter(n);
      if (op instanceof Component) {
         Component c = (Component) op;
         if (uiEvent.getRelatedTarget() == null) {
            c.getParent().requestFocus();
         }
      }
   }

   /**
    * As in onNodeSelectCall, a wrapping JScrollPane is unwrapped so focus lands on the inner view.
    */
   protected void onNodeFocusEvent(DOMUIEvent uiEvent, DNode n) {
      // move focus to node AWT-painter
      ObjectPainter op = getNodePainter(n);
      if (op instanceof Component) {
         Component c = (Component) op;
         if (c instanceof JScrollPane) {
            // text components may be wrapped into a scroll pane
            c = ((JScrollPane) c).getViewport().getView();
         }
         c.requestFocus();
      }
   }
}
