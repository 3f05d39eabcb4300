// Stand-in for SpongePowered Mixin's transformer (org.spongepowered.asm.mixin.transformer): reads mixin configs, refmaps and mixin
// class bytes, and weaves @Inject(HEAD), @Redirect(INVOKE) and @Accessor into target classes as they load. Nothing else is supported.
package org.spongepowered.asm.mixin.transformer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

public final class MixinTransformer implements ClassFileTransformer, Opcodes {
    private static final String PKG = "Lorg/spongepowered/asm/mixin/";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";
    private static final String[] WRAPPERS = {null, "java/lang/Boolean", "java/lang/Character", "java/lang/Byte", "java/lang/Short",
            "java/lang/Integer", "java/lang/Float", "java/lang/Long", "java/lang/Double"}; // by Type.getSort()

    private record MixinInfo(String name, byte[] bytes, Map<String, Object> refmap, boolean required) {}

    /** One thing a mixin does: kind is inject / redirect / accessor; refs are the target methods (or the field), refmap applied. */
    private record Op(String kind, MethodNode member, List<String> refs, String invoke, boolean cancellable) {}

    private final Map<String, List<MixinInfo>> byTarget = new HashMap<>();
    private final Map<String, String> guarded = new HashMap<>(); // mixin class -> config: must never load as a class
    private int handlerCount;

    @SuppressWarnings("unchecked")
    public void addConfig(String config) throws IOException {
        Map<String, Object> cfg = (Map<String, Object>) Json.parse(new String(read(config), StandardCharsets.UTF_8));
        String pkg = (String) cfg.get("package");
        Map<String, Object> mappings = Map.of();
        if (cfg.get("refmap") != null) {
            Map<String, Object> refmap = (Map<String, Object>) Json.parse(new String(read((String) cfg.get("refmap")), StandardCharsets.UTF_8));
            mappings = (Map<String, Object>) refmap.getOrDefault("mappings", Map.of());
        }
        // The client and server lists are woven on every run alike; Mixin applies the client list
        // only on the client and the server list only on a dedicated server.
        for (String list : List.of("mixins", "client", "server")) {
            for (Object simple : (List<Object>) cfg.getOrDefault(list, List.of())) {
                String name = (pkg + "." + simple).replace('.', '/');
                byte[] bytes = read(name + ".class");
                ClassNode mixin = node(bytes);
                Map<String, Object> refs = (Map<String, Object>) mappings.getOrDefault(name, Map.of());
                plan(mixin, refs); // validates: unsupported members fail here, at startup
                MixinInfo info = new MixinInfo(name, bytes, refs, Boolean.TRUE.equals(cfg.get("required")));
                // Mixins on one target are applied in the order their configs and lists were
                // added; the priority values Mixin uses to order them are never read.
                for (String target : targets(mixin)) byTarget.computeIfAbsent(target, k -> new ArrayList<>()).add(info);
                if ((mixin.access & ACC_INTERFACE) == 0) guarded.put(name, config);
            }
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (className == null) return null;
        // A mixin class still loads here, and only its static initialiser throws, on first use;
        // Mixin refuses the load request itself with an IllegalClassLoadError.
        if (guarded.containsKey(className)) return refuse(loader, className, bytes);
        List<MixinInfo> mixins = byTarget.get(className);
        if (mixins == null) return null;
        try {
            ClassNode target = node(bytes);
            for (MixinInfo mixin : mixins) apply(target, mixin);
            ClassWriter writer = new Writer(loader);
            target.accept(writer);
            return writer.toByteArray();
        } catch (Throwable e) {
            System.err.println("[Mixin] ERROR: could not apply mixins to " + className + ": " + e);
            e.printStackTrace();
            // Any failure returns null, so the class loads unmodified and every mixin on it is
            // dropped, not only the failing one; a required config stops the JVM with halt, which
            // skips shutdown hooks, where Mixin throws an error instead.
            if (mixins.stream().anyMatch(MixinInfo::required)) {
                System.err.println("[Mixin] a required mixin config failed; halting");
                System.err.flush();
                Runtime.getRuntime().halt(1);
            }
            return null;
        }
    }

    /** A mixin class is not a class: log, and make its initialisation throw. */
    private byte[] refuse(ClassLoader loader, String name, byte[] bytes) {
        String msg = "Mixin class " + name.replace('/', '.') + " (config " + guarded.get(name) + ") must not be loaded as a class";
        System.err.println("[Mixin] ERROR: " + msg);
        ClassNode cn = node(bytes);
        cn.methods.removeIf(m -> m.name.equals("<clinit>"));
        MethodNode clinit = new MethodNode(ACC_STATIC, "<clinit>", "()V", null, null);
        clinit.instructions.add(new TypeInsnNode(NEW, "java/lang/IllegalStateException"));
        clinit.instructions.add(new InsnNode(DUP));
        clinit.instructions.add(new LdcInsnNode(msg));
        clinit.instructions.add(new MethodInsnNode(INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "(Ljava/lang/String;)V"));
        clinit.instructions.add(new InsnNode(ATHROW));
        cn.methods.add(clinit);
        ClassWriter writer = new Writer(loader);
        cn.accept(writer);
        return writer.toByteArray();
    }

    private void apply(ClassNode target, MixinInfo info) {
        ClassNode mixin = node(info.bytes); // fresh nodes each time: they are moved into the target
        List<Op> ops = plan(mixin, info.refmap);
        Map<String, String> renamed = new HashMap<>();
        for (Op op : ops) {
            if (!op.kind.equals("accessor")) renamed.put(op.member.name + op.member.desc, "handler$" + handlerCount++ + "$" + op.member.name);
        }
        for (Op op : ops) {
            if (op.kind.equals("accessor")) {
                accessor(target, op.member, op.refs.get(0));
                continue;
            }
            MethodNode handler = copyInto(target, mixin.name, op.member, renamed);
            for (String ref : op.refs) {
                MethodNode method = find(target, ref);
                if (op.kind.equals("inject")) inject(target, method, handler, op.cancellable);
                else redirect(target, method, handler, op.invoke);
            }
        }
        if ((mixin.access & ACC_INTERFACE) != 0) target.interfaces.add(mixin.name);
    }

    @SuppressWarnings("unchecked")
    private static List<Op> plan(ClassNode mixin, Map<String, Object> refs) {
        // Mixin merges mixin fields into the target and binds @Shadow members to it; here any
        // declared field stops the config at startup.
        if (!mixin.fields.isEmpty()) throw unsupported(mixin.name + " declares fields (@Shadow and mixin fields are not supported)");
        List<Op> ops = new ArrayList<>();
        for (MethodNode m : mixin.methods) {
            if (m.name.equals("<init>")) continue;
            AnnotationNode inject = annotation(m, "injection/Inject;"), redirect = annotation(m, "injection/Redirect;");
            AnnotationNode accessor = annotation(m, "gen/Accessor;");
            List<String> methods = new ArrayList<>();
            for (Object s : list(value(inject != null ? inject : redirect, "method"))) methods.add(mapped(refs, (String) s));
            if (inject != null) {
                AnnotationNode at = single(list(value(inject, "at")), m);
                if (!"HEAD".equals(value(at, "value"))) throw unsupported(where(mixin, m) + ": @Inject at " + value(at, "value"));
                ops.add(new Op("inject", m, methods, null, Boolean.TRUE.equals(value(inject, "cancellable"))));
            } else if (redirect != null) {
                AnnotationNode at = single(list(value(redirect, "at")), m);
                if (!"INVOKE".equals(value(at, "value"))) throw unsupported(where(mixin, m) + ": @Redirect at " + value(at, "value"));
                ops.add(new Op("redirect", m, methods, mapped(refs, (String) value(at, "target")), false));
            } else if (accessor != null) {
                String field = (String) value(accessor, "value");
                if (field == null || field.isEmpty()) {
                    String s = m.name.replaceFirst("^(get|is|set)", "");
                    field = Character.toLowerCase(s.charAt(0)) + s.substring(1);
                }
                ops.add(new Op("accessor", m, List.of(mapped(refs, field)), null, false));
            } else {
                throw unsupported(where(mixin, m) + ": only @Inject(HEAD), @Redirect(INVOKE) and @Accessor are supported");
            }
            if ((inject != null || redirect != null) && methods.isEmpty()) throw unsupported(where(mixin, m) + ": no target method");
        }
        return ops;
    }

    @SuppressWarnings("unchecked")
    private static List<String> targets(ClassNode mixin) {
        AnnotationNode a = annotation(mixin.visibleAnnotations, mixin.invisibleAnnotations, "Mixin;");
        if (a == null) throw unsupported(mixin.name + " has no @Mixin");
        List<String> out = new ArrayList<>();
        for (Object t : list(value(a, "value"))) out.add(((Type) t).getInternalName());
        for (Object t : list(value(a, "targets"))) out.add(((String) t).replace('.', '/'));
        if (out.isEmpty()) throw unsupported(mixin.name + " names no target");
        return out;
    }

    // ---- weaving ----

    /** Moves a handler into the target under its unique name, private, with references to the mixin pointed at the target. */
    private static MethodNode copyInto(ClassNode target, String mixin, MethodNode m, Map<String, String> renamed) {
        String where = mixin + "." + m.name;
        m.name = renamed.get(m.name + m.desc);
        m.access = (m.access & ACC_STATIC) | ACC_PRIVATE | ACC_SYNTHETIC;
        m.visibleAnnotations = m.invisibleAnnotations = null;
        m.visibleParameterAnnotations = m.invisibleParameterAnnotations = null;
        m.localVariables = null;
        for (AbstractInsnNode insn : m.instructions) {
            if (insn instanceof MethodInsnNode mi && mi.owner.equals(mixin)) {
                String name = renamed.get(mi.name + mi.desc);
                // Calls to mixin methods that are not handlers fail here, as do lambdas or method
                // references into the mixin (checked below); Mixin merges such methods into the
                // target.
                if (name == null) throw unsupported(where + " calls mixin member " + mi.name + mi.desc);
                mi.owner = target.name;
                mi.name = name;
            } else if (insn instanceof FieldInsnNode fi && fi.owner.equals(mixin)) {
                throw unsupported(where + " uses mixin field " + fi.name);
            } else if (insn instanceof TypeInsnNode ti && ti.desc.equals(mixin)) {
                ti.desc = target.name;
            } else if (insn instanceof LdcInsnNode ldc && ldc.cst instanceof Type t && t.getSort() == Type.OBJECT && t.getInternalName().equals(mixin)) {
                ldc.cst = Type.getObjectType(target.name);
            } else if (insn instanceof InvokeDynamicInsnNode indy) {
                for (Object arg : indy.bsmArgs) {
                    if (arg instanceof Handle h && h.getOwner().equals(mixin)) throw unsupported(where + " has a lambda/method ref into the mixin");
                }
            }
        }
        target.methods.add(m);
        return m;
    }

    /** @Inject(at = @At("HEAD"), cancellable): new CIR; handler(args..., cir); if cancelled return its value. */
    private static void inject(ClassNode target, MethodNode method, MethodNode handler, boolean cancellable) {
        Type[] args = Type.getArgumentTypes(method.desc), hargs = Type.getArgumentTypes(handler.desc);
        Type ret = Type.getReturnType(method.desc);
        String ci = ret.getSort() == Type.VOID ? CI : CIR;
        boolean withArgs = hargs.length == args.length + 1;
        boolean argsMatch = true;
        for (int i = 0; withArgs && i < args.length; i++) argsMatch &= args[i].equals(hargs[i]);
        if (method.name.equals("<init>") || hargs.length == 0 || !hargs[hargs.length - 1].getInternalName().equals(ci)
                || !(hargs.length == 1 || withArgs && argsMatch) || Type.getReturnType(handler.desc).getSort() != Type.VOID) {
            throw unsupported("@Inject handler " + handler.desc + " does not fit " + target.name + "." + method.name + method.desc);
        }
        checkStatic(method, handler);
        int cir = method.maxLocals++;
        InsnList il = new InsnList();
        il.add(new TypeInsnNode(NEW, ci));
        il.add(new InsnNode(DUP));
        il.add(new LdcInsnNode(method.name));
        il.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        il.add(new MethodInsnNode(INVOKESPECIAL, ci, "<init>", "(Ljava/lang/String;Z)V"));
        il.add(new VarInsnNode(ASTORE, cir));
        if ((handler.access & ACC_STATIC) == 0) il.add(new VarInsnNode(ALOAD, 0));
        if (withArgs) loadArgs(il, method, args.length);
        il.add(new VarInsnNode(ALOAD, cir));
        call(il, target, handler);
        if (cancellable) {
            LabelNode go = new LabelNode();
            il.add(new VarInsnNode(ALOAD, cir));
            il.add(new MethodInsnNode(INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
            il.add(new JumpInsnNode(IFEQ, go));
            if (ret.getSort() != Type.VOID) {
                il.add(new VarInsnNode(ALOAD, cir));
                il.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
                if (ret.getSort() >= Type.ARRAY) {
                    il.add(new TypeInsnNode(CHECKCAST, ret.getInternalName()));
                } else {
                    il.add(new TypeInsnNode(CHECKCAST, WRAPPERS[ret.getSort()]));
                    il.add(new MethodInsnNode(INVOKEVIRTUAL, WRAPPERS[ret.getSort()], ret.getClassName() + "Value", "()" + ret.getDescriptor()));
                }
            }
            il.add(new InsnNode(ret.getOpcode(IRETURN)));
            il.add(go);
        }
        method.instructions.insert(il);
    }

    /** @Redirect(at = @At(value = "INVOKE", target)): each matching call becomes handler(receiver, call args..., method args...). */
    private static void redirect(ClassNode target, MethodNode method, MethodNode handler, String invoke) {
        String[] ref = parseRef(invoke);
        Type[] margs = Type.getArgumentTypes(method.desc), hargs = Type.getArgumentTypes(handler.desc);
        checkStatic(method, handler);
        int count = 0;
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            if (!(insn instanceof MethodInsnNode mi) || !mi.name.equals(ref[1]) || ref[0] != null && !ref[0].equals(mi.owner)
                    || ref[2] != null && !ref[2].equals(mi.desc)) continue;
            Type[] iargs = Type.getArgumentTypes(mi.desc);
            boolean receiver = mi.getOpcode() != INVOKESTATIC;
            int extra = hargs.length - iargs.length - (receiver ? 1 : 0);
            if (mi.name.equals("<init>") || extra < 0 || extra > margs.length
                    || !Type.getReturnType(handler.desc).equals(Type.getReturnType(mi.desc))) {
                throw unsupported("@Redirect handler " + handler.desc + " does not fit " + mi.owner + "." + mi.name + mi.desc);
            }
            int[] slots = new int[iargs.length];
            int recv = receiver ? method.maxLocals++ : -1;
            for (int i = 0; i < iargs.length; i++) {
                slots[i] = method.maxLocals;
                method.maxLocals += iargs[i].getSize();
            }
            InsnList il = new InsnList();
            for (int i = iargs.length - 1; i >= 0; i--) il.add(new VarInsnNode(iargs[i].getOpcode(ISTORE), slots[i]));
            if (receiver) il.add(new VarInsnNode(ASTORE, recv));
            if ((handler.access & ACC_STATIC) == 0) il.add(new VarInsnNode(ALOAD, 0));
            if (receiver) il.add(new VarInsnNode(ALOAD, recv));
            for (int i = 0; i < iargs.length; i++) il.add(new VarInsnNode(iargs[i].getOpcode(ILOAD), slots[i]));
            loadArgs(il, method, extra);
            call(il, target, handler);
            method.instructions.insert(mi, il);
            method.instructions.remove(mi);
            count++;
        }
        // Zero matches always fail here; Mixin lets each injector set how many matches it requires
        // through its require value, which is never read.
        if (count == 0) throw unsupported("@Redirect found no call to " + invoke + " in " + target.name + "." + method.name + method.desc);
    }

    /** @Accessor: a public getter (or setter) for the mapped field; the target then implements the accessor interface. */
    private static void accessor(ClassNode target, MethodNode m, String ref) {
        Type[] args = Type.getArgumentTypes(m.desc);
        Type ret = Type.getReturnType(m.desc);
        boolean getter = args.length == 0 && ret.getSort() != Type.VOID;
        if (!getter && !(args.length == 1 && ret.getSort() == Type.VOID)) throw unsupported("@Accessor " + m.name + m.desc);
        int colon = ref.indexOf(':');
        String name = colon < 0 ? ref : ref.substring(0, colon);
        String desc = colon < 0 ? (getter ? ret : args[0]).getDescriptor() : ref.substring(colon + 1);
        FieldNode field = target.fields.stream().filter(f -> f.name.equals(name) && f.desc.equals(desc)).findFirst()
                .orElseThrow(() -> unsupported("@Accessor " + m.name + ": no field " + name + ":" + desc + " in " + target.name));
        // Static fields are rejected; Mixin accepts static accessors declared as static interface
        // methods.
        if ((field.access & ACC_STATIC) != 0) throw unsupported("@Accessor of static field " + name);
        MethodNode acc = new MethodNode(ACC_PUBLIC, m.name, m.desc, null, null);
        acc.instructions.add(new VarInsnNode(ALOAD, 0));
        if (getter) {
            acc.instructions.add(new FieldInsnNode(GETFIELD, target.name, name, desc));
            acc.instructions.add(new InsnNode(ret.getOpcode(IRETURN)));
        } else {
            acc.instructions.add(new VarInsnNode(args[0].getOpcode(ILOAD), 1));
            acc.instructions.add(new FieldInsnNode(PUTFIELD, target.name, name, desc));
            acc.instructions.add(new InsnNode(RETURN));
        }
        target.methods.add(acc);
    }

    // ---- helpers ----

    private static void checkStatic(MethodNode method, MethodNode handler) {
        if ((method.access & ACC_STATIC) != 0 && (handler.access & ACC_STATIC) == 0) {
            throw unsupported("handler " + handler.name + " must be static for static method " + method.name);
        }
    }

    private static void loadArgs(InsnList il, MethodNode method, int count) {
        int slot = (method.access & ACC_STATIC) != 0 ? 0 : 1;
        Type[] args = Type.getArgumentTypes(method.desc);
        for (int i = 0; i < count; i++) {
            il.add(new VarInsnNode(args[i].getOpcode(ILOAD), slot));
            slot += args[i].getSize();
        }
    }

    private static void call(InsnList il, ClassNode target, MethodNode handler) {
        boolean isStatic = (handler.access & ACC_STATIC) != 0;
        il.add(new MethodInsnNode(isStatic ? INVOKESTATIC : INVOKESPECIAL, target.name, handler.name, handler.desc,
                (target.access & ACC_INTERFACE) != 0));
    }

    /** The one method of the target named by a (mapped) reference "name", "name(desc)" or "Lowner;name(desc)". */
    private static MethodNode find(ClassNode target, String reference) {
        String[] ref = parseRef(reference);
        List<MethodNode> found = target.methods.stream()
                .filter(m -> m.name.equals(ref[1]) && (ref[2] == null || m.desc.equals(ref[2]))).toList();
        if (found.size() != 1) throw unsupported("target method " + reference + " matches " + found.size() + " methods in " + target.name);
        return found.get(0);
    }

    /** {owner or null, name, desc or null} of "Lowner;name(desc)", "name(desc)" or "name". */
    private static String[] parseRef(String ref) {
        String owner = null;
        int semi = ref.indexOf(';'), paren = ref.indexOf('(');
        if (ref.startsWith("L") && semi > 0 && (paren < 0 || semi < paren)) {
            owner = ref.substring(1, semi);
            ref = ref.substring(semi + 1);
            paren = ref.indexOf('(');
        }
        return new String[] {owner, paren < 0 ? ref : ref.substring(0, paren), paren < 0 ? null : ref.substring(paren)};
    }

    private static String mapped(Map<String, Object> refs, String key) {
        Object v = refs.get(key);
        return v instanceof String s ? s : key;
    }

    private static AnnotationNode annotation(MethodNode m, String suffix) {
        return annotation(m.visibleAnnotations, m.invisibleAnnotations, suffix);
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, String suffix) {
        for (List<AnnotationNode> list : java.util.Arrays.asList(visible, invisible)) {
            if (list != null) for (AnnotationNode a : list) if (a.desc.equals(PKG + suffix)) return a;
        }
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a != null && a.values != null) {
            for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        }
        return null;
    }

    private static List<?> list(Object v) {
        return v == null ? List.of() : v instanceof List<?> l ? l : List.of(v);
    }

    private static AnnotationNode single(List<?> ats, MethodNode m) {
        if (ats.size() != 1) throw unsupported(m.name + ": exactly one @At is supported");
        return (AnnotationNode) ats.get(0);
    }

    private static String where(ClassNode c, MethodNode m) {
        return c.name + "." + m.name + m.desc;
    }

    private static IllegalStateException unsupported(String what) {
        return new IllegalStateException("Mixin stand-in: " + what);
    }

    private static ClassNode node(byte[] bytes) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        return cn;
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(resource)) {
            if (in == null) throw new IOException("Mixin: resource not found on the classpath: " + resource);
            return in.readAllBytes();
        }
    }

    /** Computes frames, finding common superclasses from class bytes read as resources (never loading classes mid-transform). */
    private static final class Writer extends ClassWriter {
        private final ClassLoader loader;

        Writer(ClassLoader loader) {
            super(COMPUTE_FRAMES);
            this.loader = loader != null ? loader : ClassLoader.getSystemClassLoader();
        }

        @Override
        protected String getCommonSuperClass(String a, String b) {
            List<String> supersA = supers(a), supersB = supers(b);
            if (supersA != null && supersB != null) for (String s : supersA) if (supersB.contains(s)) return s;
            return "java/lang/Object";
        }

        private List<String> supers(String name) { // null for an interface
            List<String> out = new ArrayList<>();
            for (; name != null; ) {
                try (InputStream in = loader.getResourceAsStream(name + ".class")) {
                    if (in == null) throw new TypeNotPresentException(name.replace('/', '.'), null);
                    ClassReader r = new ClassReader(in);
                    if ((r.getAccess() & ACC_INTERFACE) != 0) return null;
                    out.add(name);
                    name = r.getSuperName();
                } catch (IOException e) {
                    throw new TypeNotPresentException(name.replace('/', '.'), e);
                }
            }
            return out;
        }
    }

    /** Just enough JSON for mixin configs and refmaps. */
    private static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            if (j.ws() != text.length()) throw new IllegalArgumentException("Mixin: trailing JSON at " + j.i);
            return v;
        }

        private int ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private Object value() {
            char c = s.charAt(ws());
            if (c == '{' || c == '[') {
                boolean obj = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                if (s.charAt(ws()) != (obj ? '}' : ']')) {
                    do {
                        if (obj) {
                            ws();
                            String key = string();
                            if (s.charAt(ws()) != ':') throw new IllegalArgumentException("Mixin: JSON ':' expected at " + i);
                            i++;
                            map.put(key, value());
                        } else {
                            list.add(value());
                        }
                    } while (s.charAt(ws()) == ',' && ++i > 0);
                }
                if (s.charAt(ws()) != (obj ? '}' : ']')) throw new IllegalArgumentException("Mixin: bad JSON at " + i);
                i++;
                return obj ? map : list;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("Mixin: bad JSON at " + i);
            return Double.parseDouble(s.substring(start, i));
        }

        private String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("Mixin: JSON string expected at " + (i - 1));
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        int k = "nrtbf".indexOf(c);
                        if (k >= 0) c = "\n\r\t\b\f".charAt(k);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }
    }
}
