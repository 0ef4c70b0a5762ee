#!/usr/bin/env python3
"""Build step (Maven generate-sources): puts the AARs' classes on the class path and runs Debian's aapt
over the app's and the libraries' res/ to make R and target/resources.ap_ for Robolectric.

Also copies src/main/java to <build dir>/src-main, less the files that stay out of the build.

Usage: android_res.py <build dir> <local maven repository> [excluded path pattern ...]
"""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile

target, repo, excluded = sys.argv[1], sys.argv[2], sys.argv[3:]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_ALL = os.path.join(repo, "org/robolectric/android-all/15-robolectric-14663667-2/"
                           "android-all-15-robolectric-14663667-2.jar")
# Framework attrs newer than API 29 that the libraries' res use.
NEW_ATTRS = {"lStar": "float"}
gen = os.path.join(target, "generated-sources", "aapt")
work = os.path.join(target, "aar-unpacked")


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    os.makedirs(classes_dir, exist_ok=True)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if not member.startswith("META-INF/") or member.endswith(".kotlin_module"):
                        z.extract(member, classes_dir)
    return out


def fix_values(res):
    """aapt v1 rejects some aapt2-style values: rewrite them in place."""
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r"<id name=", '<item type="id" name=', text)
        new = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", new)

        def attr(m):
            head, body = m.group(1), m.group(2)
            if "<enum" in body or "<flag" in body:
                head = re.sub(r'format="([^"]*)"', lambda f: 'format="%s"' % "|".join(
                    x for x in f.group(1).split("|") if x not in ("enum", "flags")), head)
                head = head.replace(' format=""', "")
            return head + body
        new = re.sub(r'(<attr\s[^>]*[^/]>)(.*?</attr>)', attr, new, flags=re.S)
        new = re.sub(r'<attr\s[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def new_attrs_package():
    """A split "android" package declaring the framework attrs that framework-res.apk lacks."""
    out = os.path.join(target, "framework-extra.ap_")
    if os.path.isfile(out):
        return out
    consts = subprocess.run(["javap", "-constants", "-cp", ANDROID_ALL, "android.R$attr"],
                            capture_output=True, text=True, check=True).stdout
    d = os.path.join(target, "framework-extra")
    os.makedirs(os.path.join(d, "res", "values"), exist_ok=True)
    lines = []
    for name, fmt in NEW_ATTRS.items():
        value = int(re.search(r"\b%s = (\d+);" % name, consts).group(1))
        lines.append('<attr name="%s" format="%s"/><public type="attr" name="%s" id="0x%08x"/>'
                     % (name, fmt, name, value))
    open(os.path.join(d, "res", "values", "attrs.xml"), "w").write(
        "<resources>%s</resources>\n" % "".join(lines))
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                    "-S", os.path.join(d, "res"), "-I", FRAMEWORK, "-F", out], check=True)
    return out


def copy_sources():
    src, dst = os.path.join(base, "src", "main", "java"), os.path.join(target, "src-main")
    shutil.rmtree(dst, ignore_errors=True)

    def ignore(folder, names):
        rel = os.path.relpath(folder, src)
        return [n for n in names if any(fnmatch.fnmatch(os.path.normpath(os.path.join(rel, n)), p)
                                        for p in excluded)]
    shutil.copytree(src, dst, ignore=ignore)


def main():
    copy_sources()
    res_dirs, packages = [], []
    for scope, classes in (("compile", "classes"), ("runtime", "classes"), ("test", "test-classes")):
        for aar in sorted(glob.glob(os.path.join(target, "aars", scope, "*.aar"))):
            out = unpack(aar, os.path.join(target, classes))
            res = os.path.join(out, "res")
            manifest = os.path.join(out, "AndroidManifest.xml")
            if scope != "test" and os.path.isdir(res) and os.listdir(res):
                fix_values(res)
                res_dirs.append(res)
                pkg = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
                if pkg not in packages:
                    packages.append(pkg)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-I", new_attrs_package(), "-S", os.path.join(base, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["--custom-package", "com.renvoro.baiying", "--extra-packages", ":".join(packages),
            "-J", gen, "-F", os.path.join(target, "resources.ap_")]
    run = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    # aapt warns once per use of the split package's attr ids: harmless, and too many to print.
    sys.stderr.write("".join(l for l in run.stderr.splitlines(True) if "ResourceType W" not in l))
    if run.returncode:
        sys.exit("aapt failed")
    # Each library R becomes empty subclasses of the app's R: same ids, far less for javac to read.
    app_r = os.path.join(gen, "com", "renvoro", "baiying", "R.java")
    text = open(app_r).read().replace("static final class", "static class")
    open(app_r, "w").write(text)
    kinds = re.findall(r"public static class (\w+) \{", text)
    for pkg in packages:
        if pkg == "com.renvoro.baiying":
            continue
        path = os.path.join(gen, *pkg.split("."), "R.java")
        body = "".join("  public static class %s extends com.renvoro.baiying.R.%s {}\n" % (k, k) for k in kinds)
        open(path, "w").write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))


main()
