/*
 * Plays a fixed sequence of 17 queued sound requests and shows one status text per finished
 * sequence. perform queues everything, then waits on this object. playerUpdate advances
 * messageIndex on each end or error and notifies once the last one finishes. cancel clears the
 * queues and notifies, so the wait ends with failure. perform holds the monitor while queuing, and
 * wait releases it, so listener and cancel calls run only during the wait.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class PlayerTask extends Navigator implements PlayerListener {
	/**
	 * One status text per queued sequence. perform queues 17, and the counts must match or the
	 * wait ends early or only by cancel.
	 */
	private static final int[] messageIds = {586, 596, 597, 598, 599, 600, 601, 602, 603, 587, 588, 589, 590, 591, 592, 593, 595};

	/**
	 * True from the end of queuing until the last sequence ends; perform waits while it is set.
	 */
	private boolean playing;
	/**
	 * Counts finished sequences and selects the status text on show.
	 */
	private int messageIndex;
	/**
	 * Volatile so cancel, called from another thread, sees the player set by perform.
	 */
	private volatile SoundPlayer player;
	/**
	 * Result of the last perform, reported by isSuccess.
	 */
	private boolean finished;

	public synchronized void playerUpdate(Player source, String event, Object eventData) {
		// An error advances the count like a normal end. Events are compared by reference with the
		// PlayerListener constants.
		if ((PlayerListener.END_OF_MEDIA == event) || (PlayerListener.ERROR == event)) {
			// With 17 texts, the 16th event shows text 16 and the 17th event ends the wait.
			if (++this.messageIndex < messageIds.length) {
				setStatus(
						Resources.getString(messageIds[this.messageIndex])
						);
			}
			else {
				this.playing = false;
				notify();
			}
		}
	}

	public synchronized boolean perform()
	{
		App app = App.getInstance();
		app.prepareAudio();
		this.finished = false;
		this.player = app.getSoundPlayer();
		try
		{
			// Registered before queuing so the first sequence's end is reported.
			this.player.setPlayerListener(this);
			SoundQueue q = new SoundQueue();
			this.setStatus(
					Resources.getString(messageIds[0])
					);
			q.play(
					new SoundRequest(new SoundPhrase((byte)10, (byte)30, (byte)-1)), this.player);

			q.play(
					new SoundRequest(new SoundPhrase((byte)9, (byte)0, (byte)-1)), this.player);
			q.play(
					new SoundRequest(new SoundPhrase[] { new SoundPhrase((byte)8, (byte)3, (byte)-1), new SoundPhrase((byte)10, (byte)0, (byte)-1) }, Long.MAX_VALUE), this.player);

			q.play(
					new SoundRequest(new SoundPhrase((byte)20)), this.player);

			q.play(
					new SoundRequest(new SoundPhrase((byte)24, (byte)1, (byte)-1)), this.player);

			q.play(
					new SoundRequest(new SoundPhrase((byte)10, (byte)3, (byte)-1)), this.player);

			q.play(
					new SoundRequest(new SoundPhrase((byte)11, (byte)2, (byte)12)), this.player);


			q.play(
					new SoundRequest(new SoundPhrase((byte)24, (byte)31, (byte)36)), this.player);


			q.play(
					new SoundRequest(new SoundPhrase((byte)-1, (byte)7, (byte)13)), this.player);
			q.play(
					new SoundRequest(new SoundPhrase((byte)-1, (byte)4, (byte)14)), this.player);
			q.play(
					new SoundRequest(new SoundPhrase((byte)-1, (byte)5, (byte)15)), this.player);
			q.play(
					new SoundRequest(new SoundPhrase((byte)-1, (byte)1, (byte)16)), this.player);
			q.play(
					new SoundRequest(new SoundPhrase((byte)-1, (byte)7, (byte)17)), this.player);
			q.play(
					new SoundRequest(new SoundPhrase((byte)-1, (byte)1, (byte)18)), this.player);

			q.play(
					new SoundRequest(new SoundPhrase((byte)8, (byte)6, (byte)-1)), this.player);

			q.play(
					new SoundRequest(new SoundPhrase((byte)25, (byte)21, (byte)-1)), this.player);

			q.play(
					new SoundRequest(new SoundPhrase((byte)21)), this.player);


			// Set after queuing is safe because playerUpdate blocks on the monitor until wait
			// releases it.
			this.playing = true;
			try
			{
				while ((this.playing) && (!super.cancelled)) {
					// A timeout only rechecks the condition, so the wait ends through notify,
					// cancel or an interrupt.
					this.wait(120000L);
				}
				// An interrupt falls through to false. Only an intro played to its end succeeds.
				this.finished = !super.cancelled;
				return this.finished;
			}
			catch (InterruptedException e) {
			}
		}
		finally
		{
			// The listener is removed on every exit, including after an interrupt.
			this.player.setPlayerListener(null);
		}
		return false;
	}

	public synchronized void cancel()
	{
		super.cancel();
		// Copied once so the check and the calls use the same player.
		SoundPlayer player = this.player;
		if (null != player)
		{
			player.setPlayerListener(null);
			player.clearQueues();
		}
		// Wakes perform, which sees cancelled and returns false.
		this.notify();
	}

	public boolean isSuccess()
	{
		return this.finished;
	}
}
