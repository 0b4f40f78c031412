#!/usr/bin/env bash
# The Android steps Maven cannot do; pom.xml runs this in generate-sources, after
# maven-dependency-plugin:list has written target/aars.txt (every resolved AAR, any scope,
# with its absolute path in the local repository).
#   0. copy src/main/java to target/build-src, less the files kept out of the build
#   1. unzip each AAR to target/aars/GROUP.ARTIFACT-VERSION/ and its classes.jar + libs/*.jar
#      into target/classes (so javac, kotlinc and surefire see them)
#   2. aapt 1: resources of src/main/res + every AAR res/ -> target/resources.ap_ and R.java
#      for the app; R for each AAR's manifest package (and EXTRA_PACKAGES) as a subclass stub
#   3. aidl: src/main/aidl/**.aidl -> target/generated-sources/aidl
#   4. target/test-classes/com/android/tools/test_config.properties for Robolectric
# Usage: android-build.sh BASEDIR R_PACKAGE [EXTRA_PACKAGES, colon-separated] [EXCLUDES]
set -euo pipefail
cd "$1"
R_PACKAGE="$2"
EXTRA_PACKAGES="${3:-}"
EXCLUDES="${4:-}"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
T=target
MANIFEST=src/main/AndroidManifest.xml
GEN_R=$T/generated-sources/r
GEN_AIDL=$T/generated-sources/aidl
manifest_package() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p'; }

# 0 (EXCLUDES: paths or globs relative to src/main/java, separated by white space)
rm -rf "$T/build-src"
cp -r src/main/java "$T/build-src"
for e in $EXCLUDES; do ( cd "$T/build-src" && rm -rf $e ); done

# 1
rm -rf "$T/aars" "$GEN_R" "$GEN_AIDL"
mkdir -p "$T/aars" "$T/classes" "$GEN_R" "$GEN_AIDL" "$T/test-classes/com/android/tools"
sed -e 's/\x1b\[[0-9;]*m//g' -n -e 's/^ *\([^: ]*\):\([^:]*\):aar:\([^:]*\):[^:]*:\(.*\.aar\).*$/\1.\2-\3 \4/p' "$T/aars.txt" | sort |
while read -r name aar; do
  unzip -qo "$aar" -d "$T/aars/$name"
  for j in "$T/aars/$name/classes.jar" "$T/aars/$name"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
done
rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA
res_args=()
packages=()
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then packages+=("$(manifest_package "$d/AndroidManifest.xml")"); fi
done
app_package=$(manifest_package "$MANIFEST")
IFS=: read -r -a extra <<< "$EXTRA_PACKAGES"

# 2a make the AARs' values/*.xml (written by aapt2-era tools) digestible for aapt 1:
#   <id name="x"/> -> <item type="id" name="x"/>
#   an attr defined (format/enum/flag) in more than one res dir -> aapt 1 fails with
#   'Attribute "x" already defined with incompatible format' (support-compat vs androidx.core):
#   keep the first definition (app res, then AARs by name), turn later ones into references.
python3 - src/main/res "${res_args[@]}" <<'PY'
import re, sys, pathlib
dirs = [a for a in sys.argv[1:] if a != '-S']
attr_re = re.compile(r'<attr\b([^>]*?)(?:/>|>(.*?)</attr>)', re.S)
seen, fixed = set(), {'id': 0, 'attr': 0}
for i, d in enumerate(dirs):
    for f in sorted(pathlib.Path(d).glob('values*/*.xml')):
        text = re.sub(r'<!--.*?-->', '', f.read_text(encoding='utf-8'), flags=re.S)
        new, n = re.subn(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed['id'] += n
        spans = [m.span() for m in re.finditer(r'<declare-styleable\b.*?</declare-styleable>', new, re.S)]
        def fix(m):
            name = re.search(r'name="([^"]+)"', m.group(1)).group(1)
            inside = any(a <= m.start() < b for a, b in spans)
            defines = not inside or 'format=' in m.group(1) or (m.group(2) or '').strip()
            if name.startswith('android:') or not defines:
                return m.group(0)
            if name in seen:
                fixed['attr'] += 1
                return '<attr name="%s"/>' % name if inside else ''
            seen.add(name)
            return m.group(0)
        new = attr_re.sub(fix, new)
        if i and new != text:
            f.write_text(new, encoding='utf-8')
print('android-build: aapt1 fixes: %(id)d <id/> tags, %(attr)d duplicate attr definitions' % fixed)
PY

# 2b aapt: app R.java with constant ids + resources.ap_
assets_args=()
if [ -d src/main/assets ]; then assets_args=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --custom-package "$R_PACKAGE" \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -S src/main/res "${res_args[@]}" "${assets_args[@]}" \
  -J "$GEN_R" -F "$T/resources.ap_"
# the project keeps its own Manifest.java (the permission constants)
find "$GEN_R" -name Manifest.java -delete

# 2c R of every library / extra package: 'class attr extends APP.R.attr {}' etc. A static field
#    reached through a subclass resolves to the superclass field, in javac and in the JVM alike,
#    so this equals aapt --extra-packages (one full copy of R per package) at a fraction of the size.
app_r="$GEN_R/${R_PACKAGE//.//}/R.java"
sed -i 's/public static final class \([A-Za-z_]*\) {/public static class \1 {/' "$app_r"
inner=$(sed -n 's/^ *public static class \([A-Za-z_]*\) {.*/\1/p' "$app_r")
printf '%s\n' "${packages[@]}" "${extra[@]}" | { grep -v -x -e '' -e "$app_package" -e "$R_PACKAGE" || true; } | sort -u |
while read -r p; do
  mkdir -p "$GEN_R/${p//.//}"
  {
    echo "package $p;"
    echo "public final class R {"
    for c in $inner; do echo "  public static final class $c extends $R_PACKAGE.R.$c {}"; done
    echo "}"
  } > "$GEN_R/${p//.//}/R.java"
done

# 3
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | sort | while read -r f; do
    # parcelable-only declarations produce no code
    if grep -qE '^[[:space:]]*(oneway[[:space:]]+)?interface[[:space:]]' "$f"; then
      aidl -I src/main/aidl -o "$GEN_AIDL" "$f"
    fi
  done
fi

# 4
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$R_PACKAGE
PROPS
