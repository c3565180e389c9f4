/*
 * Displays a laid-out document in a Swing panel through a scroll offset (sx, sy), keeps the
 * docView scrollbars in step with the document size, and moves embedded child components to follow
 * the scroll. doLayout asks docView to lay out, then clamps scrollbar values and shows or hides
 * the bars. If a bar's visibility changes, it revalidates the enclosing pane and ends the pass
 * early. Mouse events reach docView first. Drags with the scroll button pan the view, while drags
 * with the select button extend a selection. When the pointer goes above or below the panel, the
 * selection drag auto-scrolls, repeated by delayed tasks on the event thread. sx and sy are shared
 * by painting, child syncing and drag arithmetic.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.ObjectBox;
import ice.storm.Pilot;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

class DocPanel extends JPanel {
    DocView docView;

    DocPanel(DocView docView) {
        this.docView = docView;
        // The enabled masks let processEvent receive focus, key and mouse events with no listeners
        // registered. The null layout leaves child placement to scrollLightweightChildren rather
        // than to a layout manager.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        setLayout(null);

        // The current field values (14, 100, 0, 1) are passed as the defaults when the system
        // properties are read.
        scrollStep = Defs.sysPropertyInt("ice.pilots.html4.scrollHeight",scrollStep);
        scrollDelay = Defs.sysPropertyInt("ice.pilots.html4.scrollTimeout",scrollDelay);

        selectButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.selectButton"),selectButton);
        scrollButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.scrollButton"),scrollButton);
    }

    /**
     * Returning false keeps Tab and Shift-Tab as key events for this panel instead of focus moves.
     */
    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public boolean isManagingFocus() {
        return true;
    }

    /**
     * sx and sy are the current scroll offset in document pixels. nsx and nsy hold the requested
     * offset and are kept equal to sx and sy by scroll and doLayout.
     */
    int sx = 0;
    int sy = 0;
    int nsx = 0;
    int nsy = 0;

    /**
     * Each Movable child with a box is given its absolute document position minus the scroll
     * offset, so its on-screen place follows the scroll. Other JComponent children are only made
     * visible. The catch covers children removed while the loop runs, which leaves an index past
     * the end.
     */
    void scrollLightweightChildren() {
        int nc = getComponentCount();
        try {
            for (int i = 0; i < nc; i++) {
                Component c = getComponent(i);
                if (c == null || !(c instanceof JComponent))
                    continue;
                if (c instanceof Movable) {
                    Movable m = (Movable) c;
                    ObjectBox box = m.getBox();
                    if (box != null) {
                        Point p = new Point(0, 0);
                        box.findAbsolutePosition(p);
                        m.syncDom(p.x - sx, p.y - sy, box.checkIfVisible());
                    }
                } else {
                    if (!c.isVisible())
                        c.setVisible(true);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            // just ignore it.
        }

    }

    public void doLayout() {
        if (docView.isPilotDisposed())
            return;
        Dimension dim = getSize();
        int vw = dim.width;
        int vh = dim.height;

        docView.docLayout(vw, vh);

        JScrollBar vbar = docView.vbar;
        JScrollBar hbar = docView.hbar;

        if (vbar != null && isVisible()) {

            // The scroll value is clamped so the view never runs past the document end. For
            // example, with dh=1000, vh=600 and a value of 700, 700+600 exceeds 1000, so ssy
            // becomes 400 and sy and nsy follow. A document shorter than the view makes the extent
            // equal to dh.
            int ssy = vbar.getValue();
            int dh = docView.getDocHeight();
            int sh = vh;
            if (sh > dh) sh = dh;
            if (ssy + sh > dh) {
                ssy = dh - sh;
                sy = nsy = ssy;
            }

            vbar.setValues(ssy, sh, 0, dh);
            vbar.setBlockIncrement(sh);
            vbar.setUnitIncrement(20);

            // The horizontal bar repeats the vertical clamping with width values.
            int ssx = hbar.getValue();
            int dw = docView.getDocWidth();
            int sw = vw;
            if (sw > dw) sw = dw;
            if (ssx + sw > dw) {
                ssx = dw - sw;
                sx = nsx = ssx;
            }

            hbar.setValues(ssx, sw, 0, dw);
            hbar.setBlockIncrement(sw);
            hbar.setUnitIncrement(20);


            boolean reparent = false;

            // Hiding a bar is skipped when validateTreeNesting is above 1, but showing one is not.
            if (dh <= sh) {
                if (vbar.isVisible() && docView.validateTreeNesting <= 1) {
                    vbar.setVisible(false);
                    reparent = true;
                }
            } else {
                if (!vbar.isVisible()) {
                    vbar.setVisible(true);
                    reparent = true;
                }
            }

            if (dw <= sw) {
                if (hbar.isVisible() && docView.validateTreeNesting <= 1) {
                    hbar.setVisible(false);
                    reparent = true;
                }
            } else {
                if (!hbar.isVisible()) {
                    hbar.setVisible(true);
                    reparent = true;
                }
            }

            // A bar changing visibility changes the space left for this panel, so the pane is
            // revalidated and post-layout and child syncing are skipped for this pass.
            if (reparent) {
                docView._panePanel.validateTree();
                return;
            }

        }

        docView.docPostLayout();
        scrollLightweightChildren();

    }

    void scroll(int nsx, int nsy) {
        // docView can veto the move. Otherwise the requested and current offsets are both set
        // before children are moved and a repaint is queued.
        if (!docView.canScroll(nsx, nsy)) return;
        this.nsx = nsx;
        this.nsy = nsy;
        sx = this.nsx;
        sy = this.nsy;
        scrollLightweightChildren();

        repaint();

    }

    public void paintComponent(Graphics g) {
        if (docView.isPilotDisposed()) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        // With no clip, the whole panel is treated as the area to paint.
        if (clip == null) {
            g.setClip(0, 0, getSize().width, getSize().height);
            clip = g.getClipBounds();
        }

        paintDocument(g, clip);
        scrollLightweightChildren();
    }

    private void paintDocument(Graphics g, Rectangle clip) {
        g.setColor(Color.white);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        // The graphics are shifted so document coordinates land at the scroll offset, and the clip
        // is moved by the same amount to cover the same screen area. The translation is undone
        // before fixed content is painted in panel coordinates.
        g.translate(-sx, -sy);
        g.setClip(clip.x + sx, clip.y + sy, clip.width, clip.height);

        docView.docPaint(g);
        g.translate(sx, sy);
        docView.docPaintFixed(g);
    }

    private void onMouseDragged(MouseEvent ev) {
        // pointerY is stored so a pending DelayedScroll can tell whether the pointer has moved
        // since it was scheduled.
        pointerY = ev.getY();
        if (matchesButton(scrollButton,ev)) {
            if (lastX >= 0) {
                // Only the dominant axis is panned. A drag from (100,100) to (90,95) gives dx=10
                // and dy=5, so dy becomes 0 and the view moves 10 pixels right, opposite to the
                // pointer.
                int dx = lastX - ev.getX();
                int dy = lastY - ev.getY();
                if (Math.abs(dx) > Math.abs(dy))
                    dy = 0;
                else
                    dx = 0;
                docView.setScrollPosition(sx + dx, sy + dy);
            }
            lastX = ev.getX();
            lastY = ev.getY();
        }
        else if (matchesButton(selectButton,ev)) {
            // The first select drag records the anchor. Later drags scroll by scrollStep when the
            // pointer is below or above the panel.
            if (pressX >= 0) {
                int dScroll = 0;
                if (ev.getY() > getSize().height) {
                    dScroll = scrollStep;
                } else if (ev.getY() < 0) {
                    dScroll = -scrollStep;
                }
                autoScroll(dScroll, ev.getX(),ev.getY());
            } else {
                pressX = ev.getX();
                pressY = ev.getY();
            }
        }
    }

    private int pointerY;
    private boolean matchesButton(int button,InputEvent ev) {
        // A negative code disables the button. Code 0 matches button 1 or no modifiers at all, and
        // code 1 matches button 3.
        if (button < 0) return false;
        int modifiers = ev.getModifiers();
        if (button == 0) {
            if (modifiers == 0 || (((modifiers & InputEvent.BUTTON1_MASK) != 0))) {
                return true;
            }
        } else if (button == 1) {
            if (((modifiers & InputEvent.BUTTON3_MASK) != 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * auto scroll when dragging on items outside the viewport.
     */
    private void autoScroll(int dy,int x,int y) {
        if (dy != 0) {
            long time = System.currentTimeMillis();
            // Scrolling happens at most once per scrollDelay milliseconds. pressY is reduced by dy
            // so the anchor stays on the same document point: with dy=14, a pressY of 50 becomes
            // 36.
            if (time - lastScrollTime > scrollDelay) {
                docView.setScrollPosition(sx, sy + dy);
                lastScrollTime = time;
                pressY -= dy;
            }
            // kick off a repeating timer for auto-scrolling.

            DelayedScroll delayedScroll = new DelayedScroll(this, x, y, dy);
            ((Pilot) docView.getPilot()).getStorm().runOnEventThreadLater(delayedScroll, 10 + scrollDelay);
        }
        // The selection end is pushed by dy, so it reaches the rows being scrolled into view.
        docView.docSetSelection(pressX, pressY, x, y + dy);
    }

    private long lastScrollTime;

    /**
     * Holds the pointer position and step of one pending auto-scroll for onDelayedScroll to check.
     */
    private static class DelayedScroll implements Runnable {
        private final DocPanel panel;
        private final int y;
        private final int x;
        private final int delta;

        DelayedScroll(DocPanel panel, int x,int y, int delta) {
            this.panel = panel;
            this.y = y;
            this.delta = delta;
            this.x = x;
        }

        public void run() {
            panel.onDelayedScroll(this);
        }
    }

    private void onDelayedScroll(DelayedScroll sc) {
        // A release (pressX of -1) or a pointer move since scheduling ends the repeating chain.
        if (pressX == -1)
            return;
        if (sc.y != pointerY) {
            // mouse has moved, invalidate this operation.
            return;
        }
        autoScroll(sc.delta,sc.x,sc.y);
    }

    private void onMousePressed(MouseEvent ev) {
        this.requestFocus();
        if (matchesButton(selectButton,ev)) {
            docView.docClearSelection();
        }
    }

    private void onMouseReleased(MouseEvent ev) {
        lastX = -1;
        pressX = -1;
    }

    private void onMouseExited(MouseEvent ev) {
        lastX = -1;
    }

    protected void processEvent(AWTEvent event) {
        // When docView returns false, the event is dropped before the superclass or the local
        // mouse handlers see it.
        if (!docView.onComponentEvent(this, event)) return;
        super.processEvent(event);
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                onMousePressed((MouseEvent) event);
                break;
            case MouseEvent.MOUSE_RELEASED:
                onMouseReleased((MouseEvent) event);
                break;
            case MouseEvent.MOUSE_EXITED:
                onMouseExited((MouseEvent) event);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                onMouseDragged((MouseEvent) event);
                break;
        }
    }

    private int selectButton = 0;
    private int scrollButton = 1;

    /**
     * The value -1 marks no drag in progress. A release resets both anchors, and exiting the panel
     * resets only the pan anchor.
     */
    private int lastX = -1;
    private int lastY = -1;
    private int pressX = -1;
    private int pressY = -1;

    private int scrollStep = 14;
    private int scrollDelay = 100;
    private boolean docLayout = false;

}
