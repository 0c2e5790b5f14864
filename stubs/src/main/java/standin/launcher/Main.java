// Stand-in launcher's main class: starts the game, then runs standard input as the player's commands at 20 ticks a second.
package standin.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {
	private static final String END = new String("<end of input>");
	private static final long TICK_NANOS = 50_000_000L;

	private Main() {
	}

	/** One line of input per tick at most; at the end of input or on "stop" the world is saved and the JVM exits 0. */
	public static void main(String[] args) throws InterruptedException {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add(END);
		}, "stdin");
		reader.setDaemon(true);
		Game.start();
		reader.start();
		long next = System.nanoTime();
		while (true) {
			String line = lines.poll();
			if (line == END) {
				break;
			}
			if (line != null) {
				String command = line.strip();
				if (command.equals("stop") || command.equals("/stop")) {
					break;
				}
				if (!command.isEmpty()) {
					Game.runCommand(command);
				}
			}
			Game.tick(1);
			next += TICK_NANOS;
			long wait = next - System.nanoTime();
			if (wait > 0) {
				Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
			} else {
				next = System.nanoTime();
			}
		}
		Game.stop();
		System.out.flush();
		System.exit(0);
	}
}
