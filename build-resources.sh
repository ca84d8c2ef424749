#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of every AAR dependency on the class path
# (target/classes, or target/aar-test-classes for the test ones) and lets Debian's aapt build R
# for the app and the libraries, and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/aar-test-classes" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r"
res=() pkgs=()
for scope in main test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/aar-test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    dir="$T/aar/$scope/$(basename "$aar" .aar)"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
