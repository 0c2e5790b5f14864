// Stand-in for Minecraft's PersistentStateManager (class_26): only what BondCraft calls.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
	private final Path directory;
	private final Map<String, class_18> states = new LinkedHashMap<>();

	/** directory: the world's data folder; each state lives in <directory>/<id>.dat as {data: ...}. */
	public class_26(Path directory) {
		this.directory = directory;
	}

	public Path getFile(String id) { return directory.resolve(id + ".dat"); }

	public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) {
		@SuppressWarnings("unchecked")
		T existing = (T) states.get(id);
		if (existing != null) return existing;
		T state;
		Path file = getFile(id);
		if (Files.isRegularFile(file)) {
			try {
				state = readFunction.apply(class_2507.read(file).method_10562("data"));
			} catch (IOException e) {
				// A read failure throws here, while Minecraft logs it and creates a new state from
				// the supplier.
				throw new UncheckedIOException("Could not read saved data " + file, e);
			}
		} else {
			state = supplier.get();
		}
		states.put(id, state);
		return state;
	}

	public void method_125() {
		for (Map.Entry<String, class_18> entry : states.entrySet()) {
			class_18 state = entry.getValue();
			if (!state.isDirty()) continue;
			class_2487 root = new class_2487();
			root.method_10566("data", state.method_75(new class_2487()));
			try {
				Files.createDirectories(directory);
				class_2507.write(root, getFile(entry.getKey()));
			} catch (IOException e) {
				// Minecraft logs save failures instead of throwing.
				throw new UncheckedIOException("Could not save data " + entry.getKey(), e);
			}
			state.setDirty(false);
		}
	}
}
