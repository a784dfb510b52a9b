/**
 * A widget that animates: progress runs from 0 to 1 over a number of ticks while running is true.
 * The moving parts (LinearMotion) take their position from the progress of their owner clock.
 */
public abstract class MotionClock extends Widget {
	float progress = 1.0F;
	boolean running;
	private int ticks;
	private int duration;

	public MotionClock(Screen screen) {
		super(screen);
	}

	/** Starts a new pass of ticks ticks from progress 0. */
	final void restart(int ticks) {
		this.duration = Math.max(ticks, 1);
		this.ticks = 0;
		this.progress = 0.0F;
		this.running = true;
	}

	/**
	 * One tick: the progress eases out (fast at first, slow at the end) and reaches 1 on the last
	 * tick, when running turns false. Returns whether the clock was running.
	 */
	final boolean advance() {
		if (!this.running) {
			return false;
		}
		++this.ticks;
		if (this.ticks >= this.duration) {
			this.progress = 1.0F;
			this.running = false;
		} else {
			float rest = 1.0F - (float) this.ticks / this.duration;
			this.progress = 1.0F - rest * rest;
		}
		return true;
	}
}
