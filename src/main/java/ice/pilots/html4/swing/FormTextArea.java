/*
 * Shows an HTML textarea element as a scrolled text area and ties its text to the element. Every
 * document edit writes the full text back to the element. Attribute changes refresh the editable
 * state, the enabled state and the text from the element. A non-empty caret selection is reported
 * to the element as an ordered range.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FormTextArea
	extends JScrollPane
	implements ObjectPainter, DocumentListener, CaretListener, Movable
{
	private DocView view;
	private DTextAreaElement textAreaElement;
	private ObjectBox box;
	private JTextArea textArea;

	FormTextArea(DocView view, DElement element)
	{
		this.view = view;
		textAreaElement = (DTextAreaElement)element;
		int rowCount = element.getAttributeAsInt("rows");
		int colCount = element.getAttributeAsInt("cols");

		if (rowCount < 0) rowCount = 3;
		if (colCount < 0) colCount = 20;

		textArea = new MyTextArea(rowCount, colCount, view, textAreaElement);
		setViewportView(textArea);
		refresh();
		// refresh leaves the caret at the end of the text, so it is moved back to the start for
		// the first display.
		textArea.setCaretPosition(0);
		// The listeners are added only after the initial text is set, so that setText does not
		// write back into the element.
		textArea.getDocument().addDocumentListener(this);
		textArea.addCaretListener(this);
		setOpaque(true);
	}

	private void refresh()
	{
		textArea.setEditable(!textAreaElement.getReadOnly());
		textArea.setEnabled(!textAreaElement.getDisabled());

		String newText = textAreaElement.getValue();

		// The text is replaced only when it differs, so a refresh caused by the area's own edits
		// does not move the caret. A null value leaves the area unchanged.
		if (newText != null && !newText.equals(textArea.getText()))
		{
			textArea.setText(newText);
			textArea.setCaretPosition(newText.length());
		}
	}

	public void insertUpdate(DocumentEvent ev)
	{
		// The element always receives the whole text, not just the span that changed.
		textAreaElement.setValue(textArea.getText());
	}

	public void removeUpdate(DocumentEvent ev)
	{
		textAreaElement.setValue(textArea.getText());
	}

	public void changedUpdate(DocumentEvent ev)
	{
		textAreaElement.setValue(textArea.getText());
	}

	public void onElementAttrChange(DElement element, DAttr attr)
	{
		refresh();
	}

	public void caretUpdate(CaretEvent ev)
	{
		int dot = ev.getDot();
		int mark = ev.getMark();

		// A bare caret, where dot equals mark, reports nothing. Otherwise the two ends are put in
		// order: for example, dot 7 and mark 3 give the range 3..7.
		if (dot != mark)
		{
			int min, max;

			if (dot < mark)
			{
				min = dot;
				max = mark;
			}
			else
			{
				min = mark;
				max = dot;
			}

			textAreaElement.dispatchSelection(min, max);
		}
	}

	public void setFont(Font font)
	{
		super.setFont(font);

		if (textArea != null)
		{
			textArea.setFont(font);
		}
	}

	public void setBackground(Color color)
	{
		super.setBackground(color);

		if (textArea != null)
		{
			textArea.setBackground(color);
		}
	}

	public void setForeground(Color color)
	{
		super.setForeground(color);

		if (textArea != null)
		{
			textArea.setForeground(color);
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
		// Unlike the select painters, setting a new box does not reload anything from the element.
		view.checkAwtTree(box, this);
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
