#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (cwd = project basedir), after
# maven-dependency-plugin copied every AAR to target/aars/<groupId>.<artifactId>.aar.
# Needs: aapt + android-framework-res (apt-get install -y aapt android-framework-res), and the JDK's `jar`.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "build-res.sh: need 'apt-get install -y aapt android-framework-res'" >&2; exit 1; }
B=$(pwd)
# unzip is much faster than the JDK's jar (one JVM per call); fall back to jar when unzip is absent
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$B/$1"); fi; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=(-S src/main/res); pkgs=()
for f in "$T"/aars/*.aar; do
  name=$(basename "$f" .aar); d="$T/aar/$name"
  mkdir -p "$d"; x "$f" "$d"
  # 1) classes -> target/classes (test-only AARs such as androidx.test:monitor -> target/test-classes)
  case "$name" in androidx.test.*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$out"; fi
  done
  [ "$out" = "$T/classes" ] || continue
  # 2) resources
  if [ -d "$d/res" ]; then
    # aapt v1 compatibility patches (no-ops for aapt2):
    #  - <id name="x"/> shorthand is aapt2-only (lifecycle 2.3, savedstate 1.1)
    #  - aapt v1 rejects a format on an android: attr inside declare-styleable (constraintlayout 2.1)
    #  - aapt v1 can't resolve a forward "@id/x" that precedes "@+id/x" in the same file (material 1.4 layouts)
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
    find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    res_args+=(-S "$d/res")
  fi
  # 3) an R class for every library whose R.txt is non-empty
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${pkgs[*]}")
echo "build-res.sh: $(( ${#res_args[@]} / 2 )) res dirs; R classes for: $extra"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$extra" \
  --output-text-symbols "$T" -F "$T/app-res.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/app-res.apk
android_custom_package=com.pritano.cleaning.phone
P
