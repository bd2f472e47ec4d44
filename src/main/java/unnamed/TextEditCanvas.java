/*
 * Implements a multi-line text editor on a MIDP GameCanvas that takes input from a phone keypad
 * with multi-tap letters, from a QWERTY keyboard, or from a pointer. The text lives in the `lines`
 * Vector, one String per line. The caret's line is mirrored in the `currentLineText` StringBuffer,
 * and every edit changes the buffer and writes it back into `lines` at `currentLine`. Key, pointer
 * and command callbacks change the caret, selection and scroll fields and ask for repaints. A
 * thread started by the constructor runs `run()` about every 50 ms to blink the caret, commit
 * pending multi-tap characters, open the symbol picker on a held star and expire the pound-digit
 * shortcut. `paint()` redraws everything from these shared fields, and `initLayout()` must finish
 * before text mode is entered because it computes the geometry and leaves splash mode.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A canvas that is also its own Runnable for the timer loop and its own CommandListener, so menu
 * entries chosen in the drawn menu are routed through commandAction.
 */
public final class TextEditCanvas extends GameCanvas implements Runnable, CommandListener
{
	private EditorSettings settings;
	
	/**
	 * keyPressed, the pointer handlers and paint all branch on mode: splash until initLayout ends,
	 * text for editing, symbols while the star picker is shown, and menu while the popup list is
	 * open.
	 */
	private static final int MODE_SPLASH=1,MODE_TEXT=2,MODE_SYMBOLS=3,MODE_MENU=4;
	private int mode=MODE_SPLASH;
	private Vector lines;
	
	private int currentLine;//line index of the cursor
	/**
	 * Editable copy of the caret's line. Any code that changes currentLine reloads it from lines,
	 * and each edit writes it back with setElementAt, so the two must never drift apart.
	 */
	private StringBuffer currentLineText=new StringBuffer();
	/**
	 * Multi-tap state: repeatCount indexes the current key's character table. The MIN_VALUE start
	 * never equals a real key code, so the first digit press always begins a new character.
	 */
	private int lastKeyCode=Integer.MIN_VALUE;
	private int repeatCount=0;
	
	private Font bodyFont=null;
	private Font menuFont=null;
	private Font titleFont=null;
	
	/**
	 * textRight is the rightmost x the caret may reach on screen. gutterWidth is the x where text
	 * begins; updateCaretX moves it to scroll long lines sideways, so it can fall below the gutter
	 * and even go negative.
	 */
	private int textRight=0;
	private int textAreaHeight=0;
	private int textTop=10;
	private int gutterWidth=10;
	private int titleBarHeight;
	
	/**
	 * Keypad input modes, cycled by a short star press in keyReleased; NUMBERS inserts digits
	 * directly without multi-tap.
	 */
	private static final int
	LOWER_CASE=1,
	UPPER_CASE=2,
	NUMBERS=3,
	ONE_CAPITAL=4;
		
	private int inputMode=LOWER_CASE;
	private String modeLabel="abc";
	private String title="";
		
	/**
	 * Time of the pending star press, or -1 when none. run() turns a hold of 500 ms into the
	 * picker, and keyReleased treats anything shorter as a mode change.
	 */
	private long starHoldStart;

	/**
	 * Symbol picker state: charIndex selects a cell in symbolChars, which are laid out row by row,
	 * charsPerRow to a row, in the pre-rendered charPickerImage.
	 */
	private int charIndex;
	private Image charPickerImage;
	private int charCellWidth;
	private int charCellHeight;
	private int charsPerRow;
	
	/**
	 * A multi-tap character stays replaceable until commitDelay (1000 ms) passes after
	 * lastEditTime with no further press.
	 */
	private long lastEditTime=0;
	private long commitDelay=1000;
	
	/**
	 * caretCol is a character index into the caret's line; caretX is the pixel width of the text
	 * before it. inputStarted is false only while a multi-tap character is pending, and paint
	 * hides the caret then.
	 */
	private int caretCol=0;
	private int caretX=0;
	private boolean cursorVisible=true;
	private long blinkInterval=500;
	private long lastBlinkTime=0;
	private boolean inputStarted=true;
	
	/**
	 * gutterPx is the width of the line-number column; visibleLines is how many text rows are
	 * drawn.
	 */
	private int gutterPx;
	private int visibleLines;
	
	/**
	 * The selection runs from (selStartLine, selStartCol) to (selEndLine, selEndCol) and is empty
	 * when both ends match. caretPixelX and selPixelX are the pixel x of the start and end that
	 * paint uses.
	 */
	private int selStartLine;
	private int caretPixelX;
	private int selStartCol;//col == character position on line
	private int selEndLine;
	private int selEndCol;
	private int selPixelX;
	private int scrollTop;
	private int dragY;
	private boolean selecting;
	private boolean draggingScrollbar;
	
	/**
	 * Index of the line whose number is replaced by errorImage in the gutter; -1 marks none.
	 */
	private int errorLine;
	private boolean showLineNumbers;
	
	/**
	 * Popup menu geometry: the panel is right-aligned at menuX and sits just above the soft key
	 * bar of height softKeyHeight.
	 */
	private int menuIndex;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int softKeyHeight;
	private int lfLabelX;
	
	private Display display;
	/**
	 * Commands shown in the drawn menu. settingsCommand is added first and addCommand inserts
	 * before the last element, so Settings always stays the last entry.
	 */
	private Vector menuCommands;
		
	/**
	 * Multi-tap tables: each digit key cycles through its Latin letters, then its digit, then
	 * Cyrillic letters, and key 1 holds punctuation. repeatCount picks the entry.
	 */
	private static char[] punctChars=new char[]{'.',',','-','?','!','\'','\"','+','/',':',';','(',')','1'};
	private static char[] abcChars=new char[]{'a','b','c','2','а','б','в','г'};
	private static char[] defChars=new char[]{'d','e','f','3','д','е','ё','ж','з'};
	private static char[] ghiChars=new char[]{'g','h','i','4','и','й','к','л'};
	private static char[] jklChars=new char[]{'j','k','l','5','м','н','о','п'};
	private static char[] mnoChars=new char[]{'m','n','o','6','р','с','т','у'};
	private static char[] pqrsChars=new char[]{'p','q','r','s','7','ф','х','ц','ч'};
	private static char[] tuvChars=new char[]{'t','u','v','8','ш','щ','ъ','ы'};
	private static char[] wxyzChars=new char[]{'w','x','y','z','9','ь','э','ю','я'};
	private static char[] spaceZeroChars=new char[]{' ','0'};
	
	/**
	 * Characters offered in the star-hold symbol picker, in grid order.
	 */
	private static char[] symbolChars=new char[]{';','(',')','{','}','[',']','!','-','_','+','=','|','\\','/','\"','\'','@','#','$','%','^','&','*',':','<','>','?','.',','};

	private CommandListener commandListener;
	
	private SyntaxHighlighter highlighter;
	
	private Image errorImage;

	/**
	 * Characters of the last multi-tap key, shown in the title bar with the current one boxed
	 * while showCharPopup is set.
	 */
	private boolean showCharPopup=false;
	private char[] popupChars=null;
	
	/**
	 * Lets a held pound key flip highlighting only once per press; keyPressed re-arms it and
	 * keyRepeated or keyReleased clears it.
	 */
	private boolean hashToggleArmed=true;
	
	/**
	 * Highlight setting saved when the menu opens, because the menu turns highlighting off and
	 * restores it when it closes.
	 */
	private boolean savedHighlight;
	private Command settingsCommand;

	/**
	 * Pound followed by a digit within 350 ms sends a "#n" command; run() clears the flag once
	 * that window has passed.
	 */
	private boolean numberSelectArmed=false;
	private long hashPressTime=0;

	/**
	 * Builds the editor: loads the optional highlighter, fonts and stored settings, computes
	 * layout, then starts the timer thread. syntaxResource may be null to disable highlighting.
	 */
	public TextEditCanvas(Display i_display,String title,String syntaxResource)
	{
		// Passing false keeps key events flowing to keyPressed and the other callbacks instead of
		// suppressing game keys.
		super(false);

		mode=MODE_SPLASH;

		if(syntaxResource!=null)
		{
			highlighter=new SyntaxHighlighter(syntaxResource);
	    	}
	    	else
	    	{
			highlighter=null;
	    	}
		
		display=i_display;
		this.title=title;
		settings=new EditorSettings();

		bodyFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		menuFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		titleFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
		
		settingsCommand=new Command("Settings.",Command.OK,0);
		
		currentLine=0;
		scrollTop=0;
		
		// Starts with one empty line so every index-based method works before setText is called.
		lines=new Vector();
		lines.addElement("");
		
		try
		{
			errorImage=javax.microedition.lcdui.Image.createImage("/res/error.png");
	        }
		catch(Exception e)
		{
			// Falls back to a blank 16x16 image when the resource can't be loaded, so the gutter
			// can always draw something for errorLine.
			errorImage=javax.microedition.lcdui.Image.createImage(16,16);
	        }

		menuCommands=new Vector();
		// commands added later are hosted in this displayable's own menu

		menuCommands.addElement(settingsCommand);

		// With no stored settings, highlighting, full screen and line numbers default to on.
		// Otherwise the record is read field by field in a fixed order: four booleans, then the
		// delete and menu key codes, so it must have been written in that same order.
		if(!EditorSettings.hasStorage())
		{
			settings.highlight=true;
			settings.fullScreen=true;
			settings.lineNumbers=true;
	    	} 
			else 
			{
			try
			{
				if(!EditorSettings.hasStorage())
				{
					settings.save();
				}
				else
				{
					DataInputStream stream=new DataInputStream(new RecordInputStream("__JccEditSettings__"));
					settings.qwerty=stream.readBoolean();
					settings.lineNumbers=stream.readBoolean();
					settings.fullScreen=stream.readBoolean();
					settings.highlight=stream.readBoolean();
					settings.deleteKey=stream.readInt();
					settings.menuKey=stream.readInt();
					// Copies the loaded flags into the settings option group so the settings
					// screen shows the stored values.
					settings.optionsGroup.setSelectedFlags(new boolean[]{settings.qwerty,settings.lineNumbers,settings.fullScreen,settings.highlight});
					stream.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Without a highlighter (no resource given) highlighting cannot be drawn, so it is forced
		// off.
		if(highlighter==null)
		{
			settings.highlight=false;
		}
		// Runs after the settings are loaded because it reads lineNumbers, fullScreen and
		// highlight.
		initLayout();
		
		// The thread is started last, once layout fields exist, and loops for the life of the
		// canvas.
		new java.lang.Thread(this).start();
	}
	/**
	 * Repaints only the title strip, since nothing else depends on the title.
	 */
	public final void setTitle(String title)
	{
		this.title=title;
		repaint(0,0,getWidth(),titleBarHeight);
	}
	public final String getTitle()
	{
		return this.title;
	}
	public final void showNotify()
	{
		repaint();  
	}
	/**
	 * The stored listener receives every command that commandAction does not handle itself, plus
	 * the "#n" commands from keyPressed.
	 */
	public final void setCommandListener(CommandListener listener)
	{
		this.commandListener=listener;

	}
	/**
	 * Adds a command to the drawn menu and ignores duplicates. The panel widens to the longest
	 * label plus 4 px and grows by fontHeight+1 per entry; for example, a 12 px font and 3 entries
	 * give 4+3*13 = 43 px, raised to sit above the soft keys.
	 */
	public final void addCommand(Command command)
	{
		if(!this.menuCommands.contains(command))
		{
			menuCommands.insertElementAt(command,menuCommands.size()-1);
			if(menuWidth-4<menuFont.stringWidth(command.getLabel()))
			{
				menuWidth=4+menuFont.stringWidth(command.getLabel());
				menuX=getWidth()-menuWidth;
			}
			menuHeight=4+menuCommands.size()*(menuFont.getHeight()+1);
			menuY=getHeight()-softKeyHeight-menuHeight;
		}

	}

	/**
	 * Opening sets menu mode and turns highlighting off; closing returns to text mode and restores
	 * the saved value. Either way the highlighted entry goes back to the first.
	 */
	private void setMenuOpen(boolean i_open)
	{  
		if(i_open)
		{
			mode=MODE_MENU;
			savedHighlight=settings.highlight;
			settings.highlight=false;
		}
		else
		{
			mode=MODE_TEXT;
			settings.highlight=savedHighlight;
		}
		 

		menuIndex=0;
	}
  
	/**
	 * Computes every size from the current settings and screen, then pre-renders the symbol
	 * picker. Mode stays splash until the end, so keys other than 0 are ignored while it runs.
	 */
	public final void initLayout()
	{
		mode=MODE_SPLASH;

		draggingScrollbar=false;
		showLineNumbers=settings.lineNumbers;
		savedHighlight=settings.highlight;
		
		this.setFullScreenMode(settings.fullScreen);
				
		// The gutter starts wide enough for three digits with 1 px on each side; paint later
		// resizes it to the real line count.
		this.gutterPx=1+menuFont.stringWidth("000")+1;
		this.titleBarHeight=1+titleFont.getHeight()+2;
		this.textTop=titleBarHeight+1;
		this.textAreaHeight=getHeight()-this.textTop;
		// With numbers shown, text starts 1 px after the gutter; without them there is only a 1 px
		// margin.
		if(showLineNumbers)
		{
			this.gutterWidth=this.gutterPx+1;
	    	}
		else
		{
			this.gutterWidth=1;
	    	}
		
		this.textRight=getWidth()-this.gutterWidth;
		// Rows are font height plus 1 px, and one row fewer than fits is used; for example, a 280
		// px area and a 13 px font give 280/14-1 = 19 rows.
		this.visibleLines=this.textAreaHeight/(1+this.bodyFont.getHeight())-1;
		
		//menu
		menuX=getWidth();
		menuY=getHeight();
		menuWidth=0;
		menuHeight=0;
		softKeyHeight=menuFont.getHeight()+2;
		menuIndex=0;
		Enumeration enumeration=menuCommands.elements();
		while(enumeration.hasMoreElements())
		{
			Command command=(Command)enumeration.nextElement();
			
			if(menuWidth-4<menuFont.stringWidth(command.getLabel()))
			{
				menuWidth=4+menuFont.stringWidth(command.getLabel());
				menuX=getWidth()-menuWidth;
			}
			// Uses the total count, so every pass gives the same height; the last pass also fixes
			// menuY above the soft key bar.
			menuHeight=4+menuCommands.size()*(menuFont.getHeight()+1);
			menuY=getHeight()-softKeyHeight-menuHeight;
			
		}

		lfLabelX=(getWidth()-menuFont.stringWidth("LF"))/2;

		// No star press is pending after a relayout.
		starHoldStart=-1;
		charIndex=0;
		//symbol picker
		charPickerImage=javax.microedition.lcdui.Image.createImage((getWidth()/2),(getHeight()/2));//half of screen width and height
		Graphics imageGraphics=charPickerImage.getGraphics();
		imageGraphics.setFont(bodyFont);
		//get width
		charCellWidth=bodyFont.charWidth(symbolChars[0]);
		for(int i=1;i<symbolChars.length;i++)
		{
			if(bodyFont.charWidth(symbolChars[i])>charCellWidth)
			{
				charCellWidth=bodyFont.charWidth(symbolChars[i]);
		    	}
		}
		charCellWidth+=4;
		charCellHeight=bodyFont.getHeight()+1;
		
		// For example, a 120 px image with 10 px cells gives 12 symbols per row, so 30 symbols
		// fill 3 rows.
		charsPerRow=charPickerImage.getWidth()/charCellWidth;
		imageGraphics.setColor(0xDCFFDC);
		imageGraphics.fillRect(0,0,charPickerImage.getWidth(),charPickerImage.getHeight());
		imageGraphics.setColor(0x326432);
		imageGraphics.drawRect(0,0,charPickerImage.getWidth()-1,charPickerImage.getHeight()-1);
		imageGraphics.setColor(0x000000);
		for(int i=0;i<symbolChars.length;i++)
		{
			// Row and column come from the index: with 12 per row, symbol 13 lands in row 1,
			// column 1. paint repeats this math for the highlight.
			int row=(i/charsPerRow)*charCellHeight;
			int col=(i-(i/charsPerRow)*charsPerRow)*charCellWidth;
			// Offset is half the cell width minus the glyph width; with a 10 px cell and a 5 px
			// glyph it is 0.
			int pad=charCellWidth/2-bodyFont.charWidth(symbolChars[i]);
			imageGraphics.drawChar(symbolChars[i],col+1+pad,row+1,Graphics.TOP|Graphics.LEFT);
		}
		// No line is flagged, and switching to text mode enables input and full painting.
		errorLine=-1;
		mode=MODE_TEXT;
	}

	/**
	 * Sets the mode together with the label drawn in the title bar; any other value is ignored.
	 */
	private void setInputMode(int newMode)
	{
		if(newMode==LOWER_CASE)
		{
			this.inputMode=newMode;
			this.modeLabel="abc";
		}
		else if(newMode==UPPER_CASE)
		{
			this.inputMode=newMode;
			this.modeLabel="ABC";
		}
		else if(newMode==ONE_CAPITAL)
		{
			this.inputMode=newMode;
			this.modeLabel="Abc";
		}
		else if(newMode==NUMBERS)
		{
			this.inputMode=newMode;
			this.modeLabel="123";
		}
	}
	/**
	 * Replaces the text and puts the caret, scroll and selection at the start. Each '\n' or '\r'
	 * ends a line on its own, so "a\r\nb" gives "a", "", "b", while a trailing terminator adds no
	 * empty line ("a\n" gives just "a").
	 */
	public final void setText(String text)
	{
		lines.removeAllElements();
		
		currentLine=0;
		scrollTop=0;
		caretCol=0;
		
		selStartLine=0;
		caretPixelX=0;
		selStartCol=0;
		selEndLine=0;
		selEndCol=0;
		selPixelX=0;
		
		selecting=false;
		
		String line="";
		for(int i=0;i<text.length();i++)
		{
			if(text.charAt(i)=='\n'||text.charAt(i)=='\r')
			{
				lines.addElement(line);
				line="";
			}
			else if(i==text.length()-1)
			{
				line=line+text.charAt(i);
				lines.addElement(line);
			}
			else
			{
				line=line+text.charAt(i);
			}
		}
		if(text.length()==0)
		{
			lines.addElement("");
		}
    
		// Loads the new first line into the edit buffer, since currentLine is now 0.
		currentLineText.delete(0,currentLineText.length());
		currentLineText.append(lines.elementAt(0).toString());
    
	}
	/**
	 * Joins lines with "\n" between them and no newline after the last one.
	 */
	public final String getText()
	{
		StringBuffer buffer=new StringBuffer();
		Enumeration enumeration=lines.elements();

		while(enumeration.hasMoreElements())
		{
			buffer.append(enumeration.nextElement().toString());
			if(enumeration.hasMoreElements())      
				buffer.append("\n");
		}
	
		return buffer.toString();
	}
	private void deleteBackward()
	{
		showCharPopup=false;
		popupChars=null;
		if((selStartLine==selEndLine)&&(selStartCol==selEndCol))
		{  
			if(currentLineText.length()>0&&caretCol>0)
			{  
				caretCol--;
				currentLineText.deleteCharAt(caretCol);
				lines.setElementAt(currentLineText.toString(),currentLine);
		    	}
			else if(currentLine>0&&caretCol==0)//join lines together
			{
				currentLineText.delete(0,currentLineText.length());      
				String previousLine=lines.elementAt(currentLine-1).toString();
				caretCol=previousLine.length();

				if(caretCol<0)
				{
					caretCol=0;
		    		}
				
				String newLine=previousLine+lines.elementAt(currentLine).toString();
				currentLineText.append(newLine);
				
				lines.removeElementAt(currentLine);//remove current line
				lines.setElementAt(newLine,currentLine-1);
				currentLine--;
				
				// After the join the caret may sit one line above the visible area, so the view
				// scrolls up with it.
				if(currentLine<scrollTop)
				{
					scrollTop--;
		    		}
				
		    	}
			else
			{
				// At the very start of the text there is nothing to delete, so it returns without
				// a repaint.
				return;
		    	}
		}
		else//delete selected text
		{
			//check positions to get it right
			if(selStartLine>selEndLine)
			{
				int temp=selStartLine;
				selStartLine=selEndLine;
				selEndLine=temp;
				temp=selStartCol;
				selStartCol=selEndCol;
				selEndCol=temp;
		    	}
			else if(selStartLine==selEndLine&&selStartCol>selEndCol)
			{
				int temp=selStartCol;
				selStartCol=selEndCol;
				selEndCol=temp;
		    	}
			
			caretCol=selStartCol;
			currentLine=selStartLine;
			currentLineText.delete(0,currentLineText.length());      
			// Keeps the text before the selection on its first line and the text after it on its
			// last line; for example, "hello","world" selected from (0,2) to (1,3) becomes "held".
			String start=lines.elementAt(selStartLine).toString().substring(0,selStartCol);
			currentLineText.append(start);
			String end=lines.elementAt(selEndLine).toString().substring(selEndCol);
			currentLineText.append(end);
			lines.setElementAt(currentLineText.toString(),selStartLine);

			// Always removes the element just after the start line, because each removal shifts
			// the following lines up.
			for(int i=selStartLine+1;i<=selEndLine;i++)
			{
				lines.removeElementAt(selStartLine+1);
		    	}
 
			// The selection collapses to the caret, and the pixel ends reset.
			selStartCol=selEndCol=caretCol;//col == character position on line
			selStartLine=selEndLine=currentLine;
			selPixelX=0;
			caretPixelX=0;
			
		}
		  
		updateCaretX();
	    
		requestRepaint();

	}

	/**
	 * With an empty selection, removes the character at the caret; at the end of a line it does
	 * nothing, so lines are never joined forwards. A selection is removed exactly as in
	 * deleteBackward.
	 */
	private void deleteForward()
	{
		if((selStartLine==selEndLine)&&(selStartCol==selEndCol))
		{
			if(currentLineText.length()>0&&caretCol<currentLineText.length())
			{
				currentLineText.deleteCharAt(caretCol);
				lines.setElementAt(currentLineText.toString(),currentLine);
				updateCaretX();
				requestRepaint();
		    	}
			return;
		}
		else//delete selected text
		{
			//check positions to get it right
			if(selStartLine>selEndLine)
			{
				int temp=selStartLine;
				selStartLine=selEndLine;
				selEndLine=temp;
				temp=selStartCol;
				selStartCol=selEndCol;
				selEndCol=temp;
		    	}
			else if(selStartLine==selEndLine&&selStartCol>selEndCol)
			{
				int temp=selStartCol;
				selStartCol=selEndCol;
				selEndCol=temp;
		    	}
			
			caretCol=selStartCol;
			currentLine=selStartLine;
			currentLineText.delete(0,currentLineText.length());      
			String start=lines.elementAt(selStartLine).toString().substring(0,selStartCol);
			currentLineText.append(start);
			String end=lines.elementAt(selEndLine).toString().substring(selEndCol);
			currentLineText.append(end);
			lines.setElementAt(currentLineText.toString(),selStartLine);

			for(int i=selStartLine+1;i<=selEndLine;i++)
			{
				lines.removeElementAt(selStartLine+1);
		    	}
 
			selStartCol=selEndCol=caretCol;//col == character position on line
			selStartLine=selEndLine=currentLine;
			selPixelX=0;
			caretPixelX=0;
			updateCaretX();
			requestRepaint();
		}
		  
	}

	/**
	 * Measures the caret's pixel offset, then scrolls sideways by moving gutterWidth so the caret
	 * stays between the gutter and textRight. For example, with gutterPx 20, textRight 200,
	 * gutterWidth 21 and caretX 230, 251 exceeds 200, so gutterWidth becomes -30 and the text
	 * shifts left.
	 */
	private void updateCaretX()
	{
		this.caretX=this.bodyFont.substringWidth(lines.elementAt(currentLine).toString(),0,caretCol);//start to char pos
    	
		if(caretX+gutterWidth<gutterPx+1)//offscreen left
		{
			gutterWidth=(gutterPx+1)-caretX;
		}
		else if(caretX+gutterWidth>(textRight))//offscreen right
		{
			gutterWidth=textRight-caretX;
		}

	}
	/**
	 * Removes any selection first. The new line gets the leading spaces of the text before the
	 * caret; for example, "  foo(bar)" split at column 6 becomes "  foo(" and "  bar)", with the
	 * caret after the two spaces.
	 */
	private void newLine()//splits the current line at the caret, keeping its indent
	{
		System.out.println("lineFeed");
		if(this.selStartLine!=selEndLine||selStartCol!=selEndCol)
		{
			deleteBackward();
			selecting=false;
		}
		
		String start=lines.elementAt(currentLine).toString().substring(0,caretCol);
		String indentSpaces="";
		int i=0;

		// Counts only spaces, and only in the part before the caret, so tabs are not carried over.
		for(;i<start.length();i++)
		{
			if(start.charAt(i)==' ')
			{
				indentSpaces=indentSpaces+' ';
		    	}
			else
			{
				break;
		    	}
		}
		

		String end=indentSpaces+lines.elementAt(currentLine).toString().substring(caretCol);

		currentLine++;
		if(currentLine>=scrollTop+visibleLines)//beyond last line
		{
			scrollTop++;//keep cursor on last line
		}
		
		// currentLine was already incremented, so the first half goes back at the old index and
		// the second half is inserted after it.
		lines.setElementAt(start,currentLine-1);
		lines.insertElementAt(end,currentLine);
		currentLineText.delete(0,currentLineText.length());
		currentLineText.append(end);
		// i is the indent length, so the caret lands right after the copied spaces.
		caretCol=i;
		updateCaretX();
		requestRepaint();
		inputStarted=true;
	
	}

	/**
	 * Moves the caret by direction characters and wraps across lines: left from column 0 goes to
	 * the end of the previous line, and right past the end goes to column 0 of the next. At the
	 * ends of the text it stops.
	 */
	private void moveCursor(int direction)
	{
		inputStarted=true;

		repeatCount=0;

		if(direction<0)//left
		{
			while(direction<0)
			{

				caretCol--;
				direction++;
				if(caretCol==-1)
				{
					if(currentLine>0)
					{
						moveLineUp();
						caretCol=currentLineText.length();
						continue;
			    		}
					else
					{
						caretCol=0;
					}
					break;
			    	}
			}
		}
		else
		{
			while(direction>0)
			{
				caretCol++;
				direction--;
				if(caretCol==(currentLineText.length()+1))
				{
					if(currentLine<(lines.size()-1))
					{
						moveLineDown();
						caretCol=0;
						continue;
			    		}
					else
					{
						caretCol=currentLineText.length();
			    		}
					break;
			    	}
			}
		}
		
		// While selecting, only the end follows the caret; otherwise both ends collapse onto it.
		if(selecting)
		{
			selEndCol=caretCol;
			selEndLine=currentLine;
			selPixelX=bodyFont.stringWidth(currentLineText.toString().substring(0,caretCol));
		    	}
		else
		{
			selEndCol=selStartCol=caretCol;
			selPixelX=0;
			caretPixelX=0;
			selEndLine=selStartLine=currentLine;
		    	}
			
		updateCaretX();
		requestRepaint();
		
		inputStarted=true;
	    
	}

	/**
	 * Moves to the previous line and clamps the column to that line's length, so the column
	 * shrinks on short lines and isn't restored later. The view scrolls when the caret leaves the
	 * top.
	 */
	private void moveLineUp()
	{
		inputStarted=true;
		repeatCount=0;
		if(currentLine>0)
		{
			currentLine--;
		
			if(currentLine<scrollTop)//above first visible line
			{
				scrollTop--;//keep cursor on first line
		    	}
		
			String s=lines.elementAt(currentLine).toString();
			if(caretCol>s.length())
			{
				caretCol=s.length();//move to end of line
			}
			if(caretCol<0)
			{
				caretCol=0;
		    	}
			
			if(selecting)
			{
				selEndCol=caretCol;
				selEndLine=currentLine;
				selPixelX=bodyFont.stringWidth(s.substring(0,caretCol));
			}
			else
			{
				selEndCol=selStartCol=caretCol;
				selPixelX=0;
				caretPixelX=0;
				selEndLine=selStartLine=currentLine;
			}
			
			currentLineText.delete(0,currentLineText.length());
			currentLineText.append(s);
			updateCaretX();
			requestRepaint();
			inputStarted=true;
		}

	}

	/**
	 * Mirror of moveLineUp for the next line; the view scrolls once the caret reaches the row past
	 * the last visible one.
	 */
	private void moveLineDown()
	{
		inputStarted=true;
		repeatCount=0;
		if(currentLine<(lines.size()-1))
		{
			currentLine++;
		
			if(currentLine>=scrollTop+visibleLines)//beyond last line
			{
				scrollTop++;//keep cursor on last line
		    	}
			String s=lines.elementAt(currentLine).toString();
			if(caretCol>s.length())
			{
				caretCol=s.length();//move to end of line
		    	}
		
			if(caretCol<0)
			{
				caretCol=0;
		    	}

			if(selecting)
			{
				selEndCol=caretCol;
				selEndLine=currentLine;
				selPixelX=bodyFont.stringWidth(s.substring(0,caretCol));
			}
			else
			{
				selEndCol=selStartCol=caretCol;
				selPixelX=0;
				caretPixelX=0;
				selEndLine=selStartLine=currentLine;
			}
			
			currentLineText.delete(0,currentLineText.length());
			currentLineText.append(s);
			updateCaretX();
			requestRepaint();
			inputStarted=true;
		}
	}
	/**
	 * Restarts the blink with the caret shown, so the caret is visible right after each action.
	 */
	private void requestRepaint()
	{
		lastBlinkTime=System.currentTimeMillis();
		cursorVisible=true;
     
		repaint();
	    
	}
	/**
	 * Dispatches key presses by mode. In splash only key 0 (settings) works; then the pound-digit
	 * shortcut takes priority; then QWERTY input or the symbol, menu or keypad handlers run.
	 */
	public final void keyPressed(int keyCode)
	{
		if(mode==MODE_SPLASH)
		{
			if(keyCode==Canvas.KEY_NUM0)
			{
				settings.show(display,this);
			}
			return;//only the settings key is handled
	    	}
		
		// A digit within 350 ms of pound becomes a new Command labelled "#n" with priority n, so
		// pound then 3 sends "#3". The digit is consumed even if no listener is set.
		if(numberSelectArmed&&keyCode>=KEY_NUM0&&keyCode<=KEY_NUM9)
		{
			numberSelectArmed=false;
			if(commandListener!=null)
			{
				commandListener.commandAction(new Command("#"+(keyCode-KEY_NUM0),Command.SCREEN,keyCode-KEY_NUM0),this);
		    	}
			return;
			
	    	}
		
		int keyGameState=getGameAction(keyCode);//UP,DOWN,LEFT,RIGHT,FIRE,...
				
		// In QWERTY mode the key code is taken as a character code: letters, digits and printable
		// ASCII punctuation are typed, and the menu keys work as in menu mode.
		if(settings.qwerty)
		{
			if(mode==MODE_MENU)
			{
				if(keyCode==settings.menuKey)
				{
					setMenuOpen(false);
		    		}
				else if(keyGameState==LEFT)
				{
					setMenuOpen(false);
		    		}
				else if(keyGameState==RIGHT)
				{
					commandAction((Command)menuCommands.elementAt(menuIndex),this);
					setMenuOpen(false);
		    		}
				else if(keyGameState==UP)
				{
					menuIndex--;
					if(menuIndex<0)
					{
						menuIndex=menuCommands.size()-1;
		        		}
		    		}
				else if(keyGameState==DOWN)
				{
					menuIndex++;
					if(menuIndex>=menuCommands.size())
			    		{
						menuIndex=0;
			    		}
				}
				else if(keyGameState==FIRE)
				{
					commandAction((Command)menuCommands.elementAt(menuIndex),this);
					setMenuOpen(false);
		    		}
			}
			else
			{
				int c=keyCode;
				// 0xffff marks that the code maps to no printable character.
				char charKey=0xffff;//display char for key
				if((c>=97)&&(c<=122))
				{
					charKey=(char)('a'+((char)(c-97)));
			    	}
				else if((c>=65)&&(c<=90))
				{
					charKey=(char)('A'+((char)(c-65)));
		    		}
				else if((c>=48)&&(c<=57))
				{
					charKey=(char)('0'+((char)(c-48)));
		    		}
				else
				{
					switch(c)
					{
					case 32:
						charKey=0x0020;
						break;
					case 33:
						charKey='!';
						break;
					case 34:
						charKey='\"';
						break;
					case 35:
						charKey='#';
						break;
					case 36:
						charKey='$';
						break;
					case 37:
						charKey='%';
						break;
					case 38:
						charKey='&';
						break;
					case 39:
						charKey='\'';
						break;
					case 40:
						charKey='(';
						break;
					case 41:
						charKey=')';
						break;
					case 42:
						charKey='*';
						break;
					case 43:
						charKey='+';
						break;
					case 44:
						charKey=',';
						break;
					case 45:
						charKey='-';
						break;
					case 46:
						charKey='.';
						break;
					case 47:
						charKey='/';
						break;
					case 58:
						charKey=':';
						break;
					case 59:
						charKey=';';
						break;
					case 60:
						charKey='<';
						break;
					case 61:
						charKey='=';
						break;
					case 62:
						charKey='>';
						break;
					case 63:
						charKey='?';
						break;
					case 64:
						charKey='@';
						break;
					case 91:
						charKey='[';
						break;
					case 92:
						charKey='\\';
						break;
					case 93:
						charKey=']';
						break;
					case 94:
						charKey='^';
						break;
					case 95:
						charKey='_';
						break;
					case 96:
						charKey='`';
						break;
					case 123:
						charKey='{';
						break;
					case 124:
						charKey='|';
						break;
					case 125:
						charKey='}';
						break;
					case 126:
						charKey='~';
						break;
					}
				}//end of if specialkey or char
				
				// Special codes: 8 deletes backward, 127 deletes forward, 10 or -5 splits the
				// line, 9 inserts a tab character.
				int specialKey=-1;
				switch(keyCode)
				{
				case 8:
					specialKey=8;
					break;
				case 127:
					specialKey=127;
					break;
				case -5:
				case 10:
					specialKey=-5;
					break;
				case 9:
					specialKey=9;
					break;
				}
				
				// Printable and special codes are checked first, so a configured delete or menu
				// key equal to one of them never reaches its own branch.
				if(charKey!=0xffff)
				{
					insertChar(charKey);
				}
				else if(specialKey!=-1)
				{
					if(specialKey==8)
					{
						deleteBackward();
						updateCaretX();
						inputStarted=true;
					}
					else if(specialKey==127)
					{
						deleteForward();
						updateCaretX();
						inputStarted=true;
					}
					else if(specialKey==-5)//enter key
					{
						newLine();
					}
					else if(specialKey==9)//tab
					{
						insertChar((char)0x0009);
					}
				}
				else if(keyCode==settings.deleteKey)
				{
					deleteBackward();
				}
				else if(keyCode==settings.menuKey)
				{
					setMenuOpen(true);
				}
				else if(keyGameState==LEFT)
				{
					moveCursor(-1);
		    		}
				else if(keyGameState==RIGHT)
				{
					moveCursor(1);
		    		}
				else if(keyGameState==UP)
				{
					moveLineUp();
		    		}
				else if(keyGameState==DOWN)
				{
					moveLineDown();
		    		}
			}
	    	}
		else if(mode==MODE_SYMBOLS)
		{
			if(keyCode==KEY_STAR)
			{
				mode=MODE_TEXT;
				charIndex=0;
				starHoldStart=-1;
		    	}
			else if(keyGameState==LEFT)
			{
				charIndex--;
				if(charIndex<0)
				{
					charIndex=0;
		    		}
		    	}
			else if(keyGameState==RIGHT)
			{
				charIndex++;
				if(charIndex>=symbolChars.length)
				{
					charIndex=symbolChars.length-1;
		    		}
		    	}
			else if(keyGameState==UP)
			{
				// Moving up from the first row lands on symbol 0 rather than staying in place.
				charIndex-=charsPerRow;
				if(charIndex<0)
				{
					charIndex=0;
		    		}
		    	}
			else if(keyGameState==DOWN)
			{
				charIndex+=charsPerRow;
				if(charIndex>=symbolChars.length)
				{
					charIndex=symbolChars.length-1;
		    		}
		    	}
			else if(keyGameState==FIRE)
			{
				insertChar(symbolChars[charIndex]);
				mode=MODE_TEXT;
				charIndex=0;
				starHoldStart=-1;

		    	}
		}
		else if(mode==MODE_MENU)
		{
			if(keyCode==settings.menuKey)
			{
				setMenuOpen(false);
		    	}
			else if(keyGameState==LEFT)
			{
				setMenuOpen(false);
		    	}
			else if(keyGameState==RIGHT)
			{
				commandAction((Command)menuCommands.elementAt(menuIndex),this);
				setMenuOpen(false);
		    	}
			else if(keyGameState==UP)
			{
				menuIndex--;
				if(menuIndex<0)
				{
					menuIndex=menuCommands.size()-1;
			    	}
		    	}
			else if(keyGameState==DOWN)
			{
				menuIndex++;
				if(menuIndex>=menuCommands.size())
				{
					menuIndex=0;
			    	}
		    	}
			else if(keyGameState==FIRE)
			{
				commandAction((Command)menuCommands.elementAt(menuIndex),this);
				setMenuOpen(false);
		    	}
			else if(keyCode>=KEY_NUM0&&keyCode<=KEY_NUM9)
			{
				//number keys pick a menu entry, 0 is the tenth
				int selected=0;
				if(keyCode==KEY_NUM0)
				{
					selected=10;
		        	}
				else
				{
					selected=keyCode-KEY_NUM0;
		        	}
				
				if(selected<=menuCommands.size())
				{
					commandAction((Command)menuCommands.elementAt(selected-1),this);
					setMenuOpen(false);
				}
	    		}
		}
		else if(mode==MODE_TEXT)
		{
			if(keyCode==settings.menuKey)
			{
				setMenuOpen(true);
		    	}
			else if(keyCode==settings.deleteKey)
			{
				deleteBackward();
		    	}
			else if(keyCode==-8)
			{
				deleteBackward();
				updateCaretX();
				inputStarted=true;
		    	}
			else if(keyCode>=KEY_NUM0&&keyCode<=KEY_NUM9)
			{
				handleNumberKey(keyCode);
		    	}
			else if(keyCode==KEY_STAR)//star used as symbol picker
			{
				// Only the press time is recorded; run() or keyReleased later decides between
				// picker and mode change.
				starHoldStart=System.currentTimeMillis();
		    	}
			else if(keyGameState==LEFT)
			{
				moveCursor(-1);
		    	}
			else if(keyGameState==RIGHT)
			{
				moveCursor(1);
		    	}
			else if(keyGameState==UP)
			{
				moveLineUp();
		    	}
			else if(keyGameState==DOWN)
			{
				moveLineDown();
		    	}
			else if(keyGameState==FIRE)
			{
				newLine();
		    	}
			else if(keyCode==KEY_POUND)
			{
				// Pound arms the 350 ms digit shortcut and re-arms the one-shot highlight toggle
				// used by keyRepeated.
				numberSelectArmed=true;
				hashPressTime=System.currentTimeMillis();
				hashToggleArmed=true;
		    	}
	    	}

		repaint();
	}
	/**
	 * Holding a digit replaces the character just typed with the digit itself: the pending 'a'
	 * from key 2 is deleted and '2' is inserted, and later repeats swap that digit for itself.
	 */
	public final void keyRepeated(int keyCode)
	{
		repaint();
		
		if(keyCode>='0'&&keyCode<='9')
		{
			deleteBackward();
			updateCaretX();
			insertChar((char)keyCode);
			showCharPopup=false;
			popupChars=null;
			return;
		}
		
		// Other held keys act like repeated presses, such as arrow auto-repeat. A held pound
		// cancels the digit shortcut and flips highlighting once per hold.
		if(keyCode!=KEY_STAR&&keyCode!=KEY_POUND)
		{
			keyPressed(keyCode);
		}
		else if(keyCode==KEY_POUND)
		{
			numberSelectArmed=false;
			
			if(hashToggleArmed)
			{
				settings.highlight=!(settings.highlight);
				hashToggleArmed=false;
			}
		}
		
	}
	/**
	 * Releasing pound saves the settings, so a highlight flip made while holding it is kept. A
	 * star release cycles the input mode only when released within 500 ms.
	 */
	public final void keyReleased(int keyCode)
	{
		repaint();
		
		if(keyCode==KEY_POUND)
		{
			hashToggleArmed=false;
			settings.save();
	    	}
		else if(keyCode==KEY_STAR)
		{
			// A short star press cycles the input mode LOWER_CASE, ONE_CAPITAL, UPPER_CASE, NUMBERS
			// and back to LOWER_CASE. A longer hold has already been turned into the picker by run().
			if(System.currentTimeMillis()<starHoldStart+500)
			{
				mode=MODE_TEXT;
				if(inputMode==LOWER_CASE)
				{
					setInputMode(ONE_CAPITAL);
		    		}
				else if(inputMode==ONE_CAPITAL)
				{
					setInputMode(UPPER_CASE);
		    		}
				else if(inputMode==UPPER_CASE)
				{
					setInputMode(NUMBERS);
		    		}
				else if(inputMode==NUMBERS)
				{
					setInputMode(LOWER_CASE);
		    		}

				starHoldStart=-1;
		    	}
	    	}
		
	}

	/**
	 * Multi-tap entry. Pressing the same key again before the commit replaces the pending
	 * character with the next one in the key's table; any other key, or a press after the commit,
	 * inserts a new character. For example, in lower case, 2 pressed three times quickly yields
	 * 'a', then 'b', then 'c'.
	 */
	private void handleNumberKey(int keyCode)
	{
		// Pressing a different key after a capital was committed leaves ONE_CAPITAL before the
		// new character is built, so it comes out lower case.
		if(!inputStarted&&keyCode!=lastKeyCode&&inputMode==ONE_CAPITAL)
		{
			setInputMode(LOWER_CASE);
		}
		// A selection is deleted first, so typing replaces it.
		if(this.selStartLine!=selEndLine||selStartCol!=selEndCol)
		{
			deleteBackward();
			selecting=false;
		}

		// inputStarted false means a character is still pending, which makes this a repeat of the
		// same key.
		if(!this.inputStarted&&keyCode==lastKeyCode)
		{
			repeatCount++;
		}
	    else
	    {
			this.inputStarted=true;
			this.lastKeyCode=keyCode;
			repeatCount=0;
		}
		// In NUMBERS mode each key maps to its single digit, so there is nothing to cycle.
		boolean numberKey=this.inputMode==NUMBERS;

		char[] chars=null;

		if(numberKey)
		{
			chars=new char[1];
			switch(keyCode)
			{
			case '0':
				chars[0]='0';
				break;
			case '1':
				chars[0]='1';
				break;
			case '2':
				chars[0]='2';
				break;
			case '3':
				chars[0]='3';
				break;
			case '4':
				chars[0]='4';
				break;
			case '5':
				chars[0]='5';
				break;
			case '6':
				chars[0]='6';
				break;
			case '7':
				chars[0]='7';
				break;
			case '8':
				chars[0]='8';
				break;
			case '9':
				chars[0]='9';
				break;
			}
	    	}
		else
		{
			switch(keyCode)
			{
			case '0':
				chars=spaceZeroChars;
				break;
			case '1':
				chars=punctChars;
				break;
			case '2':
				chars=abcChars;
				break;
			case '3':
				chars=defChars;
				break;
			case '4':
				chars=ghiChars;
				break;
			case '5':
				chars=jklChars;
				break;
			case '6':
				chars=mnoChars;
				break;
			case '7':
				chars=pqrsChars;
				break;
			case '8':
				chars=tuvChars;
				break;
			case '9':
				chars=wxyzChars;
				break;
			}
	    	}

		// Feeds the title-bar popup; paint draws it only for tables longer than one, so NUMBERS
		// mode shows none.
		popupChars=chars;
		showCharPopup=true;

	    	//ensure i<chars.length
		if(chars!=null)
		{
			// Wraps the index back to the start: with the 8-entry table of key 2, the ninth press
			// gives index 8-8 = 0 and shows 'a' again.
			if(repeatCount>=chars.length)
			{
				repeatCount=repeatCount-chars.length;
		    	}

			if(inputMode==NUMBERS)
			{//insert the digit directly
				currentLineText.insert(this.caretCol,chars[0]);
				caretCol++;
	        	}
			else
			{
				if(this.inputStarted)
				{
					String s=""+chars[repeatCount];
					// In UPPER_CASE and ONE_CAPITAL the character is upper-cased. ONE_CAPITAL falls
					// back to LOWER_CASE once the character is committed or a different key is
					// pressed, so only one capital is produced.
					if(this.inputMode==UPPER_CASE||this.inputMode==ONE_CAPITAL)
					{
						s=s.toUpperCase();
		        		}
					currentLineText.insert(this.caretCol,s);
					caretCol++;
		    		}
				else
				{				
					String s=""+chars[repeatCount];
					if(this.inputMode==UPPER_CASE||this.inputMode==ONE_CAPITAL)
					{
						s=s.toUpperCase();
		        		}

					// Overwrites the pending character, which sits just before the caret.
					currentLineText.setCharAt(caretCol-1,s.charAt(0));
	        	}
			}

			lines.setElementAt(currentLineText.toString(),currentLine);
			updateCaretX();
			requestRepaint();
			// Starts the commit countdown checked by run(); until then the character stays
			// replaceable and the caret is hidden.
			this.lastEditTime=System.currentTimeMillis();
			inputStarted=false;
	    	}
	}
	/**
	 * Handles taps by area. In splash any tap opens settings, and the title bar is ignored. In the
	 * soft key bar the "<C" area deletes and the "Menu" area toggles the menu. In menu mode a tap
	 * chooses a row; otherwise it places the caret and starts a selection.
	 */
	public final void pointerPressed(int x,int y)
	{
		if(mode==MODE_SPLASH)
		{
			settings.show(display,this);
			return;
	    	}
		else if(y<=this.textTop)
		{
			return;//ignore presses on the titlebar
	    	}
		else if(y>getHeight()-softKeyHeight)
		{
			if(x<1+this.menuFont.stringWidth("<C"))
			{
				deleteBackward();
				return;
		    	}
			else if(x>getWidth()-1-this.menuFont.stringWidth("Menu"))
			{
				if(mode==MODE_MENU)
				{
					setMenuOpen(false);
			    	}
				else if(mode==MODE_TEXT)
				{
					setMenuOpen(true);
			    	}
		    	return;
		    	}
	    	}
		if(mode==MODE_MENU)
		{
			if(x>=menuX&&x<=menuX+menuWidth&&y>=menuY&&y<=menuY+menuHeight)
			{
				//if over menu
				int localY=y-(menuY+2);
				// Row index is the offset below the panel's 2 px top padding divided by the row
				// height and clamped to the last entry; for example, 30 px with 13 px rows gives
				// 30/13 = 2, the third entry.
				menuIndex=Math.min(localY/(menuFont.getHeight()+1),menuCommands.size()-1);
		    	}
			else
			{
				setMenuOpen(false);
				return;
		    	}
	    	}
		else
		{
			// A press on the 5 px strip at the right edge starts a scrollbar drag but still moves
			// the caret below.
			if(x>getWidth()-5)//scrollbar
			{
				draggingScrollbar=true;
				this.dragY=y;
		    	}
			
			// Row from y: with 14 px rows, y = 45 gives 45/14-1 = 2, counted from scrollTop. Rows
			// below the last line clamp to the last line.
			currentLine=(y/(bodyFont.getHeight()+1))-1;
			currentLine+=scrollTop;		
			if(currentLine>=lines.size())
			{
				currentLine=(lines.size()-1);
		    	}
			
			//x
			String s=lines.elementAt(currentLine).toString();
			caretCol=0;
			int posPx=gutterWidth+1;//start of text to caretColumn offset
			// Adds character widths from the text start until passing x, so the caret lands after
			// the character under the pointer.
			while(caretCol<s.length()&&posPx<x)
			{
				posPx+=bodyFont.charWidth(s.charAt(caretCol));
				caretPixelX=(posPx-gutterWidth);
				caretCol++;
		    	}
			if(caretCol>s.length())
			{
				caretCol=s.length();
		    	}
			if(caretCol<0)
			{
				caretCol=0;
		    	}

			currentLineText.delete(0,currentLineText.length());
			currentLineText.append(s);
			updateCaretX();
			requestRepaint();
			inputStarted=true;
			// The press anchors a new empty selection here; selecting stays true until release, so
			// drags and cursor moves extend it.
			selEndCol=caretCol;//col == character position on line
			selStartLine=currentLine;
			selStartCol=selEndCol;
			selEndLine=selStartLine;
			selPixelX=caretPixelX;
			selecting=true;
		}
	}

	/**
	 * In the menu the highlight follows the pointer. On the scrollbar the caret line follows y
	 * proportionally; otherwise the selection end follows the pointer.
	 */
	public final void pointerDragged(int x,int y)
	{
		if(mode==MODE_MENU)
		{

			if(x>=menuX&&x<=menuX+menuWidth&&y>=menuY&&y<=menuY+menuHeight)
			{
				//if over menu
				int localY=y-(menuY+2);
				menuIndex=Math.min(localY/(menuFont.getHeight()+1),menuCommands.size()-1);
		    	}
		}
		else
		{
			if(draggingScrollbar)
			{
				int trackHeight=getHeight()-textTop-5;
				int rowHeight=(trackHeight-trackHeight/visibleLines)/lines.size();
				currentLine=(y-textTop-5)*lines.size()/(trackHeight-rowHeight);
				if(currentLine<0)
				{
					currentLine=0;
				}
				if(currentLine>=lines.size())
				{
					currentLine=lines.size()-1;
				}
				// Scrolls so the new caret line stays visible.
				if(currentLine<scrollTop)
				{
					scrollTop=currentLine;
				}
				if(currentLine>visibleLines)
				{
					scrollTop=currentLine-visibleLines+1;
		    		}
				// The caret's line changed, so its text and column follow it
				String s=lines.elementAt(currentLine).toString();
				if(caretCol>s.length())
				{
					caretCol=s.length();
				}
				currentLineText.delete(0,currentLineText.length());
				currentLineText.append(s);
				updateCaretX();
				
		    	}
			else
			{
				// A drag into the title bar stops before any line is hit-tested: the selection ends
				// at the start of the first line shown.
				if(y<=this.textTop)
				{
					selEndLine=scrollTop;
					selEndCol=0;
					selPixelX=0;
					return;//don't drag over titlebar
				}
				
				currentLine=(y/(bodyFont.getHeight()+1))-1;
				currentLine+=scrollTop;		
				if(currentLine>=lines.size())
				{
					currentLine=(lines.size()-1);
				}
				int posPx=gutterWidth+1;//start of text to caretColumn offset
				
				String s=lines.elementAt(currentLine).toString();
				caretCol=0;
				while(caretCol<s.length()&&posPx<x)
				{
					posPx+=bodyFont.charWidth(s.charAt(caretCol));
					caretCol++;
				}
				// Records the pixel x of the selection end for paint.
				selPixelX=(posPx-gutterWidth);
				
				if(caretCol>s.length())
				{
					caretCol=s.length();
				}
				if(caretCol<0)
				{
					caretCol=0;
				}
				
				currentLineText.delete(0,currentLineText.length());
				currentLineText.append(s);
				updateCaretX();
				requestRepaint();
				inputStarted=true;
				selEndCol=caretCol;//col == character position on line
				selEndLine=currentLine;
			}
		}
	}

	/**
	 * Ends any selection drag or scrollbar drag while the selected range stays as is; a release
	 * inside the open menu runs the entry under the pointer and closes the menu.
	 */
	public final void pointerReleased(int x,int y)
	{
		if(selecting==true)
		{
			selecting=false;
		}
		draggingScrollbar=false;
		
		if(mode==MODE_MENU)//menu
		{

			if(x>=menuX&&x<=menuX+menuWidth&&y>=menuY&&y<=menuY+menuHeight)
			{
				//if over menu
				int localY=y-(menuY+2);
				int selected=Math.min(localY/(menuFont.getHeight()+1),menuCommands.size()-1);
				
				commandAction((Command)menuCommands.elementAt(selected),this);
				setMenuOpen(false);
				
				return;
		    	}
		}
	}
	/**
	 * Inserts one committed character at the caret. A non-empty selection is deleted first, so the
	 * character replaces it.
	 */
	private void insertChar(char s)
	{
		if(s=='\n')
		{
			newLine();
		}
		else if(this.selStartLine!=selEndLine||selStartCol!=selEndCol)
		{
			deleteBackward();
			selecting=false;
		}

		inputStarted=true;
		// Resets multi-tap state so the character is final at once and a following digit starts a
		// new one.
		repeatCount=0;
		currentLineText.insert(this.caretCol,s);
		this.caretCol++;
		lines.setElementAt(currentLineText.toString(),currentLine);
		updateCaretX();
		this.lastEditTime=System.currentTimeMillis();
		requestRepaint();
		inputStarted=true;
	}

	/**
	 * Timer loop on the thread started by the constructor. It checks timed states against the
	 * clock about every 50 ms and shares all its fields with the event callbacks.
	 */
	public final void run()
	{
		while(true)
		{
			long now=System.currentTimeMillis();
			
			if(mode!=MODE_SPLASH)
			{
				//holding star for 500 msec opens the symbol picker
				if(starHoldStart!=-1&&now>=starHoldStart+500)
				{
					mode=MODE_SYMBOLS;
					starHoldStart=-1;
			    		repaint();
				}
				// The pound-digit shortcut expires 350 ms after the pound press.
				if(System.currentTimeMillis()>=hashPressTime+350)
				{
					numberSelectArmed=false;
				}
				
				// Toggles the caret every 500 ms; requestRepaint restarts this interval after each
				// action.
				if(lastBlinkTime+blinkInterval<now)
				{
					cursorVisible=!cursorVisible;
					lastBlinkTime=now;
					repaint();
				}
				
				// One second after the last multi-tap press the pending character is committed, so
				// the next press of the same key inserts a new character.
				if(!inputStarted&&lastEditTime+commitDelay<now)
				{
					inputStarted=true;

					// Commit also ends ONE_CAPITAL, whose one capital is now typed.
					if(inputMode==ONE_CAPITAL)
					{
						setInputMode(LOWER_CASE);
		    			}
					showCharPopup=false;
					popupChars=null;
					
	    				repaint();
				}
			}
			try
			{
				// wait needs the monitor to be held; its 50 ms timeout paces the loop.
				synchronized(this)
				{
					wait(50);//granularity of events
			   	}
			}
			catch(Exception exception)
			{	
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * The Settings entry opens the settings screen here; every other command goes to the listener
	 * given to setCommandListener, and nothing happens when none is set.
	 */
	public final void commandAction(Command command,Displayable displayable)
	{
		if(command==settingsCommand)
		{
			settings.show(display,this);
	    		return;
		}
		
		if(commandListener!=null)
		{
			commandListener.commandAction(command,displayable);
		}
    	}
  	/**
  	 * Redraws everything in a fixed order: background, title, selection under the text, text,
  	 * caret, gutter over any text scrolled to the left, picker, scrollbar, soft keys, and the menu
  	 * on top.
  	 */
  	public final void paint(javax.microedition.lcdui.Graphics g)
    {
    	g.setColor(0xFFFFFF);
    	g.fillRect(0,0,getWidth(),getHeight());
    	 	
    	if(mode==MODE_SPLASH)
    	{
	    	g.setColor(0x000000);
	    	g.drawString("Loading ...",1,1,Graphics.TOP|Graphics.LEFT);
	    	
	    	g.drawString("Press 0 to go settings",1,getHeight()-1,Graphics.BOTTOM|Graphics.LEFT);
	    	return;
	    }
    	
		g.setFont(this.titleFont);
    	g.setColor(0xC8FFC8);
    	g.fillRect(0,0,getWidth(),titleBarHeight);
		g.setColor(0x326432);
		
		// With QWERTY on, the label shows QWERTY instead of the keypad mode.
		if(settings.qwerty)
	    {
			modeLabel="QWERTY";
		}
		
		g.drawString(modeLabel,getWidth()-1,1,Graphics.TOP|Graphics.RIGHT);
		// Centres the title within the part of the bar left of the mode label.
		g.drawString(this.title,(getWidth()-this.titleFont.stringWidth(this.modeLabel))/2,(titleBarHeight/2)-(titleFont.getHeight()/2),Graphics.TOP|Graphics.HCENTER);
		g.drawLine(0,(titleBarHeight),getWidth(),(titleBarHeight));
		g.drawLine(getWidth()-titleFont.stringWidth(modeLabel)-3,0,getWidth()-titleFont.stringWidth(this.modeLabel)-3,(titleBarHeight));
		
		// Overlays the title area with the key's characters drawn from x = 1. The current one is
		// boxed at the width of the characters before it; for example, 'c' of key 2 starts after
		// the width of "ab".
		if(showCharPopup&&popupChars!=null&&popupChars.length>1)
    	{
    		g.setColor(0xC8FFC8);
    		g.fillRect(0,0,getWidth()-titleFont.stringWidth(modeLabel)-3,(titleBarHeight));

			//show the key's characters with the current one highlighted
    		g.setColor(0xCCAAAA);
    		g.fillRoundRect(titleFont.charsWidth(popupChars,0,repeatCount),1,titleFont.charWidth(popupChars[repeatCount]),titleFont.getHeight(),5,5);
			
    		g.setColor(0x326432);
    		g.drawRoundRect(titleFont.charsWidth(popupChars,0,repeatCount),1,titleFont.charWidth(popupChars[repeatCount]),titleFont.getHeight(),5,5);

    		g.setColor(0x326432);
    		g.drawChars(popupChars,0,popupChars.length,1,1,Graphics.TOP|Graphics.LEFT);
    	}
    	g.setColor(0x000000);
    	// Shifts drawing so x = 0 is the start of the text; a negative gutterWidth shows the text
    	// scrolled left.
    	g.translate(gutterWidth,0);
		
		g.setColor(0xFFAAAA);
    	// Selection ends come from the stored pixel x values and are swapped when the start line
    	// is below the end line.
    	int startSelY=selStartLine;
		int endSelY=selEndLine;
    	int startSelX=caretPixelX;
    	int endSelX=selPixelX;
    	if(startSelY>endSelY)
		{
			int temp=startSelY;
    		startSelY=endSelY;
    		endSelY=temp;
			temp=startSelX;
    		startSelX=endSelX;
    		endSelX=temp;
    	}
    	if(startSelY==endSelY)
		{
			if(startSelX>endSelX)
			{
				int temp=startSelX;
				startSelX=endSelX;
				endSelX=temp;
			}
			// A single-line selection is drawn on the caret's row.
			g.fillRect(startSelX,1+textTop+(currentLine-scrollTop)*(bodyFont.getHeight()+1),endSelX-startSelX,bodyFont.getHeight());
    	}
    	else
		{
			// A selection across lines fills the first line from its start x to the line's end,
			// middle lines fully, and the last line from 0 to the end x.
			g.fillRect(startSelX,1+textTop+(startSelY-scrollTop)*(bodyFont.getHeight()+1),bodyFont.stringWidth(lines.elementAt(startSelY).toString())-startSelX,bodyFont.getHeight());
			for(int i=startSelY+1;i<endSelY;i++)
    		{
				g.fillRect(0,1+textTop+(i-scrollTop)*(bodyFont.getHeight()+1),bodyFont.stringWidth(lines.elementAt(i).toString()),bodyFont.getHeight());
    		}
			g.fillRect(0,1+textTop+(endSelY-scrollTop)*(bodyFont.getHeight()+1),endSelX,bodyFont.getHeight());
    	}

    	//draw lines
    	int y=1+textTop;//first line below the title bar
		
		// Only rows from scrollTop up to visibleLines are drawn, each fontHeight+1 px below the
		// last.
		for(int i=scrollTop;i<scrollTop+visibleLines&&i<lines.size();i++)
		{
    		g.setColor(0x000000);
    		g.setFont(this.bodyFont);
			if(settings.highlight&&highlighter!=null)
    		{
	   			// The highlighter renders each line to an image that is drawn in place of the
	   			// plain string.
	   			javax.microedition.lcdui.Image image=highlighter.highlight(lines.elementAt(i).toString(),this.bodyFont);
    			g.drawImage(image,0,y,Graphics.TOP|Graphics.LEFT);
	    	}
    		else
    		{
	    		g.drawString(lines.elementAt(i).toString(),0,y,Graphics.TOP|Graphics.LEFT);
	    	}
	    	
    		y+=(bodyFont.getHeight()+1);
    	}
		// The caret is hidden in the picker, during the blink's off phase, and while a multi-tap
		// character is pending.
		if(mode!=MODE_SYMBOLS)
		{
			if(cursorVisible&&this.inputStarted)
			{//caret marks where the next char goes
				int yCaret=textTop+(currentLine-scrollTop)*(bodyFont.getHeight()+1);
				g.drawLine(this.caretX,yCaret,caretX,yCaret+(bodyFont.getHeight()));
			}
		}

    	g.translate(-gutterWidth,0);
    	
		//gutter is drawn after the text so it covers text scrolled off to the left
    	if(showLineNumbers)
    	{
    		// Sizes the gutter for the digits of the line count, so 1000 lines need room for
    		// "1000".
    		gutterPx=1+menuFont.stringWidth(String.valueOf(lines.size()))+1;
    		g.setColor(0xAAFFAA);
    		g.fillRect(0,textTop,gutterPx,textAreaHeight);
    		y=1+textTop;
    		for(int i=scrollTop;i<scrollTop+visibleLines&&i<lines.size();i++)
    		{
    			g.setColor(0x00A000);
    			g.setFont(menuFont);
    			// The flagged line shows errorImage instead of its number.
    			if(i!=errorLine)
    			{
    				g.drawString(Integer.toString(i+1),1,y,Graphics.TOP|Graphics.LEFT);
    			}
    			else
    			{
    				g.drawImage(errorImage,1,y,Graphics.TOP|Graphics.LEFT);
    			}
    			y+=(bodyFont.getHeight()+1);
    		}
    	}
    	
    	if(mode==MODE_SYMBOLS)
    	{
    		// The highlight cell uses the same row and column math as initLayout, offset from
    		// (width/4, height/4).
    		g.drawImage(charPickerImage,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
    		int yCol=(charIndex/charsPerRow)*charCellHeight;
    		int xCol=(charIndex-((charIndex/charsPerRow)*charsPerRow))*charCellWidth;
    		
    		int pad=charCellWidth/2-bodyFont.charWidth(symbolChars[charIndex]);
			g.setColor(0xDCC8C8);
    		g.fillRoundRect((getWidth()/4)+xCol,(getHeight()/4)+yCol,charCellWidth,charCellHeight+1,charCellWidth/2,charCellHeight/2);
			g.setColor(0x326432);
    		g.drawRoundRect((getWidth()/4)+xCol,(getHeight()/4)+yCol,charCellWidth,charCellHeight+1,charCellWidth/2,charCellHeight/2);
			g.setColor(0x000000);
			g.drawChar(symbolChars[charIndex],(getWidth()/4)+xCol+1+pad,(getHeight()/4)+yCol+1,Graphics.TOP|Graphics.LEFT);
    	}
    	
    	//scrollbar v
    	int trackHeight=getHeight()-textTop-5;
    	int scrollHeight=15;
    	int scrollerY=(currentLine)*(trackHeight-scrollHeight)/lines.size();
    	g.setColor(0x88FF88);
    	g.fillRect(getWidth()-5,textTop+scrollerY,4,scrollHeight);
    	
    	//menu
		g.setFont(this.menuFont);
    	g.setColor(0x145014);//dark green
    	g.fillRect(0,getHeight()-softKeyHeight,getWidth(),softKeyHeight);
    	g.setColor(0xDCFFDC);
    	g.drawString("Menu",getWidth()-1,getHeight()-1,Graphics.BOTTOM|Graphics.RIGHT);
    	if(!settings.qwerty)
    	{
			g.drawString("LF",lfLabelX,getHeight()-1,Graphics.BOTTOM|Graphics.LEFT);
		}
		g.drawString("<C",1,getHeight()-1,Graphics.BOTTOM|Graphics.LEFT);
		
		// The panel extends left by the width of the largest entry number, so numbers drawn
		// right-aligned at menuX fit. Entries are numbered from 1, matching the digit shortcuts in
		// keyPressed, and the band marks menuIndex.
		if(mode==MODE_MENU)
		{
			g.setColor(0xC8FFc8);
			g.fillRect(menuX-menuFont.stringWidth(String.valueOf(menuCommands.size())),menuY,menuWidth+menuFont.stringWidth(String.valueOf(menuCommands.size())),menuHeight);
			g.setColor(0x326432);
			g.drawRect(menuX-menuFont.stringWidth(String.valueOf(menuCommands.size())),menuY,menuWidth+menuFont.stringWidth(String.valueOf(menuCommands.size())),menuHeight);
			g.setColor(0x507850);
			g.fillRect(menuX-menuFont.stringWidth(String.valueOf(menuCommands.size()))+1,menuY+2+(menuFont.getHeight()+1)*menuIndex,menuWidth+menuFont.stringWidth(String.valueOf(menuCommands.size()))-2,menuFont.getHeight());
			int top=menuY+2;
			g.setColor(0x000000);
			Enumeration enumeration=menuCommands.elements();
			int i=0;
			while(enumeration.hasMoreElements())
			{
				Command command=(Command)enumeration.nextElement();
				String menuLabel=command.getLabel();
				i++;
				g.drawString(String.valueOf(i),menuX,top,Graphics.TOP|Graphics.RIGHT);
	        		g.drawString(menuLabel,menuX+2,top,Graphics.TOP|Graphics.LEFT);
				top+=menuFont.getHeight()+1;
			}
	}
  	}

}
