#!/usr/bin/env bash
# Runs at Maven's initialize phase: prepare.sh BUILD_DIR
#  1. copies the sources that the build takes (src/main/java and stubs/java, less the paths in build/excluded/*.txt)
#     to BUILD_DIR/sources;
#  2. unpacks the classes of each AAR (copied to BUILD_DIR/aars by maven-dependency-plugin) into BUILD_DIR/classes;
#  3. compiles the AARs' and the project's resources with Debian's aapt2, links them into BUILD_DIR/resources.ap_
#     with R.java for every package, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
B=$1
mkdir -p "$B/classes" "$B/res" "$B/gen" "$B/test-config/com/android/tools"

# 1. sources
rm -rf "$B/sources"; mkdir -p "$B/sources"
pattern=$(cat "$root"/build/excluded/*.txt 2>/dev/null | sed -e 's/#.*//' -e 's/[[:space:]]*$//' | grep -v '^$' \
  | sed -e 's/[.]/\\./g' -e 's|^|^\\./|' -e 's|$|(/\|$)|' | paste -sd'|' || true)
for dir in "$root/src/main/java" "$root/stubs/java"; do
  [ -d "$dir" ] || continue
  (cd "$dir" && find . -type f \( -name '*.kt' -o -name '*.java' \) | { if [ -n "$pattern" ]; then grep -Ev "$pattern" || true; else cat; fi; } \
    | xargs -r cp --parents -t "$B/sources")
done

# 2. AAR classes
packages=()
for aar in "$B"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  work="$B/aar/$name"
  if [ ! -f "$work/.done" ]; then
    rm -rf "$work"; mkdir -p "$work"
    (cd "$work" && unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true)
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$B/classes" && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA')
    done
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
      aapt2 compile --dir "$work/res" -o "$B/res/$name.zip"
    fi
    touch "$work/.done"
  fi
  if [ -f "$B/res/$name.zip" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
  fi
done

# 3. resources and R (build/stable-ids.txt keeps the attr ids that AttrIds holds)
rm -f "$B/res/project.zip"
aapt2 compile --dir "$root/src/main/res" -o "$B/res/project.zip"
links=()
for zip in "$B"/res/*.zip; do [ "$(basename "$zip")" = project.zip ] || links+=(-R "$zip"); done
extra=$(printf '%s:' "${packages[@]}" com.norrezo.jetsbike | sed 's/:$//')
rm -rf "$B/gen"; mkdir -p "$B/gen"
aapt2 link -o "$B/resources.ap_" -I "$B/link/android-all-14.jar" --manifest "$root/src/main/AndroidManifest.xml" \
  --java "$B/gen" --stable-ids "$root/build/stable-ids.txt" --auto-add-overlay "${links[@]}" -R "$B/res/project.zip" --extra-packages "$extra"
find "$B/gen" -name R.java | while read -r r; do
  out="$B/sources/${r#$B/gen/}"; mkdir -p "$(dirname "$out")"
  sed -e '/^ *\/\*\*/,/\*\/ *$/d' -e '/^ *\/\/ /d' "$r" > "$out"
done
cat > "$B/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.lordabex.onboarding
PROPS
