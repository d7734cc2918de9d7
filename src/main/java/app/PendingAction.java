package app;

/**
 * A timed action on its own thread. It starts suspended; every delay ms, unless suspended, it
 * hands its id to the canvas for its screen. repeat 0 runs until stopped, n runs n times.
 */
final class PendingAction implements Runnable {
	final GameScreen screen;
	private final GameCanvas canvas;
	private final int id;
	private final int delay;
	private final int repeat;
	private boolean suspended;
	private boolean stopped;

	PendingAction(GameCanvas canvas, GameScreen screen, int id, int delay,
			int repeat) {
		this.canvas = canvas;
		this.screen = screen;
		this.id = id;
		this.delay = delay;
		this.repeat = repeat;
		suspended = true;
		new Thread(this).start();
	}

	final synchronized void stop() {
		stopped = true;
		notify();
	}

	final synchronized void suspend() {
		suspended = true;
	}

	final synchronized void resume() {
		suspended = false;
		notify();
	}

	public final void run() {
		int count = 0;
		try {
			while (true) {
				synchronized (this) {
					while (suspended && !stopped) {
						wait();
					}
					if (!stopped) {
						wait(delay);
					}
					if (stopped) {
						break;
					}
					if (suspended) {
						continue;
					}
				}
				// The canvas is called outside this lock, since the canvas suspends actions while
				// holding its own.
				canvas.dispatchAction(screen, id);
				if (repeat != 0 && ++count >= repeat) {
					break;
				}
			}
		} catch (InterruptedException ignored) {
		}
		canvas.removeAction(this);
	}
}
