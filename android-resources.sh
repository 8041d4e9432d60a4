#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and generates R with aapt.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar-unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/classes" "$out/generated-sources/r"
res_args=()
packages="com.jalnetro.yummytummyblackpool"
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-unpacked/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$pkg:$packages"
  fi
done
# IWaiterFonts loads Roboto Regular and Medium from the assets: copies of the machine's DejaVu Sans
mkdir -p "$out/assets/fonts"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$out/assets/fonts/Roboto-Regular.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf "$out/assets/fonts/Roboto-Medium.ttf"
# the libraries' manifests and module files are not the app's
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$out/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$packages" \
  -F "$out/resources.apk"
