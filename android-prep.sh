#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) as: android-prep.sh <basedir> <builddir>
# Needs: bash, JDK (jar, javac), aapt + framework-res.apk (installed via apt-get when missing).
#  1. unpack classes.jar of every AAR copied by maven-dependency-plugin:
#       target/aar/main/*.aar -> target/classes, target/aar/test/*.aar -> target/test-classes
#     (META-INF/*.kotlin_module renamed per AAR so they cannot overwrite each other)
#  2. aapt: app res + all AAR res -> R.java for every AAR package, and target/resources.ap_
#  3. javac the libraries' R.java files into target/classes (the app keeps its own src/main/java/.../R.java)
#  4. write Robolectric's com/android/tools/test_config.properties (binary resources mode)
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$B/src/main/AndroidManifest.xml

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  echo "[android-prep] installing aapt + android-framework-res via apt-get"
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi

STAMP=$T/android-prep.stamp
if [ -f "$STAMP" ] && [ -f "$T/resources.ap_" ] && \
   [ -z "$(find "$B/pom.xml" "$0" "$MANIFEST" "$B/src/main/res" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "[android-prep] up to date"; exit 0
fi
unz() { if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=(); PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$X/$name; mkdir -p "$d/cls"
    unz "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unz "$j" "$d/cls"
    done
    for km in "$d"/cls/META-INF/*.kotlin_module; do
      [ -e "$km" ] && mv "$km" "$d/cls/META-INF/${name}__$(basename "$km")"
    done
    rm -f "$d/cls/META-INF/MANIFEST.MF"
    cp -r "$d/cls/." "$out/"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 quirks: no <id name=".."/> shorthand (aapt2 only) -> <item type="id">;
      # API-29 framework-res lacks attrs newer than API 29 (android:lStar) -> drop those references
      find "$d/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)">[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d'
      grep -rlE 'android:lStar=' "$d/res" | xargs -r sed -i -E 's/android:lStar="[^"]*"//g' || true
      RES+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  done
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$B/src/main/res" "${RES[@]}" -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$EXTRA"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
rm -f "$T/generated-sources/r/${APP_PKG//.//}/R.java"
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
touch "$STAMP"
echo "[android-prep] $(ls "$T"/aar/main/*.aar | wc -l) main AARs, $(ls "$T"/aar/test/*.aar 2>/dev/null | wc -l) test AARs, R for ${#PKGS[@]}+1 packages"
