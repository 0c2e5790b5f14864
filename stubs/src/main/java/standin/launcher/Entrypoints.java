// Our launcher's entrypoint runner (Fabric Loader's part): every "main" entrypoint of fabric.mod.json, then every "client" one.
package standin.launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class Entrypoints {
    private static boolean mainDone;
    private static boolean clientDone;

    private Entrypoints() {
    }

    /** Runs all main entrypoints, then all client ones; each kind runs once per JVM, later calls do nothing. */
    public static synchronized void runAll() {
        runMain();
        runClient();
    }

    /** {@code onInitialize()} of every "main" entrypoint, once per JVM. */
    public static synchronized void runMain() {
        if (mainDone) return;
        mainDone = true;
        for (String name : classNames("main")) ((ModInitializer) create(name)).onInitialize();
    }

    /** {@code onInitializeClient()} of every "client" entrypoint, once per JVM (after the main ones). */
    public static synchronized void runClient() {
        runMain();
        if (clientDone) return;
        clientDone = true;
        for (String name : classNames("client")) ((ClientModInitializer) create(name)).onInitializeClient();
    }

    /** Class names of the given entrypoint kind over all fabric.mod.json files, in class path order. */
    public static List<String> classNames(String kind) {
        if (!Agent.isActive()) {
            throw new IllegalStateException("the stand-in agent is not running: start the JVM with -javaagent:<stubs jar>");
        }
        List<String> names = new ArrayList<>();
        for (JsonObject mod : Agent.mods()) {
            JsonElement entrypoints = mod.get("entrypoints");
            for (JsonElement e : Agent.array(entrypoints != null && entrypoints.isJsonObject() ? entrypoints.getAsJsonObject() : null, kind)) {
                names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return names;
    }

    private static Object create(String name) {
        try {
            return Class.forName(name, true, Entrypoints.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + name, e);
        }
    }
}
