#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied into target/aar and
target/aar-test, puts their classes into target/classes and target/test-classes, and has
Debian's aapt make R.java (target/generated-sources/r) and target/resources.ap_ from
src/main/res and the AARs' res/. AndroidX res/ is left out, as it clashes with the support
library's copies; its packages still get their R classes through --extra-packages."""
import os, re, subprocess, sys, zipfile

os.chdir(os.path.dirname(os.path.abspath(__file__)))


def extract(archive, dest, skip_meta_inf):
    with zipfile.ZipFile(archive) as z:
        for name in z.namelist():
            if skip_meta_inf and name.startswith("META-INF/"):
                continue
            if not os.path.exists(os.path.join(dest, name)):
                z.extract(name, dest)


res, packages = ["-S", "src/main/res"], []
for folder, classes in (("target/aar", "target/classes"), ("target/aar-test", "target/test-classes")):
    for root, _, files in sorted(os.walk(folder)):
        for aar in sorted(f for f in files if f.endswith(".aar")):
            unpacked = os.path.join(root, aar[:-4])
            extract(os.path.join(root, aar), unpacked, False)
            jars = [os.path.join(unpacked, "classes.jar")]
            if os.path.isdir(os.path.join(unpacked, "libs")):
                jars += [os.path.join(unpacked, "libs", j) for j in os.listdir(os.path.join(unpacked, "libs"))]
            for jar in jars:
                if jar.endswith(".jar") and os.path.exists(jar):
                    extract(jar, classes, True)
            if folder != "target/aar":
                continue
            with open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8") as manifest:
                packages.append(re.search(r'package="([^"]+)"', manifest.read()).group(1))
            if os.path.isdir(os.path.join(unpacked, "res")) and not root.startswith("target/aar/androidx"):
                res += ["-S", os.path.join(unpacked, "res")]

os.makedirs("target/generated-sources/r", exist_ok=True)
sys.exit(subprocess.call(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                          "-M", "src/main/AndroidManifest.xml",
                          "-I", "/usr/share/android-framework-res/framework-res.apk", *res,
                          "--extra-packages", ":".join(packages),
                          "-J", "target/generated-sources/r", "-F", "target/resources.ap_"]))
