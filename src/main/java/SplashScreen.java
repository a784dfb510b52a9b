/*
 * Runs a timed splash of stages, each shown until its deadline passes or the skip key is pressed.
 * tick advances currentChoice, loads and flushes that stage's images and sets the next deadline;
 * reaching 4 switches the engine to screen 3 instead. paintAll draws the stage image centred on a
 * black 240 by 320 screen and adds extras by stage: three rotating frames in stage 1, a growing
 * strip of hintImage in stage 2 and a key prompt in stage 3. leave clears the image references and
 * requests garbage collection.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final
class SplashScreen
	extends Screen
{
	/**
	 * Long.MIN_VALUE lets the first tick pass the time test at once, so stage 0 starts without
	 * waiting.
	 */
	private long deadline = Long.MIN_VALUE;
	
	private Image currentImage;
	private Image[] spinFrames = new Image[3];
	private int spinIndex = 0;
	private long lastSpinTime = 0;
	
	private Image hintImage;

	public SplashScreen()
	{
	}

    public final
    void leave()
    {
        super.leave();
        
        currentImage = null;
        releaseImageRange(0, 7);
        
        // 清空动画图片缓存
        for (int i = 0; i < spinFrames.length; i++)
        {
        	spinFrames[i] = null;
        }
        // Nulls the array itself; this relies on leave running before case 1 of tick fills it
        // again, or that fill will throw.
        spinFrames = null;
        
        // 释放共享图片
        engine.images[2] = null;

        System.gc();
    }

	public final
	void tick()
	{
		long time = System.currentTimeMillis();
		
		// A non-short-circuit OR, so Device.skipPressed is always evaluated; a key press skips ahead
		// to the next stage.
		if (time > deadline | Device.skipPressed())
		{
			switch (++currentChoice)
			{
			case 0:
				currentImage = loadImage(0);
				flushImage(0);
				
				deadline = time + 2900;
				
				if (GameMidlet.music != null)
				{
					GameMidlet.music.play(0, 1);
				}
				
				break;
				
			case 1:
				currentImage = loadImage(1);
				flushImage(1);
				// 转动画面
				spinFrames[0] = loadImage(3);
				spinFrames[1] = loadImage(4);
				spinFrames[2] = loadImage(5);
				flushImage(3); flushImage(4); flushImage(5);
				lastSpinTime = System.currentTimeMillis();
				
				deadline = time + 1900;
				
				break;
				
			case 2:
				// 进度条
				currentImage = loadImage(2);
				flushImage(2);
				
				hintImage = loadImage(6);
				flushImage(6);
				
				deadline = time + 5500;
				
				break;
				
			case 3:
				currentImage = loadImage(7);
				flushImage(7);
				
				deadline = time + 19000;
				
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				
				break;
				
			case 4:
				// 切换到下一个画面
				engine.showScreen(3);
				return;
				
			default:
				break;
			}
			
			// Marks the engine for repaint so the newly loaded stage image gets drawn.
			engine.dirty = true;
		}
	}

	public final
	void paintAll(boolean force)
	{
		if (currentImage != null)
		{
			resetClip(graphics);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 240, 320);

			// 居中绘制当前图片
			graphics.drawImage(
				currentImage,
				(240 / 2), (320 / 2),
				Graphics.HCENTER | Graphics.VCENTER
			);
			
			long time = System.currentTimeMillis();
			
			// The three frames sit left, centre and right, 3 px above centre; both side offsets
			// use the width of spinFrames[spinIndex], and each turn shifts every frame one place,
			// so the pattern appears to rotate.
			if (1 == currentChoice)
			{
				resetClip(graphics);
				
				// 三帧依次轮换
				graphics.drawImage(
					spinFrames[spinIndex],
					240 / 2 - spinFrames[spinIndex].getWidth() - 2, 320 / 2 - 3,
					Graphics.HCENTER | Graphics.VCENTER
				);
				graphics.drawImage(
					spinFrames[(spinIndex + 1) % 3],
					240 / 2 - 1, 320 / 2 - 3,
					Graphics.HCENTER | Graphics.VCENTER
				);
				graphics.drawImage(
					spinFrames[(spinIndex + 2) % 3],
					240 / 2 + spinFrames[spinIndex].getWidth() + 1, 320 / 2 - 3,
					Graphics.HCENTER | Graphics.VCENTER
				);

				// Setting dirty on every paint keeps the screen repainting, which is what lets the
				// 50 ms frame change below happen.
				engine.dirty = true;

				// 每 50 毫秒换一帧
				if (System.currentTimeMillis() - lastSpinTime > 50)
				{
					spinIndex++;
					spinIndex = spinIndex % 3;
					lastSpinTime = System.currentTimeMillis();
				}
			} else if (2 == currentChoice) {
				// 进度条
				if (deadline - 300 < time)
				{
					// The clip width grows with time in stage 2: 96 px from 2500 ms before the
					// deadline, then 138, 180 and the full 240 from 300 ms before; with the 5500
					// ms stage the first strip appears 3000 ms in. clearScreen blacks out the
					// whole screen, including the image drawn above, before the strip is drawn.
					clearScreen();
					graphics.setClip(0, 300, 240, 20);
					graphics.drawImage(
						hintImage,
						0, 320 - 10,
						Graphics.LEFT | Graphics.BOTTOM
					);
					engine.dirty = true;
				} else if (deadline - 1000 < time)
				{
					clearScreen();
					graphics.setClip(0, 300, 180, 20);
					graphics.drawImage(
						hintImage,
						0, 320 - 10,
						Graphics.LEFT | Graphics.BOTTOM
					);
					engine.dirty = true;
				} else if (deadline - 1700 < time)
				{
					clearScreen();
					graphics.setClip(0, 300, 138, 20);
					graphics.drawImage(
						hintImage,
						0, 320 - 10,
						Graphics.LEFT | Graphics.BOTTOM
					);
					engine.dirty = true;
				} else if (deadline - 2500 < time)
				{
					clearScreen();
					graphics.setClip(0, 300, 96, 20);
					graphics.drawImage(
						hintImage,
						0, 320 - 10,
						Graphics.LEFT | Graphics.BOTTOM
					);
					engine.dirty = true;
				}
			}

			// 提示按键继续
			if (3 == currentChoice)
			{
				// The prompt is drawn in black over the stage image, 5 px above the bottom edge.
				graphics.setColor(0x000000);
				graphics.drawString("按5键继续", 240 / 2, 320 - 5, Graphics.HCENTER | Graphics.BOTTOM);
				engine.dirty = true;
			}
		}
	}

	public final
	void widgetChanged(Widget source, int event) {}

	private static
	void clearScreen()
	{
		// 清空背景
		resetClip(graphics);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 240, 320);
	}

}
