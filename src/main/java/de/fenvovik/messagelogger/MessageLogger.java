/*
 * Shows a Swing window that collects log text in a read-only, word-wrapped area and lets the user
 * save it to a .log or .txt file or clear it. The constructor creates the components and then
 * calls showFrame, which lays them out, links every button and menu item to this object through an
 * action command string, and shows the window. Callers add text through addMessage, addError and
 * addException, and each of these ends the entry with a separator line. actionPerformed chooses a
 * branch by command string, and savepath and firstSave carry state between saves: the first "Save"
 * acts like "Save As", and later ones rewrite the remembered path.
 */
package de.fenvovik.messagelogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MessageLogger implements ActionListener {
	
	private JFrame frame;
	private JPanel buttonPanel;
	private JButton btnSave; 
	private JButton btnSaveAs;
	private JButton btnClearArea;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JMenuBar menuBar;
	private JMenu mnHelp;
	private JMenuItem menuAbout;
	private JFileChooser jfc;
	
	/**
	 * Set only after the user has picked a path and approved any overwrite prompt; plain Save
	 * writes here only once firstSave is false.
	 */
	private String savepath = "";
	/**
	 * Becomes false only after a save through the file dialog has succeeded.
	 */
	private boolean firstSave = true;
	
	//Some Strings to keep it a bit more organized.
	private final String NEWLINE = "\n";
	private final String LINE_SEPERATOR = "-------------------------------------------------------------------------";
	private final String EXT_1 = ".log";
	private final String EXT_2 = ".txt";
	private JMenuItem menuExit;
	
	//Version
	private final static String VERSION = "1.03";
	private final static String NAME = "Messagelogger";
	
	//Constructor, initializes all the components
	public MessageLogger(){
		frame = new JFrame(NAME+" v"+VERSION);
		buttonPanel = new JPanel();
		scrollPane = new JScrollPane();
		textArea = new JTextArea();
		btnSave = new JButton("Save");
		btnSaveAs = new JButton("Save As");
		btnClearArea = new JButton("Clear Log");
		menuBar = new JMenuBar();
		mnHelp = new JMenu("Help");
		menuAbout = new JMenuItem("About");
		menuExit = new JMenuItem("Exit");
		
		// showFrame relies on every component created above, so it must come last.
		this.showFrame();
	}
	
	
	
	public void showFrame(){
		// Disposing closes only this window and does not call System.exit.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); //This disposes the frame when you close it
		frame.setSize(400,300);
		
		btnSave.setActionCommand("save");
		btnSave.addActionListener(this);
		
		btnSaveAs.setActionCommand("saveAs");
		btnSaveAs.addActionListener(this);
		
		btnClearArea.setActionCommand("clear");
		btnClearArea.addActionListener(this);
		
		//Adding some BorderLayout stuff :P
		frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		buttonPanel.add(btnSave);
		buttonPanel.add(btnSaveAs);
		buttonPanel.add(btnClearArea);
		frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		//The TextArea, wrapping lines at word boundaries
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false); //So the user can't edit it.
		scrollPane.setViewportView(textArea);
	
		//Setup the 'Help' menu
		scrollPane.setColumnHeaderView(menuBar);
		// The menu bar is the scroll pane's column header rather than the frame's menu bar, so it
		// sits at the top of the scrolled area.
		menuBar.add(mnHelp);
		menuAbout.setActionCommand("about");
		menuAbout.addActionListener(this);
		mnHelp.add(menuAbout);
		menuExit.setActionCommand("exit");
		menuExit.addActionListener(this);
		mnHelp.add(menuExit);
		
		frame.setLocationRelativeTo(null); //Places the frame in the center of the screen.
		frame.setVisible(true);
	}
	
	public void addMessage(String message){
		textArea.append(message+NEWLINE+LINE_SEPERATOR+NEWLINE);
		// Moving the caret to the document length keeps the newest entry scrolled into view.
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}
	
	public void addError(Exception e){
		// Only the message is logged; a null message appends the text "null" through string
		// concatenation.
		textArea.append(e.getMessage()+NEWLINE+LINE_SEPERATOR+NEWLINE);
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}
	
	public void addException(Exception e){
		// Arrays.toString puts all stack frames on one bracketed, comma-separated line, which the
		// wrapping area then breaks at word boundaries.
		textArea.append(Arrays.toString(e.getStackTrace())+NEWLINE+LINE_SEPERATOR+NEWLINE);
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}
	
	
	//This handles the clicking on buttons
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The first "save" fails this test while firstSave is true and falls through to the dialog
		// branch below.
		if((!firstSave) && (e.getActionCommand().equals("save"))){
			// close() flushes before "Saved!" is shown; the try closes the file too when writing fails.
			try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(savepath)))){
				// The writer is built without a charset, so the platform default encoding is used.
				bw.write(textArea.getText());
				bw.close();
				
				JOptionPane.showMessageDialog(frame, "Saved!");
				
			} catch(IOException ioe){
				JOptionPane.showMessageDialog(frame, "Error while saving!");
				// The error goes into the log itself, so the next successful save includes it.
				textArea.append(NEWLINE+ioe.getMessage()+NEWLINE+LINE_SEPERATOR);
			}
			
		} else if((e.getActionCommand().equals("saveAs")) || (firstSave &&(e.getActionCommand().equals("save")))){
			
			jfc = new JFileChooser();
			// With accept-all turned off, the selected filter is one of the two added below, whose
			// descriptions the extension check compares.
			jfc.setAcceptAllFileFilterUsed(false);
			jfc.addChoosableFileFilter(new FileNameExtensionFilter(this.EXT_1, "log"));
			jfc.addChoosableFileFilter(new FileNameExtensionFilter(this.EXT_2, "txt"));
			
			int choice = jfc.showSaveDialog(null);
			boolean securitycheck = true;
			
			if((jfc.getSelectedFile() != null) && (choice == JFileChooser.APPROVE_OPTION)){
				String path = jfc.getSelectedFile().toString();
				// Example: "notes.txt" gives "txt"; a name with no dot gives lastIndexOf -1, so
				// the whole path is taken as the extension.
				String extension = path.substring(path.lastIndexOf(".")+1, path.length());
				
				// Example: with the ".log" filter, "report.txt" yields extension "txt", ".txt"
				// does not match, and the path becomes "report.txt.log"; "report.LOG" is kept
				// because the match ignores case.
				if((jfc.getFileFilter().getDescription().equals(EXT_1)) && (!EXT_1.equalsIgnoreCase("."+extension))){ //If the filename doesn't end with the selected filetype's extension...
					path = path + EXT_1; //Adding the extension...
				} else if((jfc.getFileFilter().getDescription().equals(EXT_2)) && (!EXT_2.equalsIgnoreCase("."+extension))){
					path = path + EXT_2;
				}
				
				// The overwrite question is about the file that is written, extension included.
				securitycheck = approveSelection(new File(path));
				
				if(securitycheck){
					// The path is stored before writing, but firstSave stays true if the write
					// fails, so the next Save opens the dialog again.
					savepath = path;
					try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(savepath)))){
						bw.write(textArea.getText());
						bw.close();
						
						JOptionPane.showMessageDialog(frame, "Saved!");
						firstSave = false;
					} catch(IOException ioe){
						JOptionPane.showMessageDialog(frame, "Error while saving!");
						textArea.append(NEWLINE+ioe.getMessage()+NEWLINE+LINE_SEPERATOR);
					}	
				}
			}
				
		} else if(e.getActionCommand().equals("clear")){
			// Only the text is cleared; savepath is kept, so the next Save overwrites that file
			// with the emptied log.
			textArea.setText("");
		} else if(e.getActionCommand().equals("about")){
			JOptionPane.showMessageDialog(frame, "Swing Messagelogger v"+VERSION+NEWLINE+"Made by Alex Sample");
		} else if(e.getActionCommand().equals("exit")){ //Closes all opened frames (That may be saveDialog or whatever
			// getFrames returns every frame this application created, so windows other than the
			// logger are closed too.
			for(Frame window : JFrame.getFrames()){
				window.dispose();
			}
		}	
	}
	
	//Dedicated method for approving selection
	private boolean approveSelection(File f) {
	    // Returns true when the file does not exist or the user answers Yes; No, Cancel and
	    // closing the prompt all return false, and nothing is written.
	    if (f.exists() && jfc.getDialogType() == JFileChooser.SAVE_DIALOG){
	        int result = JOptionPane.showConfirmDialog(frame, "The file already exists, overwrite?", "Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
	        switch(result){
	            case JOptionPane.YES_OPTION:
	                jfc.approveSelection();
	                return true;
	            case JOptionPane.NO_OPTION:
	                return false;
	            case JOptionPane.CLOSED_OPTION:
	                return false;
	            case JOptionPane.CANCEL_OPTION:
	                jfc.cancelSelection();
	                return false;
	            default:
	                return false;
	        }
	    }
	    return true;
	}



	/**
	 * The caller gets the live frame, not a copy.
	 */
	public JFrame getFrame() {
		return frame;
	}



	/**
	 * Text appended directly to this area skips the separator and the scroll-to-end that the add
	 * methods apply.
	 */
	public JTextArea getTextArea() {
		return textArea;
	}
}
