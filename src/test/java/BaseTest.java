/*
 * Checks the helpers under every screen: settings kept apart from a league record, one-shot key
 * reads, clipped drawing with a key colour, a sprite sheet's filtered variant and the byte order
 * of an RGBA texture. Each test calls Phone.start before anything else.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules of the helper base that every screen rests on. */
public class BaseTest {
	@Test
	public void settingsSurviveALeagueSave() throws Exception {
		GameApp app = Phone.start();
		((MainScreen) app.screens[3]).viewMode = 2;
		// Destroying the app writes the settings; the record written next must leave them intact,
		// since a fresh MainScreen reads view mode 2 back.
		GameMidlet.instance.destroyApp(false);
		// The league save is written under its own record name.
		assertTrue(Engine.writeRecord("", new byte[]{9, 9, 9, 9}));
		assertEquals(2, new MainScreen().viewMode);
	}

	@Test
	public void aKeyPressIsConsumedOnce() throws Exception {
		Phone.start();
		Device.clear();
		// Key 5 is read as FIRE; consume and skipPressed each report the one press a single time,
		// apart from each other, and the press does not leave FIRE held.
		Phone.press(Canvas.KEY_NUM5);
		assertTrue(Device.consume(Device.FIRE));
		assertFalse(Device.consume(Device.FIRE));
		assertTrue(Device.skipPressed());
		assertFalse(Device.skipPressed());
		assertFalse(Device.isHeld(Device.FIRE));
	}

	@Test
	public void drawingKeepsTheKeyColourTheFilterRowAndTheChannelOrder() throws Exception {
		Phone.start();
		// The key colour is the image's last pixel even where the clip cuts it off.
		ImageBuilder target = ImageBuilder.create(3, 1);
		ClippedPainter painter = target.painter();
		painter.setClipRect(0, 0, 2, 1);
		painter.drawImage(Image.createRGBImage(new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF}, 3, 1, false), 0, 0, 20);
		// Pixel 1 lies inside the clip and is not the key colour, so the green pixel is drawn.
		assertEquals(0xFF00FF00, target.pixels[1]);

		// Variant 1 draws the row passed through filter 0, here one that makes every colour black.
		java.io.InputStream in = BaseTest.class.getResourceAsStream("/micons.bin");
		byte[] data = new byte[in.available()];
		new java.io.DataInputStream(in).readFully(data);
		// The first two bytes are the frame count, high byte first; with 3 frames the offset is 2
		// + 6 + 2 + 3 + 4 = 17 bytes, copied unchanged.
		int frames = (data[0] << 8) | (data[1] & 255);
		int rows = 2 + 2 * frames + 2 + frames + 4;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream filtered = new java.io.DataOutputStream(out);
		filtered.write(data, 0, rows);
		// The two bytes at that offset are dropped and replaced by a count of 1 and one nine-entry
		// filter of zeros.
		filtered.writeShort(1);
		filtered.writeShort(9);
		for (int i = 0; i < 9; ++i) {
			filtered.writeInt(0);
		}
		filtered.write(data, rows + 2, data.length - rows - 2);
		// The stream constructor is not public, hence reflection.
		java.lang.reflect.Constructor make = SpriteSheet.class.getDeclaredConstructor(new Class[]{java.io.DataInputStream.class});
		make.setAccessible(true);
		SpriteSheet sheet = (SpriteSheet) make.newInstance(new Object[]{new java.io.DataInputStream(new java.io.ByteArrayInputStream(out.toByteArray()))});
		Image drawn = Image.createImage(sheet.width, sheet.height);
		int[] centre = new int[1];
		sheet.drawFrame(0.0F, 0.0F, 0, 0, drawn.getGraphics());
		drawn.getRGB(centre, 0, 1, sheet.width / 2, sheet.height / 2, 1, 1);
		// Variant 0 leaves the centre pixel coloured; variant 1, through the zero filter, turns it
		// black.
		assertTrue((centre[0] & 0xFFFFFF) != 0);
		sheet.drawFrame(0.0F, 0.0F, 0, 1, drawn.getGraphics());
		drawn.getRGB(centre, 0, 1, sheet.width / 2, sheet.height / 2, 1, 1);
		assertEquals(0, centre[0] & 0xFFFFFF);

		// An RGBA texture takes red, green, blue, then alpha.
		byte[] bytes = TextureLoader.imageToBytes(Image.createRGBImage(new int[]{0x80FF2010}, 1, 1, true), javax.microedition.m3g.Image2D.RGBA);
		// The ARGB pixel 0x80FF2010 must come out as the bytes FF 20 10 80.
		assertEquals(0xFF2010, (bytes[0] & 255) << 16 | (bytes[1] & 255) << 8 | bytes[2] & 255);
		assertEquals(0x80, bytes[3] & 255);
	}
}
