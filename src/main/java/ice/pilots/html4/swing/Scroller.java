/*
 * Hosts a scrollable region of the page as a panel with two scroll bars around an inner view.
 * Layout sizes the box's scrollable content to the view and sets the bar ranges from it. Moving a
 * bar passes the new offsets to the box, repositions the child components and repaints. The inner
 * view paints the box's content shifted by the scroll offsets. It places each Movable child at its
 * absolute position minus the same offsets.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

class Scroller
	extends JPanel
	implements AdjustmentListener, ObjectPainter, Movable
{
	private DocView docView;
	private ObjectBox box;
	private JScrollBar horizontalBar;
	private JScrollBar verticalBar;
	/**
	 * An inner panel with a null layout, whose children are placed only by syncChildren.
	 */
	private View viewport;

	Scroller(DocView docView)
	{
		this.docView = docView;

		setLayout(new BorderLayout());

		horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
		verticalBar = new JScrollBar(JScrollBar.VERTICAL);
		viewport = new View(this, docView);

		add(horizontalBar, BorderLayout.SOUTH);
		add(verticalBar, BorderLayout.EAST);
		add(viewport, BorderLayout.CENTER);

		horizontalBar.addAdjustmentListener(this);
		verticalBar.addAdjustmentListener(this);
		setOpaque(false);
	}

	Container getView()
	{
		return viewport;
	}

	public void dispose()
	{
		Container parent = getParent();

		if (parent != null)
		{
			parent.remove(this);
		}
	}

	public boolean getFocusTraversalKeysEnabled()
	{
		return false;
	}

	public boolean isFocusable()
	{
		return true;
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	public void doLayout()
	{
		// The superclass layout runs first, so the viewport size read below is current.
		super.doLayout();

		ScrollBox box = getScrollBox();

		if (box != null)
		{
			Dimension size = viewport.getSize();
			// The box is laid out for the viewport size, and the bar ranges then come from its
			// scrollable extent, e.g. viewport 200 wide with content 500 gives range 0..500 and
			// extent 200. Each bar keeps its value, clamped to the new range.
			box.layoutScrollable(size.width, size.height);
			int w = box.getScrollableWidth();
			int h = box.getScrollableHeight();

			horizontalBar.setValues(horizontalBar.getValue(), size.width, 0, w);
			verticalBar.setValues(verticalBar.getValue(), size.height, 0, h);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent ev)
	{
		ScrollBox box = getScrollBox();

		if (box != null)
		{
			// The bar values are the scroll offsets, so the box is told exactly what the bars
			// show.
			box.setScrollPosition(getScrollX(), getScrollY());
		}

		// The children are repositioned and the view repainted whether or not a scroll box exists.
		viewport.syncChildren();
		viewport.repaint();
	}

	/**
	 * Returns null when no box is set; otherwise returns whatever the box gives.
	 */
	ScrollBox getScrollBox()
	{
		ObjectBox box = getBox();

		if (box != null)
		{
			return box.getScrollBox();
		}

		return null;
	}

	int getScrollX()
	{
		return horizontalBar.getValue();
	}

	int getScrollY()
	{
		return verticalBar.getValue();
	}

	public void setBox(ObjectBox box)
	{
		this.box = box;
		docView.checkAwtTree(box, this);
	}

	public ObjectBox getBox()
	{
		return box;
	}

	public int getPrefWidth()
	{
		return getPreferredSize().width;
	}

	public int getPrefHeight()
	{
		return getPreferredSize().height;
	}

	public void setPainterSize(int w, int h)
	{
		setSize(w, h);
	}

	public void draw(Graphics g)
	{

	}

	public void syncDom(int x, int y, boolean visible)
	{
		setLocation(x, y);
		setVisible(visible);
	}

	public void onElementAttrChange(DElement element, DAttr attr)
	{

	}

	private static class View
		extends JPanel
	{
		private Scroller scroller;
		private DocView docView;

		View(Scroller scroller, DocView docView)
		{
			this.scroller = scroller;
			this.docView = docView;

			setLayout(null);
			// Enabling these masks makes processEvent receive mouse, key and focus events even
			// when no listeners are registered.
			enableEvents(AWTEvent.MOUSE_EVENT_MASK
					| AWTEvent.MOUSE_MOTION_EVENT_MASK
					| AWTEvent.KEY_EVENT_MASK
					| AWTEvent.FOCUS_EVENT_MASK);
			setOpaque(false);
		}

		public void doLayout()
		{
			super.doLayout();
			syncChildren();
		}

		void syncChildren()
		{
			// The tree lock keeps the child list steady while it is walked.
			synchronized (getTreeLock())
			{
				for (int i = 0, count = this.getComponentCount(); i < count; i++)
				{
					Component c = this.getComponent(i);

					if (c instanceof Movable)
					{
						Movable m = (Movable)c;
						ObjectBox box = m.getBox();

						if (box != null)
						{
							Point p = new Point(0, 0);
							box.findAbsolutePosition(p);

							// For example, a child whose box starts at x 150, with the bar at 100,
							// is placed at x 50. Its visibility comes from the box itself.
							int x = p.x - scroller.getScrollX();
							int y = p.y - scroller.getScrollY();
							boolean visible = box.checkIfVisible();
							m.syncDom(x, y, visible);
						}
					}
				}
			}
		}

		public void paintComponent(Graphics g)
		{
			ScrollBox box = scroller.getScrollBox();

			if (box != null)
			{
				int scrollX = scroller.getScrollX();
				int scrollY = scroller.getScrollY();

				// The content is painted in its own coordinates by shifting the origin by the
				// offsets. The shift is then undone so that later painting is not offset.
				g.translate(-scrollX, -scrollY);
				box.paintScrollable(g);
				g.translate(scrollX, scrollY);
			}
		}

		protected void processEvent(AWTEvent event)
		{
			// Only events that the document view lets through reach Swing's own handling.
			boolean propagate = docView.onComponentEvent(this, event);

			if (propagate)
			{
				super.processEvent(event);
			}
		}

	}
}
