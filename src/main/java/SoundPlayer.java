import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's one sound object: plays music track n from the resource "n.mid" through the MMAPI.
 * A track that cannot be played stays silent.
 */
public final class SoundPlayer {
	/** False while the sound is switched off. */
	boolean enabled = true;
	private int volume = 100;
	private Player player;

	/** Plays a track once (mode 1) or in a loop (mode 0); stops the track playing before. */
	public void play(int track, int mode) {
		stop();
		if (!enabled) {
			return;
		}
		try {
			InputStream in = getClass().getResourceAsStream("/" + track + ".mid");
			if (in == null) {
				return;
			}
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.setLoopCount(mode == 1 ? 1 : -1);
			applyVolume();
			player.start();
		} catch (Exception e) {
			stop();
		}
	}

	public void stop() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
			}
			player = null;
		}
	}

	/** Switches the sound off (stopping what plays) or on again. */
	public void toggle() {
		enabled = !enabled;
		if (!enabled) {
			stop();
		}
	}

	/** Volume 0..100. */
	public void setVolume(int level) {
		volume = level;
		applyVolume();
	}

	private void applyVolume() {
		if (player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}
}
