/*
 * Tests the message logger window by driving it as a user would, with a fresh logger and its text
 * area made by the field initializers for each test. A test clicks a button or menu item through
 * click, which queues the click so a modal dialog it opens cannot block the test thread. The test
 * then finds that file chooser or option pane with await and answers it through choose or answer.
 * Before asserting, sync empties the event queue. Saved files go to a temporary folder that the
 * rule creates and removes for each test.
 */
package de.fenvovik.messagelogger;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageLoggerTest {
	
	/**
	 * The line the logger appends after each entry, as the expected texts show, e.g. "hello\n"+SEP
	 * after a message of "hello".
	 */
	private static final String SEP = "-------------------------------------------------------------------------\n";
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Building the logger opens its window, which opensTheWindow checks is showing.
	 */
	private MessageLogger logger = new MessageLogger();
	private JTextArea log = logger.getTextArea();
	
	@Test
	public void opensTheWindow(){
		assertTrue(logger.getFrame().isShowing());
		assertEquals("Messagelogger v1.03", logger.getFrame().getTitle());
		for(String name : new String[]{"Save", "Save As", "Clear Log", "Help", "About", "Exit"}){
			assertNotNull(name, find(logger.getFrame(), AbstractButton.class, name));
		}
		assertFalse(log.isEditable());
	}
	
	@Test
	public void logsMessagesAndErrors(){
		logger.addMessage("hello");
		logger.addError(new Exception("broken"));
		assertEquals("hello\n"+SEP+"broken\n"+SEP, log.getText());
		// After each addition the caret must sit at the end of the document, so the view stays on
		// the newest entry.
		assertEquals(log.getDocument().getLength(), log.getCaretPosition());
	}
	
	@Test
	public void logsTheStackFramesOfAnException(){
		logger.addMessage("before");
		logger.addException(new Exception());
		assertTrue(log.getText().contains("MessageLoggerTest.logsTheStackFramesOfAnException("));
		assertTrue(log.getText().endsWith("]\n"+SEP));
		assertEquals(log.getDocument().getLength(), log.getCaretPosition());
	}
	
	@Test
	public void saveAsAddsTheFiltersExtension() throws Exception {
		logger.addMessage("one");
		click("Save As");
		// Filter 0 gives the .log extension and filter 1 gives .txt, as the files read below show.
		assertEquals(2, await(JFileChooser.class).getChoosableFileFilters().length);
		choose(0, "notes");
		assertEquals("Saved!", answer(JOptionPane.OK_OPTION));
		assertEquals(log.getText(), read("notes.log"));
		click("Save As");
		choose(1, "notes");
		answer(JOptionPane.OK_OPTION);
		assertEquals(log.getText(), read("notes.txt"));
		click("Save As");
		// A name that already ends in the extension, with different case, is kept as it is; the
		// count of three files shows no second extension was added.
		choose(0, "a.LOG");
		answer(JOptionPane.OK_OPTION);
		assertEquals(log.getText(), read("a.LOG"));
		assertEquals(3, tmp.getRoot().list().length);
	}
	
	@Test
	public void savesOnlyWhereTheUserAllows() throws Exception {
		Files.write(tmp.newFile("b.log").toPath(), "keep me".getBytes());
		logger.addMessage("first");
		click("Save"); //Before a first save, Save asks like Save As.
		choose(0, null);
		// Cancelling writes nothing; sync makes sure the cancel was handled before the files are
		// counted.
		sync();
		assertEquals(1, tmp.getRoot().list().length);
		click("Save");
		choose(0, "a");
		answer(JOptionPane.OK_OPTION);
		click("Save As");
		choose(0, "b"); //The question is about b.log, the file that would be written.
		// Answering No drops this write, so b.log keeps the text checked below.
		assertEquals("The file already exists, overwrite?", answer(JOptionPane.NO_OPTION));
		logger.addMessage("second");
		click("Save"); //Now it writes straight to a.log.
		assertEquals("Saved!", answer(JOptionPane.OK_OPTION));
		assertEquals("keep me", read("b.log"));
		assertEquals(log.getText(), read("a.log"));
		click("Save As");
		choose(0, "b.log");
		// Yes allows the overwrite, and then a second pane reports the save, so two answers are
		// needed in turn.
		answer(JOptionPane.YES_OPTION);
		answer(JOptionPane.OK_OPTION);
		assertEquals(log.getText(), read("b.log"));
	}
	
	@Test
	public void logsAFailedWrite() throws Exception {
		File dir = tmp.newFolder("gone");
		click("Save As");
		choose(0, "gone/a");
		answer(JOptionPane.OK_OPTION);
		// Removing the folder makes the next write to the remembered a.log fail.
		new File(dir, "a.log").delete();
		dir.delete();
		click("Save");
		assertEquals("Error while saving!", answer(JOptionPane.OK_OPTION));
		click("Save As");
		choose(0, "gone/b");
		assertEquals("Error while saving!", answer(JOptionPane.OK_OPTION));
		// The log was empty, so its text starts with a newline and the path of the file that could
		// not be written.
		assertTrue(log.getText().startsWith("\n"+new File(dir, "a.log")));
		assertTrue(log.getText().contains("\n"+new File(dir, "b.log")));
	}
	
	@Test
	public void clearEmptiesTheLogAndSaveOverwrites() throws Exception {
		logger.addMessage("old");
		click("Save As");
		choose(0, "a");
		answer(JOptionPane.OK_OPTION);
		click("Clear Log");
		sync();
		assertEquals("", log.getText());
		logger.addMessage("new");
		click("Save");
		answer(JOptionPane.OK_OPTION);
		// Save replaces the file rather than appending, so only the entry made after the clear
		// remains.
		assertEquals("new\n"+SEP, read("a.log"));
	}
	
	@Test
	public void showsAbout() throws Exception {
		click("About");
		assertEquals("Swing Messagelogger v1.03\nMade by Alex Sample", answer(JOptionPane.OK_OPTION));
	}
	
	@Test
	public void closingDisposesOneFrameAndExitAll() throws Exception {
		MessageLogger other = new MessageLogger();
		// The close event is sent on the event thread; it disposes only that frame and leaves the
		// first one open.
		SwingUtilities.invokeAndWait(() -> other.getFrame().dispatchEvent(new WindowEvent(other.getFrame(), WindowEvent.WINDOW_CLOSING)));
		assertFalse(other.getFrame().isDisplayable());
		assertTrue(logger.getFrame().isDisplayable());
		// Showing the disposed frame again makes it displayable, so the Exit check covers a second
		// open frame.
		other.getFrame().setVisible(true);
		click("Exit");
		sync();
		assertFalse(logger.getFrame().isDisplayable() || other.getFrame().isDisplayable());
	}
	
	//Clicks a button or menu item of the window, later on the event thread, as a modal dialog may open.
	private void click(String text){
		AbstractButton b = find(logger.getFrame(), AbstractButton.class, text);
		SwingUtilities.invokeLater(b::doClick);
	}
	
	//Waits until the event thread is done with all that is queued.
	private void sync() throws Exception {
		SwingUtilities.invokeAndWait(() -> {});
	}
	
	//Picks a filter and a file name in the showing file chooser, or cancels it when name is null.
	private void choose(int filter, String name) throws Exception {
		JFileChooser c = await(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if(name == null){
				c.cancelSelection();
				return;
			}
			c.setFileFilter(c.getChoosableFileFilters()[filter]);
			c.setSelectedFile(new File(tmp.getRoot(), name));
			c.approveSelection();
		});
	}
	
	//Answers the showing option pane and returns its message.
	private String answer(int value) throws Exception {
		JOptionPane p = await(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> p.setValue(value));
		sync(); //The rest of the click runs once the pane is closed.
		return p.getMessage().toString();
	}
	
	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
	}
	
	private static <T extends Component> T await(Class<T> type) throws Exception {
		// 400 tries at 25 ms each wait about ten seconds before failing.
		for(int i = 0; i < 400; i++){
			for(Window w : Window.getWindows()){
				// Only showing dialogs are searched, so the main frame's own buttons never match.
				T found = w instanceof JDialog && w.isShowing() ? find(w, type, null) : null;
				if(found != null){
					return found;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("No dialog with a "+type.getSimpleName());
	}
	
	private static <T extends Component> T find(Container root, Class<T> type, String text){
		// A menu's items are not its child components, so getMenuComponents is needed to reach
		// them.
		for(Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()){
			// The cast to AbstractButton happens only when text is given; callers give text only
			// when searching for buttons.
			if(type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))){
				return type.cast(c);
			}
			// The search is depth first and returns the first match in component order, or null if
			// nothing matches.
			T found = c instanceof Container ? find((Container) c, type, text) : null;
			if(found != null){
				return found;
			}
		}
		return null;
	}
}
