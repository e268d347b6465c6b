// Stand-in for Fabric Loader: finds each fabric.mod.json on the classpath, reads its language file,
// applies its mixins and calls its client entrypoints. Mixins are not woven: each target method that a
// mod's @Inject names starts by calling callInjectors, which runs the injectors at HEAD.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_2561;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final Map<String, List<Injector>> INJECTORS = new HashMap<>();

    private record Injector(Object mixin, Method handler, boolean cancellable) {}

    private final Map<String, List<Object>> entrypoints = new HashMap<>();
    private Path gameDir;

    public static FabricLoader getInstance() { return INSTANCE; }

    /**
     * Null until load runs, unlike Fabric Loader, where the game directory is always set.
     */
    public Path getGameDir() { return gameDir; }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object entrypoint : entrypoints.getOrDefault(key, List.of())) result.add(type.cast(entrypoint));
        return result;
    }

    public void load(Path gameDir) throws IOException {
        this.gameDir = gameDir;
        ClassLoader loader = FabricLoader.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = parse(url.openStream()).getAsJsonObject();
            InputStream lang = loader.getResourceAsStream("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
            if (lang != null) {
                for (Map.Entry<String, JsonElement> entry : parse(lang).getAsJsonObject().entrySet())
                    class_2561.LANG.put(entry.getKey(), entry.getValue().getAsString());
            }
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) applyMixins(loader, config.getAsString());
            }
            for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
                for (JsonElement name : entry.getValue().getAsJsonArray()) {
                    entrypoints.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(instantiate(loader, name.getAsString()));
                }
            }
        }
        // Only client entrypoints are run; unlike Fabric Loader, main entrypoints are created
        // above, but their onInitialize is never called.
        for (ClientModInitializer mod : getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
    }

    private static JsonElement parse(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static Object instantiate(ClassLoader loader, String className) {
        try {
            return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    private static void applyMixins(ClassLoader loader, String configName) throws IOException {
        JsonObject config = parse(loader.getResourceAsStream(configName)).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        for (String list : new String[] {"mixins", "client"}) {
            if (!config.has(list)) continue;
            for (JsonElement name : config.getAsJsonArray(list)) {
                String mixinName = pkg + "." + name.getAsString();
                // The handler runs on this separate instance, so inside an @Inject method this is
                // the mixin object, not the target, unlike woven Mixin code.
                Object mixin = instantiate(loader, mixinName);
                for (Class<?> target : mixinTargets(loader, mixinName)) {
                    for (Method handler : mixin.getClass().getDeclaredMethods()) {
                        Inject inject = handler.getAnnotation(Inject.class);
                        if (inject != null) register(mixinName, mixin, handler, inject, target);
                    }
                }
            }
        }
    }

    private static void register(String mixinName, Object mixin, Method handler, Inject inject, Class<?> target) {
        if (Arrays.stream(inject.at()).anyMatch(at -> !at.value().equals("HEAD")))
            throw new IllegalStateException(mixinName + ": the stand-in injects at HEAD only");
        handler.setAccessible(true);
        for (String method : inject.method()) {
            // Targets are matched by name alone, so every overload of that name shares these
            // injectors, whereas Mixin can also select a method by descriptor.
            if (Arrays.stream(target.getDeclaredMethods()).noneMatch(m -> m.getName().equals(method)))
                throw new IllegalStateException("@Inject in " + mixinName + ": " + target.getName() + " has no method " + method);
            INJECTORS.computeIfAbsent(target.getName() + "." + method, k -> new ArrayList<>())
                    .add(new Injector(mixin, handler, inject.cancellable()));
        }
    }

    /** @Mixin is kept in the class file only, so it is read with ASM. */
    private static List<Class<?>> mixinTargets(ClassLoader loader, String mixinName) throws IOException {
        List<Class<?>> targets = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(mixinName.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            // Only the class literals in value are read; names given as strings in
                            // @Mixin's targets are ignored, unlike Mixin.
                            return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) {
                                    targets.add(targetClass(loader, (Type) value));
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    private static Class<?> targetClass(ClassLoader loader, Type type) {
        try {
            return Class.forName(type.getClassName(), false, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mixin target " + type.getClassName() + " not found", e);
        }
    }

    /**
     * Runs the injectors registered for owner.method with the method's arguments; returns the first
     * cancelled CallbackInfo (a CallbackInfoReturnable holds the return value), else an uncancelled one.
     */
    public static CallbackInfo callInjectors(Class<?> owner, String method, Object... args) {
        for (Injector injector : INJECTORS.getOrDefault(owner.getName() + "." + method, List.of())) {
            Class<?>[] params = injector.handler().getParameterTypes();
            CallbackInfo ci = params[params.length - 1] == CallbackInfoReturnable.class
                    ? new CallbackInfoReturnable<>(method, injector.cancellable())
                    : new CallbackInfo(method, injector.cancellable());
            Object[] call = Arrays.copyOf(args, args.length + 1);
            call[args.length] = ci;
            try {
                injector.handler().invoke(injector.mixin(), call);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                throw new IllegalStateException(e.getCause());
            }
            if (ci.isCancelled()) return ci;
        }
        return new CallbackInfo(method, false);
    }
}
