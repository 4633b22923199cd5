#!/usr/bin/env python3
"""Android part of the Maven build (generate-sources phase).

Puts the classes of every AAR on the class path (target/classes, test-only AARs in
target/test-classes), links the libraries' and the app's resources with Debian's aapt2 against
framework-res.apk, generates the R classes of the libraries, and writes Robolectric's
test_config.properties. The app keeps the ids of its committed R.java (pinned with --stable-ids).

Usage: android_resources.py <project dir> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE, FRAMEWORK = sys.argv[1], sys.argv[2]
PACKAGE = "at.chaos.wellnesmanagement"
TARGET = os.path.join(BASE, "target")
WORK = os.path.join(TARGET, "aapt")
GEN = os.path.join(TARGET, "generated-sources", "aapt")
APP_R = os.path.join(BASE, "src", "main", "java", *PACKAGE.split("."), "R.java")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
RESOURCE_APK = os.path.join(TARGET, "resources.apk")
# Linked first (core, appcompat-resources, appcompat) and last (material), else styleables clash.
FIRST = ["core-1", "appcompat-resources-", "appcompat-1"]
LAST = ["material-"]


def run(*command):
    if subprocess.run(command).returncode != 0:
        sys.exit(f"failed: {command[0]} {command[1]}")


def extract_jar(jar, destination):
    with zipfile.ZipFile(jar) as archive:
        for entry in archive.namelist():
            if entry.endswith(".class"):
                archive.extract(entry, destination)


def unpack(aar, classes_dir):
    """Unzips an AAR into WORK/aars and copies its classes into classes_dir."""
    name = os.path.basename(aar)[:-4]
    folder = os.path.join(WORK, "aars", name)
    shutil.rmtree(folder, ignore_errors=True)
    with zipfile.ZipFile(aar) as archive:
        archive.extractall(folder)
    jars = [os.path.join(folder, "classes.jar")]
    libs = os.path.join(folder, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, jar) for jar in os.listdir(libs) if jar.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            extract_jar(jar, classes_dir)
    return name, folder


def fix_library_res(res):
    """Works around what the Android-10 aapt2 cannot read against API 29."""
    for entry in os.listdir(res):
        version = re.search(r"-v(\d+)", entry)
        if version and int(version.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, entry))
    texts = {}
    for root, _, files in os.walk(res):
        for file in files:
            if file.endswith(".xml"):
                with open(os.path.join(root, file), encoding="utf-8") as handle:
                    texts[os.path.join(root, file)] = handle.read()
    macros = {}
    for text in texts.values():
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    for path, original in texts.items():
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", original)
        for _ in range(5):
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
        text = text.replace('<attr name="android:lStar"/>', "")
        if text != original:
            with open(path, "w", encoding="utf-8") as handle:
                handle.write(text)


def library_package(folder):
    with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as handle:
        return re.search(r'package="([^"]+)"', handle.read()).group(1)


def stable_ids(path):
    """Writes aapt2's stable-ids file from the committed R.java."""
    lines = []
    section = None
    with open(APP_R, encoding="utf-8") as handle:
        for line in handle:
            match = re.search(r"static final class (\w+)", line)
            if match:
                section = match.group(1)
                continue
            match = re.search(r"public static int (\w+) = (\d+);", line)
            if match and section != "styleable":  # styleable entries are indices, not ids
                lines.append(f"{PACKAGE}:{section}/{match.group(1)} = 0x{int(match.group(2)):08x}")
    with open(path, "w", encoding="utf-8") as handle:
        handle.write("\n".join(lines) + "\n")


def add_lstar_index():
    """core reads ColorStateListItem_android_lStar, which the dropped attribute would give."""
    for root, _, files in os.walk(GEN):
        for file in files:
            path = os.path.join(root, file)
            with open(path, encoding="utf-8") as handle:
                text = handle.read()
            match = re.search(r"public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);", text)
            if match and "ColorStateListItem_android_lStar" not in text:
                text = text.replace(match.group(0), match.group(0) +
                                    f"\n    public static {match.group(1) or ''}int ColorStateListItem_android_lStar = {match.group(2)};")
                with open(path, "w", encoding="utf-8") as handle:
                    handle.write(text)


def link_order(name):
    for index, prefix in enumerate(FIRST):
        if name.startswith(prefix):
            return (0, index, name)
    if any(name.startswith(prefix) for prefix in LAST):
        return (2, 0, name)
    return (1, 0, name)


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    for folder in (WORK, GEN, classes, test_classes):
        os.makedirs(folder, exist_ok=True)

    main_aars = sorted(os.listdir(os.path.join(TARGET, "aar", "main")))
    test_aars = sorted(set(os.listdir(os.path.join(TARGET, "aar", "test"))) - set(main_aars))
    for aar in test_aars:
        unpack(os.path.join(TARGET, "aar", "test", aar), test_classes)

    flats = []
    packages = []
    for aar in main_aars:
        name, folder = unpack(os.path.join(TARGET, "aar", "main", aar), classes)
        res = os.path.join(folder, "res")
        r_txt = os.path.join(folder, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(library_package(folder))
        if os.path.isdir(res) and os.listdir(res):
            fix_library_res(res)
            flat = os.path.join(WORK, "flat", name + ".zip")
            os.makedirs(os.path.dirname(flat), exist_ok=True)
            run("aapt2", "compile", "--dir", res, "-o", flat)
            flats.append((name, flat))

    app_flat = os.path.join(WORK, "flat", "app.zip")
    run("aapt2", "compile", "--dir", os.path.join(BASE, "src", "main", "res"), "-o", app_flat)

    ids = os.path.join(WORK, "stable-ids.txt")
    stable_ids(ids)
    command = ["aapt2", "link", "-I", FRAMEWORK, "--manifest", MANIFEST, "-o", RESOURCE_APK,
               "--auto-add-overlay", "--java", GEN, "--stable-ids", ids,
               "--extra-packages", ":".join(sorted(set(packages) - {PACKAGE}))]
    for _, flat in sorted(flats, key=lambda item: link_order(item[0])):
        command += ["-R", flat]
    command += ["-R", app_flat]
    run(*command)

    # The committed R.java is compiled instead of aapt2's copy of it.
    os.remove(os.path.join(GEN, *PACKAGE.split("."), "R.java"))
    add_lstar_index()

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as handle:
        handle.write(f"android_merged_manifest={MANIFEST}\n"
                     f"android_resource_apk={RESOURCE_APK}\n"
                     f"android_custom_package={PACKAGE}\n")


main()
