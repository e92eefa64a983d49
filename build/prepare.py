#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, phase generate-sources).

1. Puts the classes of the AARs in target/aars into target/classes.
2. Rewrites the AARs' resources into a form Debian's aapt 1 reads, links them with src/main/res
   against the API 29 framework-res.apk, and writes the R classes into
   target/generated-sources/r: one for io.gallero.sdk and, for each AAR package, a small R whose
   nested classes extend it.
3. Writes Robolectric's test_config.properties.
4. Builds an empty stand-in shared library (stubs/native/empty.c) for each System.loadLibrary of
   the sources, into target/native.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aars")
MAIN = os.path.join(BASE, "src", "main")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
R_PACKAGE = "io.gallero.sdk"
MAX_API = 29


def run(cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit("prepare: %s failed:\n%s%s" % (cmd[0], result.stdout, result.stderr))
    return result.stdout


def unpack_classes(aar, classes):
    with zipfile.ZipFile(aar) as zf:
        for name in zf.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(zf.open(name)) as jar:
                    for entry in jar.namelist():
                        if entry.endswith("/") or (entry.startswith("META-INF/") and not entry.endswith(".kotlin_module")):
                            continue
                        jar.extract(entry, classes)


def framework_names():
    names = set()
    for line in run(["aapt", "dump", "resources", FRAMEWORK]).splitlines():
        match = re.search(r"spec resource 0x\w+ android:(\w+)/([\w.]+):", line)
        if match:
            names.add(match.group(1) + "/" + match.group(2))
    return names


def rewrite_values(text, macros, known):
    text = re.sub(r"<id name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<id name=(\"[^\"]*\")>\s*</id>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<macro name=\"[^\"]*\">[^<]*</macro>", "", text)
    text = re.sub(r"<dimen name=(\"[^\"]*\")>([-\d.]+%)</dimen>", r'<item type="dimen" format="fraction" name=\1>\2</item>', text)

    def styleable(match):
        body, seen, out = re.sub(r"<!--.*?-->", "", match.group(2), flags=re.S), set(), []
        for attr in re.findall(r"<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>", body, re.S):
            name = re.search(r"name=\"([^\"]*)\"", attr).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith("android:"):
                if "attr/" + name[8:] not in known:
                    continue
                attr = re.sub(r"\s+format=\"[^\"]*\"", "", attr)
            out.append(attr)
        return match.group(1) + "\n".join(out) + match.group(3)

    return re.sub(r"(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)


def rewrite_xml(text, macros, known):
    for name, value in macros.items():
        text = text.replace("@macro/" + name + "\"", value + "\"").replace(">@macro/" + name + "<", ">" + value + "<")
    text = text.replace("\"@id/", "\"@+id/")
    # android: attributes and item names unknown to API 29
    text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"",
                  lambda m: m.group(0) if "attr/" + m.group(1) in known else "", text)
    text = re.sub(r"<item name=\"android:(\w+)\"[^>]*>.*?</item>",
                  lambda m: m.group(0) if "attr/" + m.group(1) in known else "", text, flags=re.S)
    return text


def references_unknown(text, known):
    for kind, name in re.findall(r"@android:(\w+)/([\w.]+)", text):
        if kind + "/" + name not in known:
            return True
    for name in re.findall(r"\?android:(?:attr/)?(\w+)", text):
        if "attr/" + name not in known:
            return True
    return False


def copy_res(aar, dest, known):
    with zipfile.ZipFile(aar) as zf:
        names = [n for n in zf.namelist() if n.startswith("res/") and not n.endswith("/")]
        macros = {}
        for n in names:
            if n.endswith(".xml") and "/values" in n:
                for name, value in re.findall(r"<macro name=\"([^\"]*)\">([^<]*)</macro>", zf.read(n).decode("utf-8")):
                    macros[name] = value
        for n in names:
            folder = n.split("/")[1]
            api = re.search(r"-v(\d+)(?:-|$)", folder)
            if api and int(api.group(1)) > MAX_API:
                continue
            data = zf.read(n)
            out = os.path.join(dest, n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = rewrite_values(text, macros, known)
                text = rewrite_xml(text, macros, known)
                if references_unknown(text, known):
                    continue
                data = text.encode("utf-8")
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)
        manifest = zf.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r"package=\"([^\"]+)\"", manifest).group(1)


def prepare_aars():
    """AAR classes and rewritten resources, once per set of AARs."""
    aars = sorted(f for f in os.listdir(AARS) if f.endswith(".aar"))
    stamp = os.path.join(TARGET, "aar-stamp")
    res_root = os.path.join(TARGET, "aar-res")
    if os.path.exists(stamp) and open(stamp).read() == "\n".join(aars):
        return [l.split(" ") for l in open(os.path.join(res_root, "packages")).read().splitlines()]
    known = framework_names()
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(res_root)
    packages = []
    for aar in aars:
        path = os.path.join(AARS, aar)
        unpack_classes(path, os.path.join(TARGET, "classes"))
        dest = os.path.join(res_root, aar[:-4])
        package = copy_res(path, dest, known)
        packages.append([package, dest if os.path.isdir(os.path.join(dest, "res")) else ""])
    with open(os.path.join(res_root, "packages"), "w") as f:
        f.write("\n".join(" ".join(p) for p in packages))
    with open(stamp, "w") as f:
        f.write("\n".join(aars))
    return packages


def link_resources(packages, gen):
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--non-constant-id",
           "-M", os.path.join(MAIN, "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-F", apk, "-J", gen, "--custom-package", R_PACKAGE]
    if os.path.isdir(os.path.join(MAIN, "res")):
        cmd += ["-S", os.path.join(MAIN, "res")]
    if os.path.isdir(os.path.join(MAIN, "assets")):
        cmd += ["-A", os.path.join(MAIN, "assets")]
    for _, dest in packages:
        if dest:
            cmd += ["-S", os.path.join(dest, "res")]
    run(cmd)
    # Debian's aapt writes R.java at the root of the -J folder
    text = open(os.path.join(gen, "R.java")).read().replace("public static final class", "public static class")
    os.remove(os.path.join(gen, "R.java"))
    os.makedirs(os.path.join(gen, *R_PACKAGE.split(".")))
    open(os.path.join(gen, *R_PACKAGE.split("."), "R.java"), "w").write(text)
    nested = re.findall(r"public static class (\w+)", text)
    for package in sorted({p for p, _ in packages}):
        if package == R_PACKAGE:
            continue
        body = "".join("    public static class %s extends %s.R.%s {}\n" % (n, R_PACKAGE, n) for n in nested)
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))
    return apk


def test_config(apk):
    folder = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    assets = os.path.join(MAIN, "assets")
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_manifest=%s\n" % os.path.join(MAIN, "AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % (assets if os.path.isdir(assets) else ""))
        f.write("android_custom_package=%s\n" % R_PACKAGE)


def native_stand_ins():
    names = set()
    for root, _, files in os.walk(os.path.join(MAIN, "java")):
        for name in files:
            if name.endswith((".kt", ".java")):
                names.update(re.findall(r"System\.loadLibrary\(\"(\w+)\"\)", open(os.path.join(root, name)).read()))
    out = os.path.join(TARGET, "native")
    os.makedirs(out, exist_ok=True)
    for name in sorted(names):
        lib = os.path.join(out, "lib%s.so" % name)
        if not os.path.exists(lib):
            run(["gcc", "-shared", "-fPIC", "-o", lib, os.path.join(BASE, "stubs", "native", "empty.c")])


def main():
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = prepare_aars()
    apk = link_resources(packages, gen)
    test_config(apk)
    native_stand_ins()


if __name__ == "__main__":
    main()
