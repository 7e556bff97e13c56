#!/usr/bin/env bash
# Build step run by Maven (generate-sources): stages the sources that are in the build, links the resources with
# Debian's aapt (R for com.ys7.ezm, com.pellalio.vcs and each AAR's package), makes ButterKnife's R2, writes
# Robolectric's test_config.properties, puts the AARs' classes on the class path and builds the native engine stand-in for the JVM.
# Usage: prepare.sh BUILD_DIR EXCLUDES_FILE
set -euo pipefail
cd "$(dirname "$0")/.."
B="$1"; EXCLUDES="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. sources: src/main/java and stubs/src, and the tests, less the files not yet built (one path a line, relative to
#    src/main/java or src/test/java)
rm -rf "$B/src-in" "$B/test-in"; mkdir -p "$B/src-in" "$B/test-in"
cp -r src/main/java/. "$B/src-in/"
[ -d stubs/src ] && cp -r stubs/src/. "$B/src-in/"
[ -d src/test/java ] && cp -r src/test/java/. "$B/test-in/"
if [ -f "$EXCLUDES" ]; then
  while IFS= read -r line || [ -n "$line" ]; do
    line="${line%%#*}"; line="$(echo "$line" | xargs)"
    [ -n "$line" ] && rm -rf "$B/src-in/$line" "$B/test-in/$line"
  done < "$EXCLUDES"
fi

# 2. AAR classes into the output directory (on every compile and test class path), and their resources
rm -rf "$B/classes"; mkdir -p "$B/classes" "$B/aar-classes"   # no class of a file that has left the build stays
for f in "$B"/aars/files/*.aar; do
  a=$(basename "$f" .aar); a="${a%-*}"
  [ -f "$B/aars/$a/AndroidManifest.xml" ] || unzip -qo "$f" -d "$B/aars/$a"
done
mkdir -p "$B/test-aar-classes"
for f in "$B"/aars/test-files/*.aar; do unzip -p "$f" classes.jar > "$B/test.jar" && unzip -qo "$B/test.jar" -d "$B/test-aar-classes"; done
# AAR resources too, with the three fixes aapt 1 needs (the layouts' one is made with the project's, in step 3)
rm -rf "$B/aar-res"; mkdir -p "$B/aar-res"
pkgs="com.ys7.ezm:com.pellalio.vcs"; resargs=()
for d in "$B"/aars/*/; do
  a=$(basename "$d"); case "$a" in files|test-files) continue;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$B/aar-classes"; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$B/aar-res/$a"
    find "$B/aar-res/$a" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    resargs+=(-S "$B/aar-res/$a")
  fi
done
cp -r "$B/aar-classes/." "$B/classes/"
# Kotlin resolves the AARs' nested types from a jar only, not from its own output directory: it gets this jar
# (their META-INF/*.kotlin_module files stay: Kotlin finds top-level functions such as viewModelScope through them)
(cd "$B/aar-classes" && rm -f META-INF/MANIFEST.MF && jar cf "$B/aar-classes.jar" .)

# 3. aapt: R classes and the linked resource apk Robolectric reads (every resource type pinned, see pin_types.py)
rm -rf "$B/gen-r" "$B/gen-pins"; mkdir -p "$B/gen-r"
# the project's resources, with aapt 2's forward references to ids ("@id/x" before "@+id/x") made declarations
rm -rf "$B/res-in"; cp -r src/main/res "$B/res-in"
find "$B/res-in" "$B/aar-res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
python3 build/pin_types.py "$B/gen-pins/values/public_types.xml" "$B/res-in" "$B"/aar-res/*
resargs+=(-S "$B/gen-pins")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$B/res-in" "${resargs[@]}" \
  -I "$FRAMEWORK" -J "$B/gen-r" --extra-packages "$pkgs" "${assets[@]}" -F "$B/resources.ap_"

# 4. ButterKnife's R2: a copy of com.ys7.ezm.R with the same constant ids
sed -e 's/public final class R {/public final class R2 {/' "$B/gen-r/com/ys7/ezm/R.java" > "$B/gen-r/com/ys7/ezm/R2.java"

# 5. Robolectric's view of the linked resources
mkdir -p "$B/test-config/com/android/tools"
cat > "$B/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.hikvision.hke
PROPS

# 6. the native engine stand-in (stubs/native), built for the JVM
mkdir -p "$B/native"
if [ -f stubs/native/anylive.c ]; then
  JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
  gcc -O2 -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$B/native/libanylive.9.12.34.so" stubs/native/anylive.c -lm
fi
