#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs, puts their classes on the class paths, makes R and the
# resource APK with aapt, and mirrors the sources that are not excluded in pom.xml for kotlinc.
# Called by maven-antrun-plugin: prepare-android.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; fw=$3
aars=$out/aars; ex=$out/aar
mkdir -p "$ex" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
test_aars=" monitor espresso-idling-resource "
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$ex/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    case "$test_aars" in *" $name "*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
  case "$test_aars" in *" $name "*) continue ;; esac
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
assets=; [ -d "$base/src/main/assets" ] && assets=$base/src/main/assets
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res_args[@]}" ${assets:+-A "$assets"} --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

# kotlinc has no exclude list: give it the sources that javac compiles too.
mirror=$out/kotlin-src
rm -rf "$mirror"; mkdir -p "$mirror"
excludes=$(sed -n 's:.*<exclude>\(.*\)</exclude>.*:\1:p' "$base/pom.xml")
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | while read -r f; do
  f=${f#./}
  if ! grep -qxF "$f" <<<"$excludes"; then
    mkdir -p "$mirror/$(dirname "$f")"; ln -s "$base/src/main/java/$f" "$mirror/$f"
  fi
done
