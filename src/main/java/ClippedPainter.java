/*
 * Software painter that draws into an ImageBuilder's pixel array, limited to a clip rectangle.
 * Images are placed by anchor bits, cut to the clip, get one key colour made transparent and are
 * alpha-blended row by row into the target. tintRect blends one colour over a clipped area the
 * same way.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ClippedPainter extends Engine {
	ImageBuilder target;
	Rect clip;
	int width;
	int height;
	private int tint;
	int tintArgb;
	Font font;

	public ClippedPainter(ImageBuilder target) {
		this.clip = new Rect();
		this.tint = 0;
		this.tintArgb = premultiplyAlpha(this.tint);
		this.target = target;
		this.updateClip();
	}

	private void updateClip() {
		this.width = this.target.width;
		this.height = this.target.height;
		this.clip.setBounds(0, 0, this.width, this.height);
	}

	/**
	 * The clip is first reset to the whole target, so clips do not accumulate across calls; width
	 * and height then hold the clipped size. Example: on a 240x320 target, setClipRect(10, 10,
	 * 300, 50) gives a clip of 10..240 by 10..60, width 230, height 50.
	 */
	public final void setClipRect(int x, int y, int w, int h) {
		this.updateClip();
		ClippedPainter painter = this;
		this.clip.clipTo(x, y, x + w, y + h);
		painter.width = painter.clip.right - painter.clip.left;
		painter.height = painter.clip.bottom - painter.clip.top;
	}

	public final void drawImage(Image img, int x, int y, int anchor) {
		int imgW = img.getWidth();
		int imgH = img.getHeight();
		// Anchor bits follow MIDP Graphics: 32 (bottom) and 2 (vertical centre) move y up, 8
		// (right) and 1 (horizontal centre) move x left, otherwise the point is the top-left.
		// Example: a 20x10 image at (50, 50) with anchor 3 starts at (40, 45).
		if ((anchor & 32) != 0) {
			y -= imgH;
		} else if ((anchor & 2) != 0) {
			y -= imgH >> 1;
		}

		if ((anchor & 8) != 0) {
			x -= imgW;
		} else if ((anchor & 1) != 0) {
			x -= imgW >> 1;
		}

		Rect visible = new Rect(x, y, x + imgW, y + imgH);
		visible.intersect(this.clip);
		int visibleW;
		// Nothing is drawn when the image lies wholly outside the clip, since one of the sizes is
		// then zero or negative.
		if ((visibleW = visible.right - visible.left) > 0) {
			int visibleH;
			if ((visibleH = visible.bottom - visible.top) > 0) {
				// Offset of the visible part inside the image, non-zero when the clip cuts off its
				// left or top.
				int srcX = visible.left - x;
				int srcY = visible.top - y;
				int[] pixels = new int[visibleW * visibleH];
				img.getRGB(pixels, 0, visibleW, srcX, srcY, visibleW, visibleH);
				// the color of the image's last pixel is treated as transparent, even when the clip
				// cuts that pixel off
				int[] key = new int[1];
				img.getRGB(key, 0, 1, imgW - 1, imgH - 1, 1, 1);
				int keyColor = key[0];

				int p;
				for (p = pixels.length - 1; p >= 0; --p) {
					if (pixels[p] == keyColor) {
						// Masking with 0xFFFFFF clears the alpha byte and keeps the RGB.
						pixels[p] &= 16777215;
					}
				}

				blendPixels(pixels, 0, visibleW, visibleW, visibleH, this.target.pixels, visible.top * this.target.width + visible.left, this.target.width);
			}
		}
	}

	/**
	 * Blends srcH rows of row pixels each; srcW and dstMaxW are the row strides of the source and
	 * destination arrays, so the skips move each index to the start of the next row.
	 */
	static void blendPixels(int[] src, int srcOffset, int srcW, int row, int srcH, int[] dst, int dstOffset, int dstMaxW) {
		int srcSkip = srcW - row;
		int dstSkip = dstMaxW - row;
		int srcEnd = srcOffset + srcH * srcW;

		while (srcOffset < srcEnd) {
			int rowEnd = srcOffset + row;

			while (srcOffset < rowEnd) {
				dst[dstOffset] = blendColor(src[srcOffset], dst[dstOffset]);
				++srcOffset;
				++dstOffset;
			}

			srcOffset += srcSkip;
			dstOffset += dstSkip;
		}

	}

	public final void tintRect(int x, int y, int w, int h) {
		Rect area = new Rect(x, y, x + w, y + h);
		area.intersect(this.clip);
		int areaW;
		if ((areaW = area.right - area.left) > 0) {
			int areaH;
			if ((areaH = area.bottom - area.top) > 0) {
				int left = area.left;
				int top = area.top;
				int[] pixels = this.target.pixels;
				int skip = this.target.width - areaW;
				int pos;
				int end = (pos = top * this.target.width + left) + areaH * this.target.width;

				while (pos < end) {
					int rowEnd = pos + areaW;

					while (pos < rowEnd) {
						pixels[pos] = blendColor(this.tint, pixels[pos]);
						++pos;
					}

					pos += skip;
				}
			}
		}

	}

	public final void setTint(int tint) {
		this.tint = tint;
		this.tintArgb = premultiplyAlpha(this.tint);
	}
}
