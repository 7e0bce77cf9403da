#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aar) and links the resources with aapt:
# library classes go into target/classes, R.java for the app and each library into
# target/generated-sources/r, the compiled resources and src/main/assets into target/resources.ap_
# for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-x gen=target/generated-sources/r
rm -rf "$out" "$gen" && mkdir -p "$out" "$gen" target/classes
res=() pkgs=()
for aar in target/aar/*.aar; do
  d=$out/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F target/resources.ap_
