/*
 * Shows an HTML select element as a scrolling list and keeps the selection in step both ways. The
 * list is single-select or multi-select according to the element's multiple flag. When the element
 * changes, the model is rebuilt or the selection re-applied under the updating flag. When the user
 * changes the list, valueChanged copies each difference back to the element option by option.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FormSelectList
	extends JScrollPane
	implements DSelectElement.SelectPainter, ListSelectionListener, Movable
{
	private DocView view;
	private DSelectElement select;
	private ObjectBox box;
	private JList list;
	/**
	 * True while the list is being changed from code, so that valueChanged does not send those
	 * changes back to the element.
	 */
	private boolean updating;

	FormSelectList(DocView view, DElement element, int rows)
	{
		this.view = view;
		select = (DSelectElement)element;
		list = new MyList(view);
		list.setVisibleRowCount(rows);

		int mode = ListSelectionModel.SINGLE_SELECTION;

		if (select.getMultiple())
		{
			mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		}

		list.setSelectionMode(mode);

		// The list is rebuilt before the listener is added, so the initial selection is not
		// reported as a user change.
		rebuild();

		setViewportView(list);
		list.addListSelectionListener(this);
	}

	private void rebuild()
	{
		// JList.setModel clears the selection. Without the flag, that clearing would reach
		// valueChanged and deselect options in the element.
		updating = true;
		list.setModel(new OptionListModel(select));
		updateEnabled();
		updating = false;
		updateSelection();
	}

	private void updateSelection()
	{
		updating = true;

		list.clearSelection();

		// In multi-select mode, every selected option is copied by its position. In single mode,
		// only the element's selected index is used, and -1 leaves the list cleared.
		if (list.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION)
		{
			DOptionElement option = select.firstDOption();
			int n = 0;

			while (option != null)
			{
				if (option.getSelected())
				{
					list.addSelectionInterval(n, n);
				}

				option = select.nextDOption(option);
				n++;
			}
		}
		else
		{
			int n = select.getSelectedIndex();

			if (n >= 0)
			{
				list.addSelectionInterval(n, n);
			}
		}

		updating = false;
	}

	private void updateEnabled()
	{
		list.setEnabled(!select.getDisabled());
	}

	public void valueChanged(ListSelectionEvent ev)
	{
		if (updating) return;

		// Options and list rows are walked in step, so option n must match row n. Each option
		// whose selected state differs from its row leads to a setSelectedIndexByUser call with
		// that index.
		DOptionElement option = select.firstDOption();
		int n = 0;

		while (option != null)
		{
			if (option.getSelected() != list.isSelectedIndex(n))
			{
				select.setSelectedIndexByUser(n);
			}

			option = select.nextDOption(option);
			n++;
		}
	}

	public void onElementAttrChange(DElement element, DAttr attr)
	{
		updateEnabled();
	}

	public void onOptionStructChange()
	{
		rebuild();
	}

	public void onOptionSelectionChange()
	{
		updateSelection();
	}

	public void onOptionAttrChange(DOptionElement element, DAttr attr)
	{

	}

	public void setFont(Font font)
	{
		super.setFont(font);

		// Superclass construction can call these setters before list is assigned, which is why
		// list is checked for null. After that, the list gets the same font and colours as the
		// pane.
		if (list != null)
		{
			list.setFont(font);
		}
	}

	public void setBackground(Color color)
	{
		super.setBackground(color);

		if (list != null)
		{
			list.setBackground(color);
		}
	}

	public void setForeground(Color color)
	{
		super.setForeground(color);

		if (list != null)
		{
			list.setForeground(color);
		}
	}

	public void dispose()
	{
		Container parent = this.getParent();

		if (parent != null)
		{
			parent.remove(this);
		}
	}

	public void setBox(ObjectBox box)
	{
		this.box = box;
		view.checkAwtTree(box, this);

		if (box != null)
		{
			rebuild();
		}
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

	public boolean isManagingFocus()
	{
		return true;
	}

	public void draw(Graphics g)
	{

	}

	public void syncDom(int x, int y, boolean visible)
	{
		setLocation(x, y);
		setVisible(visible);
	}

}
