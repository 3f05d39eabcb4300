// Stand-in for Forge's mod loading (FML): finds the mods through META-INF/mods.toml, constructs them and runs the loading phases.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import com.icylib.damage.IcyDamageTypes;
import com.icylib.init.ModAttributes;
import com.icylib.api.MultiplyMigrationProtection;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import top.theillusivec4.curios.Curios;

public final class ModLoader {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final Pattern MIXIN_PACKAGE = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"");

    /** A mod found through a mods.toml: its id, @Mod class, subscriber classes, bus and instance. */
    public static final class LoadedMod {
        public final String modId;
        public final IEventBus modBus = new EventBus();
        public final FMLJavaModLoadingContext context;
        private final List<String> subscriberClasses = new ArrayList<>();
        private String modClass;
        private Object instance;

        LoadedMod(String modId) {
            this.modId = modId;
            this.context = new FMLJavaModLoadingContext(modId, modBus);
        }

        public Object getInstance() { return instance; }
    }

    private static final Map<String, LoadedMod> MODS = new LinkedHashMap<>();
    private static boolean loaded;
    private static String activeModId;

    private ModLoader() {
    }

    /** Loads every mod on the classpath once per JVM; later calls do nothing. */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = ModLoader.class.getClassLoader();
        ModList.get().add("minecraft");
        ModList.get().add("forge");
        // Curios and icylib are marked loaded without a mods.toml of their own, and Curios is set
        // up by direct calls below instead of being constructed as a mod.
        ModList.get().add(Curios.MODID);
        ModList.get().add("icylib");
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) readModFile(tomls.nextElement());
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (MODS.isEmpty()) throw new IllegalStateException("no mod found: META-INF/mods.toml is not on the classpath");

        Bootstrap.bootStrap();
        Curios.init();
        ModAttributes.register();
        MultiplyMigrationProtection.init();
        IcyDamageTypes.bootstrap();
        for (LoadedMod mod : MODS.values()) {
            construct(mod, loader);
            // Only each mod's en_us.json is read, whatever language is chosen, while the game
            // loads the lang files of the selected language through its resources.
            InputStream lang = loader.getResourceAsStream("assets/" + mod.modId + "/lang/en_us.json");
            if (lang != null) Language.load(lang);
        }
        // Events are posted one mod at a time on the calling thread, whereas FML runs parallel
        // dispatch events such as common setup and IMC enqueue on worker threads.
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) dispatch(() -> new RegisterEvent(registry));
        dispatch(FMLCommonSetupEvent::new);
        dispatch(InterModEnqueueEvent::new);
        // Loading ends after IMC enqueue: no InterModProcessEvent, FMLLoadCompleteEvent or client
        // setup event reaches the mods.
        Curios.processIMC();
    }

    /** Starts an integrated server and lets the mods register their commands. */
    public static MinecraftServer startServer() {
        load();
        MinecraftServer server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    /** The mod whose loading code runs now (IMC sender), or null. */
    static String activeModId() { return activeModId; }

    private static void readModFile(URL toml) throws IOException {
        CommentedConfig config;
        try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            config = new TomlParser().parse(reader);
        }
        List<Config> mods = config.getOrElse("mods", List.of());
        List<LoadedMod> found = new ArrayList<>();
        for (Config m : mods) {
            String modId = m.get("modId");
            if (modId == null) throw new IllegalStateException(toml + ": a [[mods]] entry has no modId");
            LoadedMod mod = new LoadedMod(modId);
            MODS.put(modId, mod);
            found.add(mod);
            ModList.get().add(modId);
            List<Config> deps = config.getOrElse(List.of("dependencies", modId), List.of());
            for (Config dep : deps) {
                // the game only starts with its mandatory dependencies present: the host stands in for them
                if (Boolean.TRUE.equals(dep.get("mandatory")) || "required".equals(dep.get("type"))) {
                    ModList.get().add(dep.get("modId"));
                }
            }
        }
        scanClasses(toml, found);
    }

    /** Finds the @Mod and @Mod.EventBusSubscriber classes beside the mods.toml. */
    private static void scanClasses(URL toml, List<LoadedMod> mods) throws IOException {
        Path root;
        try {
            root = "jar".equals(toml.getProtocol())
                    ? Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI())
                    : Paths.get(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        scanRoot(root, mods);
    }

    /** Reads the class files of a directory or jar with ASM; classes of its mixin packages are skipped, never loaded. */
    private static void scanRoot(Path root, List<LoadedMod> mods) throws IOException {
        Map<String, byte[]> classes = new LinkedHashMap<>();
        List<String> mixinPackages = new ArrayList<>();
        Consumer<String> mixinJson = json -> {
            Matcher m = MIXIN_PACKAGE.matcher(json);
            if (m.find()) mixinPackages.add(m.group(1).replace('.', '/') + "/");
        };
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.list(root)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    if (p.getFileName().toString().endsWith(".mixins.json")) mixinJson.accept(Files.readString(p));
                }
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    if (p.toString().endsWith(".class")) {
                        classes.put(root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                    }
                }
            }
        } else if (root.toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    boolean mixin = name.endsWith(".mixins.json") && !name.contains("/");
                    if (!name.endsWith(".class") && !mixin) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        byte[] bytes = in.readAllBytes();
                        if (mixin) mixinJson.accept(new String(bytes, StandardCharsets.UTF_8));
                        else classes.put(name, bytes);
                    }
                }
            }
        }
        for (Map.Entry<String, byte[]> e : classes.entrySet()) {
            String path = e.getKey();
            // Mixin classes are skipped and never applied, so no target class is changed by them,
            // unlike FML, where the Mixin library weaves them in.
            if (mixinPackages.stream().anyMatch(path::startsWith)) continue;
            String className = path.substring(0, path.length() - ".class".length()).replace('/', '.');
            String[] annotations = annotationsOf(e.getValue());
            if (annotations[0] != null) {
                for (LoadedMod mod : mods) {
                    if (mod.modId.equals(annotations[0])) mod.modClass = className;
                }
            }
            if (annotations[1] != null) {
                String modId = annotations[1];
                for (LoadedMod mod : mods) {
                    if (mod.modId.equals(modId) || (modId.isEmpty() && mods.size() == 1)) {
                        if (!mod.subscriberClasses.contains(className)) mod.subscriberClasses.add(className);
                    }
                }
            }
        }
    }

    /** [@Mod value or null, @EventBusSubscriber modid ("" when absent) or null]. */
    private static String[] annotationsOf(byte[] classFile) {
        String[] found = new String[2];
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                int slot = MOD_DESC.equals(descriptor) ? 0 : SUBSCRIBER_DESC.equals(descriptor) ? 1 : -1;
                if (slot < 0) return null;
                found[slot] = "";
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ((slot == 0 && "value".equals(name)) || (slot == 1 && "modid".equals(name))) found[slot] = (String) value;
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found;
    }

    private static void construct(LoadedMod mod, ClassLoader loader) {
        if (mod.modClass == null) throw new IllegalStateException("no @Mod(\"" + mod.modId + "\") class found");
        activeModId = mod.modId;
        FMLJavaModLoadingContext.setCurrent(mod.context);
        try {
            // Mods are constructed in classpath order, not sorted by their declared dependency
            // ordering as FML sorts them.
            mod.instance = Class.forName(mod.modClass, true, loader).getDeclaredConstructor().newInstance();
            for (String name : mod.subscriberClasses) {
                Class<?> cls = Class.forName(name, false, loader);
                Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
                if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? mod.modBus : MinecraftForge.EVENT_BUS).register(cls);
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("constructing mod " + mod.modId + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("constructing mod " + mod.modId + " failed", e);
        } finally {
            activeModId = null;
        }
    }

    /** Posts a fresh event on each mod's bus, with that mod active. */
    private static void dispatch(java.util.function.Supplier<? extends Event> event) {
        for (LoadedMod mod : MODS.values()) {
            activeModId = mod.modId;
            FMLJavaModLoadingContext.setCurrent(mod.context);
            try {
                mod.modBus.post(event.get());
            } finally {
                activeModId = null;
            }
        }
    }
}
