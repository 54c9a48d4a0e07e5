#!/usr/bin/env python3
"""Android steps of the Maven build (called by maven-antrun-plugin).

Main mode (process-sources):
  1. unpack each AAR of target/aars (classes.jar, libs/*.jar) into target/classes;
  2. copy each AAR's res/ with the rewrites that Debian's aapt (v1) needs;
  3. run aapt once: the resource APK and R.txt for com.jalsario.ai, its other R packages
     (APP_R_PACKAGES) and every library package; R sources go to target/generated-sources/r;
  4. copy src/main/java minus the files named in left-out.txt to target/generated-sources/app;
  5. build the native stand-in (stubs/native) into target/native, one library per loaded name.
Test mode (--test, process-test-resources):
  unpack the test-only AARs into target/test-classes and write Robolectric's test_config.properties.
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.jalsario.ai"
# the other R classes that the code imports; they all name the app's resources
SUPPORT_PREFIXES = ("support-", "asynclayoutinflater-28", "collections-28", "coordinatorlayout-28",
                    "cursoradapter-28", "customview-28", "documentfile-28", "drawerlayout-28",
                    "interpolator-28", "loader-28", "localbroadcastmanager-28", "print-28",
                    "slidingpanelayout-28", "swiperefreshlayout-28", "versionedparcelable-28",
                    "viewpager-28", "common-1.1.1", "runtime-1.1.1", "livedata-1.1.1",
                    "livedata-core-1.1.1", "viewmodel-1.1.1")
APP_R_PACKAGES = ["com.jalsario.soreal", "app.res", "app", "res", "com.SelneTix.tools",
                  "arcsoft.aisg.selfextui"]

def run(cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(" ".join(cmd) + "\n" + r.stdout + r.stderr)
        sys.exit(r.returncode)
    return r.stdout


def unzip_into(zf, dest, skip_meta=True, names=None):
    for name in zf.namelist():
        if name.endswith("/") or (skip_meta and name.startswith("META-INF/") and
                                  not name.startswith("META-INF/services/") and
                                  not name.endswith(".kotlin_module")):
            continue
        out = os.path.join(dest, name)
        if names is not None:
            names.add(os.path.normpath(out))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with zf.open(name) as src, open(out, "wb") as dst:
            shutil.copyfileobj(src, dst)


def unpack_aars(aar_dir, classes_dir, skip=(), names=None):
    """Unpacks each AAR; returns [(name, dir)] of those with their own package."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        if name in skip:
            continue
        x = os.path.join(T, "aar-x", name)
        stamp = os.path.join(x, ".stamp")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(x, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(x)
            open(stamp, "w").close()
        for jar in [os.path.join(x, "classes.jar")] + sorted(glob.glob(os.path.join(x, "libs", "*.jar"))):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    unzip_into(z, classes_dir, names=names)
        libs.append((name, x))
    return libs


def manifest_package(path):
    m = re.search(r'package="([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


# ---- rewrites of aapt2-era library resources for aapt v1 ----
MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def fix_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = MACRO.sub("", text)
    # format= on android: attrs inside a declare-styleable
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    # a <dimen> holding a percentage
    text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    for k, v in macros.items():
        text = text.replace('"@macro/%s"' % k, '"%s"' % v).replace(">@macro/%s<" % k, ">%s<" % v)
    return text


def fix_layout(text, macros):
    text = re.sub(r'"@id/', '"@+id/', text)
    for k, v in macros.items():
        text = text.replace('"@macro/%s"' % k, '"%s"' % v)
    return text


def copy_res(src, dest):
    macros = {}
    for f in glob.glob(os.path.join(src, "values*", "*.xml")):
        for k, v in MACRO.findall(open(f, encoding="utf-8").read()):
            macros[k] = v.strip()
    for k in list(macros):  # macros naming macros
        for _ in range(3):
            v = macros[k]
            if v.startswith("@macro/"):
                macros[k] = macros.get(v[7:], v)
    for dirpath, _, files in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        os.makedirs(os.path.join(dest, rel), exist_ok=True)
        for fn in files:
            s, d = os.path.join(dirpath, fn), os.path.join(dest, rel, fn)
            if fn.endswith(".xml"):
                text = open(s, encoding="utf-8").read()
                text = fix_values(text, macros) if rel.startswith("values") else fix_layout(text, macros)
                open(d, "w", encoding="utf-8").write(text)
            else:
                shutil.copyfile(s, d)


def framework_extra():
    """A package "android" with the API 31+ framework resources that the AARs name."""
    out = os.path.join(T, "android-extra.apk")
    src = os.path.join(ROOT, "build", "android-extra")
    if os.path.exists(out) and os.path.getmtime(out) > max(
            os.path.getmtime(p) for p in glob.glob(os.path.join(src, "**"), recursive=True)):
        return out
    run(["aapt", "package", "-f", "-x", "-M", os.path.join(src, "AndroidManifest.xml"),
         "-S", os.path.join(src, "res"), "-I", FRAMEWORK, "-F", out])
    return out


def tree_stamp(paths):
    h = hashlib.sha1()
    for p in paths:
        for dirpath, _, files in os.walk(p):
            for fn in sorted(files):
                f = os.path.join(dirpath, fn)
                st = os.stat(f)
                h.update(("%s %d %d\n" % (f, st.st_size, st.st_mtime_ns)).encode())
    return h.hexdigest()


def parse_rtxt(path):
    """R.txt lines -> {(type, name): (jtype, value)}"""
    syms = {}
    for line in open(path, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3])
    return syms


def write_r(package, syms, keys, out_dir):
    by_type = {}
    for k in keys:
        if k in syms:
            by_type.setdefault(k[0], []).append(k)
    lines = ["package %s;" % package, "", "public final class R {"]
    for t in sorted(by_type):
        lines.append("  public static final class %s {" % t)
        for k in sorted(by_type[t], key=lambda k: k[1]):
            jt, v = syms[k]
            if jt == "int[]":
                lines.append("    public static final int[] %s = %s;" % (k[1], v))
            else:
                lines.append("    public static final int %s = %s;" % (k[1], v))
        lines.append("  }")
    lines.append("}")
    d = os.path.join(out_dir, *package.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w", encoding="utf-8").write("\n".join(lines) + "\n")


def resources(libs):
    res_fixed = os.path.join(T, "aar-res")
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(ROOT, "src", "main", "res")
    assets = os.path.join(ROOT, "src", "main", "assets")
    r_src = os.path.join(T, "generated-sources", "r")
    apk = os.path.join(T, "resources.ap_")
    stampf = os.path.join(T, "aapt.stamp")
    lib_res, lib_pkgs = [], []
    for name, x in libs:
        pkg = manifest_package(os.path.join(x, "AndroidManifest.xml"))
        if not pkg:
            continue
        lib_pkgs.append((pkg, os.path.join(x, "R.txt")))
        # the old support library (brought by arouter-api) is needed for its classes only;
        # its resources clash with AndroidX's
        if name.startswith(SUPPORT_PREFIXES):
            continue
        if os.path.isdir(os.path.join(x, "res")) and os.listdir(os.path.join(x, "res")):
            lib_res.append((name, os.path.join(x, "res")))
    stamp = tree_stamp([app_res, manifest, assets, os.path.join(ROOT, "build")] +
                       [r for _, r in lib_res])
    if os.path.exists(stampf) and open(stampf).read() == stamp and os.path.exists(apk):
        return
    shutil.rmtree(res_fixed, ignore_errors=True)
    s_args = ["-S", app_res]
    for name, r in lib_res:
        d = os.path.join(res_fixed, name)
        copy_res(r, d)
        s_args += ["-S", d]
    symdir = os.path.join(T, "aapt-symbols")
    shutil.rmtree(symdir, ignore_errors=True)
    os.makedirs(symdir)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-I", framework_extra()] + s_args + \
          ["-F", apk, "-m", "-J", symdir, "--output-text-symbols", symdir]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    run(cmd)
    syms = parse_rtxt(os.path.join(symdir, "R.txt"))
    shutil.rmtree(r_src, ignore_errors=True)
    for pkg in [APP_PACKAGE] + APP_R_PACKAGES:
        write_r(pkg, syms, syms.keys(), r_src)
    done = {APP_PACKAGE, *APP_R_PACKAGES}
    for pkg, rtxt in lib_pkgs:
        if pkg in done:
            continue
        done.add(pkg)
        keys = parse_rtxt(rtxt).keys() if os.path.exists(rtxt) else []
        write_r(pkg, syms, keys, r_src)
    open(stampf, "w").write(stamp)


def copy_sources():
    src = os.path.join(ROOT, "src", "main", "java")
    dest = os.path.join(T, "generated-sources", "app")
    left = set()
    lf = os.path.join(ROOT, "left-out.txt")
    if os.path.exists(lf):
        for line in open(lf, encoding="utf-8"):
            line = line.split("#", 1)[0].strip()
            if line:
                left.add(line)
    want = {}
    for dirpath, _, files in os.walk(src):
        for fn in files:
            rel = os.path.relpath(os.path.join(dirpath, fn), src)
            if rel not in left and (fn.endswith(".java") or fn.endswith(".kt")):
                want[rel] = os.path.join(dirpath, fn)
    # keep unchanged copies (their mtimes), drop the rest
    for dirpath, _, files in os.walk(dest):
        for fn in files:
            rel = os.path.relpath(os.path.join(dirpath, fn), dest)
            if rel not in want:
                os.remove(os.path.join(dirpath, fn))
    for rel, s in want.items():
        d = os.path.join(dest, rel)
        if not os.path.exists(d) or os.path.getmtime(d) != os.path.getmtime(s) \
                or os.path.getsize(d) != os.path.getsize(s):
            os.makedirs(os.path.dirname(d), exist_ok=True)
            shutil.copy2(s, d)


def native():
    """stubs/native: one shared library, copied under each name in libs.txt."""
    src = os.path.join(ROOT, "stubs", "native")
    cfiles = sorted(glob.glob(os.path.join(src, "*.c")))
    if not cfiles:
        return
    out = os.path.join(T, "native")
    os.makedirs(out, exist_ok=True)
    lib = os.path.join(out, "libnativestub.so")
    if not os.path.exists(lib) or os.path.getmtime(lib) < max(os.path.getmtime(f) for f in cfiles):
        jh = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(
            os.path.realpath(shutil.which("javac"))))
        run(["gcc", "-shared", "-fPIC", "-O2", "-o", lib, "-I", os.path.join(jh, "include"),
             "-I", os.path.join(jh, "include", "linux")] + cfiles + ["-lm"])
    for name in open(os.path.join(src, "libs.txt")).read().split():
        shutil.copyfile(lib, os.path.join(out, "lib%s.so" % name))


def test_mode():
    main_aars = {os.path.basename(a)[:-4] for a in glob.glob(os.path.join(T, "aars", "*.aar"))}
    unpack_aars(os.path.join(T, "test-aars"), os.path.join(T, "test-classes"), skip=main_aars)
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_merged_assets=%s\n" % os.path.join(ROOT, "src", "main", "assets"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def main():
    if "--test" in sys.argv:
        test_mode()
        return
    classes = os.path.join(T, "classes")
    names = set()
    libs = unpack_aars(os.path.join(T, "aars"), classes, names=names)
    # classes of an earlier compile go: a class that was renamed or left out must not linger
    for dirpath, _, files in os.walk(classes):
        for fn in files:
            f = os.path.normpath(os.path.join(dirpath, fn))
            if fn.endswith(".class") and f not in names:
                os.remove(f)
    resources(libs)
    copy_sources()
    native()


if __name__ == "__main__":
    main()
