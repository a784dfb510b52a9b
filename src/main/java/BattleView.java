/*
 * Draws the lower band of a match screen, from y 240 to 320: a scoreboard, two scrolling goal
 * logs, a minimap with a dot for each lane's notes and the ball, two lane bars, two gauge panels
 * and two slot bars, plus a one-line message row at the bottom. It also draws a sprite that slides
 * in, holds, blinks and slides out. The constructor builds the composite images and ten Panel
 * objects, setMode chooses which panels are shown, and render repaints on each call. Two small
 * step programs drive the animation: stepPatterns through setSprite and advanceProgram, and
 * messageTable through the queue methods and stepMessage. When match.phase is 33, the constructor
 * stops after copying references and render draws only the background.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Uses inherited members such as graphics, font, baseFont and the Engine.frame counter, which
 * serves as the tick clock for every timed step here.
 */
public final class BattleView extends Engine {

	private Image scoreboard;
	/**
	 * When true, render draws match.elapsed followed by an apostrophe at labelX, labelY, with hint
	 * to its left.
	 */
	boolean clockShown;
	private int labelX = 228, labelY = 3;
	/**
	 * Drawn only while clockShown is set; its right edge sits 7 pixels left of the time text.
	 */
	String hint;
	private GameScreen match;

	/**
	 * Score strings for the two sides, rebuilt by refreshScores and drawn on both the scoreboard
	 * and the lane bars.
	 */
	String[] scoreTexts = new String[2];
	/**
	 * One minimap dot per side, tinted in the constructor with that side's kit colour.
	 */
	private Image[] dotImages = new Image[2];
	Image[] extraIcons;
	/**
	 * Everything after the early return assumes match.phase is not 33. In that state the panels
	 * stay null, and render returns before it touches them.
	 */
	public BattleView(GameScreen match, Image[] icons, Image[] extraIcons) {
		this.icons = icons;
		this.extraIcons = extraIcons;
		this.match = match;
		layout = this.match.world; ball = this.match.ball;
		// A phase of -1 matches no case in render's sprite switch and is skipped by resetPhase, so
		// nothing animates until setSprite runs.
		lanes = this.match.lanes; phase = -1;
		if (this.match.phase == 33) {
			return;
		}
		Image barImage;
		int barWidth = (barImage = loadImage(56)).getWidth(); int barHeight = barImage.getHeight();
		// The scoreboard height comes from the inherited smallIconHeight, not from the bar image.
		int scoreboardHeight = smallIconHeight;
		// imgX0 is the bar's horizontal centre. The logo is centred on it, and render places the
		// two scores just either side of it.
		imgX0 = barWidth >> 1;
		Hand leftHand = lanes[0].hand; Hand rightHand = lanes[1].hand;
		Image logo = loadImage(57); logoWidth = logo.getWidth();
		ImageBuilder builder; ClippedPainter painter = (builder = ImageBuilder.create(barWidth, scoreboardHeight)).painter();
		painter.drawImage(barImage, 0, 5, 20);
		painter.drawImage(icons[0], 3, 0, 20);
		painter.drawImage(icons[1], barWidth - 3, 0, 24);
		painter.drawImage(logo, imgX0, 5, 17);
		baseFont.draw(leftHand.tag, 3 + smallIconWidth - 2, 7, 20, false, painter, 1);
		// The double minus adds 2, so the right tag ends at barWidth - 1 - smallIconWidth and
		// mirrors the left tag, which starts at 1 + smallIconWidth.
		baseFont.draw(rightHand.tag, barWidth - 3 - smallIconWidth - -2, 7, 24, false, painter, 1);
		this.scoreboard = builder.build();
		loadImages(56, 57);
		// This parses as (240 - barWidth) >> 1, which centres the bar on the 240-wide screen. For
		// example, barWidth 200 gives 20.
		int barX = 240 - barWidth >> 1;
		this.panels[2] = new Panel((float)barX, 240.0F, barWidth, scoreboardHeight, frame, imgX0 - (logoWidth >> 1), 7, logoWidth, 21);
		panelW = 91;
		// The logs fill the space from 3 pixels below the bar down to y 298 in whole rows of 21
		// pixels, and the leftover is split above and below. Example: barHeight 20 gives listTop
		// 263, listSpace 35, rowCount 1, panelH 21 and listY 263 + 7 = 270.
		float listTop = 240.0F + barHeight + 3.0F;
		int listSpace = (int)(298.0F - listTop);
		rowCount = listSpace / 21;
		this.panelH = rowCount * 21;
		float listY = listTop + (listSpace - this.panelH >> 1);
		// The left log ends at x 114 and the right log starts at 126, which leaves a 12-pixel gap
		// at the centre.
		this.panels[0] = new Panel((float)(114 - panelW), listY, panelW, panelH, frame, 0, 0, panelW, panelH);
		this.panels[1] = new Panel(126.0F, listY, panelW, panelH, frame, 0, 0, panelW, panelH);
		this.ballImage = loadImage(36);
		int leftColor = colorOf(lanes[0], Note.kitTable);
		int rightColor = colorOf(lanes[1], Note.kitTable);
		int length;
		// Both dot sprites begin as copies of frameTable[6][0]. Bytes 6 to 8 are then overwritten
		// with the high, middle and low bytes of each side's 24-bit colour.
		byte[] leftSprite = new byte[length = frameTable[6][0].length];
		byte[] rightSprite = new byte[length];
		System.arraycopy(frameTable[6][0], 0, leftSprite, 0, length);
		System.arraycopy(leftSprite, 0, rightSprite, 0, length);
		leftSprite[6] = (byte)(leftColor >> 16); leftSprite[7] = (byte)(leftColor >> 8); leftSprite[8] = (byte)leftColor;
		rightSprite[6] = (byte)(rightColor >> 16); rightSprite[7] = (byte)(rightColor >> 8); rightSprite[8] = (byte)rightColor;
		this.dotImages[0] = decodeSprite(3, leftSprite, defaultPalette);
		this.dotImages[1] = decodeSprite(3, rightSprite, defaultPalette);
		this.minimapImage = loadImage(35);
		this.minimapW = this.minimapImage.getWidth(); this.minimapH = this.minimapImage.getHeight();
		float centerX = this.minimapW / 2.0F;
		float centerY = this.minimapH / 2.0F;
		// Maps world coordinates onto the minimap image. A world distance of 4016 on x and 2516 on y
		// is half the image width or height. Note x is drawn mirrored (origin minus posX).
		this.scaleX = centerX / 4016.0F;
		this.scaleY = centerY / 2516.0F;
		// Each offset centres an image on the mapped point. The +0.5 rounds when the float is
		// later cut with (int). Example: minimap width 100 and dot width 5 give 50 - 2.5 + 0.5 =
		// 48.
		this.dotOffsetX = centerX - (float)dotImages[0].getWidth() / 2.0F + 0.5F;
		this.dotOffsetY = centerY - (float)dotImages[0].getHeight() / 2.0F + 0.5F;
		this.ballOffsetX = centerX - (float)ballImage.getWidth() / 2.0F + 0.5F;
		this.ballOffsetY = centerY - (float)ballImage.getHeight() / 2.0F + 0.5F;
		// These offsets centre the 16 by 16 rectangle that render draws around the ball.
		this.markerOffsetX = centerX - 8.0F;
		this.markerOffsetY = centerY - 8.0F;
		// The minimap's right edge is at x 233.
		this.minimapX = 233 - this.minimapW;
		// This centres the minimap in the 58-pixel band below y 240, rounding the margin up.
		// Example: minimapH 50 gives (9 >> 1) = 4, so minimapY is 244.
		this.minimapY = 240 + (58 - this.minimapH + 1 >> 1);
		panels[3] = new Panel((float)this.minimapX, (float)this.minimapY, (float)this.minimapW, (float)this.minimapH, frame, 0, 0, this.minimapW, this.minimapH);
		int[] colors = new int[]{-2144831428, Integer.MIN_VALUE};
		int laneY = 245;
		// Builds two 134 by 23 lane bars and places them at y 245 and 270.
		for (int side = 0; side <= 1; ++side, laneY += 25) {
			ImageBuilder laneBuilder = ImageBuilder.create(134, 23);
			(painter = laneBuilder.painter()).setTint(colors[side]);
			// The two tinted blocks leave a 2-pixel gap at x 108 to 110. This separates the name
			// area from the score area (110 to 134), where render right-aligns the score at x +
			// 131.
			painter.tintRect(0, 0, 110 - 2, 23);
			painter.tintRect(110, 0, 134 - 110, 23);
			font.draw(this.lanes[side].hand.name, 3, 2, 20, false, painter, 0);
			this.laneImages[side] = laneBuilder.build();
			// The lane bars are centred horizontally in the space left of the minimap.
			panels[side + 4] = new Panel((float)(this.minimapX - 134 >> 1), laneY, 134.0F, 23.0F, frame, 110, 1, 24, 21);
		}

		// This must come after the loop, because refreshScores refreshes panels 2, 4 and 5, and
		// panels 4 and 5 are created in that loop.
		this.refreshScores();
		panels[6] = new Panel(23.0F, 244.0F, 51.0F, 51.0F, frame, 0, 0, 51, 51);
		panels[7] = new Panel(100.0F, 255.0F, 113.0F, 28.0F, frame, 0, 0, 113, 28);
		this.slotImages = new Image[]{this.slotImage(0, 0), this.slotImage(0, 1)};
		// Both slot images are assumed to share the first image's size.
		this.slotW = this.slotImages[0].getWidth(); this.slotH = this.slotImages[0].getHeight();
		// This is used as the height of panels 8 and 9: the taller of the slot image and the bar
		// image, plus 2.
		int bottomBarTop = Math.max(this.slotH, loadImage(56).getHeight()) + 2;

		for (int i = 8; i <= 9; i++) {
			panels[i] = new Panel((float)barX, 241.0F, (float)barWidth, (float)bottomBarTop, frame, 0, 0, barWidth, bottomBarTop);
		}
		// Integer.MAX_VALUE lets the first queued message through. A messageStep of -1 matches no
		// case in render, so the message row stays idle.
		this.currentPriority = Integer.MAX_VALUE; this.messageStep = -1;
	}

	/**
	 * Order matters. First the clock and the sprite phase are handled, then the phase-33 exit.
	 * Next all panels are updated and committed, the y 240 to 298 band is repainted into frame if
	 * anything changed, and finally the message row is advanced and repainted. Each region is
	 * flushed separately. Pass full to force both regions to repaint.
	 */
	public final void render(boolean full) {
		baseFont.draw("菜单", 5, 236, 36, true, graphics);
		String timeText;
		if (this.clockShown) {
			timeText = this.match.elapsed + "'";
			font.draw(timeText, labelX, labelY, 24, false, graphics, 0);
			if (this.hint != null) {
				baseFont.draw(this.hint, labelX - font.stringWidth(timeText) - 7, labelY + 1, 24, false, graphics, 0);
			}
		}
		final int now = Engine.frame;
		// Phases come from advanceProgram: 0 slides in, 1 holds, 2 blinks and 3 slides out. The
		// end-of-program value (-1 in every stepPatterns row) matches no case, so the sprite is no
		// longer drawn.
		switch (this.phase) {
			case 0:
				leftX += step;
				this.rightX -= this.step;
				// This equality needs leftX and rightX to have started the same multiple of step
				// from centre, as advanceProgram sets them. Otherwise the copies cross and phase 0
				// never ends.
				if (leftX == this.rightX) {
					this.drawStatic();
					this.advanceProgram();
					break;
				}

				this.drawScrolling();
				break;

			case 1:
				this.drawStatic();
				if (this.nextTick <= now) {
					this.advanceProgram();
				}
				break;

			case 2: {
				int remaining;
				// remaining counts down to nextTick, and the sprite shows in even periods. With
				// period 5, remaining 40 to 44 draws it, 35 to 39 hides it, and 30 to 34 draws it
				// again. Zero still draws; the phase advances only once remaining is negative.
				if ((remaining = this.nextTick - now) < 0) {
					this.drawStatic();
					this.advanceProgram();
				}
				else if ((remaining / period & 1) == 0) {
					this.drawStatic();
				}
				break;
			}

			case 3:
				leftX += step;
				this.rightX -= this.step;
				// The slide-out ends once the left copy has moved past the right edge of the
				// screen.
				if (leftX > 240) {
					this.advanceProgram();
					break;
				}
				this.drawScrolling();
				break;
		}
		// In this state the panels were never built, so only the background is drawn, and only on
		// a full repaint.
		if (this.match.phase == 33) {
			if (full) {
				resetClip(graphics);
				graphics.drawImage(loadImage(this.backgroundId), 0, 240, 20);
				engine.flush(0, 240, 240, 320);
			}

			return;
		}

		// frame, which every Panel was given in the constructor, is cleared before the panels are
		// updated and committed for this call.
		this.frame.clear();

		int i;
		// The OR keeps dirty set if any panel reports a change, including changes left over from
		// earlier calls until a repaint clears it.
		for (i = 0; i < 10; ++i) {
			this.dirty |= this.panels[i].update();
		}

		int[] links;
		// Panels not used by the current mode are reset when flagged slidOut, so they stay out of the
		// way.
		for (i = (links = this.panelLinks[this.mode]).length - 1; i >= 0; --i) {
			int index = links[i];
			if (this.panels[index].slidOut) {
				this.panels[index].reset();
			}
		}

		this.dirty |= this.panels[2].commit();

		for (i = 4; i <= 5; ++i) {
			this.dirty |= this.panels[i].commit();
		}

		for (i = 0; i <= 1; ++i) {
			Panel logPanel;
			if ((logPanel = this.panels[i]).visible) {
				// Auto-scroll runs only when a log is taller than its panel, at one pixel per
				// call. Example: contentHeight 63 and panelH 21 move the offset 0 to 42, pause 99
				// ticks, then return to 0.
				if (this.contentHeight[i] > this.panelH && now > this.scrollPauseUntil[i]) {
					boolean turn = false;

					if (this.scrollingUp[i]) {
						if (this.scrollOffset[i] > 0) {
							--this.scrollOffset[i];
							logPanel.changed = true;
						} else {
							turn = true;
						}
					} else if (this.scrollOffset[i] < this.contentHeight[i] - this.panelH) {
						++this.scrollOffset[i];
						logPanel.changed = true;
					} else {
						turn = true;
					}

					// pause at either end, then scroll back
					if (turn) {
						this.scrollPauseUntil[i] = now + 99;
						this.scrollingUp[i] = !this.scrollingUp[i];
					}
				}

				this.dirty |= logPanel.commit();
			}
		}

		Panel panel;
		// The minimap is marked changed on every call while visible, because dots and ball move
		// without a panel-level change.
		if ((panel = this.panels[3]).visible) {
			panel.changed = true;
			this.dirty |= panel.commit();
		}

		panel = this.panels[6];
		if (this.marker != null && this.marker.active) {
			panel.changed = true;
			// This maps the marker's progress to 0 to 100 between its minimum and maximum.
			// Example: min 0, max 200, progress 50 gives 25, and render then draws the pointer 25
			// × 0.37 = 9 pixels in.
			this.progressRatio = (this.marker.progress - this.marker.minProgress) * 100.0F / (this.marker.maxProgress - this.marker.minProgress);
		}

		this.dirty |= panel.commit();
		panel = this.panels[7];
		// waveOffset bounces between 0 and waveAmplitude, clamped at each end with the speed
		// flipped. Example: amplitude 10, speed 4 gives 4, 8, 10 (speed becomes -4), 6, 2, 0
		// (speed becomes 4).
		if (this.waving) {
			panel.changed = true;
			this.waveOffset += this.waveSpeed;
			if (this.waveOffset >= this.waveAmplitude) {
				this.waveOffset = this.waveAmplitude;
				this.waveSpeed = -this.waveSpeed;
			} else if (this.waveOffset <= 0.0F) {
				this.waveOffset = 0.0F;
				this.waveSpeed = -this.waveSpeed;
			}
		}

		this.dirty |= panel.commit();
		// Limits the repaint to the panel band, y 240 to 298. A full repaint covers the whole
		// band.
		this.frame.clipTo(0, 240, 240, 298);
		if (full) {
			this.frame.setBounds(0, 240, 240, 298);
		}

		if (full || this.dirty) {
			this.frame.applyClip(graphics);
			// The background is painted first under the clip. Layers follow in this order: lane
			// bars, minimap, logs, scoreboard, panel 6, panel 7, slots. Later layers overlap
			// earlier ones.
			graphics.drawImage(loadImage(this.backgroundId), 0, 240, 20);

			for (i = 0; i <= 1; ++i) {
				Panel lanePanel;
				if ((lanePanel = this.panels[i + 4]).visible) {
					int x = (int)lanePanel.x;
					int y = (int)lanePanel.y;
					graphics.drawImage(this.laneImages[i], x, y, 20);
					font.draw(this.scoreTexts[i], x + 134 - 3, y + 1 + 1, 24, true, graphics, 0);
					this.frame.applyClip(graphics);
				}
			}

			Panel minimap;
			if ((minimap = this.panels[3]).visible) {
				int x = (int)minimap.x;
				int y = (int)minimap.y;
				// Clipping to the minimap keeps dots near its edge from spilling onto neighbouring
				// panels.
				graphics.clipRect(x, y, this.minimapW, this.minimapH);
				graphics.drawImage(this.minimapImage, x, y, 20);
				float originX = minimap.x + this.dotOffsetX;
				float originY = minimap.y + this.dotOffsetY;

				for (int side = 0; side <= 1; ++side) {
					Lane lane;
					Note[] notes = (lane = this.lanes[side]).players;
					for (int n = lane.count - 1; n >= 0; --n) {
						Note note = notes[n];
						// The mapping is mirrored: world z sets screen x and is subtracted, while
						// world x sets screen y. Example: minimapW 100 gives scaleX 50/4016, so z
						// 2008 lands 25 pixels left of centre.
						int dotX = (int)(originX - note.z * this.scaleX);
						int dotY = (int)(originY + note.x * this.scaleY);

						graphics.drawImage(this.dotImages[side], dotX, dotY, 20);
					}
				}

				// The ball point leaves out the image offset, so the ball image and the blinking
				// rectangle can each add their own centring offset to the same point.
				float ballX = minimap.x - this.ball.z * this.scaleX;
				float ballY = minimap.y + this.ball.x * this.scaleY;
				graphics.drawImage(this.ballImage, (int)(ballX + this.ballOffsetX), (int)(ballY + this.ballOffsetY), 20);
				// blinking frame around the ball
				if ((now / 5 & 1) == 0) {
					graphics.setColor(-3679275);
					graphics.drawRect((int)(ballX + this.markerOffsetX), (int)(ballY + this.markerOffsetY), 16, 16);
				}
			}

			for (i = 0; i <= 1; ++i) {
				Panel logPanel;
				if ((logPanel = this.panels[i]).visible) {
					int x = (int)logPanel.x;
					int y = (int)logPanel.y;
					this.frame.applyClip(graphics);
					// The clip hides the log rows that scrolling has pushed above or below the
					// panel.
					graphics.clipRect(x, y, this.panelW, this.panelH);
					// The log text is drawn with zero character spacing. The previous spacing is
					// restored afterwards because baseFont is shared with the other drawing.
					int savedSpacing = baseFont.charSpacing;
					baseFont.charSpacing = 0;
					// Only the left log (i = 0) adds the panel's offset; the factor 1 - i removes
					// it for the right log. Subtracting scrollOffset moves the text up.
					baseFont.draw(this.logLines[i], x + (int)logPanel.offset * (1 - i), y - this.scrollOffset[i], logAnchors[i], true, graphics, 0);
					baseFont.charSpacing = savedSpacing;
				}
			}

			if ((panel = this.panels[2]).visible) {
				int x = (int)panel.x;
				int y = (int)panel.y;
				this.frame.applyClip(graphics);
				graphics.drawImage(this.scoreboard, x, y, 20);
				int textY = y + 7;
				// The left score ends 4 pixels left of imgX0, and the right score starts 5 pixels
				// right of it.
				font.draw(this.scoreTexts[0], x + this.imgX0 - 4, textY, 24, true, graphics, 0);
				font.draw(this.scoreTexts[1], x + this.imgX0 + 4 + 1, textY, 20, true, graphics);
			}

			if ((panel = this.panels[6]).visible) {
				int x = (int)panel.x;
				int y = (int)panel.y;
				this.frame.applyClip(graphics);
				graphics.drawImage(loadImage(50), x, y, 20);
				graphics.drawImage(loadImage(51), x + (int)(this.progressRatio * 0.37F), y + 18, 20);
			}

			if ((panel = this.panels[7]).visible) {
				int x = (int)panel.x;
				int y = (int)panel.y;
				this.frame.applyClip(graphics);
				graphics.drawImage(loadImage(53), x + 5, y + 19, 20);
				// Panel 7 is split at fill pixels. Image 52 is drawn at x - 113 left of the split
				// and at x right of it, so the left part shows the image's columns from 113 onward
				// and the rest shows its first 113 columns. Example: waveOffset 10 gives
				// (int)(10.8) + 4 = 14.
				int fill = (int)(this.waveOffset * 1.03F + 0.5F) + 4;
				graphics.clipRect(x, y, fill, 28);
				graphics.drawImage(loadImage(52), x - 113, y, 20);
				this.frame.applyClip(graphics);
				graphics.clipRect(x + fill, y, 113 - fill, 28);
				graphics.drawImage(loadImage(52), x, y, 20);
			}

			for (i = 0; i <= 1; ++i) {
				Panel slotPanel;
				if ((slotPanel = this.panels[i + 8]).visible) {
					int x = (int)slotPanel.x;
					// y is the vertical centre of the slot panel. The bar, the slot image and the
					// text are all drawn relative to it.
					int y = (int)(slotPanel.y + slotPanel.height / 2.0F);
					this.frame.applyClip(graphics);
					graphics.drawImage(loadImage(56), x, y, 6);
					graphics.drawRegion(this.slotImages[i], 0, 0, this.slotW, this.slotH, slotTransforms[i], x + 14, y, 6);
					y -= 2;
					// The title starts slotW + 22 pixels after x, and the value follows 8 pixels
					// after the title.
					int textX = x + this.slotW + 22;
					baseFont.draw(this.slotTitles[i], textX, y, 6, true, graphics, 1);
					baseFont.draw(this.slotTexts[i], textX + baseFont.stringWidth(this.slotTitles[i]) + 8, y, 6, true, graphics);
				}
			}

			// dirty is cleared only after this flush, so a change reported while nothing was drawn
			// is carried to the next call.
			engine.flush(this.frame);
			this.dirty = false;
		}

		// A pending full message redraw, set by stepMessage, widens the rectangle to the whole row
		// before the step below runs.
		if (this.redraw) {
			this.messageRect.setBounds(0, 298, 240, 320);
		}

		int previous;
		// Each moving case shifts msgX or msgY by msgDelta and marks only the strip between the
		// old and new position, unless a full-row redraw is already pending. Cases 1 to 4 end on a
		// position test, and cases 0 and 5 to 9 end at stepEnd.
		switch (this.messageStep) {
			case 0:
				if (now >= this.stepEnd) {
					this.stepMessage();
				}
				break;
			case 1:
				// Entered from msgX = -msgW with a positive delta, the text crosses the whole
				// screen before the next step.
				if (this.msgX > 240) {
					this.stepMessage();
				} else {
					previous = this.msgX;
					this.msgX += this.msgDelta;
					if (!this.redraw) {
						this.messageRect.setBounds(previous, this.msgY, this.msgX + this.msgW, this.msgY + 21);
						this.redraw = true;
					}
				}
				break;
			case 2:
				if (this.msgX + this.msgW < 0) {
					this.stepMessage();
				} else {
					previous = this.msgX;
					this.msgX += this.msgDelta;
					if (!this.redraw) {
						this.messageRect.setBounds(this.msgX, this.msgY, previous + this.msgW, this.msgY + 21);
						this.redraw = true;
					}
				}
				break;
			case 3:
				if (this.msgY > 320) {
					this.stepMessage();
				} else {
					previous = this.msgY;
					this.msgY += this.msgDelta;
					if (!this.redraw) {
						this.messageRect.setBounds(this.msgX, previous, this.msgX + this.msgW, this.msgY + 21);
						this.redraw = true;
					}
				}
				break;
			case 4:
				// Entered at y 341 moving up, this ends once the text's bottom edge (msgY + 21)
				// rises above y 298.
				if (this.msgY + 21 < 298) {
					this.stepMessage();
				} else {
					previous = this.msgY;
					this.msgY += this.msgDelta;
					if (!this.redraw) {
						this.messageRect.setBounds(this.msgX, this.msgY, this.msgX + this.msgW, previous + 21);
						this.redraw = true;
					}
				}
				break;
			case 5:
				if (now > this.stepEnd) {
					this.stepMessage();
				} else {
					previous = this.msgX;
					this.msgX += this.msgDelta;
					if (!this.redraw) {
						this.messageRect.setBounds(this.msgX, this.msgY, previous + this.msgW, this.msgY + 21);
						this.redraw = true;
					}
				}
				break;
			case 6:
				if (now > this.stepEnd) {
					this.stepMessage();
				} else {
					previous = this.msgX;
					this.msgX += this.msgDelta;
					if (!this.redraw) {
						this.messageRect.setBounds(previous, this.msgY, this.msgX + this.msgW, this.msgY + 21);
						this.redraw = true;
					}
				}
				break;
			case 7:
				if (now > this.stepEnd) {
					this.stepMessage();
				} else {
					previous = this.msgY;
					this.msgY += this.msgDelta;
					if (!this.redraw) {
						this.messageRect.setBounds(this.msgX, previous, this.msgX + this.msgW, this.msgY + 21);
						this.redraw = true;
					}
				}
				break;
			case 8:
				if (now > this.stepEnd) {
					this.stepMessage();
				} else {
					previous = this.msgY;
					this.msgY += this.msgDelta;
					if (!this.redraw) {
						this.messageRect.setBounds(this.msgX, this.msgY, this.msgX + this.msgW, previous + 21);
						this.redraw = true;
					}
				}
				break;
			case 9:
				if ((previous = this.stepEnd - now) <= 0) {
					this.stepMessage();
				} else if (previous % this.blinkPeriod == 0 && !this.redraw) {
					this.messageRect.setBounds(this.msgX, this.msgY, this.msgX + this.msgW, this.msgY + 21);
					this.redraw = true;
				}
		}

		if (full) {
			// A full repaint always covers the whole 22-pixel message row.
			this.messageRect.setBounds(0, 298, 240, 298 + 22);
		} else if (this.redraw) {
			this.messageRect.clipTo(0, 298, 240, 320);
		}

		if (full || this.redraw) {
			this.messageRect.applyClip(graphics);
			graphics.drawImage(loadImage(this.backgroundId), 0, 240, 20);
			// In blink step 9, the text is drawn only in even periods of the countdown. Otherwise
			// it is drawn whenever there is text, so after the last message the row is repainted
			// empty.
			if ((this.messageStep != 9 || ((this.stepEnd - now) / this.blinkPeriod & 1) == 0) && this.messageText != null) {
				graphics.clipRect(0, 298, 240, 22);
				font.draw(this.messageText, this.msgX, this.msgY, 20, true, graphics, 0);
			}
			engine.flush(this.messageRect);
			this.redraw = false;
		}
	}

	/**
	 * speed must be positive, since it is used as a divisor. stripH is spriteH / (2 × speed)
	 * rounded to nearest. Example: spriteH 40, speed 3 gives 43 / 6 = 7. type indexes stepPatterns
	 * and must be 0 to 2. The program starts at once.
	 */
	public final void setSprite(int id, int speed, int type) {
		spriteId = id; // sprite resource id
		Image img = loadImage(spriteId);
		spriteW  = img.getWidth(); spriteH = img.getHeight();
		baseY = screenY + (screenHeight - spriteH >> 1); // center vertically

		this.speedDiv = speed;
		stripH = (spriteH + speed) / (speed + speed);

		program = stepPatterns[type];
		pc = 0;
		advanceProgram();
	}

	// restart with pattern 1 unless idle or already sliding out
	public final void resetPhase() {
		// Pattern 1 slides out from the current leftX and rightX, so a sprite interrupted
		// mid-slide-in leaves from wherever its copies are.
		if (phase != -1 && phase != 3) {
			 program = stepPatterns[1];
			 pc = 0;
			 advanceProgram();
		}
	}

	private void drawStatic() {
		// When phase 0 ends, leftX equals rightX, so drawing at leftX shows the sprite in its
		// final centred place.
		resetClip(graphics);
		graphics.drawImage(loadImage(spriteId), leftX, baseY, 20);
	}

	// draws the sprite as interleaved strips, alternately from the left and the right position
	private void drawScrolling() {
		// Example: baseY 100, stripH 7, speedDiv 3. The left copy shows in strips starting at y
		// 100, 114 and 128; the right copy in strips at 107 and 121, then from 135 to the bottom
		// of the screen.
		Image img = loadImage(spriteId);
		int y = 0 + baseY;
		int step = stripH + stripH;

		for (int i = 0; i < speedDiv; i++) {
			graphics.setClip(0, y, 240, stripH);
			graphics.drawImage(img, leftX, 0 + baseY, 20);
			y += step;
        }

		y = baseY + stripH;

		for (int i = speedDiv - 1; i > 0; i--) {
			graphics.setClip(0, y, 240, stripH);
			graphics.drawImage(img, rightX, 0 + baseY, 20);
			y += step;
        }

        graphics.setClip(0, y, 240, 320 - y);
        graphics.drawImage(img, rightX, 0 + baseY, 20);
	}

	/**
	 * Each program is an opcode followed by its arguments: 0 step, 1 ticks, 2 ticks and period, 3
	 * step. Any other value ends the program. The phase then keeps that value, and render and
	 * resetPhase treat it as idle, so advanceProgram is not reached with a null program.
	 */
	private void advanceProgram() {
		switch (this.phase = this.program[this.pc++]) {
			case 0: // slide in from both sides
				this.step = this.program[this.pc++];
				// The two copies start the same whole number of steps away from the centred
				// position, one on each side. That lets render's phase 0 test leftX == rightX catch
				// the exact tick they meet. Example: spriteW 100, step 28 gives centre 70, diff
				// 70+100+27 = 197, gap 196. So leftX starts at -126 and rightX at 266, and both
				// reach 70 after 7 steps.
				leftX = 240 - this.spriteW >> 1;
				final int diff = leftX + this.spriteW + this.step - 1;
				final int gap = diff / this.step * this.step;
				leftX -= gap;
				this.rightX = (240 - this.spriteW >> 1) + gap;
				break;
			case 1: // hold until the given tick
				this.nextTick = Engine.frame + this.program[this.pc++];
				break;
			case 2: // blink until the given tick
				this.nextTick = Engine.frame + this.program[this.pc++];
				this.period = this.program[this.pc++];
				break;
			// Slide-out keeps the current leftX and rightX and only sets the speed.
			case 3: // slide out
				this.step = this.program[this.pc++];
				break;
			default: // end of program
				this.program = null;
				System.gc();
				break;
		}
    }

	/**
	 * Builds text such as "name 37'" and appends text 34 for an own goal.
	 */
	public static String fmt_log(Line line, int minute, boolean ownGoal) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(line.name);
		buffer.append(" " + minute);
		buffer.append("'");
		if (ownGoal) {
			 buffer.append(lookupText(34));
		}

		return buffer.toString();
	}

	public final void queueMessage(String msg, int kind, int priority) {
		// A lower priority number wins. A message is taken only if its number is not higher than
		// the one being shown, and a tie replaces the current queue. currentPriority goes back to
		// Integer.MAX_VALUE when a queue runs out, so then any message is accepted.
		if (this.currentPriority >= priority) {
			this.currentPriority = priority;
			this.singleMessage[0] = msg;
			this.singleKind[0] = (short)kind;
			this.startMessages(this.singleMessage, this.singleKind);
		}
	}

	/**
	 * types must hold a messageTable row (0 to 5) for each entry of messages.
	 */
	public final void queueMessages(String[] messages, short[] types, int priority) {
		if (this.currentPriority >= priority) {
			this.currentPriority = priority;
			this.startMessages(messages, types);
		}
	}

	public final void showHint(String hint) {
		// A hint is dropped if a message started fewer than 9 ticks ago. Otherwise it is queued as
		// kind 1 at priority 20.
		if (Engine.frame >= this.lastMessageAt + 9) {
			queueMessage(hint, 1, 20);
		}
	}

	private void startMessages(String[] messages, short[] types) {
		// While match.phase is 33, messages are ignored and lastMessageAt is left unchanged.
		if (this.match.phase != 33) {
			this.messages = messages; this.messageKinds =  types;
			this.messageIndex = 0;
			this.nextMessage();
			this.lastMessageAt = Engine.frame;
		}
	}

	/**
	 * Moves to the next queued text, measures it, and starts its step list. When the queue is
	 * empty it clears the texts and lowers the priority bar back to Integer.MAX_VALUE.
	 */
	private void nextMessage() {
		if (this.messageIndex < this.messages.length) {
			this.messageText = this.messages[this.messageIndex];
			this.msgW = font.stringWidth(this.messageText);
			this.stepList = messageTable[this.messageKinds[this.messageIndex++]];
			this.stepIndex = 0;
			this.stepMessage();
		}
		else {
			this.messages = null;
			this.messageKinds = null;
			this.messageText = null;
			this.stepList = null;
			this.currentPriority = Integer.MAX_VALUE;
		}
	}

	private void stepMessage() {
		// Step lists use an opcode followed by its arguments, and -1 moves to the next message.
		// redraw is set after every step, so each step's first frame, and the emptied row after
		// the last message, get repainted.
		switch (this.messageStep = this.stepList[this.stepIndex++]) {
			case 0:
        		this.msgX = 240 - this.msgW >> 1;
        		this.msgY = 300;
            	this.stepEnd = Engine.frame + this.stepList[this.stepIndex++] + 1;
            	break;
            case 1:
            	this.msgX = 0 - this.msgW;
            	this.msgY = 300;
            	this.msgDelta = this.stepList[this.stepIndex++];
            	break;
            case 2:
            	this.msgX = 240;
            	this.msgY = 300;
            	this.msgDelta = -this.stepList[this.stepIndex++];
            	break;
            case 3:
            	this.msgX = 240 - this.msgW >> 1;
            	this.msgY = 298 - 21;
            	this.msgDelta = this.stepList[this.stepIndex++];
            	break;
            case 4:
            	this.msgX = 240 - this.msgW >> 1;
            	this.msgY = 341;
            	this.msgDelta = -this.stepList[this.stepIndex++];
            	break;
            case 5:
            	this.msgX = 240 - this.msgW >> 1;
            	this.msgY = 300;
            	this.msgDelta = -this.stepList[this.stepIndex++];
            	// Moving steps 5 to 8 compute a start position so that stepping by msgDelta brings
            	// the text back to centre. Example for case 5: msgW 60 gives msgX 90 and a delta
            	// of -4; stepEnd = 150 / 4 = 37, and msgX starts at 90 + 148 = 238.
            	this.stepEnd = (240 - this.msgX) / -this.msgDelta;
            	this.msgX -= this.msgDelta * this.stepEnd;
            	this.stepEnd += Engine.frame;
            	break;
            case 6:
            	this.msgX = 240 - this.msgW >> 1;
            	this.msgY = 300;
            	this.msgDelta = this.stepList[this.stepIndex++];
            	this.stepEnd = (0 - this.msgW - this.msgX) / -this.msgDelta;
            	this.msgX -= this.msgDelta * this.stepEnd;
            	this.stepEnd += Engine.frame;
            	break;
            case 7:
            	this.msgX = 240 - this.msgW >> 1;
            	this.msgY = 300;
            	this.msgDelta = this.stepList[this.stepIndex++];
            	// Starts 23 steps above y 300 with a delta of 1 and falls back into the row.
            	this.stepEnd = (298 - 21 - this.msgY) / -this.msgDelta;
            	this.msgY -= this.msgDelta * this.stepEnd;
            	this.stepEnd += Engine.frame;
            	break;
            case 8:
            	this.msgX = 240 - this.msgW >> 1;
            	this.msgY = 300;
            	this.msgDelta = -this.stepList[this.stepIndex++];
            	this.stepEnd = (320 - this.msgY) / -this.msgDelta;
            	this.msgY -= this.msgDelta * this.stepEnd;
            	this.stepEnd += Engine.frame;
            	break;
            case 9:
            	this.msgX = 240 - this.msgW >> 1;
            	this.msgY = 300;
            	this.stepEnd = Engine.frame + this.stepList[this.stepIndex++] + 1;
            	this.blinkPeriod = this.stepList[this.stepIndex++];
            	break;
            default:
            	this.nextMessage();
		}

		this.redraw = true;
	}

	// moves the panels of the current mode out and those of the new mode in
	public final void setMode(int newMode) {
		if (this.mode != newMode) {
			int previous = this.mode;

			int[] targets = pickTable[random(pickTable.length)][previous];

			switch (previous) {
				case 0:
					this.panels[2].moveTo(1, targets[0]);
					this.panels[0].moveTo(1, targets[1]);
					this.panels[1].moveTo(1, targets[2]);
					break;
				case 1:
					this.panels[3].moveTo(1, targets[0]);
					this.panels[4].moveTo(1, targets[1]);
					this.panels[5].moveTo(1, targets[2]);
					break;
				case 2:
					this.panels[6].moveTo(1, targets[0]);
					this.panels[7].moveTo(1, targets[1]);
					break;
				case 3:
					flushImage(55);
					this.backgroundId = 54;
					loadImage(this.backgroundId);
					System.gc();
					engine.dirty = true;
					break;
				case 4:
					this.panels[8].moveTo(1, targets[0]);
					break;
				case 5:
					this.panels[9].moveTo(1, targets[0]);
			}

			targets = laneTable[random(laneTable.length)][newMode];

			switch (newMode) {
				case 0:
					this.panels[2].setEnd(targets[0]);
					this.panels[0].setEnd(targets[1]);
					this.panels[1].setEnd(targets[2]);
					break;
				case 1:
					this.panels[3].setEnd(targets[0]);
					this.panels[4].setEnd(targets[1]);
					this.panels[5].setEnd(targets[2]);
					break;
				case 2:
					this.panels[6].setEnd(targets[0]);
					this.panels[7].setEnd(targets[1]);
					// Entering mode 2 resets the pointer to the middle: 50 × 0.37 puts it 18
					// pixels in.
					this.progressRatio = 50.0F;
					break;
				case 3:
					flushImage(54);
					this.backgroundId = 55;
					loadImage(this.backgroundId);
					System.gc();
					engine.dirty = true;
					break;
				case 4:
					this.panels[8].setEnd(targets[0]);
					break;
				case 5:
					this.panels[9].setEnd(targets[0]);
			}

			this.mode = newMode;
		}
	}

	public final void refreshScores() {
		scoreTexts[0] = String.valueOf(lanes[0].stats.score);
		scoreTexts[1] = String.valueOf(lanes[1].stats.score);
		panels[2].refresh();
		panels[4].refresh();
		panels[5].refresh();
	}

	public final void addEntry(Note note, boolean ownGoal) {
		Lane lane = note.team;
		int side = lane.teamIndex;
		if (ownGoal) {
			// An own goal is credited to the opponent lane and logged on the opposite side.
			side ^= 1;
			lane = lane.opponent;
		}

		// Log entries stop once the credited lane reaches 10, so each log holds at most 10
		// entries. The score still increases every time.
		if (lane.stats.score < 10) {
			String entry = fmt_log(note.line, this.match.elapsed, ownGoal);
			this.logLists[side].addElement(entry);
			// The log array is rebuilt from the Vector on each entry, and the height grows by one
			// 21-pixel row, matching the panel row height.
			this.logLines[side] = new String[this.logLists[side].size()];
			this.logLists[side].copyInto(this.logLines[side]);
			this.contentHeight[side] += 21;
			this.panels[side].refresh();
		}

		lane.stats.score += 1;
		this.refreshScores();
    }

	public final void resetScroll(float param, float speed) {
		// waveOffset starts at 0 and render then moves it by speed on each call until stopScroll.
		this.waveOffset = 0.0F; this.waveAmplitude = param; this.waveSpeed = speed;
		this.waving = true;
	}

	public final void stopScroll() {
		this.waving = false;
	}

	public final void setLabelA(Note note) {
		// Slot 0 shows "shirtNumber name" for the given note.
		this.slotTexts[0] = joinText(note.line.shirtNumber + " ", note.line.name);
	}

	public final void setLabelB(Note note) {
		this.slotTexts[1] = joinText(note.line.shirtNumber + " ", note.line.name);
	}

	public final void spawnMarker(int style, float from, float to) {
		// The marker starts at the ball's position with the chosen style's two values. While it is
		// set and active, render derives progressRatio from it.
		this.marker = new Marker(ball.x, ball.y, ball.z, markerStyles[style][0], markerStyles[style][1], 6, -66048, -110592, -16777216, from, to);
		this.layout.layer(0).add(this.marker);
		this.layout.add(this.marker);
	}

	public final void clearMarker() {
		this.layout.layer(0).remove(this.marker);
		this.layout.remove(this.marker);
		// Clearing the reference stops render updating progressRatio.
		this.marker = null;
	}

	private static int colorOf(Lane lane, int[] table) {
		int kit = lane.hand.homeKit;
		// altKit 1 uses the away kit; any other value keeps the home kit.
		if (lane.altKit == 1) {
			kit = lane.hand.awayKit;
		}

		// The second value and the averaged rest are listed several times, so they count for more
		// than the first in averageColor.
		int first = table[Hand.kitColorEntry(kit, 0) + 1]; int second = table[Hand.kitColorEntry(kit, 1) + 1];
		int rest = averageColor(new int[]{table[Hand.kitColorEntry(kit, 2) + 1], table[Hand.kitColorEntry(kit, 3) + 1],
				table[Hand.kitColorEntry(kit, 4) + 1], table[Hand.kitColorEntry(kit, 5) + 1]});
		return averageColor(new int[]{first, second, second, rest, rest, rest});
	}

	// ##########################
	// #### private fields ######
	// ##########################
	Image[] icons;
	private Image[] laneImages = new Image[2];
	private Image ballImage;
	private Track ball;
	private Lane[] lanes;
	private Layout layout;
	private Image minimapImage;
	private int minimapW;
	private int minimapH;
	private float dotOffsetX; // image center offset
	private float dotOffsetY; // image center offset
	private float ballOffsetX; // image center offset
	private float ballOffsetY; // image center offset
	private float markerOffsetX; // image center offset
	private float markerOffsetY; // image center offset
	/**
	 * Minimap pixels per world unit, as set in the constructor.
	 */
	private float scaleX;
	private float scaleY;
	private int minimapX; // position offset for panel[3]
	private int minimapY; // position offset for panel[3]
	/**
	 * Current fill of panel 7, between 0 and waveAmplitude.
	 */
	float waveOffset;
	/**
	 * Pointer position for panel 6, from 0 to 100.
	 */
	float progressRatio;
	private float waveAmplitude;
	private float waveSpeed;
	private boolean waving;
	/**
	 * Shared repaint rectangle for the panel band, passed to every Panel.
	 */
	private Rect frame = new Rect();
	private byte backgroundId = 55; // background image id
	private int imgX0;
	private int logoWidth;

	private Vector[] logLists = new Vector[]{new Vector(), new Vector()}; // log entries per side
	/**
	 * Array copy of logLists, rebuilt on each entry and drawn by render.
	 */
	private String[][] logLines = new String[2][];
	/**
	 * A multiple of the 21-pixel row height.
	 */
	private int panelH;
	private int rowCount;
	private int panelW;
	/**
	 * Text anchor for each side's log, left and right.
	 */
	private static int[] logAnchors = new int[]{24, 20};
	private int[] contentHeight = new int[2]; // total log height per side
	/**
	 * How far each log's text is shifted up, from 0 to contentHeight - panelH.
	 */
	private int[] scrollOffset = new int[2];
	/**
	 * Tick before which auto-scroll stays paused at an end.
	 */
	private int[] scrollPauseUntil = new int[2];
	private boolean[] scrollingUp = new boolean[2];

	private Image[] slotImages;
	private int slotW;
	private int slotH;
	/**
	 * drawRegion transform for each slot image.
	 */
	private static int[] slotTransforms = new int[]{0, 3};
	private String[] slotTitles = new String[]{lookupText(97), lookupText(96)};
	private String[] slotTexts = new String[2];

	// panels that are reset when a mode becomes active
	private int[][] panelLinks = new int[][]{
			{3, 4, 5, 6, 7, 8, 9}, {0, 1, 2, 6, 7, 8, 9},
			{0, 1, 2, 3, 4, 5, 8, 9}, {6, 7, 0, 1, 2, 3, 4, 5, 8, 9},
			{6, 7, 0, 1, 2, 3, 4, 5}, {6, 7, 0, 1, 2, 3, 4, 5}};

	/**
	 * Starting in mode 3 shows no panels with background 55, which matches backgroundId.
	 */
	private int mode = 3;

	private boolean dirty;
	/**
	 * Panels 0 and 1 are the logs, 2 the scoreboard, 3 the minimap, 4 and 5 the lane bars, 6 and 7
	 * the gauge panels, and 8 and 9 the slots.
	 */
	private Panel[] panels = new Panel[10];
	private int lastMessageAt;
	private short phase;
	/**
	 * Step program running for the sprite; null once it ends.
	 */
	private short[] program;
	private int pc;
	private int spriteId;
	private int spriteW;
	private int spriteH;
	/**
	 * Strips per copy when drawing the sprite, as passed to setSprite.
	 */
	private int speedDiv;
	private int stripH;
	private int leftX; // left pos
	private int rightX; // right pos
	private int baseY;
	private int step;
	/**
	 * Tick at which the current hold or blink ends.
	 */
	private int nextTick;
	private int period;
	/**
	 * Row 0 slides in at 28, holds 33 and slides out at 36. Row 1 only slides out. Row 2 slides
	 * in, holds 6, blinks 42 with period 5, holds 19, then slides out.
	 */
	private static short[][] stepPatterns = new short[][]{
        {0, 28, 1, 33, 3, 36, -1},
        {3, 36, -1}, {0, 28, 1, 6, 2, 42, 5, 1, 19, 3, 36, -1}
    };

	// ##############################
	// ### message display stuff ####
	// ##############################
	private String[] messages;
	private String[] singleMessage = new String[1];
	private String messageText;
	private short[] messageKinds;
	private int messageIndex;
	private short[] singleKind = new short[1];
	/**
	 * Lowest priority number accepted next; Integer.MAX_VALUE when the message row is idle.
	 */
	private int currentPriority;
	private int blinkPeriod;
	/**
	 * Current message step opcode, read by render's message switch.
	 */
	private short messageStep;
	private int msgX;
	private int msgY;
	private int msgW;
	private int msgDelta;
	/**
	 * Absolute tick at which timed message steps end.
	 */
	private int stepEnd;
	private short[] stepList;
	private int stepIndex;
	/**
	 * Set when the message row must be repainted on the next render.
	 */
	private boolean redraw;
	private Rect messageRect = new Rect();

	/**
	 * Kinds 0 and 1 hold centred text for 52 or 19 ticks. Kinds 2 to 4 scroll right to left at 3,
	 * 4 or 6 pixels per tick. Kind 5 blinks, falls out through the bottom, rises through the row,
	 * drops back in from above and holds.
	 */
	private static short[][] messageTable = new short[][]{
		{0, 52, -1},
		{0, 19, -1},
		{2, (short)Math.max(3, 1), -1},
		{2, (short)Math.max(4, 1), -1},
		{2, (short)Math.max(6, 1), -1},
		{9, 42, 5, 3, (short)Math.max(1, 1), 4, (short)Math.max(1, 1), 7, (short)Math.max(1, 1), 0, 19, -1}
	};

	/**
	 * Indexed as [variant][previous mode]. Each row gives the targets for that mode's panels as
	 * they leave. Mode 3's row is null and is never read.
	 */
	private static final int[][][] pickTable = new int[][][]{
        {
        	{2, 0, 1},
        	{1, 2, 3},
        	{0, 1},
        	null,
        	{3},
        	{2}
        }, {
        	{2, 3, 3},
        	{1, 0, 0},
        	{3, 3},
        	null,
        	{3},
        	{2}
        }};

	/**
	 * Indexed as [variant][new mode]. Each row gives the end positions for that mode's panels as
	 * they enter.
	 */
	private static final int[][][] laneTable = new int[][][]{
		{
			{2, 0, 1},
			{3, 1, 0},
			{0, 1},
			null,
			{2},
			{3}
		}, {
			{3, 2, 2},
			{1, 2, 3},
			{3, 3},
			null,
			{2},
			{3}
		}, {
			{2, 3, 3},
			{1, 0, 0},
			{3, 1},
			null,
			{2},
			{3}
		}};

	Marker marker;
	/**
	 * Two values per style, passed to each new Marker.
	 */
	private static short[][] markerStyles = new short[][]{
		{600, 16},
        {500, 13},
        {430, 12},
        {600, 13}
    };
}
