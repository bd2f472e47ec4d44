import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen that compiled programs draw on, and the routines they call besides write/writeln.
 * Drawing goes to an offscreen image, made on first use, that paint shows. Pascal's repaint is
 * show here, as a static repaint would hide Canvas's own.
 */
public class M extends Canvas {

	private static M screen;

	private static Image image;

	/**
	 * The one screen, made on first use
	 */
	static M screen() {
		if (screen == null) {
			screen = new M();
		}
		return screen;
	}

	public static void drawText(String text, int x, int y) {
		if (image == null) {
			image = Image.createImage(screen().getWidth(), screen().getHeight());
		}
		image.getGraphics().drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Shows what the program drew so far
	 */
	public static void show() {
		screen().repaint();
		screen.serviceRepaints();
	}

	public static void delay(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
}
