// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the loaded mods. load() reads every META-INF/neoforge.mods.toml on the class path and
// constructs each mod's @Mod class, found in the same class path entry, with its mod bus and container.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<ModContainer> containers = new ArrayList<>();

    public static ModList get() { return INSTANCE; }

    public List<IModInfo> getMods() { return containers.stream().map(ModContainer::getModInfo).toList(); }

    /** Reads the mods on the class path and constructs them; returns their containers. */
    public static List<ModContainer> load(ClassLoader loader) throws Exception {
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            TomlParseResult toml;
            try (InputStream in = url.openStream()) { toml = Toml.parse(in); }
            if (toml.hasErrors()) throw new IllegalStateException("Bad " + url + ": " + toml.errors());
            TomlArray mods = toml.getArrayOrEmpty("mods");
            for (int i = 0; i < mods.size(); i++) {
                TomlTable mod = mods.getTable(i);
                ModContainer container = new ModContainer(info(mod));
                // A container is added without checking for a repeated mod id, and each call to
                // load appends again; NeoForge refuses a mod id that is loaded twice.
                INSTANCE.containers.add(container);
                Class<?> main = findModClass(loader, root(url), container.getModId());
                if (main != null) construct(main, container);
            }
        }
        return Collections.unmodifiableList(INSTANCE.containers);
    }

    private static IModInfo info(TomlTable mod) {
        String id = mod.getString("modId");
        String name = mod.getString("displayName", () -> id);
        String version = mod.getString("version", () -> "1.0.0");
        String description = mod.getString("description", () -> "");
        return new IModInfo() {
            @Override public String getModId() { return id; }
            @Override public String getDisplayName() { return name; }
            @Override public String getVersion() { return version; }
            @Override public String getDescription() { return description; }
        };
    }

    /** The class path folder that holds META-INF/neoforge.mods.toml. */
    private static Path root(URL toml) throws URISyntaxException {
        // Only folder entries are read, so a mod packed in a jar on the class path makes load
        // throw; NeoForge also loads mods from jar files.
        if (!"file".equals(toml.getProtocol())) throw new IllegalStateException("Mods are read from class path folders only: " + toml);
        return Path.of(toml.toURI()).getParent().getParent();
    }

    private static Class<?> findModClass(ClassLoader loader, Path root, String modId) throws IOException, ClassNotFoundException {
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(root::relativize).map(Path::toString).filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .map(n -> n.substring(0, n.length() - 6).replace(java.io.File.separatorChar, '.')).toList();
        }
        for (String name : names) {
            // Loads every top-level class in the folder, without initialising it, just to read its
            // annotation; NeoForge finds @Mod classes from scanned class data instead.
            Class<?> c = Class.forName(name, false, loader);
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return c;
        }
        return null;
    }

    /** Calls the constructor, handing it the mod bus, the container or the dist as its parameters ask. */
    private static void construct(Class<?> main, ModContainer container) throws Exception {
        Constructor<?> constructor = main.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == IEventBus.class) args[i] = container.getEventBus();
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == net.neoforged.api.distmarker.Dist.class) args[i] = net.neoforged.fml.loading.FMLEnvironment.dist;
            else throw new IllegalStateException("Unsupported constructor parameter " + types[i] + " in " + main);
        }
        constructor.newInstance(args);
    }
}
