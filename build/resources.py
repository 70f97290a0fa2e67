#!/usr/bin/env python3
"""Resource step of the build, run by Maven at generate-sources.

1. Unpacks each AAR that Maven copied to target/aars: its classes.jar (and libs/*.jar) into target/classes,
   its res/ into target/aar/<name>/res (aapt rejects <id name="x"/> there: it becomes <item type="id" name="x"/>).
2. Runs Debian's aapt over src/main/res and every AAR's res, making R for com.netease.yyslscn, for each AAR's
   package and for each library R package the sources import (those whose R.java the sources hold are left to them),
   and the resource table target/resources.ap_ (with src/main/assets).
3. Writes com/android/tools/test_config.properties, which tells Robolectric where that table and the manifest are.
4. Builds each native stand-in stubs/native/<lib>.c into <target>/native/lib<lib>.so with gcc and the JDK's JNI headers.

The build folder is the first argument (Maven passes ${project.build.directory}), target/ by default.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
CLASSES = os.path.join(TARGET, "classes")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.netease.yyslscn"


def unpack_aars():
    packages, res_dirs = [], []
    aars = os.path.join(TARGET, "aars")
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        out = os.path.join(TARGET, "aar", name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            aar.extractall(out)
        libs = os.path.join(out, "libs")
        jars = [os.path.join(out, "classes.jar")]
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith("META-INF/")])
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            for folder, _, files in os.walk(res):
                for file in files:
                    if os.path.basename(folder).startswith("values") and file.endswith(".xml"):
                        path = os.path.join(folder, file)
                        with open(path, encoding="utf-8") as f:
                            text = f.read()
                        fixed = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                        if fixed != text:
                            with open(path, "w", encoding="utf-8") as f:
                                f.write(fixed)
            res_dirs.append(res)
            packages.append(package)
    return packages, res_dirs


def library_packages():
    """The R packages the sources import or use from their own package, less those whose R.java they hold."""
    wanted, held = set(), set()
    for base in (os.path.join(ROOT, "src", "main", "java"), os.path.join(ROOT, "stubs")):
        for folder, _, files in os.walk(base):
            for file in files:
                if not file.endswith(".java"):
                    continue
                with open(os.path.join(folder, file), encoding="utf-8", errors="replace") as f:
                    text = f.read()
                package = re.search(r'^package ([\w.]+);', text, re.M)
                if re.fullmatch(r"R(\.\d+)?\.java", file) and package:
                    held.add(package.group(1))
                wanted.update(re.findall(r'^import ([\w.]+)\.R;', text, re.M))
                if package and re.search(r'(?<![\w.])R\.(id|layout|string|drawable|color|dimen|style|styleable|anim|'
                                         r'attr|array|raw|xml|mipmap|integer|bool)\.', text) \
                        and not re.search(r'^import [\w.]+\.R;', text, re.M):
                    wanted.add(package.group(1))
    return sorted(wanted - held - {APP_PACKAGE})


def build_natives():
    sources = os.path.join(ROOT, "stubs", "native")
    if not os.path.isdir(sources):
        return
    jdk = os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
    include = os.path.join(jdk, "include")
    out = os.path.join(TARGET, "native")
    os.makedirs(out, exist_ok=True)
    for file in sorted(os.listdir(sources)):
        if file.endswith(".c"):
            subprocess.run(["gcc", "-shared", "-fPIC", "-O1", "-I", include, "-I", os.path.join(include, "linux"),
                            "-o", os.path.join(out, "lib%s.so" % file[:-2]), os.path.join(sources, file)], check=True)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    aar_packages, aar_res = unpack_aars()
    extra = sorted(set(aar_packages + library_packages()) - {APP_PACKAGE})
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in aar_res:
        cmd += ["-S", res]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    cmd += ["-J", gen, "-F", os.path.join(TARGET, "resources.ap_")]
    result = subprocess.run(cmd)
    if result.returncode != 0:
        sys.exit(result.returncode)
    config = os.path.join(CLASSES, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (os.path.join(TARGET, "resources.ap_"), MANIFEST, APP_PACKAGE))
    build_natives()


if __name__ == "__main__":
    main()
