#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AARs to TARGET/aar/main (app) and TARGET/aar/test (test-only).
#  - each AAR's classes.jar (+ libs/*.jar) is unzipped into target/classes (main)
#    or target/test-classes (test), so javac, Surefire and exec see the classes;
#  - aapt compiles src/main/res + every app AAR's res into the resource apk that
#    Robolectric loads, and writes R.java for the app and for each library package.
# usage: android-res.sh TARGET_DIR FRAMEWORK_RES_APK OUTPUT_APK
set -euo pipefail
target=$1 framework=$2 out_apk=$3
src=$(cd "$(dirname "$0")" && pwd)/src/main
exploded=$target/aar/exploded gen=$target/generated-sources/aapt
rm -rf "$exploded" "$gen"
mkdir -p "$exploded" "$gen" "$target/classes" "$target/test-classes"

res_dirs=() packages=()
for scope in main test; do
  if [ $scope = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
  for aar in "$target/aar/$scope"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    dir=$exploded/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    rm "$aar"   # copied afresh on every build: a changed version leaves no stale AAR behind
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    if [ $scope = main ]; then
      if [ -d "$dir/res" ]; then res_dirs+=(-S "$dir/res"); fi
      # a library whose R.txt lists resources may use its own R class: generate it
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done

extra=() assets=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
if [ -d "$src/assets" ]; then assets=(-A "$src/assets"); fi
set -x
aapt package -f -m --auto-add-overlay \
  -M "$src/AndroidManifest.xml" \
  -I "$framework" \
  -S "$src/res" "${res_dirs[@]}" \
  "${assets[@]}" \
  "${extra[@]}" \
  -J "$gen" \
  -F "$out_apk"
