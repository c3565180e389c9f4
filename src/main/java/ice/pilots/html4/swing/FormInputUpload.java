package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *	Implementation of an <input type=file> in swing.
 */

class FormInputUpload extends JPanel
	implements ObjectPainter, DocumentListener, Movable, ActionListener {

	private DocView docView;
	private DInputElement inputElement;
	private ObjectBox box;

	/**
	 * The panel holds a text field for the path and a button that opens the file chooser.
	 */
	private JTextField textField = null;
	private JButton browseButton = null;
	private JInternalFrame frame = null;
	private JFileChooser fileChooser = null;

	/**
	 * Stored but never used to limit the text here.
	 */
	private int maxLength = 100;
	private String savedText;		// saved text on focus gain

	FormInputUpload(DocView docView, DElement inputElement) {
		this.docView = docView;
		this.inputElement = (DInputElement)inputElement;
		
		textField = new JTextField();
		browseButton = new JButton("Browse");
		// The chooser starts in the current working directory.
		fileChooser = new JFileChooser(".");
		frame = new JInternalFrame();
		
		// Runs before the document listener is added, so loading the initial value does not write
		// back to the element.
		updateFromElement();

		// fix size of text box based on # of chars
		int size = inputElement.getAttributeAsInt("size");
		if (size <= 0) {
			size = 20;
		}
		textField.setColumns(size);		

		this.setLayout(new BorderLayout());
		this.add(textField, BorderLayout.CENTER);
		this.add(browseButton, BorderLayout.EAST);
		
		textField.setBackground(Color.white);
		textField.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// Key, focus and mouse events are enabled so that the panel itself reaches processEvent
		// and processFocusEvent and passes the events to the DocView.
		this.enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		browseButton.addActionListener(this);
		textField.getDocument().addDocumentListener(this);
		// The text field and the button take the focus, not the panel, so their focus changes
		// count as the panel's.
		FocusAdapter childFocus = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				onFocusGained(e);
			}
			public void focusLost(FocusEvent e) {
				onFocusLost(e);
			}
		};
		textField.addFocusListener(childFocus);
		browseButton.addFocusListener(childFocus);
	}
	
	private void updateFromElement() {

		textField.setEditable(!inputElement.getReadOnly());
		textField.setEnabled(!inputElement.getDisabled());

		int max = inputElement.getMaxLength();
		// Unlike the text fields, any nonzero value is taken here, negative ones included.
		if (max != 0) {
			maxLength = max;
		}
		String value = inputElement.getValue();
		if ((value != null) && ! value.equals(textField.getText())) {
			textField.setText(value);
		}
	}

	//---- DocumentListener

	// therefore we can propagate changes back to DOM (update every key press)
	public void insertUpdate(DocumentEvent e) {
	    // Every edit, including the path set after browsing, goes straight to the element with no
	    // length check.
	    inputElement.setValue(textField.getText());
	}
	public void removeUpdate(DocumentEvent e) {
	    inputElement.setValue(textField.getText());
	}
	public void changedUpdate(DocumentEvent e) {
	    inputElement.setValue(textField.getText());
	}

	//--------------------------------------------------------------
	//	element change updates
	//--------------------------------------------------------------

	public void onElementAttrChange(DElement el, DAttr attr) {
		updateFromElement();
	}

	//--------------------------------------------------------------
	//	ICECOMPONENT
	//--------------------------------------------------------------

	/** Removes the component from its parent */
	public void dispose() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	//--------------------------------------------------------------
	//	ObjectPainter
	//--------------------------------------------------------------

	public void setBox(ObjectBox b) {
		box = b;
		docView.checkAwtTree(b, this);
	}
	public ObjectBox getBox() {
		return box;
	}
	public int getPrefWidth() {
		return getPreferredSize().width;
	}
	public int getPrefHeight() {
		return getPreferredSize().height;
	}
	public void setPainterSize(int w, int h) {
		setSize(w, h);
	}
	
	// ---- Movable methods 

	public boolean getFocusTraversalKeysEnabled() { return false; }

	public boolean isFocusable() {return true; }
	
	public boolean isFocusTraversable() {return false; }

	public void draw(Graphics g) {
		// only an outline is drawn while the component itself is hidden
		if (this.isVisible()) {
			return;
		}
		
		g.setColor(Color.lightGray);
		g.drawRect(0, 0, getSize().width-1, getSize().height-1);
	}
	
	public void syncDom(int bx, int by, boolean boxIsVisible) {
		setLocation(bx,by);
		// The panel is laid out again before it is shown so the text field and button get their
		// positions.
		if (! isValid()) {
			this.validate();
		}		
		setVisible(boxIsVisible); 
	}
	
	//------------------------------------------------------------------
	//	event handling processing
	//------------------------------------------------------------------

	public void actionPerformed(ActionEvent ev) 
	{
		// A cancelled dialog leaves the field as it was, even with a file highlighted.
		if (fileChooser.showDialog(frame, "Choose") != JFileChooser.APPROVE_OPTION
			|| fileChooser.getSelectedFile() == null) {
			return;		// nothing chosen
		}
		// The full path of the chosen file goes into the text field, and the document listener
		// then copies it to the element.
		String filename = fileChooser.getSelectedFile().toString();
		textField.setText(filename);
	}
	
	/** Passes every event to the DocView first; normal processing only if it agrees. */
	protected void processEvent(AWTEvent e) {
		if (docView.onComponentEvent(this,e)) {
			super.processEvent(e) ;
		}		
	}

	protected void processFocusEvent(FocusEvent e) {
		int id = e.getID();
		if (id == FocusEvent.FOCUS_GAINED) {
			onFocusGained(e);
		} else if (id == FocusEvent.FOCUS_LOST) {
			onFocusLost(e);
		}
		super.processFocusEvent(e);
	}

	private void onFocusGained(FocusEvent e) {
		if (savedText == null) {
			savedText = textField.getText();
		}
	}

	private void onFocusLost(FocusEvent e) {
		if (e.isTemporary()) {
			return;		// ignore temporary focus changes
		}
		// Compares the inner text field against what it held when the panel gained focus; a change
		// event fires only on a difference.
		if (! textField.getText().equals(savedText)) {
			inputElement.dispatchChange();
		}
		savedText = null;
	}

}
